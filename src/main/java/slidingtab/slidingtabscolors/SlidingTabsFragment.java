/*
 * Builds the three-page tab pager for HomePageActivity. onCreate fills tabs with the bookmark,
 * files and browser items in that order, before onViewCreated attaches a ViewPager whose adapter
 * and tab colors read that same list. Page positions therefore follow list order: the host
 * switches to 2 for the browser, and onPageSelected treats 1 as the files tab. The host must be a
 * HomePageActivity, or the cast in onCreate throws.
 */
package slidingtab.slidingtabscolors;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.aki557risu.vdroid.R;

import java.util.ArrayList;
import java.util.List;

import slidingtab.common.view.SlidingTabLayout;
import slidingtab.tab.BookmarkTab;
import slidingtab.tab.BrowserTab;
import slidingtab.tab.FilesTab;
import slidingtab.tab.TabItem;

public class SlidingTabsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * The single source for page count, fragments, titles and tab colors. Its order fixes the page
     * positions.
     */
    private List<TabItem> tabs = new ArrayList<TabItem>();
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    Activity hostActivity;
    HomePageActivity homeActivity;

    /**
     * getItem builds a new fragment per call; FragmentPagerAdapter calls it only when no fragment
     * exists yet for a position. The empty destroyItem keeps pages attached instead of detaching
     * them when they leave the offscreen range.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {
        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).createFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Shared with the host so that it can switch pages, as openInNewWindow does.
        homeActivity.pager = viewPager;
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return tabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return tabs.get(position).getDividerColor();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("SlidingTabs", "onCreate");
        hostActivity = getActivity();
        homeActivity = (HomePageActivity) hostActivity;
        tabs.add(new BookmarkTab(hostActivity));
        tabs.add(new FilesTab(hostActivity));
        tabs.add(new BrowserTab(hostActivity));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // the files tab reloads its list when it is selected
        if (position == 1) {
            // tabRefresher stays null until some component assigns it, so selecting the tab
            // earlier does nothing.
            if (homeActivity != null && homeActivity.tabRefresher != null)
                homeActivity.tabRefresher.loadFiles();
        }

    }
}
