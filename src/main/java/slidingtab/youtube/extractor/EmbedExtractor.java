package slidingtab.youtube.extractor;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import slidingtab.loader.LoaderConfig;
import slidingtab.loader.memory.UrlParams;
import slidingtab.youtube.constants.YoutubeConstants;

/**
 * Loads the streams of an age-gated video through its embed page and get_video_info.
 */
public class EmbedExtractor {

    private static final Pattern STS_PATTERN = Pattern.compile("\"sts\"\\s*:\\s*(\\d+)");
    private static final Pattern ASSETS_PATTERN = Pattern.compile("\"assets\"\\s*:\\s*\\{");

    /**
     * What get_video_info is asked with. sts and playerUrl are null when the embed page could not
     * be fetched or lacks them.
     */
    public static class EmbedStreamUri {

        public String videoId;
        public String sts;
        public String playerUrl;

    }

    /**
     * found is true when the get_video_info answer holds a stream map. info is that answer as
     * parsed query parameters, and playerUrl comes from the embed page.
     */
    public static class EmbedResult {

        public boolean found;
        public JSONObject info;
        public String playerUrl;

    }

    private LoaderConfig config;

    public EmbedExtractor(LoaderConfig config) {
        this.config = config;
    }

    /**
     * Reads the sts value and the player script address (assets.js) from the embed page.
     */
    public EmbedStreamUri fetchStreamUri(String videoId) {
        EmbedStreamUri streamUri = new EmbedStreamUri();
        streamUri.videoId = videoId;

        String body = HttpFetcher.fetch(this.config, this.config.getSettings().embedUrl + videoId);
        if (body == null) {
            return streamUri;
        }

        Matcher stsMatcher = STS_PATTERN.matcher(body);
        if (stsMatcher.find()) {
            streamUri.sts = stsMatcher.group(1);
        }

        Matcher assetsMatcher = ASSETS_PATTERN.matcher(body);
        if (assetsMatcher.find()) {
            try {
                Object assets = new JSONTokener(body.substring(assetsMatcher.end() - 1)).nextValue();
                if (assets instanceof JSONObject) {
                    streamUri.playerUrl = UrlParams.findString((JSONObject) assets, "js");
                }
            } catch (JSONException e) {
            }
        }

        return streamUri;
    }

    /**
     * Asks get_video_info with video_id, eurl and sts, and parses its query string answer.
     */
    public EmbedResult fetchResult(EmbedStreamUri streamUri) {
        YoutubeConstants settings = this.config.getSettings();
        HttpUrl.Builder url = HttpUrl.parse(settings.videoInfoUrl).newBuilder()
                .addQueryParameter("video_id", streamUri.videoId)
                .addQueryParameter("eurl", settings.embedReferrerUrl + streamUri.videoId);
        if (streamUri.sts != null) {
            url.addQueryParameter("sts", streamUri.sts);
        }

        EmbedResult result = new EmbedResult();
        result.playerUrl = streamUri.playerUrl;

        String body = HttpFetcher.fetch(this.config, url.build().toString());
        if (body != null) {
            result.info = UrlParams.parseQuery(body.trim());
            result.found = !TextUtils.isEmpty(result.info.optString("url_encoded_fmt_stream_map"));
        }

        return result;
    }

}
