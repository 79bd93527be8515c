/*
 * Launches the app in Robolectric the way the launcher would. controller() asks the package
 * manager for the launch intent, builds that activity through its lifecycle, and idles the main
 * looper. launch() returns just the activity, and other tests use it to start the app. The start
 * test first serves the www folder, then launches, waits for start-up work and renders the decor
 * view into target/screen.png.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import site.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the README's start command: with the site stand-in running, Robolectric
 * creates the application from the manifest and launches its launcher activity; the window is
 * saved to target/screen.png once it has settled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppHost {
    /** Launches the manifest's launcher activity and lets the main thread settle. */
    public static Activity launch() throws Exception {
        return controller().get();
    }

    /** The same launch, with the controller that moves the activity through its lifecycle. */
    public static ActivityController<? extends Activity> controller() throws Exception {
        // The activity to start is read from the manifest's launcher intent rather than named
        // here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails with ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Idling runs everything posted during start-up, so callers get an activity that has
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs before Robolectric creates the application, whose start already asks the site. */
    @BeforeClass
    public static void serve() throws Exception {
        SiteServer.serve(new File("stubs/site/www"));
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // Gives background start-up work a second to post its results before the looper is idled
        // again.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, which must be non-zero for
        // createBitmap to succeed.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The compress quality of 100 is ignored for lossless PNG. try-with-resources closes the
        // file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
