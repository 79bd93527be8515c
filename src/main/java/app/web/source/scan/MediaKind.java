package app.web.source.scan;

/**
 * Assigned through the scanner's resolver. Unsupported entries are never emitted.
 */
public enum MediaKind {
    Unsupported, // the tag didn't point to an URI supported for download
    MediaFile, // the URL is a direct link for downloading a media file
    MediaPlayer
}
