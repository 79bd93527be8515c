/*
 * Matches youtube.com and its subdomains, by exact host or ".youtube.com" suffix, but only while
 * the player is not ready; once it is ready, it matches nothing.
 */
package app.player;

import android.net.Uri;

import app.router.UrlMatcher;

public class PlayerUrlMatcher implements UrlMatcher {
    private PlayerApp player;

    public PlayerUrlMatcher(PlayerApp player) {
        this.player = player;
    }

    @Override
    public boolean matches(Uri uri) {
        if (player.isReady()) return false;
        String host = uri.getHost();
        return host != null && ("youtube.com".equals(host) || host.endsWith(".youtube.com"));
    }
}
