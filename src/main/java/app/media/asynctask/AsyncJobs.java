/*
 * Runs a Body off the main thread and delivers its ResolveResult to a ResultListener, behind the
 * Session interface. Calling start hands an AsyncWorker to ResolverRegistry.executeTask.
 * doInBackground runs the body with a Cancellation tied to the task's own cancelled flag, and
 * onPostExecute passes the result to the listener on the main thread. A Session runs only once,
 * and cancelling before start turns start into a no-op.
 */
package app.media.asynctask;

import android.os.AsyncTask;

import app.media.vimeo.ResolveResult;
import app.media.vimeo.ResolverRegistry;
import app.media.vimeo.ResultListener;
import app.media.vimeo.Session;

@SuppressWarnings("unchecked")
public class AsyncJobs {
  public static Session create(Body body, ResultListener callback) {
    return new AsyncJob(body, callback);
  }

  public static interface Body {
    public ResolveResult execute(Cancellation cancellation);
  }

  public static interface Cancellation {
    boolean isCancelled();
  }

  private static class AsyncWorker extends AsyncTask {

    private AsyncJob job;

    protected ResolveResult runJob(AsyncJob... jobs) {
      Cancellation cancellation = new Cancellation() {
        @Override
        public boolean isCancelled() {
          return AsyncWorker.this.isCancelled();
        }
      };
      // The job is kept so that onPostExecute can hand the result back to it.
      job = jobs[0];
      return job.execute(cancellation);
    }

    protected void deliverResult(ResolveResult result) {
      job.deliver(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      return runJob((AsyncJob[]) objects);
    }

    /**
     * AsyncTask skips onPostExecute for a cancelled task, so a cancelled job never reaches its
     * listener.
     */
    @Override
    protected void onPostExecute(Object o) {
      deliverResult((ResolveResult) o);
    }
  }

  private static class AsyncJob implements Session {
    Body body;
    ResultListener callback;
    boolean cancelRequested;
    boolean started;
    AsyncWorker task;

    private AsyncJob() {}

    AsyncJob(Body body, ResultListener callback) {
      this.body = body;
      this.callback = callback;
    }

    ResolveResult execute(Cancellation cancellation) {
      return body.execute(cancellation);
    }

    @Override
    public void start() {
      if (started)
        throw new IllegalStateException("cannot run more than once");

      if (cancelRequested)
        return;

      started = true;
      task = new AsyncWorker();
      ResolverRegistry.getInstance().executeTask(task, new AsyncJob[]{this});
    }

    void deliver(ResolveResult result) {
      // Clearing the task makes any later cancel() return false, because the work has already
      // finished.
      task = null;
      callback.onResolved(result);
    }

    // Requests cancellation of the job and its running task
    @Override
    public boolean cancel() {
      // Before start, this only sets the flag and reports success. After start, it interrupts the
      // running task, returning false once the result has been delivered.
      cancelRequested = true;
      if (!started)
        return true;
      return null == task ? false : task.cancel(true);
    }
  }
}
