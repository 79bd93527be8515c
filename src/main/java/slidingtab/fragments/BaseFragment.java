/*
 * Base for the fragments hosted by HomePageActivity. onCreate stores the host activity twice, once
 * as a plain Activity and once cast to HomePageActivity, so subclasses can reach the activity's
 * shared fields.
 */
package slidingtab.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import slidingtab.slidingtabscolors.HomePageActivity;

/**
 * A base class for the fragments inside HomePageActivity
 */

public class BaseFragment extends Fragment {
    public Activity activity;
    public HomePageActivity homeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        homeActivity = (HomePageActivity) activity;
    }
}
