/*
 * Forwards TextResolver's cancel checks to a replaceable Cancelable, reporting no cancellation
 * while none is set. The lock makes setDelegate and shouldCancel mutually exclusive, so a swap
 * waits for a running poll to finish.
 */
package app.f.b.resolve;

import slidingtab.loader.TextResolver;

public class CancelDelegate implements TextResolver.CancelCheck {
    private final byte[] lock = new byte[0];
    private Cancelable delegate;

    interface Cancelable {
        boolean isCancelled();
    }

    CancelDelegate(Cancelable delegate) {
        this.delegate = delegate;
    }

    public void setDelegate(Cancelable delegate) {
        synchronized (lock) {
            this.delegate = delegate;
        }
    }

    @Override
    public boolean shouldCancel() {
        synchronized (lock) {
            if (delegate == null) return false;
            return delegate.isCancelled();
        }
    }
}
