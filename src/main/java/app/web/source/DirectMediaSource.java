/*
 * Media source for a URL that needs no resolution: open returns the target given to the
 * constructor at once, and getFailure has no cause to report. createTarget builds a FileTarget
 * named from the URL's last path segment.
 */
package app.web.source;

import android.net.Uri;

import app.web.download.DownloadError;
import app.web.download.DownloadTarget;
import app.web.download.FileTarget;
import app.web.download.MediaSource;

import java.io.File;

public class DirectMediaSource implements MediaSource {
    private DownloadTarget target;

    /**
     * Named after the last path segment, e.g. ".../a/clip.mp4" gives dir/clip.mp4, or "download"
     * when the URL has no path.
     */
    public static FileTarget createTarget(Uri uri, File dir) {
        return new FileTarget(uri.toString(), new File(dir, childName(uri.getLastPathSegment())));
    }

    /**
     * Only the exact names . and .. are rewritten, so .. becomes __ while ..a stays as is; any
     * slash becomes an underscore so the file stays inside dir.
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

    public DirectMediaSource(DownloadTarget target) {
        this.target = target;
    }

    @Override
    public DownloadTarget open(CancelSignal canceller) {
        return target;
    }

    @Override
    public DownloadError getFailure() {
        return null;
    }
}
