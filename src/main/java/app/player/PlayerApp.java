/*
 * Wires up the player feature. init builds the loader config, page handler and service factory and
 * installs a URL matcher into the app config. While the preference flag is unset, init then starts
 * a fetch whose listener writes the result into that flag. startResolve starts a download for one
 * chosen stream by wrapping it in a MediaResolver and handing it to the AppContext.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import app.App;
import app.AppConfig;
import app.AppContext;
import app.web.download.DownloadTask;
import app.f.b.resolve.MediaResolver;
import app.f.notify.TitleSource;
import app.router.ServiceFactory;
import app.fetch.Fetcher;
import app.prefs.FlagStore;
import slidingtab.loader.LoaderConfig;
import slidingtab.youtube.format.MediaItem;
import slidingtab.youtube.format.VideoInfo;

/**
 * Singleton. init must run before startResolve or getLoaderConfig, because the fields stay null until
 * then.
 */
public class PlayerApp {
    private static PlayerApp instance = new PlayerApp();

    private FlagStore prefs;
    private ServiceFactory services;
    private LoaderConfig loaderConfig;
    private VideoPageHandler pageHandler;
    private Context context;
    private AppContext appContext;

    public static PlayerApp getInstance() {
        return instance;
    }

    /**
     * Resolves only the chosen item's itag. The task tag joins video id and itag, for example "abc
     * - x".
     */
    public DownloadTask startResolve(Context context, VideoInfo info, MediaItem item) {
        // Run task
        DownloadTask task =
                this.appContext.startDownload(context,
                    new MediaResolver(context, this.appContext.getStorageDirOrDefault(),
                                      getLoaderConfig(), info, new String[] { item.getItag() }),
                    new TitleProvider(info));

        // Set task tag
        task.setTag(info.getVideoId() + " - " + item.getItag());

        return task;
    }

    private void attachListener() {
        if (!isReady()) {
            Fetcher fetcher = services.createFetcher(context);
            if (fetcher != null) {
                if (prefs == null) throw new IllegalStateException();
                fetcher.setListener(new PlayerListener(prefs));
                fetcher.fetch(services.createRequestConfig().withSecure(false));
            }
        }
    }

    public void init(App context, AppContext appContext) {
        this.context = context.getApplicationContext();
        this.appContext = appContext;
        loaderConfig = new LoaderConfig();
        pageHandler = new VideoPageHandler();
        services = new ServiceFactoryImpl();
        prefs = services.createPreferences(this.context);
        // The matcher reads isReady, so it stops matching once the flag is set.
        appContext
                .setConfig(new AppConfig.Builder(appContext.getConfig()).withUrlMatcher(new PlayerUrlMatcher(this)).build());
        if (prefs != null) prefs.checkAppVersion();
        // Runs last, because it uses the services, context and prefs set above.
        attachListener();
    }

    /**
     * The fetch runs and the URL matcher matches only while this returns false.
     */
    public boolean isReady() {
        // Without preferences there is nothing to wait for
        return prefs == null? true: prefs.isFlagSet();
    }

    public LoaderConfig getLoaderConfig() {
        return loaderConfig;
    }

    public VideoPageHandler getPageHandler() {
        return pageHandler;
    }

    private static class TitleProvider implements TitleSource {
        private VideoInfo info;

        TitleProvider(VideoInfo info) {
            this.info = info;
        }

        @Override
        public String title() {
            String title = info.getTitle();
            // Falls back to the video id when the title is null or empty.
            if (TextUtils.isEmpty(title)) {
                title = info.getVideoId();
            }
            return title;
        }
    }
}
