/*
 * Checks the Vimeo and Dailymotion resolvers: which addresses each accepts, and which stream each
 * picks from the dl fixture site. The resolve helper starts a resolver's job, then alternates
 * short sleeps with idling the Robolectric main looper until the callback has stored a result, so
 * callbacks posted to the main thread get to run.
 */
package app.media.vimeo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResolversTest {
    @Test
    public void acceptOnlyVideoPagesOfTheirSite() {
        ResolverRegistry.Resolver vimeo = new VimeoResolver(), dm = new DailymotionResolver();
        assertTrue(vimeo.canResolve(Uri.parse("https://vimeo.com/123")));
        assertTrue(vimeo.canResolve(Uri.parse("http://player.vimeo.com/m/123")));
        assertTrue(dm.canResolve(Uri.parse("http://www.dailymotion.com/video/x7dm")));
        // Rejected here are a look-alike host, a channel page, an extra path segment, a non-http
        // scheme and a playlist, with the same kinds of case for the other site; each must be
        // refused by both resolvers.
        for (String url : new String[]{"https://xvimeo.com/123", "https://vimeo.com/channels/staff",
                "https://vimeo.com/123/x", "ftp://vimeo.com/123", "http://www.dailymotion.com/playlist/x7dm",
                "http://www.notdailymotion.com/video/x7dm", "ftp://www.dailymotion.com/video/x7dm"}) {
            assertFalse(url, vimeo.canResolve(Uri.parse(url)) || dm.canResolve(Uri.parse(url)));
        }
    }

    @Test
    public void pickTheFirstQualityInTheirOrderThatIsServed() throws Exception {
        SiteServer.serve(new File("src/test/resources/site/dl"));
        // Vimeo: hd, sd, mobile, with hd empty here. Dailymotion: standard, ld, hq, with no standard here.
        assertEquals("https://media.test/v/sd.mp4", resolve(new VimeoResolver(), "https://vimeo.com/456"));
        assertEquals("http://media.test/v/dm-ld.mp4", resolve(new DailymotionResolver(), "http://www.dailymotion.com/video/x8info"));
    }

    static String resolve(ResolverRegistry.Resolver resolver, String url) throws Exception {
        // A one-element array lets the lambda store the result, since a captured local must be
        // effectively final.
        final ResolveResult[] result = new ResolveResult[1];
        resolver.resolve(Uri.parse(url), resolver.parseOptions(new Bundle()), r -> result[0] = r).start();
        // Up to 200 rounds of 50 ms, about ten seconds; if no result came, result[0] stays null
        // and the return line fails the test.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0].getUri().toString();
    }
}
