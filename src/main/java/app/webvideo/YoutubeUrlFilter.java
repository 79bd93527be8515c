/*
 * Lets the host route YouTube URLs while the feature is enabled: youtube.com and any subdomain
 * such as m.youtube.com match, notyoutube.com does not, and disabled or host-less URIs never
 * match.
 */
package app.webvideo;

import android.net.Uri;

import app.router.UrlMatcher;

public class YoutubeUrlFilter implements UrlMatcher
{
    private WebVideoManager manager;

    public YoutubeUrlFilter(WebVideoManager manager)
    {
        this.manager = manager;
    }

    @Override
    public boolean matches(Uri uri)
    {
        boolean status = false;
        if (!manager.isDisabled()) {
            String host = uri.getHost();
            if (host != null) {
                status = "youtube.com".equals(host) || host.endsWith(".youtube.com");
            }
        }
        return status;
    }
}
