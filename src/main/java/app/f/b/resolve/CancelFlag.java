/*
 * Provides a one-way cancel switch for TextResolver: once cancel is called, every later
 * shouldCancel returns true, and the lock makes the set visible across threads.
 */
package app.f.b.resolve;

import slidingtab.loader.TextResolver;

public class CancelFlag implements TextResolver.CancelCheck {
    private final byte[] lock = new byte[0];
    private boolean cancel;

    public void cancel() {
        synchronized (lock) {
            cancel = true;
        }
    }

    @Override
    public boolean shouldCancel() {
        synchronized (lock) {
            return cancel;
        }
    }
}
