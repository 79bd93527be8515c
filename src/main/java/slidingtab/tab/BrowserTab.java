package slidingtab.tab;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import info.aki557risu.vdroid.R;

import slidingtab.fragments.WebFragment;

/**
 * The browser tab.
 */
public class BrowserTab extends TabItem {

    public BrowserTab(Activity activity) {
        super(activity, R.string.aki557risu_tab_browser, Color.RED, Color.GRAY);
    }

    @Override
    public Fragment createFragment() {
        return new WebFragment();
    }
}
