/*
 * Describes one download: request URL, optional headers, the final file and an optional temp file.
 */
package app.web.download;

import java.io.File;

public interface DownloadTarget {
    String getUrl();
    String getUserAgent();
    String getCookie();
    File getTargetFile() throws TargetException;
    File getTempFile() throws TargetException;
}
