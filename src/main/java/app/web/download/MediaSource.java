/*
 * Supplies a DownloadTarget, perhaps after blocking resolution that polls CancelSignal; getFailure
 * explains a null result.
 */
package app.web.download;

public interface MediaSource {
    public interface CancelSignal {
        boolean isCancelled();
    }

    DownloadTarget open(CancelSignal canceller);
    DownloadError getFailure();
}
