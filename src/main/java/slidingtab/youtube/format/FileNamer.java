/*
 * Builds the output file for a MediaItem inside a given directory. It appends an extension chosen
 * from the item's MIME type to the base name and passes the result through
 * UrlParams.sanitizeFileName. VideoInfo creates one per title or per video id.
 */
package slidingtab.youtube.format;

import java.io.File;

import slidingtab.loader.memory.UrlParams;

/**
 * Names a download after a base name (a title or a video id) and the item's type.
 */
public class FileNamer {

    private String baseName;

    public FileNamer(String baseName) {
        this.baseName = baseName;
    }

    /**
     * For example, base name "a/b" and type "video/mp4; codecs=..." give dir/a_b.mp4. An unknown
     * type gives no extension.
     */
    public File resolveFile(File dir, MediaItem item) {
        // The extension is appended before sanitizing, so the whole name, extension included, goes
        // through UrlParams.sanitizeFileName.
        return new File(dir, UrlParams.sanitizeFileName(this.baseName + getExtension(item.getType())));
    }

    private static String getExtension(String type) {
        if (type == null) {
            return "";
        }

        // Only the text before the first semicolon counts, so codec parameters never affect the
        // match. The comparison is exact and case-sensitive, so "Video/MP4" gets no extension.
        String mimeType = type.split(";")[0].trim();
        if ("video/mp4".equals(mimeType)) {
            return ".mp4";
        } else if ("video/webm".equals(mimeType)) {
            return ".webm";
        } else if ("video/3gpp".equals(mimeType)) {
            return ".3gp";
        } else if ("video/x-flv".equals(mimeType)) {
            return ".flv";
        } else {
            return "";
        }
    }

}
