/*
 * Holds a fixed, read-only list of format options built once at class load. Its order sets the
 * order of the choices offered, because VideoPageHandler walks it to build the format dialog.
 */
package app.player;

import info.aki557risu.vdroid.R;

import app.f.uri.FormatOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FormatCatalog {
    private static List<FormatOption> formats;

    static {
        List<FormatOption> formats = new ArrayList<FormatOption>();
        formats.add(createFormat("37", R.string.aki557risu_fmt_1080p));
        formats.add(createFormat("22", R.string.aki557risu_fmt_720p));
        formats.add(createFormat("18", R.string.aki557risu_fmt_360p));
        formats.add(createFormat("36", R.string.aki557risu_fmt_240p));
        // Wrapped as unmodifiable, so callers of getFormats cannot change the shared list.
        FormatCatalog.formats = Collections.unmodifiableList(formats);
    }

    private static FormatOption createFormat(String tag, int label) {
        return new FormatOption(tag, label);
    }

    public static Collection<FormatOption> getFormats() {
        return formats;
    }
}
