/*
 * Collects the result of stream-map extraction: the video id, title, absolute player script
 * address and one MediaItem per itag. The constructor builds the itag map once, keeping the first
 * item for each itag. Lookups and file namers are then served from that map and from the stored
 * title or id.
 */
package slidingtab.youtube.format;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A resolved video: its title, its player script address and one MediaItem per itag.
 */
public class VideoInfo {

    private String videoId;
    private String title;
    private String playerUrl;
    /**
     * LinkedHashMap keeps insertion order, so the streams stay in the order of the item list
     * passed in.
     */
    private Map<String, MediaItem> streams = new LinkedHashMap<String, MediaItem>();

    /**
     * For a repeated itag the first item is kept.
     */
    public VideoInfo(String videoId, String title, String playerUrl, List<MediaItem> items) {
        this.videoId = videoId;
        this.title = title;
        this.playerUrl = playerUrl;
        for (MediaItem item : items) {
            // The containsKey guard stops a later duplicate from replacing an earlier one. For
            // items with itags 18, 22 and 18, the map holds the first 18 and the 22.
            if (!this.streams.containsKey(item.getItag())) {
                this.streams.put(item.getItag(), item);
            }
        }
    }

    public String getVideoId() {
        return this.videoId;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The absolute address of the player script, or null when the page did not name one.
     */
    public String getPlayerUrl() {
        return this.playerUrl;
    }

    public boolean hasItag(String itag) {
        return this.streams.containsKey(itag);
    }

    public MediaItem getStream(String itag) {
        return this.streams.get(itag);
    }

    /**
     * Null when the video has no title.
     */
    public FileNamer getTitleFileNamer() {
        // An empty title counts as no title. getIdFileNamer always returns a namer and can be used
        // instead.
        return TextUtils.isEmpty(this.title) ? null : new FileNamer(this.title);
    }

    public FileNamer getIdFileNamer() {
        return new FileNamer(this.videoId);
    }

}
