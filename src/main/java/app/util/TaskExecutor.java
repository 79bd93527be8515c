/*
 * Starts an AsyncTask on the given executor where the platform allows it.
 */
package app.util;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class TaskExecutor {
    public static <A> AsyncTask<A, ?, ?>
    executeTask(Executor executor, AsyncTask<A, ?, ?> task, A... params) {
      // Before Honeycomb, or with a null executor, falls back to execute(), which uses AsyncTask's
      // default executor.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && executor != null)
        return task.executeOnExecutor(executor, params);
      return task.execute(params);
    }
}
