package slidingtab.slidingtabscolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.GridView;

import app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheBookmarkGrid() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        HomePageActivity activity = Robolectric.setupActivity(HomePageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.gridView;
        assertEquals(5, grid.getAdapter().getCount());
    }
}
