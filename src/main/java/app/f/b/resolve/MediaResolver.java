/*
 * Supplies a download target for one video by trying a list of itags in order against a
 * TextResolver. open ties the resolver's cancel checks to the caller's signal for the length of
 * the call and loads the video info once. It returns a FileTarget for the first itag the info has
 * whose stream URL resolves. Otherwise it returns null and records why in failure, which
 * getFailure reads.
 */
package app.f.b.resolve;

import android.content.Context;

import app.web.download.DownloadError;
import app.web.download.DownloadTarget;
import app.web.download.FileTarget;
import app.web.download.MediaSource;

import slidingtab.loader.LoaderConfig;
import slidingtab.loader.TextResolver;
import slidingtab.youtube.format.FileNamer;
import slidingtab.youtube.format.MediaItem;
import slidingtab.youtube.format.VideoInfo;

import java.io.File;

public class MediaResolver implements MediaSource {
    private TextResolver resolver;
    private Context context;
    private String[] itags;
    private DownloadError failure;
    private File storageDir;
    /**
     * Starts with no target, so the resolver sees no cancellation until open installs the caller's
     * signal; the public constructor hands this same instance to the resolver.
     */
    private CancelDelegate cancelDelegate = new CancelDelegate(null);

    public MediaResolver(Context context, File storageDir, LoaderConfig config,
                         VideoInfo info, String[] itags) {
        this(context, storageDir, itags);
        resolver = new TextResolver(config, info, cancelDelegate);
    }

    private MediaResolver(Context context, File storageDir, String[] itags) {
        this.context = context;
        this.storageDir = storageDir;
        this.itags = itags;
    }

    /**
     * Loads the VideoInfo only if it is not loaded yet, so repeated open calls reuse it. Returns
     * false if loading still leaves nothing.
     */
    private boolean ensureResolved() {
        if (resolver.getLoadedVideoInfo() == null) {
            resolver.getVideoInfo();
        }
        return resolver.getLoadedVideoInfo() != null;
    }

    @Override
    public DownloadTarget open(final CancelSignal signal) {
        // Cancel early
        if (signal.isCancelled()) return null;

        // Prepare a cancel subscription
        cancelDelegate.setDelegate(new CancelDelegate.Cancelable() {
            @Override
            public boolean isCancelled() {
                return signal.isCancelled();
            }
        });

        // Do main
        DownloadError error = DownloadError.FormatUnavailable;
        // The finally clears the cancel target on every exit, including the early returns, so the
        // resolver stops consulting this call's signal afterward.
        try {
            // Run resolver
            if (!ensureResolved()) {
                failure = DownloadError.UrlUnresolvable;
                return null;
            }

            VideoInfo info = resolver.getLoadedVideoInfo();
            assert info != null;

            // Array order is preference order. A return caused by cancellation leaves failure as
            // it was.
            for (String itag : itags) {
                // Check if cancelled
                if (signal.isCancelled()) return null;

                // Resolve itag sources
                if (info.hasItag(itag)) {
                    // Once any itag is present, a null result is reported as UrlUnresolvable;
                    // FormatUnavailable remains only when the info has none of the itags. Example:
                    // itags {"x","y"} where only "y" exists and its URL is null gives
                    // UrlUnresolvable.
                    error = DownloadError.UrlUnresolvable;

                    // Only return if got a valid url
                    String url = resolver.resolveStreamUrl(context, itag);
                    if (url != null) {
                        return buildResult(info, url, info.getStream(itag));
                    }
                }
            }
        } finally {
            // Cancel subscription
            cancelDelegate.setDelegate(null);
        }

        // No itag matched, set error
        failure = error;
        return null;
    }

    public DownloadTarget buildResult(VideoInfo info, String url, MediaItem item) {
        FileNamer namer = info.getTitleFileNamer();
        if (namer == null) {
            namer = info.getIdFileNamer();
        }
        // Returns null when the info offers neither a title namer nor an id namer; open returns
        // that null as is, without setting failure.
        return namer == null? null:
            new FileTarget(url, namer.resolveFile(storageDir, item));
    }

    @Override
    public DownloadError getFailure() {
        return failure;
    }
}
