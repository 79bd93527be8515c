/*
 * Callback that a job body registers to cancel its pending work.
 */
package app.media.job;

public interface CancelCheck {
  boolean isCancelled();
}
