/*
 * Robolectric smoke test of app start. It checks that the application class is App and that the
 * first activity shows three tabs with Files second, five bookmark cards with Google third, and a
 * visible banner.
 */
package slidingtab.slidingtabscolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.App;
import app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheTabsAndTheSeededBookmarks() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        HomePageActivity activity = (HomePageActivity) AppHost.launch();

        assertEquals(3, activity.pager.getAdapter().getCount());
        assertEquals("Files", activity.pager.getAdapter().getPageTitle(1));
        assertEquals(5, activity.gridView.getAdapter().getCount());
        // Child 2 is the third card the grid has laid out.
        TextView title = (TextView) activity.gridView.getChildAt(2).findViewById(info.aki557risu.vdroid.R.id.titleText);
        assertEquals("Google", title.getText().toString());
        // isShown is true only when the banner and all its ancestors are visible and attached.
        assertTrue(activity.bannerView.isShown());

        // "clip" before the Browser tab has loaded a page does nothing
        shadowOf(activity).clickMenuItem(info.aki557risu.vdroid.R.id.action_clip);
        // Null means no dialog of any kind has been shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
