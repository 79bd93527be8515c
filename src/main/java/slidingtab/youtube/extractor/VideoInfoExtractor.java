/*
 * Downloads a video's watch page. It builds the address from the configured watchUrl plus a v
 * parameter and fetches it through HttpFetcher. It wraps the outcome in a VideoInfoResult, which
 * the watch page parser then reads.
 */
package slidingtab.youtube.extractor;

import okhttp3.HttpUrl;

import slidingtab.loader.LoaderConfig;

/**
 * Fetches the watch page of a video.
 */
public class VideoInfoExtractor {

    /**
     * success is true only for a 2xx answer, and then body holds the page.
     */
    public static class VideoInfoResult {

        public boolean success;
        public String body;

        public VideoInfoResult(boolean success, String body) {
            this.success = success;
            this.body = body;
        }

    }

    private LoaderConfig config;

    public VideoInfoExtractor(LoaderConfig config) {
        this.config = config;
    }

    /**
     * Fetches https://www.youtube.com/watch?v=ID with the config's User-Agent.
     */
    public VideoInfoResult fetchVideoInfo(String videoId) {
        // addQueryParameter encodes the id and appends it. Any query already present in watchUrl
        // is kept, so "...?x=1" becomes "...?x=1&v=ID".
        String url = HttpUrl.parse(this.config.getSettings().watchUrl).newBuilder()
                .addQueryParameter("v", videoId).build().toString();

        String body = HttpFetcher.fetch(this.config, url);
        // HttpFetcher.fetch reports failure as null, so success is derived from whether a body
        // came back.
        return new VideoInfoResult(body != null, body);
    }

}
