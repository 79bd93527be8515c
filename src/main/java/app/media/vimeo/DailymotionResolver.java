/*
 * Turns a Dailymotion video page URI into a direct MP4 stream URI. canResolve accepts http or
 * https URIs whose host ends in .dailymotion.com and whose path starts with /video/. resolve hands
 * a fresh ResolveAttempt and the listener to AsyncJobs.create. The attempt downloads the embed
 * page for the video ID, pulls a JSON block out of the HTML with regular expressions, collects
 * stream URLs keyed by quality label, and picks the first label found in the preferred format
 * order. A cancelled attempt yields null instead of a result.
 */
package app.media.vimeo;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.media.asynctask.AsyncJobs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import slidingtab.json.DefaultJsonNodeFactory;
import slidingtab.json.JsonArrayNode;
import slidingtab.json.JsonObjectNode;

//
// Dailymotion動画解決ハンドラ
//
public class DailymotionResolver
implements ResolverRegistry.Resolver, ResolverRegistry.LegacyResolver{
    public static String TAG = "DailymotionHandler";

    /**
     * Captures everything after /video/: /video/x7abc gives x7abc, and /video/a/b gives a/b.
     */
    private static final Pattern VIDEO_PATH_PATTERN =
      Pattern.compile("^/video/(.+)");

    /**
     * Tried in order against the page, and each captures one JSON object. Without DOTALL the
     * object must sit on one line. The lazy .+? stops at the first }); for the first two patterns,
     * or the first }; for the last one.
     */
    private static final Pattern[] PLAYER_PATTERNS = {
      Pattern.compile(
        "playerV5\\s*=\\s*dmp\\.create\\([^,]+?,\\s*(\\{.+?\\})\\);",
        Pattern.MULTILINE),
      Pattern.compile("buildPlayer\\((\\{.+?\\})\\);", Pattern.MULTILINE),
      Pattern.compile("var\\s+config\\s*=\\s*(\\{.+?\\});", Pattern.MULTILINE)
    };

    /**
     * MULTILINE makes $ match at a line end, so the object must be followed by a comma that ends
     * its line.
     */
    private static final Pattern VAR_INFO_PATTERN =
      Pattern.compile("var info = (\\{.*?\\}),$", Pattern.MULTILINE);

    /**
     * Maps the stream URL fields of the var info object to quality labels.
     */
    private static List<QualityMapping> STREAM_FIELDS = Arrays.asList(
      new QualityMapping("stream_h264_ld_url", "ld"),
      new QualityMapping("stream_h264_url", "standard"),
      new QualityMapping("stream_h264_hq_url", "hq"),
      new QualityMapping("stream_h264_hd_url", "hd"),
      new QualityMapping("stream_h264_hd1080_url", "hd1080")          
    );

    /**
     * Maps a quality key from metadata.qualities, a height such as 720, to its label, such as hd.
     * Keys not listed here keep their own name as the label.
     */
    private static Map<String, QualityMapping> QUALITY_BY_HEIGHT;
    static
    {
        List<QualityMapping> mappings = Arrays.asList(
          new QualityMapping("240", "ld"),
          new QualityMapping("380", "standard"),
          new QualityMapping("480", "hq"),
          new QualityMapping("720", "hd"),
          new QualityMapping("1080", "hd1080")
        );

        QUALITY_BY_HEIGHT = new HashMap<String, QualityMapping>();
        for (QualityMapping q : mappings)
        {
            QUALITY_BY_HEIGHT.put(q.key, q);
        }
    }

    /**
     * Preference order used when no formats were given. Under this order, hd and hd1080 streams
     * are picked only when the caller lists them.
     */
    private static String[] DEFAULT_FORMATS = {"standard", "ld", "hq"};

    /**
     * Returns null when the path is null or does not start with /video/ followed by at least one
     * character.
     */
    private String extractVideoId(Uri uri)
    {
        String path = uri.getPath();

        String videoId = null;

        if (path != null)
        {
            Matcher m = VIDEO_PATH_PATTERN.matcher(path);

            if (m.find())
                videoId = m.group(1);
        }

        return videoId;
    }

    /**
     * A new ResolveAttempt per call keeps videoId and formats separate between concurrent
     * resolutions. options is cast to DailymotionOptions, so it must come from this class's
     * parseOptions or be null; with null, resolveUri uses the defaults.
     */
    @Override
    public Session resolve(final Uri uri, final ResolveOptions options, ResultListener listener)
    {
        final ResolveAttempt attempt = new ResolveAttempt(this);

        return AsyncJobs.create(new AsyncJobs.Body()
        {
            @Override
            public ResolveResult execute(AsyncJobs.Cancellation cancellation)
            {
                // The job's cancellation is stored before resolving, because resolveUri checks it
                // after the page download.
                attempt.setCancelSignal(cancellation);

                return attempt.resolveUri(uri, (DailymotionOptions)options);
            }
        }, listener);
    }

    /**
     * Reads dailymotion_pref_fmts as a string array, or else as one comma-separated string, so
     * "hd,hq" becomes [hd, hq]. A missing value or an empty array leaves formats null, and
     * DEFAULT_FORMATS then apply.
     */
    @Override
    public ResolveOptions parseOptions(Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        DailymotionOptions outs = new DailymotionOptions();

        String[] parts = extras.getStringArray("dailymotion_pref_fmts");

        if (parts == null)
        {
            String flatArray = extras.getString("dailymotion_pref_fmts");

            if (flatArray != null)
                parts = TextUtils.split(flatArray, ",");
        }

        if (parts != null && parts.length > 0)
        {
            outs.formats = parts;
        }

        return outs;
    }

    @Override
    public boolean canResolve(Uri uri)
    {
        String scheme = uri.getScheme();
        if (scheme != null && (scheme.equals("http") || scheme.equals("https")))
        {
            String domain = uri.getHost();

            // A host of exactly dailymotion.com, with no subdomain, does not end with
            // .dailymotion.com and is rejected.
            if (domain != null && domain.endsWith(".dailymotion.com"))
            {
                String videoId = this.extractVideoId(uri);
                if (videoId != null)
                {
                    return true;
                }
            }
        }

        return false;
    }

    //
    // 単一の解決操作の状態を持ちます。
    // resolve の呼び出しごとに ResolveAttempt のインスタンスを1つ作って使います。
    //
    private class ResolveAttempt
    {
        /**
         * Stays null until setCancelSignal runs; until then isCancelled reports false.
         */
        private AsyncJobs.Cancellation cancelSignal;
        private String videoId;
        private String[] formats;

        /**
         * Supplies extractVideoId and is recorded as the resolver on every result this attempt
         * builds.
         */
        private DailymotionResolver owner;

        private ResolveAttempt(DailymotionResolver owner)
        {
            this.owner = owner;
        }

        private Uri buildEmbedUri(String videoId)
        {
            Uri base = Uri.parse("http://www.dailymotion.com/embed/video/");
            return base.buildUpon()
                       .appendPath(videoId)
                       .build();
        }

        //
        // 解析を実行します。
        //
        // Dailymotionの埋め込みページを取得し、その中に含まれるJSONをパースします。
        // ページを取得する際、Cookieにfamily_filter=offとff=offを付加します。
        //
        // キャンセルされた場合はnullを返します。
        //
        private ResolveResult resolveUri(Uri uri, DailymotionOptions options)
        {
            if (options == null)
                options = new DailymotionOptions();

            String videoId = this.owner.extractVideoId(uri);

            if (videoId == null)
            {
                // Error code 2 is used only for a missing ID; every other failure in this attempt
                // uses 1.
                return this.failure(2, "missing videoId");
            }

            // Stored on the attempt because buildResult needs the ID for the file name and the
            // formats for choosing a stream.
            this.videoId = videoId;
            this.formats = options.formats;

            Uri embedUri = this.buildEmbedUri(videoId);

            // header sets a single User-Agent, while each addHeader appends its own line, so the
            // request carries two Cookie headers.
            Request.Builder httpBuilder = new Request.Builder()
                .header("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.16 (KHTML, like Gecko) Chrome/10.0.648.151 Safari/534.16")
                .url(embedUri.toString())
                .addHeader("Cookie", "family_filter=off")
                .addHeader("Cookie", "ff=off")
            ;

            Request request = httpBuilder.build();

            String response = this.fetchBody(request);

            // Cancellation is checked only here, after the blocking download, and gives null
            // rather than a failure result.
            if (this.isCancelled())
            {
                return null;
            }

            // The first pattern that matches decides. If its JSON then fails to parse, the result
            // is a failure, and neither the later patterns nor var info are tried.
            for (Pattern pattern : PLAYER_PATTERNS)
            {
                Matcher m = pattern.matcher(response);
                if (m.find())
                {
                    return this.parsePlayerJson(m.group(1));
                }
            }

            // Reached only when no player pattern matches; var info is the last place a stream
            // list is looked for.
            Matcher m = VAR_INFO_PATTERN.matcher(response);
            if (m.find())
            {
                return this.parseVarInfo(m.group(1));
            }
            else
            {
                return this.failure(1, "var-info not found");
            }
        }

        private ResolveResult failure(int errorCode, String errorMessage)
        {
            Log.i(DailymotionResolver.TAG, String.format("find failed: %d %s", errorCode, errorMessage));
            return ResolveResult.failure(this.owner, errorCode, errorMessage);
        }

        /**
         * Creates a new OkHttpClient for each call and blocks until the body is read. On
         * IOException the body stays empty, no pattern matches, and resolution ends with code 1.
         */
        private String fetchBody(Request request)
        {
            String response = "";

            try
            {
                OkHttpClient client = new OkHttpClient();
                response = client.newCall(request).execute().body().string();
            }
            catch (IOException e)
            {
            }

            return response;
        }

        private boolean isCancelled()
        {
            return this.cancelSignal == null ? false : this.cancelSignal.isCancelled();
        }

        /**
         * A JSONException from the JSONObject constructor leads to the failure returned below.
         */
        private ResolveResult parsePlayerJson(String json)
        {
            if (TextUtils.isEmpty(json))
                json = "";

            try
            {
                JSONObject jsonObject = new JSONObject(json);

                return this.parseMetadata(jsonObject);
            }
            catch (JSONException e)
            {
            }

            return this.failure(1, "unable to parse/traverse the playerV5");
        }

        private ResolveResult parseVarInfo(String json)
        {
            if (TextUtils.isEmpty(json))
                json = "";

            try
            {
                JSONObject jsonObject = new JSONObject(json);

                return this.parseStreamFields(jsonObject);
            }
            catch (JSONException e)
            {
            }

            return this.failure(1, "unable to parse/traverse the var-info");
        }

        /**
         * Reads each STREAM_FIELDS key from the var info object and keeps non-empty URLs under
         * their label, so stream_h264_hq_url becomes hq.
         */
        private ResolveResult parseStreamFields(JSONObject jsonObject)
        {
            DefaultJsonNodeFactory factory = new DefaultJsonNodeFactory();
            JsonObjectNode node = factory.createObject(jsonObject);
            Map<String, Stream> streams = new HashMap<String, Stream>();

            for (QualityMapping m : STREAM_FIELDS)
            {
                String url = node.getString(m.key);
                if (!TextUtils.isEmpty(url))
                {
                    streams.put(m.label, new Stream(m.label, url));
                }
            }

            String title = node.getString("title");
            return this.buildResult(streams, title);
        }

        /**
         * Expects metadata.qualities to map quality keys to arrays of objects with url and type,
         * and keeps only video/mp4 entries with a non-empty url. For "720": [{type: video/mp4,
         * url: u}] the map gets hd to u, while an unmapped key such as auto is stored under auto.
         * A later entry under the same label replaces an earlier one.
         */
        private ResolveResult parseMetadata(JSONObject jsonObject)
        {
            DefaultJsonNodeFactory factory = new DefaultJsonNodeFactory();
            JsonObjectNode node = factory.createObject(jsonObject);
            node = node.getObject("metadata");

            String title = node.getString("title");

            Map<String, Stream> streams = new HashMap<String, Stream>();

            JsonObjectNode qualityGroupNode = node.getObject("qualities");
            for (Iterator<String> it = qualityGroupNode.getJsonObject().keys(); it.hasNext();)
            {
                String qualityKey = it.next();

                JsonArrayNode qualityArrayNode = qualityGroupNode.getArray(qualityKey);

                int arrayLen = qualityArrayNode.length();
                for (int i = 0; i < arrayLen; i++)
                {
                    JsonObjectNode streamNode = qualityArrayNode.getObject(i);

                    String url = streamNode.getString("url");
                    String type = streamNode.getString("type");

                    if (!TextUtils.isEmpty(url))
                    {
                        if ("video/mp4".equals(type))
                        {
                            QualityMapping mapping = QUALITY_BY_HEIGHT.get(qualityKey);
                            if (mapping != null)
                            {
                                String quality = mapping.label;
                                streams.put(quality, new Stream(quality, url));
                            }
                            else
                            {
                                streams.put(qualityKey, new Stream(qualityKey, url));
                            }
                        }
                    }
                }
            }

            return buildResult(streams, title);
        }

        /**
         * Walks the format order and picks the first label present. With the default order and
         * streams {ld, hd}, standard is missing, so ld is chosen. Fails with code 1 when no label
         * matches.
         */
        private ResolveResult buildResult(Map<String,Stream> streams, String title)
        {
            String[] formatOrder = this.getFormatOrder();

            Stream elected = null;
            for (String candidate : formatOrder)
            {
                Stream stream = streams.get(candidate);
                if (stream != null)
                {
                    elected = stream;
                    break;
                }
            }

            if (elected == null)
            {
                return this.failure(1, "unable to find the file url");
            }
            else
            {
                String uriString = elected.url;
                String quality = elected.quality;
                // ResolveResult.success replaces / with - in this name, so an ID a/b gives
                // a-b.mp4.
                String fileName = videoId+".mp4";

                // A non-empty title gains the .mp4 suffix; an empty one becomes null.
                if (!TextUtils.isEmpty(title))
                {
                    title = title + ".mp4";
                }

                if (TextUtils.isEmpty(title))
                    title = null;

                Bundle extras = new Bundle();
                extras.putString("dailymotion.format", quality);

                // Lists every collected stream, not only the chosen one; because the map is a
                // HashMap, the list order is unspecified.
                ArrayList<Bundle> formats = new ArrayList<Bundle>(streams.size());
                for (Stream f : streams.values())
                    formats.add(f.toBundle());
                extras.putParcelableArrayList("dailymotion.availableFormats", formats);

                Uri cookedUri = Uri.parse(uriString);

                return ResolveResult.success(owner, cookedUri, title, fileName, extras);
            }
        }

        private String[] getFormatOrder()
        {
            return formats != null ? formats : DEFAULT_FORMATS;
        }

        void setCancelSignal(AsyncJobs.Cancellation cancelSignal)
        {
            this.cancelSignal = cancelSignal;
        }
    }

    //
    // 内部実装用クラス
    //

    private static class DailymotionOptions implements ResolveOptions
    {
        /**
         * Preferred quality labels in priority order; null means DEFAULT_FORMATS.
         */
        public String[] formats;
    }

    public static class Stream
    {
        public final String quality;
        public final String url;

        private Stream(String quality, String url)
        {
            this.quality = quality;
            this.url = url;
        }

        /**
         * Stores the quality under format and the URL under formats.
         */
        private Bundle toBundle()
        {
            Bundle b = new Bundle();
            b.putString("format", this.quality);
            b.putString("formats", this.url);

            return b;
        }
    }

    /**
     * Pairs a source key, either a JSON field name or a height string, with the quality label it
     * maps to.
     */
    private static class QualityMapping
    {
        public final String key;
        public final String label;

        QualityMapping(String key, String label)
        {
            this.key = key;
            this.label = label;
        }
    }
}
