/*
 * Exercises the Bookmarks grid of the launched HomePageActivity: the seeded cards, the two tool
 * cards for adding a bookmark and typing an address, the card dialogs, the overflow and long-press
 * menus, and bookmarks.dat in the app's files directory. Helpers find cards by adapter position,
 * fill fields of the latest AlertDialog and press its OK button. Popup menus are reached by
 * searching the newest window's view tree for a ListView. Every click is followed by idling the
 * main looper, so dialogs and grid changes exist before the asserts.
 */
package slidingtab.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.App;
import app.AppHost;
import info.aki557risu.vdroid.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import slidingtab.slidingtabscolors.HomePageActivity;

/** The Bookmarks tab's jobs, each worked from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    /**
     * Set before each test and replaced by the relaunch in bookmarksSurviveARestart.
     */
    HomePageActivity a;

    @Before
    public void start() throws Exception {
        a = (HomePageActivity) AppHost.launch();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position; a
     * position off screen gives null.
     */
    View card(int pos) { return a.gridView.getChildAt(pos - a.gridView.getFirstVisiblePosition()); }

    String title(int pos) { return ((TextView) card(pos).findViewById(R.id.titleText)).getText().toString(); }

    String saved() throws Exception {
        File f = new File(a.getFilesDir(), "bookmarks.dat");
        // An empty string when the file is absent, so asserts can tell that nothing was saved.
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    static EditText field(int id) { return (EditText) dialog().findViewById(id); }

    static void ok() { dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }

    /**
     * Depth-first search returning the first ListView in v's tree, or null; a leaf that is not a
     * ViewGroup ends the loop at once.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /**
     * Clicks the first item whose text equals label and fails the test if none does; the child
     * index equals the position only while the list shows its first item.
     */
    static void pick(ListView l, String label) {
        for (int i = 0; i < l.getCount(); i++)
            if (l.getItemAtPosition(i).toString().equals(label)) {
                l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i));
                idle();
                return;
            }
        fail("no item " + label);
    }

    /** Chooses an item of the card's overflow popup menu. */
    void overflow(int pos, String label) {
        card(pos).findViewById(R.id.overflowButton).performClick();
        idle();
        // The popup menu opens its own window, taken to be the last one in the window manager's
        // list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        pick(list(windows.get(windows.size() - 1)), label);
    }

    @Test
    public void firstStartShowsTheSeededCardsToolCardsWithoutOverflow() {
        assertEquals(5, a.gridView.getChildCount());
        String[] titles = {"Add bookmark", "Input URL", "Google", "Yahoo", "Bing"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], title(i));
            // The tool cards at 0 and 1 hide the overflow button, and seeded bookmarks show it.
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, card(i).findViewById(R.id.overflowButton).getVisibility());
        }
    }

    @Test
    public void addBookmarkCardAddsAndSavesOrToastsOnEmptyField() throws Exception {
        card(0).performClick();
        idle();
        field(R.id.add_bookmark_title).setText("Example");
        // Only the title is filled, so the save is refused with a toast, no card is added and
        // nothing is written.
        ok();
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, a.gridView.getChildCount());
        assertEquals("", saved());

        // The dialog stays open after the refusal, so the missing field can be filled and OK
        // pressed again.
        field(R.id.add_bookmark_url).setText("http://aki557risu.info/");
        ok();
        assertFalse(dialog().isShowing());
        assertEquals("Example", title(5));
        // Android's org.json writer escapes slashes, hence the backslashes in the saved text.
        assertTrue(saved().contains("http:\\/\\/aki557risu.info\\/"));
    }

    @Test
    public void inputUrlCardOpensTheUrlInTheBrowserTab() {
        card(1).performClick();
        idle();
        field(R.id.input_url).setText("http://aki557risu.info/a");
        ok();
        assertEquals(2, a.pager.getCurrentItem());
        assertEquals("http://aki557risu.info/a", a.webView.getUrl());
    }

    @Test
    public void toolbarAddBookmarkStoresTheBrowserPage() throws Exception {
        a.pager.setCurrentItem(2);
        idle();
        a.webView.loadUrl("http://aki557risu.info/page");
        shadowOf(a).clickMenuItem(R.id.action_bookmarks_add);
        idle();
        // The editor opens prefilled with the page title and address.
        assertEquals(a.webView.getTitle(), field(R.id.bookmarks_editor_name).getText().toString());
        assertEquals("http://aki557risu.info/page", field(R.id.bookmarks_editor_location).getText().toString());
        field(R.id.bookmarks_editor_name).setText("");
        ok();
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, a.bookmarkStore.size());

        shadowOf(a).clickMenuItem(R.id.action_bookmarks_add);
        idle();
        field(R.id.bookmarks_editor_name).setText("Page");
        ok();
        assertTrue(saved().contains("Page"));
        // Back on the grid page the new bookmark appears after the seeded ones, at position 5.
        a.pager.setCurrentItem(0);
        idle();
        assertEquals("Page", title(5));
    }

    @Test
    public void overflowMenuEditsAndDeletes() throws Exception {
        overflow(2, "Edit");
        assertEquals("Google", field(R.id.bookmarks_editor_name).getText().toString());
        assertEquals("http://www.google.com", field(R.id.bookmarks_editor_location).getText().toString());
        field(R.id.bookmarks_editor_location).setText("");
        ok();
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        // A refused edit leaves the stored address as it was and writes no file.
        assertEquals("http://www.google.com", a.bookmarkStore.get(2).getUrl());
        assertEquals("", saved());

        overflow(2, "Edit");
        field(R.id.bookmarks_editor_name).setText("Search");
        ok();
        assertEquals("Search", title(2));
        assertTrue(saved().contains("Search"));

        // Delete asks for confirmation, and after OK the next bookmark moves up to position 3.
        overflow(3, "Delete");
        ok();
        assertEquals("Bing", title(3));
        assertFalse(saved().contains("Yahoo"));
    }

    @Test
    public void cardAndOverflowOpenShowTheDialogThatOpensInTheBrowserTab() {
        card(2).performClick();
        idle();
        assertTrue(dialog().isShowing());
        assertEquals("Open in new window", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        // The negative button opens nothing: the browser page was never shown, so webView is still
        // null.
        assertNull(a.webView);
        assertEquals(0, a.pager.getCurrentItem());

        overflow(3, "Open");
        // The overflow's Open shows the same dialog, whose OK switches to the browser page and
        // loads the address.
        ok();
        assertEquals(2, a.pager.getCurrentItem());
        assertEquals("http://www.yahoo.co.jp/", a.webView.getUrl());

        a.pager.setCurrentItem(0);
        idle();
        card(2).performClick();
        idle();
        ok();
        assertEquals("http://www.google.com", a.webView.getUrl());
    }

    @Test
    public void longPressOffersOpenEditDeleteAndOpensInTheBrowserTab() {
        card(3).performLongClick();
        idle();
        // A long press opens a list dialog titled with the bookmark, with Open, Edit and Delete in
        // that order.
        ListView menu = dialog().getListView();
        assertEquals("Yahoo", shadowOf(dialog()).getTitle());
        assertEquals(3, menu.getCount());
        assertEquals("Edit", menu.getItemAtPosition(1).toString());
        assertEquals("Delete", menu.getItemAtPosition(2).toString());
        pick(menu, "Open");
        assertEquals(2, a.pager.getCurrentItem());
        assertEquals("http://www.yahoo.co.jp/", a.webView.getUrl());
    }

    @Test
    public void bookmarksSurviveARestart() throws Exception {
        ((App) a.getApplication()).onTerminate();
        // onTerminate has written every card under a data array, tool cards included and in grid
        // order.
        JSONArray data = new JSONObject(saved()).getJSONArray("data");
        assertEquals(5, data.length());
        assertEquals("Add bookmark", data.getJSONObject(0).getString("title"));
        assertEquals("https://www.bing.com/", data.getJSONObject(4).getString("url"));

        card(0).performClick();
        idle();
        field(R.id.add_bookmark_title).setText("Example");
        field(R.id.add_bookmark_url).setText("http://aki557risu.info/");
        // This add writes bookmarks.dat again, which the reload below depends on.
        ok();
        // A new process: the App holds no store, so the activity loads bookmarks.dat
        ((App) a.getApplication()).setBookmarkStore(null);
        a = (HomePageActivity) AppHost.launch();
        // Six cards after the reload, Example last, with the tool cards still showing no overflow
        // button.
        assertEquals(6, a.gridView.getAdapter().getCount());
        assertEquals("Example", title(5));
        assertEquals(View.GONE, card(1).findViewById(R.id.overflowButton).getVisibility());
    }
}
