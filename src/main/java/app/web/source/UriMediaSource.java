/*
 * Resolves a page or player address into a downloadable target using a resolver chosen by the
 * registry. open runs on a background thread: resolve starts the resolver session on the main
 * looper and waits for its answer while polling the cancel signal, and open then delegates to
 * ResolvedMediaSource. When no usable result arrives, open returns null and getFailure reports
 * UrlUnresolvable. getName gives a display name from the resolved details or the title set
 * beforehand.
 */
package app.web.source;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.web.download.DownloadError;
import app.web.download.DownloadTarget;
import app.web.download.MediaSource;
import app.media.vimeo.ResolveOptions;
import app.media.vimeo.ResolveResult;
import app.media.vimeo.ResolverRegistry;
import app.media.vimeo.ResultListener;
import app.media.vimeo.Session;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UriMediaSource implements MediaSource {
    private Uri uri;
    private String fileName;
    private Bundle options;
    private File dir;
    private String title;
    private DownloadError failure;

    public UriMediaSource(Uri uri, Bundle options, File dir) {
        this.uri = uri;
        this.options = options;
        this.dir = dir;
    }

    @Override
    public DownloadTarget open(CancelSignal canceller) {
        // A null here covers no resolver, cancellation, interruption and a null answer, all
        // reported as UrlUnresolvable; DownloadTask checks its own cancellation first, so a
        // cancelled download still ends as Cancelled.
        ResolveResult result = resolve(canceller);
        if(result == null) {
            failure = DownloadError.UrlUnresolvable;
        } else if(result.getUri() == null) {
            failure = DownloadError.UrlUnresolvable;
        } else {
            // Name chain for getName only: the result's title, then the set title plus .mp4, then
            // the result's file name, then the URI's last segment. The file on disk is named by
            // ResolvedMediaSource, which skips the set-title step.
            String t = result.getTitle();
            if(t == null && !TextUtils.isEmpty(title)) {
                t = title + ".mp4";
            }
            if(t == null) {
                t = result.getFileName();
            }
            if(t == null) {
                t = result.getUri().getLastPathSegment();
            }
            fileName = t;
            return new ResolvedMediaSource(result, dir).open(canceller);
        }
        return null;
    }

    private static class ResultHolder {
        ResolveResult result;
    }

    private ResolveResult resolve(final CancelSignal canceller) {
        ResolverRegistry.Resolver resolver = ResolverRegistry.getInstance().findResolver(uri);
        if(resolver != null) {
            ResolveOptions options = resolver.parseOptions(this.options);
            // Waiting on the main thread could never end, because the session is started by a post
            // to that same looper.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                throw new RuntimeException("this blocking method should not be invoked in the UI thread");
            }

            final CountDownLatch syncObject = new CountDownLatch(1);
            final ResultHolder holder = new ResultHolder();
            final Session session = resolver.resolve(uri, options, new ResultListener() {
                @Override
                public void onResolved(ResolveResult result) {
                    holder.result = result;
                    syncObject.countDown();
                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    session.start();
                }
            });
            try {
                // Waits in 3-second slices so cancellation is noticed within about 3 seconds even
                // if the resolver never answers.
                do {
                    if(canceller.isCancelled()) {
                        return null;
                    }
                } while(!syncObject.await(3, TimeUnit.SECONDS));
                return holder.result;
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the method then returns null.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    public String getName() {
        return fileName != null ? fileName : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public DownloadError getFailure() {
        return failure;
    }
}
