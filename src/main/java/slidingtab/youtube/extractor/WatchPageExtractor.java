/*
 * Finds the player configuration object in a watch page's HTML and classifies the page. A regex
 * locates the "ytplayer.config =" assignment, and JSONTokener parses the object literal that
 * starts at its brace. parseWatchPage then checks that object's args for a stream map. Only when
 * none is found does it scan the raw page for age-restriction markers. The resulting
 * WatchPageResult carries the config on to StreamMapExtractor.extractFromWatchPage.
 */
package slidingtab.youtube.extractor;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import slidingtab.loader.LoaderConfig;
import slidingtab.loader.memory.UrlParams;

/**
 * Reads the player configuration (ytplayer.config = {...};) out of a watch page.
 */
public class WatchPageExtractor {

    /**
     * The pattern ends at the opening brace, so matcher.end() - 1 is the index of that brace,
     * where JSON parsing must start.
     */
    private static final Pattern CONFIG_PATTERN = Pattern.compile("ytplayer\\.config\\s*=\\s*\\{");

    /**
     * Either marker on a page without a stream map means the video is age-restricted.
     */
    private static final String[] AGE_GATE_MARKERS = { "og:restrictions:age", "player-age-gate-content" };

    /**
     * parsed is true when config holds a stream map in its args. ageGated is true only when it
     * does not and the page is age-restricted. config is null when the page has none.
     */
    public static class WatchPageResult {

        public boolean parsed;
        public boolean ageGated;
        public JSONObject config;

    }

    private LoaderConfig config;

    public WatchPageExtractor(LoaderConfig config) {
        this.config = config;
    }

    public WatchPageResult parseWatchPage(String body) {
        WatchPageResult result = new WatchPageResult();
        // findPlayerConfig needs a non-null body, since it runs a matcher over it.
        result.config = findPlayerConfig(body);

        if (result.config != null) {
            JSONObject args = UrlParams.findObject(result.config, "args");
            // A config with no args, or with an empty stream map, leaves parsed false, and that is
            // what opens the age check below.
            result.parsed = args != null && !TextUtils.isEmpty(UrlParams.findString(args, "url_encoded_fmt_stream_map"));
        }

        // The age check runs only when no stream map was found, so a page that still carries a map
        // is never reported as age-gated.
        if (!result.parsed) {
            for (String marker : AGE_GATE_MARKERS) {
                // Markers are plain substring matches over the whole page. One hit is enough, and
                // later hits only set the flag again.
                if (body.contains(marker)) {
                    result.ageGated = true;
                }
            }
        }

        return result;
    }

    /**
     * Parses the object literal after "ytplayer.config =" as JSON. Returns null when the page has
     * no such object or it is not valid JSON.
     */
    private static JSONObject findPlayerConfig(String body) {
        Matcher matcher = CONFIG_PATTERN.matcher(body);
        if (!matcher.find()) {
            return null;
        }

        // For a page containing ytplayer.config = {"args":{}}; the match ends just past the brace.
        // The substring then starts at that brace, and the tokener returns {"args":{}} without
        // reading the semicolon.
        try {
            // The tokener reads one value and ignores the rest of the page.
            Object value = new JSONTokener(body.substring(matcher.end() - 1)).nextValue();
            // A value that is not an object, such as an array, yields null, the same as a parse
            // failure.
            return value instanceof JSONObject ? (JSONObject) value : null;
        } catch (JSONException e) {
            return null;
        }
    }

}
