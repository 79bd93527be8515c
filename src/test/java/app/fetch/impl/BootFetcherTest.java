/*
 * Robolectric tests of BootFetcher. The fetch helper runs each request through the app's
 * PreferenceListener on an "sf" FlagStore and records the first callback as "result …" or "error
 * …". It polls the main looper until a callback arrives. The tests map failure kinds to error
 * codes and check that errors leave the flag alone. They also check which of uri, host and company
 * picks the request's target.
 */
package app.fetch.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import app.fetch.FetchListener;
import app.fetch.Fetcher;
import app.prefs.FlagStore;
import app.webvideo.PreferenceListener;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import site.SiteServer;

/** A plain Application, so no start-up fetch of the app touches the flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootFetcherTest {
    /**
     * The flag store shared by every fetch in a test; PreferenceListener updates it from the fetch
     * results.
     */
    private final FlagStore store = new FlagStore(RuntimeEnvironment.getApplication(), "sf");

    /** Runs one fetch with the app's listener on the flag; returns what the fetcher reported. */
    private String fetch(Executor executor, BootRequest request) throws Exception {
        // A one-slot array so the anonymous listener can hand back its outcome. Null means no
        // callback yet.
        final String[] got = {null};
        final PreferenceListener flag = new PreferenceListener(store);
        BootFetcher fetcher = new BootFetcher(RuntimeEnvironment.getApplication());
        // Each callback is passed to the real flag listener first and then recorded. This way, the
        // test sees both the reported outcome and its effect on the store.
        fetcher.setListener(new FetchListener() {
            public void onResult(Fetcher f, boolean result) { flag.onResult(f, result); got[0] = "result " + result; }
            public void onError(Fetcher f, int code) { flag.onError(f, code); got[0] = "error " + code; }
        });
        fetcher.fetch(executor, request);
        // Waits at most 100 × 50 ms, idling the main looper so callbacks posted there are
        // delivered. If nothing arrives in time, null is returned.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void badAnswersReportErrorsAndLeaveTheFlag() throws Exception {
        SiteServer.serve(new File("src/test/resources/site/browser-bad"));
        store.saveFlag(true, 1);
        // A null executor is passed through to the fetcher unchanged. The answers for not-JSON,
        // 404 and unreachable hosts all report error 3.
        assertEquals("error 3", fetch(null, new BootRequest()));                          // not JSON
        assertEquals("error 3", fetch(null, new BootRequest().setCompany("media.test")));  // 404
        assertEquals("error 3", fetch(null, new BootRequest().setCompany("unknown.test"))); // unreachable
        // This executor cancels the task it is handed instead of running it (the task is a
        // Future), so no result is produced and error 1 is reported.
        assertEquals("error 1", fetch(r -> ((Future<?>) r).cancel(false), new BootRequest())); // no result
        // Runs the task on the calling thread and swallows any RuntimeException it throws, so the
        // failure is seen only through the fetcher's callback.
        Executor direct = r -> { try { r.run(); } catch (RuntimeException e) { } };
        // A timeout of -1 makes the task fail, which is reported as error 2.
        assertEquals("error 2", fetch(direct, new BootRequest().setTimeout(-1)));         // task failed
        // None of the five errors cleared the flag set at the start.
        assertTrue(store.isFlagSet());
    }

    @Test
    public void requestGoesToItsUriElseHostElseCompany() throws Exception {
        SiteServer.serve(new File("src/test/resources/site/browser-true"));
        BootRequest request = new BootRequest().setCompany("media.test");
        // With only a company set, the request goes to a host this site folder does not answer
        // for.
        assertEquals("error 3", fetch(null, request));
        request.host = "aki557risu.info";
        // Once host is set, it takes precedence over the company.
        assertEquals("result true", fetch(null, request));
        request.host = "";
        // An empty host counts as unset, so the request falls back to the company again.
        assertEquals("error 3", fetch(null, request));
        request.host = "media.test";
        request.uri = Uri.parse("http://aki557risu.info/boot?bundleId=info.aki557risu.vdroid&version=1.0");
        // A uri takes precedence over host and company.
        assertEquals("result true", fetch(null, request));
        assertNull(new BootRequest().getHost());
        // An empty company with no host or uri leaves no target, and fetch throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> fetch(null, new BootRequest().setCompany("")));
    }
}
