package slidingtab.youtube.constants;

/**
 * The User-Agent and the YouTube addresses the extractors use. One shared instance.
 */
public class YoutubeConstants {

    private static YoutubeConstants instance = new YoutubeConstants();

    /**
     * Sent as User-Agent with every request, unless the LoaderConfig names another one.
     */
    public final String wgetUserAgent = "Wget/1.12 (linux-gnu)";

    /**
     * The host that relative player script addresses are resolved against.
     */
    public final String youtubeUrl = "https://www.youtube.com/";

    /**
     * The watch page, with the video id as its v parameter.
     */
    public final String watchUrl = "https://www.youtube.com/watch";

    /**
     * The embed page, followed by the video id.
     */
    public final String embedUrl = "https://www.youtube.com/embed/";

    /**
     * Answers a query string with the streams of an age-gated video.
     */
    public final String videoInfoUrl = "https://www.youtube.com/get_video_info";

    /**
     * The embedding page reported as eurl to get_video_info, followed by the video id.
     */
    public final String embedReferrerUrl = "https://youtube.googleapis.com/v/";

    private YoutubeConstants() {
    }

    public static YoutubeConstants getInstance() {
        return instance;
    }

}
