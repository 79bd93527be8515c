package slidingtab.tab;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import info.aki557risu.vdroid.R;

import slidingtab.fragments.FilesFragment;

/**
 * The downloaded files tab.
 */
public class FilesTab extends TabItem {

    public FilesTab(Activity activity) {
        super(activity, R.string.aki557risu_tab_files, Color.GREEN, Color.GRAY);
    }

    @Override
    public Fragment createFragment() {
        return new FilesFragment();
    }
}
