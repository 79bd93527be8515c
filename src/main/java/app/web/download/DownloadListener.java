/*
 * Callbacks from DownloadTask for each state change and for byte progress within a phase.
 */
package app.web.download;

public interface DownloadListener {
    void onStateChanged(DownloadTask item, DownloadState state);
    void onProgress(DownloadTask item, ProgressPhase phase, long done, long total);
}
