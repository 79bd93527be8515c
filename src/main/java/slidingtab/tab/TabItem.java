package slidingtab.tab;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * One page of the sliding tabs: its fragment, title and colours.
 */
public abstract class TabItem {
    protected final Activity activity;
    private final int titleRes;
    private final int indicatorColor;
    private final int dividerColor;

    protected TabItem(Activity activity, int titleRes, int indicatorColor, int dividerColor) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.indicatorColor = indicatorColor;
        this.dividerColor = dividerColor;
    }

    /**
     * Creates a new fragment for this tab's page.
     */
    public abstract Fragment createFragment();

    public String getTitle() {
        return activity.getString(titleRes);
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }
}
