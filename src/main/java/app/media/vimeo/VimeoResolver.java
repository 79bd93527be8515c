/*
 * Resolves a Vimeo video page URL into a direct MP4 stream URL. canResolve accepts http or https
 * URLs on vimeo.com or a subdomain whose path is a numeric video id. resolve starts a Jobs session
 * whose body validates the id, fetches the player config JSON asynchronously with OkHttp, and
 * picks the first available h264 quality. Results go through the job handle, and
 * ResolveResult.failure is used with code 1 for fetch or parse problems and code 2 for bad input.
 * Cancelling after the request is queued cancels the HTTP call through a registered CancelCheck.
 */
package app.media.vimeo;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.media.job.CancelCheck;
import app.media.job.JobBody;
import app.media.job.JobHandle;
import app.media.job.Jobs;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import slidingtab.json.DefaultJsonNodeFactory;
import slidingtab.json.JsonObjectNode;

public class VimeoResolver implements ResolverRegistry.Resolver,
                                      ResolverRegistry.LegacyResolver {

  private static class Options implements ResolveOptions {
    /**
     * Quality names in order of preference; null means the defaults hd, sd, mobile.
     */
    public String[] qualities;
  }

  // =========================================================================
  // Inner Class

  private class Resolver {
    private Uri uri;
    private Options options;
    private String videoId;

    Resolver(Uri uri, Options options) {
      this.uri = uri;
      this.options = options == null ? new Options() : options;
    }

    private ResolveResult validateVideoId(Uri uri) {
      // Also stores the id in the field that getConfigUrl and pickStream read, so this must run
      // first.
      String videoId = this.videoId = extractVideoId(uri);
      if (TextUtils.isEmpty(videoId))
        return invalidInput("missing videoId");
      return null;
    }

    private ResolveResult parseConfig(String body) {
      // A null body becomes "", which fails to parse and ends in the code-1 "unable to parse"
      // failure.
      if (TextUtils.isEmpty(body)) body = "";
      final JSONObject object;
      try {
        object = new JSONObject(body);
      } catch (JSONException err) {
        return fail("unable to parse the content as a json");
      }

      return pickStream(new DefaultJsonNodeFactory().createObject(object));
    }

    private ResolveResult pickStream(JsonObjectNode root) {
      final String qualityName;
      String videoUrl;
      {
        // A missing object anywhere along request.files.h264 reports as missing here, and the
        // method fails.
        JsonObjectNode node = root.getObject("request").getObject("files").getObject("h264");
        if (node.isMissing())
          return fail("no h264 data found (path: \"request.files.h264\")");

        videoUrl = null;
        String qualityCandidates[] = options.qualities;
        if (qualityCandidates == null)
          qualityCandidates = new String[]{"hd", "sd", "mobile"};
        String targetQualityName = null;
        // The first quality with a non-empty url wins. For example, if hd has no url but sd has
        // one, the result uses the sd url and qualityName is "sd".
        for (String name: qualityCandidates) {
          targetQualityName = name;
          String url = node.getObject(name).getString("url");
          if (!TextUtils.isEmpty(url)) {
            videoUrl = url;
            break;
          }
        }
        if (TextUtils.isEmpty(videoUrl))
          return fail("unable to extract url");

        qualityName = targetQualityName;
      }

      String videoTitle;
      {
        final JsonObjectNode video = root.getObject("video");
        videoTitle = video.getString("title");
        // An untitled video falls back to its id, so video 12345 gets the friendly name
        // "12345.mp4".
        if (TextUtils.isEmpty(videoTitle))
          videoTitle = videoId;
      }

      final Bundle extra;
      {
        extra = new Bundle();
        extra.putString("vimeo.videoQuality", qualityName);
      }

      final String friendlyName = videoTitle + ".mp4";
      final String fileName = videoId + ".mp4";

      return ResolveResult.success(getResolver(), Uri.parse(videoUrl), friendlyName, fileName, extra);
    }

    private VimeoResolver getResolver() {
      return VimeoResolver.this;
    }

    private Uri getConfigUrl() {
      return Uri.parse(String.format("https://player.vimeo.com/video/%s/config", videoId));
    }

    private ResolveResult fail(String message) {
      return ResolveResult.failure(getResolver(), 1, message);
    }

    private ResolveResult invalidInput(String message) {
      return ResolveResult.failure(getResolver(), 2, message);
    }

    Session start(final ResultListener result) {
      return Jobs.create(result, new JobBody() {
        @Override
        public void run(JobHandle job) {
          Resolver.this.run(job);
        }
      });
    }

    /**
     * The invalid-input result is delivered synchronously from within start().
     */
    void run(final JobHandle job) {
      ResolveResult shortCircuit = validateVideoId(uri);

      if (null != shortCircuit) {
        job.getResult().onResolved(shortCircuit);
        return;
      }

      if (job.isCancelled())
        return;

      final Request apiRequest;
      {
        Request.Builder builder = new Request.Builder();
        builder.header("User-Agent", UserAgent.getInstance().get());
        builder.url(getConfigUrl().toString());
        apiRequest = builder.build();
      }

      final Call call;
      {
        OkHttpClient client = new OkHttpClient();
        call = client.newCall(apiRequest);
      }

      // The request is queued and this method returns at once. Either callback clears the cancel
      // check before reporting, so a later cancel() marks the job cancelled directly.
      call.enqueue(new Callback() {
        @Override
        public void onResponse(Call innerCall, Response response) throws IOException {
          job.setCancelCheck(null);
          job.getResult().onResolved(parseConfig(response.body().string()));
        }

        @Override
        public void onFailure(Call innerCall, IOException e) {
          job.setCancelCheck(null);
          // A network failure is reported by parsing an empty body, giving the code-1 "unable to
          // parse" failure.
          job.getResult().onResolved(parseConfig(""));
        }
      });

      // Registered after queuing, so cancel() aborts the HTTP call and always reports success.
      CancelCheck cancel = new CancelCheck() {
        @Override
        public boolean isCancelled() {
          call.cancel();
          return true;
        }
      };

      job.setCancelCheck(cancel);
    }
  }

  // =========================================================================
  // Impl

  private static final Pattern VIDEO_ID_PATTERN = Pattern.compile("\\A/(?:m/)?(\\d+)\\z");

  public VimeoResolver() {}

  @Override
  public ResolveOptions parseOptions(Bundle incoming) {
    Options o = new Options();
    String qualities[] = incoming.getStringArray("vimeo.preferredQuality");
    if (null == qualities) {
      String preferredQuality = incoming.getString("vimeo.preferredQuality");
      if (null != preferredQuality) {
        qualities = TextUtils.split(preferredQuality, ",");
      }
    }
    if (null != qualities && qualities.length > 0)
      o.qualities = qualities;

    return o;
  }

  @Override
  public Session resolve(Uri uri, ResolveOptions options, ResultListener listener) {
    // options must be null or come from parseOptions, because of this cast.
    return new Resolver(uri, (Options) options).start(listener);
  }

  @Override
  public boolean canResolve(Uri uri) {
    // Accepted schemes: http, https
    String scheme = uri.getScheme();
    if (null == scheme)
      return false;

    if (!scheme.equals("http") && !scheme.equals("https"))
      return false;

    // Accepted hosts: vimeo.com, *.vimeo.com
    String host = uri.getHost();
    if (null == host)
      return false;

    if (!host.equals("vimeo.com") && !host.endsWith(".vimeo.com"))
      return false;

    // Target must be a video page, not channel etc
    if (null == extractVideoId(uri))
      return false;

    return true;
  }

  public String extractVideoId(Uri uri) {
    String videoId = null;
    String path = uri.getPath();
    if (null != path) {
      Matcher matcher = VIDEO_ID_PATTERN.matcher(path);
      if (matcher.find()) {
        videoId = matcher.group(1);
      }
    }

    return videoId;
  }
}
