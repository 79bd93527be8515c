/*
 * Unit test of ThrottledQueue's limit and its pause and resume. Job keeps the Completion it is
 * started with and calls it only when finish() runs, so the test decides when each job ends.
 */
package slidingtab.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThrottledQueueTest {
    static class Job implements QueueItem {
        Completion completion;
        boolean finished;

        @Override
        public void start(Completion completion) {
            this.completion = completion;
        }

        void finish() {
            finished = true;
            completion.onComplete();
        }

        @Override
        public boolean isFinished() {
            return finished;
        }

        @Override
        public boolean isRunning() {
            // A job counts as running once it has been started and until finish() is called.
            return completion != null && !finished;
        }
    }

    @Test
    public void aNewQueueRunsJobsUpToItsLimitAndPauseHoldsTheRestUntilResume() {
        // With a limit of 1, a second job must wait until the first completes.
        ThrottledQueue<Job> queue = new ThrottledQueue<>(1);
        Job first = new Job(), second = new Job(), third = new Job();
        queue.add(first);
        queue.add(second);
        assertTrue(first.isRunning());
        assertFalse(second.isRunning());
        queue.pause();
        first.finish();
        queue.add(third);
        // While paused, neither a completion nor an add starts a waiting job.
        assertFalse(second.isRunning() || third.isRunning());
        queue.resume();
        assertTrue(second.isRunning());
        second.finish();
        // Completing the second job starts the third, so the queue starts the next job on each
        // completion.
        assertTrue(third.isRunning());
    }
}
