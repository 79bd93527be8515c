/*
 * Robolectric tests for the file cards' actions: tapping a title, and the overflow menu's Rename,
 * Delete and Play items. Each helper clicks a view by id inside a grid child, idles the main
 * looper, and returns the most recent AlertDialog from ShadowAlertDialog, so a test can then press
 * that dialog's buttons. The popup menu is not an AlertDialog, so overflow finds its list in the
 * last window registered with WindowManagerGlobal. Folder setup and card reading come from
 * FilesFragmentTest's helpers.
 */
package slidingtab.fragments.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static slidingtab.fragments.FilesFragmentTest.cards;
import static slidingtab.fragments.FilesFragmentTest.folder;
import static slidingtab.fragments.FilesFragmentTest.openFilesTab;
import static slidingtab.fragments.FilesFragmentTest.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import info.aki557risu.vdroid.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import slidingtab.slidingtabscolors.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View card(HomePageActivity a, int i) {
        // i indexes the laid-out cards, in the same order that cards() reports them.
        return ((GridView) a.findViewById(R.id.files_grid_view)).getChildAt(i);
    }

    static AlertDialog tapTitle(HomePageActivity a, int i) {
        card(a, i).findViewById(R.id.titleText).performClick();
        idle();
        // This is the newest AlertDialog shown so far; if the click opened none, the caller gets
        // an older one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens a card's overflow menu and chooses an item (0 Rename, 1 Delete, 2 Play). */
    static AlertDialog overflow(HomePageActivity a, int i, int item) {
        card(a, i).findViewById(R.id.overflowButton).performClick();
        idle();
        // WindowManagerGlobal's private mViews holds the root views of all windows, and the popup
        // just shown is the last one added.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        // Both the position and the id are passed as the item index, so Rename is item 0, Delete
        // is item 1 and Play is item 2.
        menu.performItemClick(menu.getChildAt(item), item, item);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The search is depth-first and returns the first ListView found, or null when the tree has
     * none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The instanceof test in the loop condition makes a leaf view return null straight away.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    /** The play dialog holds the pre-play ad; Play opens the file as video/mp4. */
    static void assertPlays(HomePageActivity a, AlertDialog play, String name) {
        // The ad view must sit in the play dialog's own window: its root view is that dialog's
        // decor view.
        assertSame(play.getWindow().getDecorView(), a.adView.getRootView());
        click(play, DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent it returns, so a later call gives null unless
        // another activity was started.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(folder(), name)), intent.getData());
        assertEquals("video/mp4", intent.getType());
        assertFalse(play.isShowing());
    }

    @Test
    public void tappingATitleOpensThePlayDialog() throws Exception {
        HomePageActivity a = openFilesTab("a.mp4", "b.mp4");
        assertPlays(a, tapTitle(a, 1), "b.mp4");

        AlertDialog play = tapTitle(a, 0);
        click(play, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(play.isShowing());
        // Null here confirms that the neutral button started nothing after the earlier Play.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        play = tapTitle(a, 0);
        // The negative button of the play dialog opens a separate delete confirmation rather than
        // deleting at once.
        click(play, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(play, confirm);
        assertTrue(confirm.isShowing());
        assertTrue(text(confirm.getWindow().getDecorView()).contains("Delete this file?"));
    }

    @Test
    public void overflowRenameRenamesOnDiskAndReloads() throws Exception {
        HomePageActivity a = openFilesTab("a.mp4", "b.mp4");
        AlertDialog rename = overflow(a, 0, 0);
        EditText name = (EditText) rename.findViewById(R.id.file_name);
        assertEquals("a.mp4", name.getText().toString());
        name.setText("c.mp4");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("The file was renamed.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder(), "a.mp4").exists());
        assertTrue(new File(folder(), "c.mp4").exists());
        // After the rename the list reloads and sorts again, so c.mp4 now follows b.mp4.
        assertEquals("b.mp4 c.mp4", cards(a));

        rename = overflow(a, 0, 0);
        ((EditText) rename.findViewById(R.id.file_name)).setText("missing/b.mp4");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("The file could not be renamed.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder(), "b.mp4").exists());
        assertEquals("b.mp4 c.mp4", cards(a));
    }

    @Test
    public void overflowDeleteRemovesTheFileAndItsCard() throws Exception {
        HomePageActivity a = openFilesTab("a.mp4", "b.mp4");
        AlertDialog confirm = overflow(a, 0, 1);
        assertTrue(text(confirm.getWindow().getDecorView()).contains("Delete this file?"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder(), "a.mp4").exists());
        assertEquals("b.mp4", cards(a));
    }

    @Test
    public void overflowPlayOpensThePlayDialog() throws Exception {
        HomePageActivity a = openFilesTab("a.mp4", "b.mp4");
        // Card 1 is b.mp4 because the cards are sorted by name.
        assertPlays(a, overflow(a, 1, 2), "b.mp4");
    }
}
