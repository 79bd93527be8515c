/*
 * Turns a parsed watch page or an embed answer into a VideoInfo. Both public entry points gather a
 * title, a player script address and the stream map. They then hand off to createVideoInfo. That
 * method splits the map on commas, parses each entry as a query string and builds one MediaItem
 * per usable entry. The player address is resolved against the configured youtubeUrl, so a
 * VideoInfo holds either an absolute address or null. The only state is the LoaderConfig, which is
 * read for that base address.
 */
package slidingtab.youtube.extractor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONObject;

import slidingtab.loader.LoaderConfig;
import slidingtab.loader.memory.UrlParams;
import slidingtab.youtube.format.MediaItem;
import slidingtab.youtube.format.VideoInfo;

/**
 * Builds a VideoInfo from a stream map (url_encoded_fmt_stream_map): comma-separated entries, each
 * a query string with itag, url, type and sig, signature or s.
 */
public class StreamMapExtractor {

    /**
     * Read only in resolvePlayerUrl, for the base address that relative player addresses are
     * resolved against.
     */
    private LoaderConfig config;

    public StreamMapExtractor(LoaderConfig config) {
        this.config = config;
    }

    /**
     * Takes the title and stream map from config.args and the player script from config.assets.js.
     */
    public VideoInfo extractFromWatchPage(String videoId, WatchPageExtractor.WatchPageResult watchPage) {
        JSONObject args = UrlParams.findObject(watchPage.config, "args");
        JSONObject assets = UrlParams.findObject(watchPage.config, "assets");
        // assets is optional. Without it playerUrl stays null, and resolvePlayerUrl turns that
        // into a null player address on the VideoInfo.
        String playerUrl = assets == null ? null : UrlParams.findString(assets, "js");

        return this.createVideoInfo(videoId, UrlParams.findString(args, "title"), playerUrl,
                                    UrlParams.findString(args, "url_encoded_fmt_stream_map"));
    }

    /**
     * Takes the title and stream map from the get_video_info answer and the player script from the
     * embed page.
     */
    public VideoInfo extractFromEmbed(String videoId, EmbedExtractor.EmbedResult embedResult) {
        return this.createVideoInfo(videoId, UrlParams.findString(embedResult.info, "title"), embedResult.playerUrl,
                                    UrlParams.findString(embedResult.info, "url_encoded_fmt_stream_map"));
    }

    /**
     * Entries without an itag or url are skipped. Returns null when no entry is left.
     */
    private VideoInfo createVideoInfo(String videoId, String title, String playerUrl, String streamMap) {
        List<MediaItem> items = new ArrayList<MediaItem>();

        // Each comma-separated entry describes one format, for example
        // "itag=18&url=...&type=...&sig=...", and is parsed on its own.
        for (String entry : UrlParams.split(streamMap, ",")) {
            JSONObject query = UrlParams.parseQuery(entry);
            // The null fallback makes a missing key come back as null, so the isEmpty test below
            // treats missing and empty values alike.
            String itag = query.optString("itag", null);
            String url = query.optString("url", null);
            if (TextUtils.isEmpty(itag) || TextUtils.isEmpty(url)) {
                continue;
            }

            // sig is preferred over signature when both are present. An entry may carry neither
            // and only an s value, and it is still kept.
            String signature = query.optString("sig", null);
            if (signature == null) {
                signature = query.optString("signature", null);
            }

            // type and s may each be null here; MediaItem stores them as given.
            items.add(new MediaItem(itag, url, query.optString("type", null), signature, query.optString("s", null)));
        }

        // A map with no usable entry gives null rather than a VideoInfo with no streams, so
        // callers have to check for null.
        if (items.isEmpty()) {
            return null;
        }

        return new VideoInfo(videoId, title, this.resolvePlayerUrl(playerUrl), items);
    }

    /**
     * Resolves a relative (/yts/...) or scheme-relative (//host/...) address against the YouTube
     * host.
     */
    private String resolvePlayerUrl(String playerUrl) {
        if (TextUtils.isEmpty(playerUrl)) {
            return null;
        }

        HttpUrl url = HttpUrl.parse(this.config.getSettings().youtubeUrl).resolve(playerUrl);
        return url == null ? null : url.toString();
    }

}
