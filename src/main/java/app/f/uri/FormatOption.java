/*
 * Pairs a format tag with a label. getLabel returns label when it is set and otherwise looks up
 * labelRes in the given context's strings.
 */
package app.f.uri;

import android.content.Context;

public class FormatOption {
    private CharSequence label;
    private int labelRes;
    private String tag;

    public FormatOption(String tag, int labelRes) {
        this.tag = tag;
        this.labelRes = labelRes;
    }

    public CharSequence getLabel(Context context) {
        return label != null? label: context.getString(labelRes);
    }

    public String getTag() {
        return tag;
    }
}
