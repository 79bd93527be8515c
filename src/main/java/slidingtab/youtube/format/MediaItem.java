/*
 * Holds one stream-map format as fixed strings: StreamMapExtractor fills it, VideoInfo indexes it
 * by itag, and FileNamer reads its type.
 */
package slidingtab.youtube.format;

/**
 * One entry of a stream map. signature is the plain sig or signature value and
 * encryptedSignature the enciphered s value; either or both may be null.
 */
public class MediaItem {

    /**
     * Never empty when built by StreamMapExtractor, which skips entries without it. VideoInfo uses
     * it as the key of its stream map.
     */
    private String itag;
    /**
     * Never empty when built by StreamMapExtractor, which also skips entries without a url.
     */
    private String url;
    /**
     * May be null when the entry had no type; FileNamer then adds no extension.
     */
    private String type;
    private String signature;
    private String encryptedSignature;

    public MediaItem(String itag, String url, String type, String signature, String encryptedSignature) {
        this.itag = itag;
        this.url = url;
        this.type = type;
        this.signature = signature;
        this.encryptedSignature = encryptedSignature;
    }

    public String getItag() {
        return this.itag;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The MIME type with its codecs, for example "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"".
     */
    public String getType() {
        return this.type;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getEncryptedSignature() {
        return this.encryptedSignature;
    }

}
