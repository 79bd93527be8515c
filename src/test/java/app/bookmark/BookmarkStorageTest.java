/*
 * Robolectric tests of how BookmarkStorage loads and saves bookmarks.dat in the app's files
 * directory. Each store is seeded with one bookmark before load. A missing or corrupt file leaves
 * that seed in place, and a corrupt file also throws BookmarkException. A valid file replaces the
 * seed. save() writes only when something changed, which the tests check by comparing the file's
 * exact bytes.
 */
package app.bookmark;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BookmarkStorage's load fallback and its save-only-when-changed rule. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStorageTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The path BookmarkStorage reads and writes; tests write to it directly to set up each case.
     */
    File file = new File(context.getFilesDir(), "bookmarks.dat");

    BookmarkStorage seeded() {
        BookmarkStorage store = new BookmarkStorage(context);
        // The three arrays run in parallel: titles, URLs and a third empty field for one bookmark,
        // which is the fallback when loading fails.
        store.addAll(new String[]{"Seed"}, new String[]{"http://aki557risu.info/"}, new String[]{""});
        return store;
    }

    String read() throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void loadFallsBackToTheSeedWhenTheFileIsMissingOrCorrupt() throws Exception {
        BookmarkStorage store = seeded();
        // With no file on disk, load keeps the seed and throws nothing.
        store.load();
        assertEquals(1, store.size());
        assertEquals("Seed", store.get(0).getTitle());

        // Text that is not JSON makes the next load fail.
        Files.write(file.toPath(), "not json".getBytes());
        store = seeded();
        try {
            store.load();
            fail("a corrupt file must fail the load");
        } catch (BookmarkException expected) {
        }
        // After the failed load, the seed is still the content.
        assertEquals(1, store.size());
        assertEquals("Seed", store.get(0).getTitle());
        // the fallback counts as a change, so saving replaces the corrupt file
        store.save();
        assertTrue(read().contains("\"title\":\"Seed\""));
    }

    @Test
    public void saveWritesOnlyAfterAChange() throws Exception {
        String json = "{ \"version\": 1, \"data\": [ {\"uuid\": \"u1\", \"title\": \"Old\", \"url\": \"http://aki557risu.info/\", \"iconUrl\": \"app\"} ] }";
        // A version-1 document with one bookmark. Its exact spacing lets the test tell whether
        // save rewrote the file.
        Files.write(file.toPath(), json.getBytes());
        BookmarkStorage store = seeded();
        store.load();
        assertEquals("Old", store.get(0).getTitle());
        store.save();
        // The file still equals the original string, spacing and all, so a load with no later
        // change writes nothing.
        assertEquals(json, read());

        // update changes title and URL, which marks the store changed, so the next save writes.
        store.update(store.get(0), "New", "http://aki557risu.info/new");
        store.save();
        assertTrue(read().contains("\"title\":\"New\""));
        // Fields that update did not touch, such as iconUrl, survive the rewrite.
        assertTrue(read().contains("\"iconUrl\":\"app\""));
    }
}
