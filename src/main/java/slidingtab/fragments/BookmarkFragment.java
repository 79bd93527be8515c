package slidingtab.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import info.aki557risu.vdroid.R;

import slidingtab.fragments.adapters.BookmarkListAdapter;

/**
 * Displays items from bookmark storage
 */

public class BookmarkFragment extends BaseFragment {

    /**
     * Creating the view from fragment_bookmark_grid layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Getting fragment_bookmark_grid xml file as our base view  ----------

        View view = inflater.inflate(R.layout.fragment_bookmark_grid, container, false);


        //grid view and adapter -------

        homeActivity.gridView = (GridView) view.findViewById(R.id.bookmark_grid_view);

        // Stored on the activity, so each new view replaces the grid and adapter the activity
        // holds; the adapter reads the activity's bookmarkStore directly.
        homeActivity.bookmarkAdapter = new BookmarkListAdapter(activity, R.layout.fragment_bookmark_grid_view_item, homeActivity.bookmarkStore);

        homeActivity.gridView.setAdapter(homeActivity.bookmarkAdapter);
        activity.registerForContextMenu(homeActivity.gridView);

        return view;
    }
}
