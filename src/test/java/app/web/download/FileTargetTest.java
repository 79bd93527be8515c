/*
 * Creates FileTargets for the same names in one temporary folder; each later target finds the name
 * taken, so the expected names show the counting rule.
 */
package app.web.download;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTargetTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    String target(String name) throws Exception {
        return new FileTarget("http://media.test/" + name, new File(dir.getRoot(), name)).getTargetFile().getName();
    }

    @Test
    public void aTakenNameGetsTheFirstFreeCountBeforeItsExtension() throws Exception {
        assertEquals("clip.mp4", target("clip.mp4"));
        assertEquals("clip-1.mp4", target("clip.mp4"));
        assertEquals("clip-2.mp4", target("clip.mp4"));
        assertEquals("notes", target("notes"));
        assertEquals("notes-1", target("notes"));
        // A leading dot is not taken as an extension, so the count goes at the end.
        assertEquals(".x", target(".x"));
        assertEquals(".x-1", target(".x"));
    }
}
