package slidingtab.youtube.extractor;

import okhttp3.HttpUrl;

import slidingtab.loader.LoaderConfig;
import slidingtab.signature.SignatureDecryptor;
import slidingtab.youtube.format.MediaItem;
import slidingtab.youtube.format.VideoInfo;

/**
 * Makes the playable URL of a stream.
 */
public class SignatureExtractor {

    /**
     * When found, url holds the playable URL.
     */
    public static class SignatureResult {

        public boolean found;
        public String url;

        public SignatureResult(boolean found, String url) {
            this.found = found;
            this.url = url;
        }

    }

    private LoaderConfig config;

    public SignatureExtractor(LoaderConfig config) {
        this.config = config;
    }

    /**
     * A url that already has a signature parameter is used as it is. Otherwise "&signature=" and the
     * plain signature are appended, or the deciphered s when there is no plain one. Not found when
     * there is neither, or s cannot be deciphered (also when decryptor is null).
     */
    public SignatureResult extractSignature(SignatureDecryptor decryptor, VideoInfo videoInfo, MediaItem item) {
        String url = item.getUrl();
        if (url == null) {
            return new SignatureResult(false, null);
        }

        HttpUrl parsedUrl = HttpUrl.parse(url);
        if (parsedUrl != null && parsedUrl.queryParameter("signature") != null) {
            return new SignatureResult(true, url);
        }

        String signature = item.getSignature();
        if (signature == null && item.getEncryptedSignature() != null && decryptor != null) {
            signature = decryptor.decrypt(item.getEncryptedSignature());
        }

        if (signature == null) {
            return new SignatureResult(false, null);
        }

        return new SignatureResult(true, url + "&signature=" + signature);
    }

}
