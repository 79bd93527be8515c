/*
 * Sets the flag on a FlagStore over the plain test Application, then runs the version check twice.
 * At the unchanged version the flag stays, and after the package manager shadow raises the long
 * version code to 2 the next check clears it.
 */
package app.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plain Application, so no start-up fetch of the app touches the flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlagStoreTest {
    @Test
    public void flagStaysUntilTheVersionCodeRises() {
        Application app = RuntimeEnvironment.getApplication();
        FlagStore store = new FlagStore(app, "sf");
        store.setFlag(true);
        store.checkAppVersion();
        assertTrue(store.isFlagSet());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        store.checkAppVersion();
        assertFalse(store.isFlagSet());
    }
}
