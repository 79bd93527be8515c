/*
 * One media item found in a page: its kind, resolved address and label.
 */
package app.web.source.scan;

import android.net.Uri;

public interface MediaInfo {
    MediaKind getKind();
    Uri getUri();
    String getLabel();
}
