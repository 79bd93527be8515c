package app.web.source;

import android.net.Uri;

import app.web.download.DownloadError;
import app.web.download.DownloadTarget;
import app.web.download.FileTarget;
import app.web.download.MediaSource;

import java.io.File;

/**
 * Source for a URL already known to be downloadable. open returns the given target unchanged.
 */
public class DirectMediaSource implements MediaSource {
    private DownloadTarget source;

    /**
     * Named after the last path segment, e.g. ".../a/clip.mp4" gives dir/clip.mp4, or "download"
     * when the URL has no path.
     */
    public static FileTarget createSource(Uri uri, File dir) {
        return new FileTarget(uri.toString(), new File(dir, childName(uri.getLastPathSegment())));
    }

    /**
     * Same flattening as ResolvedMediaSource: separators become '_', and "." and ".." become
     * underscores.
     */
    private static String childName(String name) {
        if(name == null) {
            return "download";
        }
        String child = name.replace('/', '_').replace(File.separatorChar, '_');
        if(".".equals(child) || "..".equals(child)) {
            child = child.replace('.', '_');
        }
        return child;
    }

    public DirectMediaSource(DownloadTarget source) {
        this.source = source;
    }

    @Override
    public DownloadTarget open(CancelSignal canceller) {
        return source;
    }

    @Override
    public DownloadError getFailure() {
        return null;
    }
}
