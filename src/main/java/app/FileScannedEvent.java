/*
 * EventBus payload posted once a completed download's file has been scanned; the MIME type may be
 * null.
 */
package app;

import app.web.download.DownloadTask;

public class FileScannedEvent {
    public final DownloadTask task;
    public final String path, mimeType;
    public FileScannedEvent(DownloadTask task, String path, String type){
        this.task = task;
        this.path = path;
        mimeType = type;
    }
}
