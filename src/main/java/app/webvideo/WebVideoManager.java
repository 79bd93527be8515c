/*
 * Single app-wide entry point for web video downloads. init wires it to the host: it builds
 * service objects through DefaultServiceFactory, registers the Dailymotion and Vimeo resolvers,
 * adds a YouTube URL matcher to the host config and starts a fetch whose boolean result becomes
 * the flag isDisabled reports. The three open methods turn a URI, a URI with options, or a
 * resolver result into a host download, each with its own title rule, and VideoDetector reaches
 * them through getInstance. init must run before they are used, since they need the stored host.
 */
package app.webvideo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.App;
import app.AppConfig;
import app.AppContext;
import app.WebViewHook;
import app.f.notify.TitleSource;
import app.web.source.DirectMediaSource;
import app.web.source.ResolvedMediaSource;
import app.web.source.UriMediaSource;
import app.web.download.DownloadTask;
import app.web.download.FileTarget;
import app.fetch.Fetcher;
import app.fetch.RequestConfig;
import app.prefs.FlagStore;
import app.media.vimeo.DailymotionResolver;
import app.media.vimeo.ResolveResult;
import app.media.vimeo.ResolverRegistry;
import app.media.vimeo.VimeoResolver;
import app.router.ServiceFactory;

public class WebVideoManager
{
    /**
     * Created eagerly; every field stays null until init runs.
     */
    private static WebVideoManager instance = new WebVideoManager();
    private Context context;
    private AppContext host;
    private VideoDetector detector;
    private FlagStore preferences;
    private ServiceFactory factory;

    private WebVideoManager()
    {
    }

    public static WebVideoManager getInstance()
    {
        return instance;
    }

    public void init(App application, AppContext host)
    {
        // The application context outlives any single activity, so this long-lived singleton keeps
        // that instead of the caller's context.
        this.context = application.getApplicationContext();
        this.host = host;
        this.detector = new VideoDetector();
        this.factory = new DefaultServiceFactory();
        this.preferences = factory.createPreferences(context);

        ResolverRegistry.getInstance().register(new DailymotionResolver());
        ResolverRegistry.getInstance().register(new VimeoResolver());
        // Copies the host's current config, adds the YouTube matcher and puts the result back.
        AppConfig config = new AppConfig.Builder(host.getConfig()).withUrlMatcher(new YoutubeUrlFilter(this)).build();
        host.setConfig(config);

        if (preferences != null) {
            preferences.checkAppVersion();
        }
        registerListeners();
    }

    private void registerListeners()
    {
        // Skipped when already disabled, which includes the case where no FlagStore exists.
        if (!isDisabled()) {
            Fetcher fetcher = factory.createFetcher(context);
            if (fetcher != null) {
                if (preferences != null) {
                    PreferenceListener listener = new PreferenceListener(preferences);
                    fetcher.setListener(listener);
                    // The fetch outcome reaches PreferenceListener, which stores it as the flag.
                    RequestConfig config = factory.createRequestConfig().withSecure(false);
                    fetcher.fetch(config);
                }
                else {
                    throw new IllegalStateException();
                }
            }
        }
    }

    public WebViewHook getDetector()
    {
        return detector;
    }

    public boolean isDisabled()
    {
        // With no FlagStore the feature reports itself disabled.
        return ((preferences != null)
                ? preferences.isFlagSet()
                : true);
    }

    public DownloadTask openUri(Context context, Uri uri, String userAgent)
    {
        // Computed once at call time, e.g. /clips/a.mp4 gives a.mp4.
        final String defaultTitle = uri.getLastPathSegment();
        FileTarget target = DirectMediaSource.createTarget(uri, host.getStorageDirOrDefault());
        // A null userAgent leaves the target's user agent unset.
        if (userAgent != null) {
            target.setUserAgent(userAgent);
        }
        DirectMediaSource src = new DirectMediaSource(target);
        return host.startDownload(context, src, new TitleSource() {

            @Override
            public String title()
            {
                return defaultTitle;
            }
        });
    }

    public DownloadTask openUriWithBundle(Context context, Uri uri, String title, Bundle options)
    {
        final UriMediaSource source = new UriMediaSource(uri, options, host.getStorageDirOrDefault());
        source.setTitle(title);
        return host.startDownload(context, source, new TitleSource() {
            @Override
            public String title()
            {
                // Read each time the host asks, so it reflects the name the source holds at that
                // moment.
                return source.getName();
            }
        });
    }

    public DownloadTask openMedia(Context context, ResolveResult result)
    {
        String resolvedName = result.getTitle();
        // The name falls back from the result title to its file name, then to the last path
        // segment of its URI.
        if (resolvedName == null) {
            resolvedName = result.getFileName();
        }
        if (resolvedName == null) {
            resolvedName = result.getUri().getLastPathSegment();
        }

        final String name = resolvedName;
        final ResolvedMediaSource src = new ResolvedMediaSource(result, host.getStorageDirOrDefault());
        return host.startDownload(context, src, new TitleSource() {
            @Override
            public String title()
            {
                return name;
            }
        });
    }
}
