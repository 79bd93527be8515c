package slidingtab.tab;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import info.aki557risu.vdroid.R;

import slidingtab.fragments.BookmarkFragment;

/**
 * The bookmarks tab.
 */
public class BookmarkTab extends TabItem {

    public BookmarkTab(Activity activity) {
        super(activity, R.string.aki557risu_tab_bookmarks, Color.BLUE, Color.GRAY);
    }

    @Override
    public Fragment createFragment() {
        return new BookmarkFragment();
    }
}
