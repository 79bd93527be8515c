package app.download.notify;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells whether a page URL can be scanned for videos.
 */
public class UrlChecker {

    private UrlChecker() {
    }

    /**
     * @return true for an http or https URL with a host; false for null or anything else
     */
    public static boolean isSupported(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
