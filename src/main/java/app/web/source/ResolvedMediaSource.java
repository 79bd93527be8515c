/*
 * Turns a resolver result into a ready download target. The file name is the result's title, else
 * its file name, passed through childName, and the URL is the result's URI. open returns that
 * fixed target without blocking, and getFailure reports nothing because the target is built in the
 * constructor.
 */
package app.web.source;

import app.web.download.DownloadError;
import app.web.download.DownloadTarget;
import app.web.download.FileTarget;
import app.web.download.MediaSource;
import app.media.vimeo.ResolveResult;

import java.io.File;

public class ResolvedMediaSource implements MediaSource {

    private DownloadTarget target;

    /**
     * result.getUri() must be non-null here; UriMediaSource checks this before constructing.
     */
    public ResolvedMediaSource(ResolveResult result, File dir) {
        String fileName = result.getTitle();
        if(fileName == null) {
            fileName = result.getFileName();
        }
        this.target = new FileTarget(result.getUri().toString(), new File(dir, childName(fileName)));
    }

    /**
     * Flattens a name into one path component inside dir. Both '/' and the platform separator
     * become '_', and "." or ".." become "_" or "__". Null becomes "download".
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

    @Override
    public DownloadTarget open(CancelSignal canceller) {
        return target;
    }

    @Override
    public DownloadError getFailure() {
        return null;
    }
}
