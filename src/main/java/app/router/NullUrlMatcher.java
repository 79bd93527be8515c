/*
 * A UrlMatcher whose matches always returns false, so it claims no URI.
 */
package app.router;

import android.net.Uri;

public class NullUrlMatcher implements UrlMatcher {
    @Override
    public boolean matches(Uri uri) {
        return false;
    }
}
