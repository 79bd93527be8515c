/*
 * Runs HtmlMediaScanner over a fixed HTML string, with a lambda that classifies each address, and
 * records every reported item as kind, address and label until onScanFinished sets done. The test
 * sleeps 20 ms and idles the main looper, up to 100 rounds, so listener calls posted there get to
 * run.
 */
package app.web.source.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlMediaScannerTest {
    @Test
    public void linksAndFramesTakeTheResolversKindAndVideosAreFiles() throws Exception {
        String html = "<a href='a.mp4'> A </a><a href='b.txt'>B</a><img src='i.mp4'>"
                + "<iframe src='https://vimeo.com/5' title='V'></iframe><embed src='e.swf'>"
                + "<video src='/v.webm'></video><video src='data:video/mp4,x'></video>";
        final List<String> found = new ArrayList<>();
        final boolean[] done = {false};
        new HtmlMediaScanner(new HtmlTagScanner(html, Uri.parse("http://media.test/p/")),
                uri -> uri.getPath().endsWith(".mp4") ? MediaKind.MediaFile
                        : "vimeo.com".equals(uri.getHost()) ? MediaKind.MediaPlayer : MediaKind.Unsupported,
                new HtmlMediaScanner.ScanListener() {
                    @Override
                    public void onScanFinished() {
                        done[0] = true;
                    }

                    @Override
                    public void onMedia(MediaInfo media) {
                        found.add(media.getKind() + " " + media.getUri() + " " + media.getLabel());
                    }
                }).start();
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The b.txt link, the img and embed tags and the data: video yield nothing. The webm video
        // counts as a file although the lambda would call it unsupported, and it carries an empty
        // label. Links take their trimmed text as label and frames take their title.
        assertEquals(Arrays.asList("MediaFile http://media.test/p/a.mp4 A", "MediaPlayer https://vimeo.com/5 V",
                "MediaFile http://media.test/v.webm "), found);
    }
}
