/*
 * Extracts a video id from http or https URLs whose host ends with youtube.com and returns null
 * for anything else. The path forms /v/ID and /embed/ID are checked first. Otherwise the v query
 * parameter is read, taken from the fragment when that starts with /watch? or /profile.
 */
package app.f.uri;

import android.net.Uri;

import java.util.List;

public class UriParser {
    static private UriParser instance = new UriParser();

    public static UriParser getInstance() {
        return instance;
    }

    public String parseVideoId(String urlString) {
        return parseVideoId(Uri.parse(urlString));
    }

    public String parseVideoId(Uri uri) {
        String scheme = uri.getScheme();
        if (("http".equals(scheme) || "https".equals(scheme)) &&
            uri.getHost() != null && uri.getHost().endsWith("youtube.com")) {
            List<String> segs = uri.getPathSegments();
            // Example: /embed/abc gives segments [embed, abc] and returns abc.
            if (segs.size() >= 2) {
                String seg = segs.get(0);
                if ("v".equals(seg) || "embed".equals(seg)) {
                    return segs.get(1);
                }
            }

            // Example: #/watch?v=abc is reparsed on its own, so v reads abc.
            String frag = uri.getFragment();
            if (frag != null) {
                if (frag.startsWith("/watch?") || frag.startsWith("/profile")) {
                    // Replace uri with fragment
                    uri = Uri.parse(frag);
                }
            }

            // Get video id
            return uri.getQueryParameter("v");
        } else {
            return null;
        }
    }
}
