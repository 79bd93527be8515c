/*
 * Reasons a download failed, kept by DownloadTask and reported by MediaSource.getFailure.
 */
package app.web.download;

public enum DownloadError {
    Unknown,
    UrlUnresolvable,
    FormatUnavailable,
    UrlRead,
    FileWrite
}
