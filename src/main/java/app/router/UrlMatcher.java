/*
 * Decides whether a URI is claimed; PlayerApp installs one in the app config.
 */
package app.router;

import android.net.Uri;

public interface UrlMatcher {
    boolean matches(Uri uri);
}
