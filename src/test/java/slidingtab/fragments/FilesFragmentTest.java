/*
 * Robolectric tests for the Files tab, plus static helpers that FileAdapterTest imports.
 * openFilesTab creates empty files in the VDroid public folder, launches the app through AppHost
 * and moves the pager to page 1. After that, cards reads the card titles off the grid and text
 * gathers a dialog's text. Every helper that changes the UI idles the main looper afterwards, so
 * queued fragment and loading work has run before a test reads views. The tests check the listing
 * order and check that changes on disk appear after a tab switch or after a pause and resume.
 */
package slidingtab.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.AppHost;
import info.aki557risu.vdroid.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import slidingtab.slidingtabscolors.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {
    /**
     * Each helper and test rebuilds the File from this call rather than keeping one, so all of
     * them point at the same directory.
     */
    public static File folder() {
        return Environment.getExternalStoragePublicDirectory("VDroid");
    }

    /** Puts empty files in the downloads folder, starts the app and selects the Files tab. */
    public static HomePageActivity openFilesTab(String... names) throws Exception {
        folder().mkdirs();
        // createNewFile makes a zero-byte file and returns false if the name already exists, so
        // passing a name that is already present does no harm.
        for (String n : names) new File(folder(), n).createNewFile();
        HomePageActivity a = (HomePageActivity) AppHost.launch();
        select(a, 1);
        return a;
    }

    public static void select(HomePageActivity a, int tab) {
        a.pager.setCurrentItem(tab);
        // Idling runs the page change's queued fragment work, so the selected page's views exist
        // before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the cards shown, in order. */
    public static String cards(HomePageActivity a) {
        GridView grid = (GridView) a.findViewById(R.id.files_grid_view);
        StringBuilder s = new StringBuilder();
        // A GridView's children are only the cards it has laid out, so titles of cards beyond what
        // is laid out would not appear in the result.
        for (int i = 0; i < grid.getChildCount(); i++)
            s.append(((TextView) grid.getChildAt(i).findViewById(R.id.titleText)).getText()).append(' ');
        // trim drops the last separator; an empty grid gives "".
        return s.toString().trim();
    }

    /** All the text under a view, so a test can see what a dialog shows. */
    public static String text(View v) {
        // A TextView, EditText included, ends the recursion, and the trailing space keeps
        // neighbouring texts apart.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void pauseAndResume(HomePageActivity a) {
        // The activity's private Instrumentation is read by reflection so onPause and onResume can
        // be driven directly, without stopping the activity.
        Instrumentation ins = ReflectionHelpers.getField(a, "mInstrumentation");
        ins.callActivityOnPause(a);
        ins.callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheFolderByNameAndReloadsOnSelectionAndResume() throws Exception {
        HomePageActivity a = openFilesTab("b.mp4", "a.mp4", "C.mp4");
        // Plain string order is expected: 'C' (67) sorts before 'a' (97), so uppercase names come
        // first.
        assertEquals("C.mp4 a.mp4 b.mp4", cards(a));

        new File(folder(), "d.mp4").createNewFile();
        // Switching away and back is what makes the new d.mp4 show up.
        select(a, 0);
        select(a, 1);
        assertEquals("C.mp4 a.mp4 b.mp4 d.mp4", cards(a));

        new File(folder(), "a.mp4").delete();
        pauseAndResume(a);
        assertEquals("C.mp4 b.mp4 d.mp4", cards(a));
    }

    @Test
    public void anEmptyOrMissingFolderShowsNoCards() throws Exception {
        HomePageActivity a = openFilesTab();
        assertEquals("", cards(a));

        // File.delete only removes an empty directory, and this one is empty because no files were
        // created in it.
        folder().delete();
        select(a, 0);
        select(a, 1);
        assertEquals("", cards(a));
    }
}
