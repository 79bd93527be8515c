/*
 * Wraps a JobBody in a Session that runs the body synchronously on the caller's thread when start
 * is called. The body receives the job as its JobHandle. It reports through getResult(), which is
 * the job itself and drops results once the job is cancelled, and it may register a CancelCheck
 * for pending work. cancel() asks the current check to stop that work. With no check registered,
 * cancel simply marks the job cancelled.
 */
package app.media.job;

import app.media.vimeo.ResolveResult;
import app.media.vimeo.ResultListener;
import app.media.vimeo.Session;

public class Jobs {
  public static Session create(ResultListener listener, JobBody body) {
    return new CancellableJob(listener, body);
  }

  static class CancellableJob implements Session, JobHandle, ResultListener {
    private JobBody body;
    private boolean started;
    private ResultListener listener;

    private CancelCheck cancelCheck;
    private boolean cancelled;

    private CancellableJob() {}

    CancellableJob(ResultListener listener, JobBody body) {
      this.listener = listener;
      this.body = body;
    }

    @Override
    public void start() {
      if (started)
        throw new IllegalStateException("cannot run more than once");
      started = true;
      body.run(this);
    }

    @Override
    public void setCancelCheck(CancelCheck cancelCheck) {
      this.cancelCheck = cancelCheck;
    }

    /**
     * Forwards a result to the real listener unless cancel() has already succeeded.
     */
    @Override
    public void onResolved(ResolveResult resolveResult) {
      if (isCancelled())
        return;
      listener.onResolved(resolveResult);
    }

    // Requests cancellation through the current cancel check
    @Override
    public boolean cancel() {
      // Repeated calls stay successful once the job is cancelled.
      if (cancelled)
        return true;
      if (cancelCheck == null) {
        cancelled = true;
        return true;
      }

      // The check both performs the cancellation and reports whether it worked; only a true answer
      // suppresses later results.
      cancelled = cancelCheck.isCancelled();
      return cancelled;
    }

    @Override
    public ResultListener getResult() {
      return this;
    }

    @Override
    public boolean isCancelled() {
      return cancelled;
    }
  }

}
