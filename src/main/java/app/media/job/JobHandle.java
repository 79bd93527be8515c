/*
 * What a job body sees: a cancel hook, a result sink and the cancelled state.
 */
package app.media.job;

import app.media.vimeo.ResultListener;

public interface JobHandle {
  void setCancelCheck(CancelCheck cancelCheck);
  ResultListener getResult();
  boolean isCancelled();
}
