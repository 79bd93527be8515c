/*
 * Work run synchronously by a Jobs session when it starts.
 */
package app.media.job;

public interface JobBody {
  void run(JobHandle job);
}
