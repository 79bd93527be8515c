/*
 * Runs one download as a queue item. start moves the task to Running and launches an AsyncTask
 * whose background step opens the MediaSource, streams the HTTP response into a temp or final
 * file, and returns a terminal state. Progress and the result come back on the main thread, where
 * finishState records the output or error, notifies the listener and signals the Completion passed
 * to start. State lives in the outer object under a lock and changes only through applyTransform,
 * which keeps the first terminal state reached.
 */
package app.web.download;

import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import slidingtab.pool.Completion;
import slidingtab.pool.QueueItem;

public class DownloadTask implements QueueItem {
    /**
     * Default listener, so getListener never returns null and callers need no null checks.
     */
    private static final DownloadListener NO_OP_LISTENER = new DownloadListener() {
        @Override
        public void onStateChanged(DownloadTask item, DownloadState state) {

        }

        @Override
        public void onProgress(DownloadTask item, ProgressPhase phase, long done, long total) {

        }
    };

    /**
     * doInBackground runs on a worker thread, while onProgressUpdate, onPostExecute and
     * onCancelled run on the main thread, so progress and finish callbacks arrive there.
     */
    private class FetchTask extends AsyncTask<Void, ProgressInfo, DownloadState> {
        /**
         * Lets a blocking MediaSource.open poll this AsyncTask's own cancellation, not the outer
         * task's state.
         */
        private MediaSource.CancelSignal canceller = new MediaSource.CancelSignal() {
            @Override
            public boolean isCancelled() {
                return FetchTask.this.isCancelled();
            }
        };
        private Completion callback;
        private DownloadTarget media;
        /**
         * Set only by fail and read by finishState when the result is Failed.
         */
        private DownloadError error;
        /**
         * The reserved files are kept so commit can rename and deleteTemp can remove them.
         */
        private File outputFile;
        private File tempFile;
        private MediaType contentType;

        FetchTask(Completion callback) {
            this.callback = callback;
        }

        /**
         * Returns Completed only when the body was fully written and moved into place; each
         * failure path records its cause through fail.
         */
        private DownloadState fetch(DownloadTarget media) {
            final String urlText = media.getUrl();
            Request.Builder builder = new Request.Builder().url(urlText);
            String cookie = media.getCookie();
            if (cookie != null) {
                builder.header("Cookie", cookie);
            }
            String ua = media.getUserAgent();
            if (ua != null) {
                builder.header("User-Agent", ua);
            }
            Request request = builder.build();
            // A new client is built for each download.
            OkHttpClient client = new OkHttpClient();
            Response response = null;
            try {
                // Blocks this worker thread until the response headers arrive.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                return fail(DownloadError.UrlRead);
            }
            // From here response is non-null, and the outer finally closes it on every return.
            try {
                // Cancellation is checked again after the blocking call, so no file is reserved
                // for a cancelled download.
                if(isCancelled()) {
                    return DownloadState.Cancelled;
                } else if(!response.isSuccessful()) {
                    return fail(DownloadError.UrlRead);
                } else {
                    ResponseBody body = response.body();
                    // Kept for getMimeType; it may be null when the server sends no Content-Type.
                    this.contentType = body.contentType();
                    FileOutputStream out;
                    try {
                        // The target is reserved before the temp file; with FileTarget both files
                        // are created on disk here.
                        this.outputFile = media.getTargetFile();
                        this.tempFile = media.getTempFile();
                    } catch (TargetException e) {
                        return fail(DownloadError.FileWrite);
                    }

                    // Without a temp file the body is written straight into the final file.
                    File actualFile = this.tempFile != null ? this.tempFile : this.outputFile;
                    try {
                        out = new FileOutputStream(actualFile);
                    } catch (FileNotFoundException e) {
                        return fail(DownloadError.FileWrite);
                    }

                    try {
                        // copy's state is the fetch result; the stream is closed afterwards on
                        // every path.
                        return copy(out, body);
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // the copy's result stands
                        }
                    }
                }
            } finally {
                // Releases the connection on every outcome.
                response.close();
            }
        }

        /**
         * Records the cause and returns Failed, so callers can write return fail(cause) in one
         * step.
         */
        private DownloadState fail(DownloadError cause) {
            this.error = cause;
            return DownloadState.Failed;
        }

        /**
         * Copies in 4096-byte reads until end of stream, a read or write error, or cancellation,
         * and ends with commit on success.
         */
        private DownloadState copy(OutputStream out, ResponseBody body) {
            // contentLength is -1 when the length is unknown, which ProgressInfo.hasTotal treats
            // as no total.
            long contentLength = body.contentLength();
            InputStream input = body.byteStream();
            publishProgress(ProgressInfo.fetching(0, contentLength));
            byte[] data = new byte[4096];
            long total = 0;
            // Progress is published once total passes the next 8192-byte checkpoint. With
            // 4096-byte reads, 8192 is not past it, 12288 is, and the checkpoint then advances to
            // 16384, so updates come about every 8 KiB.
            long checkpoint = 0x2000;
            // Cancellation is polled once per read.
            while(!isCancelled()) {
                int count;
                try {
                    count = input.read(data);
                } catch (IOException e) {
                    return fail(DownloadError.UrlRead);
                }
                if(count != -1) {
                    try {
                        out.write(data, 0, count);
                    } catch (IOException e) {
                        return fail(DownloadError.FileWrite);
                    }
                    total += count;
                    if(total > checkpoint) {
                        publishProgress(ProgressInfo.fetching(total, contentLength));
                        while(checkpoint < total) {
                            checkpoint += 0x2000;
                        }
                    }
                } else {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        return fail(DownloadError.FileWrite);
                    }
                    // A final report with the full count, even when the last checkpoint was not
                    // crossed.
                    publishProgress(ProgressInfo.fetching(total, contentLength));
                    return commit();
                }
            }
            // Reached only when cancelled mid-copy; doInBackground then deletes the partial files.
            return DownloadState.Cancelled;
        }

        /**
         * Deletes the temp file and the target that was reserved for it.
         */
        private void deleteTemp() {
            if(tempFile != null) {
                tempFile.delete();
                // Clearing the fields makes a second call do nothing.
                tempFile = null;
            }
            if(outputFile != null) {
                outputFile.delete();
                outputFile = null;
            }
        }

        /**
         * With no temp file the bytes are already in outputFile. A failed rename returns
         * FileWrite, and doInBackground then deletes both files.
         */
        private DownloadState commit() {
            if(tempFile == null) {
                return DownloadState.Completed;
            } else if(tempFile.renameTo(outputFile)) {
                return DownloadState.Completed;
            }
            return fail(DownloadError.FileWrite);
        }

        /**
         * Returns only Cancelled, Completed or Failed, which finishState relies on. source.open
         * may block, as UriMediaSource does while resolving.
         */
        @Override
        protected DownloadState doInBackground(Void... params) {
            DownloadState state;
            if(isCancelled()) {
                state = DownloadState.Cancelled;
            } else {
                publishProgress(ProgressInfo.resolving());
                media = source.open(canceller);
                if(isCancelled()) {
                    state = DownloadState.Cancelled;
                } else if(media == null) {
                    // The source explains a null target; the error may be null if the source gives
                    // no cause.
                    state = fail(source.getFailure());
                } else {
                    // A total of -1 marks the start of the Fetch phase before the length is known.
                    publishProgress(ProgressInfo.fetching(0, -1));
                    state = fetch(media);
                    if(state != DownloadState.Completed) {
                        // Any outcome but Completed removes the temp file and the reserved target,
                        // so no empty or partial file is left.
                        deleteTemp();
                    }
                }
            }
            return state;
        }

        /**
         * Only the first value is used; every publishProgress call here passes exactly one.
         */
        protected void publish(ProgressInfo... progress) {
            notifyProgress(progress[0]);
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            publish(values);
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancelled; the background result is
         * ignored and the task ends as Cancelled.
         */
        @Override
        protected void onCancelled(DownloadState result) {
            finishCancelled(result);
        }

        protected void finishCancelled(DownloadState result) {
            DownloadTask.this.finish(DownloadState.Cancelled);
            callback.onComplete();
        }

        /**
         * Maps the background result onto the outer task, then tells the Completion that this item
         * is done.
         */
        protected void finishState(DownloadState state) {
            switch (state) {
                case Failed:
                    DownloadTask.this.finishWith(state, error);
                    break;
                case Completed:
                    // Output and type are stored before the state change, so a listener reacting
                    // to Completed can read getOutputFile and getMimeType.
                    DownloadTask.this.setOutput(outputFile, contentType);
                    // falls through
                case Cancelled:
                    DownloadTask.this.finish(state);
                    break;
                default:
                    // Wait and Running cannot come from doInBackground.
                    throw new IllegalStateException();
            }
            callback.onComplete();
        }

        @Override
        protected void onPostExecute(DownloadState result) {
            finishState(result);
        }
    };

    /**
     * Snapshot of one progress report; a Resolve report carries zero byte counts.
     */
    public static class ProgressInfo {
        private ProgressPhase phase;
        private long bytesTotal;
        private long bytesDone;

        static ProgressInfo resolving() {
            return new ProgressInfo(ProgressPhase.Resolve);
        }

        ProgressInfo(ProgressPhase phase) {
            this.phase = phase;
        }

        static ProgressInfo fetching(long bytesDone, long bytesTotal) {
            return new ProgressInfo(ProgressPhase.Fetch).withBytes(bytesDone, bytesTotal);
        }

        private ProgressInfo withBytes(long bytesDone, long bytesTotal) {
            this.bytesDone = bytesDone;
            this.bytesTotal = bytesTotal;
            return this;
        }

        public ProgressPhase getPhase() {
            return phase;
        }

        public long getBytesDone() {
            return bytesDone;
        }

        public long getBytesTotal() {
            return bytesTotal;
        }

        public boolean hasTotal() {
            // False both for an unknown length of -1 and for a Resolve report with 0.
            return bytesTotal > 0;
        }
    }

    private String tag;
    private Object userData;
    private Executor executor;
    private MediaSource source;
    private MediaType mimeType;

    private FetchTask fetchTask;

    private File outputFile;

    private DownloadListener listener = NO_OP_LISTENER;
    /**
     * Zero-length array used only as the monitor guarding state.
     */
    private final byte[] lock = new byte[0];

    private DownloadState state = DownloadState.Wait;
    /**
     * Last reported progress, set on the main thread by notifyProgress.
     */
    private ProgressInfo progress;
    /**
     * Set together with the terminal state inside finishWith.
     */
    private DownloadError error;

    public DownloadTask(Executor executor, MediaSource source) {
        this.executor = executor;
        this.source = source;
    }

    /**
     * Computes a new state from the current one while applyTransform holds the lock.
     */
    private interface StateTransform {
        DownloadState transform(DownloadState state);
    }

    private void notifyProgress(ProgressInfo info) {
        this.progress = info;
        getListener().onProgress(this, info.getPhase(), info.getBytesDone(), info.getBytesTotal());
    }

    /**
     * The listener is notified while the lock is held; it may call getState or isCancelled, since
     * Java monitors are reentrant. No notification is sent when the state is unchanged.
     */
    private void applyTransform(StateTransform t) {
        synchronized (lock) {
            DownloadState newState = t.transform(state);
            if(newState != state) {
                this.state = newState;
                notifyCurrentState();
            }
        }
    }

    private void notifyState(final DownloadState state) {
        getListener().onStateChanged(this, state);
    }

    /**
     * Only the first terminal state sticks: if the task is already Cancelled, a later Failed
     * leaves both the state and error as they are.
     */
    private void finishWith(final DownloadState state, final DownloadError error) {
        if(!state.isTerminal()) {
            throw new IllegalArgumentException();
        }

        applyTransform(new StateTransform() {
            @Override
            public DownloadState transform(DownloadState st) {
                if(!st.isTerminal()) {
                    // an already terminal state is kept
                    DownloadTask.this.error = error;
                    st = state;
                }
                return st;
            }
        });
    }

    private void setOutput(File output, MediaType mimeType) {
        this.outputFile = output;
        this.mimeType = mimeType;
    }

    /**
     * Used when no specific cause is known; Failed then records Unknown.
     */
    private void finish(final DownloadState endState) {
        if(endState == DownloadState.Failed) {
            finishWith(endState, DownloadError.Unknown);
        } else {
            finishWith(endState, null);
        }
    }

    private void notifyCurrentState() {
        notifyState(this.getState());
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        // Null restores the no-op listener.
        this.listener = listener == null ? NO_OP_LISTENER : listener;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void start(final Completion callback) {
        if (isCancelled()) {
            // short circuit
            callback.onComplete();
        } else {
            // The fetch is created before the state change so it exists once listeners see
            // Running.
            fetchTask = new FetchTask(callback);
            // Moves to Running from whatever state it had and notifies the listener on the calling
            // thread.
            applyTransform(new StateTransform() {
                @Override
                public DownloadState transform(DownloadState state) {
                    return DownloadState.Running;
                }
            });
            // Without an executor, execute uses the AsyncTask default executor.
            if (executor != null) {
                this.fetchTask.executeOnExecutor(executor);
            } else {
                this.fetchTask.execute();
            }
        }
    }

    public String getTag() {
        return tag;
    }

    public Object getUserData() {
        return userData;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public String getMimeType() {
        // Drops any parameters: a type of video/mp4 with a charset parameter gives video/mp4.
        return mimeType == null ? null : mimeType.type() + "/" + mimeType.subtype();
    }

    public ProgressInfo getProgress() {
        return progress;
    }

    public DownloadState getState() {
        // Read under the same lock that applyTransform writes under.
        synchronized (lock) {
            return state;
        }
    }

    public boolean isCancelled() {
        synchronized (lock) {
            return state == DownloadState.Cancelled;
        }
    }

    @Override
    public boolean isFinished() {
        synchronized (lock) {
            return state.isTerminal();
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            return state == DownloadState.Running;
        }
    }

    /**
     * Waiting or running: the notification shows the preparing or fetching text.
     */
    public boolean isPreparing() {
        return !isFinished();
    }

    /**
     * True only while Running, whereas isPreparing also counts Wait.
     */
    public boolean shouldShowProgress() {
        return isRunning();
    }
}
