/*
 * Specialises ThrottledQueue for DownloadTask items and passes the size through unchanged.
 */
package app.web.download;

import slidingtab.pool.ThrottledQueue;

public class DownloadQueue extends ThrottledQueue<DownloadTask> {
    public DownloadQueue(int size) {
        super(size);
    }
}
