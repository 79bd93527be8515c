/*
 * create builds an unstarted task that the caller starts. doInBackground and onPostExecute just
 * forward to resolveInBackground and deliverResult, so the listener receives whatever getVideoInfo
 * returned, null included.
 */
package app.f.b.resolve;

import android.os.AsyncTask;

import slidingtab.loader.TextResolver;
import slidingtab.youtube.format.VideoInfo;

/**
 * Runs TextResolver.getVideoInfo on a background thread and passes the result to a listener on the
 * main thread.
 */
public class ResolveTasks {
    public interface ResolvedListener {
        void onResolved(VideoInfo result);
    }

    public static class ResolveAsyncTask extends AsyncTask<Void, Void, VideoInfo> {
        private TextResolver resolver;
        private ResolvedListener listener;

        /**
         * Private, so tasks are made only through create.
         */
        private ResolveAsyncTask(TextResolver resolver, ResolvedListener listener) {
            this.resolver = resolver;
            this.listener = listener;
        }

        protected VideoInfo resolveInBackground(Void... nothings) {
            return resolver.getVideoInfo();
        }

        protected void deliverResult(VideoInfo result) {
            // Reached only through onPostExecute, which AsyncTask skips once the task has been
            // cancelled.
            listener.onResolved(result);
        }

        @Override
        protected VideoInfo doInBackground(Void... params) {
            return resolveInBackground(params);
        }

        @Override
        protected void onPostExecute(VideoInfo result) {
            deliverResult(result);
        }
    }

    public static ResolveAsyncTask create(TextResolver resolver, ResolvedListener listener) {
        return new ResolveAsyncTask(resolver, listener);
    }
}
