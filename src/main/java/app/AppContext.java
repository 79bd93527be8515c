/*
 * Process-wide singleton holding the application context, a thread pool, a download queue, a
 * notification helper and the current AppConfig. initialize must run, as BaseApplication.onCreate
 * does, before the executor, notifier or download methods are used, since those fields are null
 * until then. Every task made by startDownload shares one listener, which updates notifications
 * through per-task DownloadState, starts a media scan when a download completes and posts results
 * on the default EventBus.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.f.notify.NotificationHelper;
import app.f.notify.TitleSource;
import app.web.download.DownloadListener;
import app.web.download.DownloadQueue;
import app.web.download.DownloadTask;
import app.web.download.MediaSource;
import app.web.download.ProgressPhase;
import app.push.PushManager;

import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubInterstitial;

import info.aki557risu.vdroid.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppContext{
    private static AppContext instance = new AppContext();
    /**
     * Assigned by App.onInitServices: the secondary hook is the web-video detector and the primary
     * hook is the player page handler.
     */
    public WebViewHook secondaryHook, primaryHook;
    private Context appContext;
    private File storageDir;
    private DownloadQueue downloadManager;

    private Executor executor;
    private NotificationHelper notifier;
    private AppConfig config = new AppConfig.Builder().build();
    private AppContext(){
    }

    public static AppContext getInstance(){
        return instance;
    }


    /**
     * When the task has no MIME type it is guessed from the output file's extension; if that also
     * fails the scan is requested with a null type. Once the scan completes, a FileScannedEvent
     * with the task, path and type is posted.
     */
    private void notifyMediaScanner(final DownloadTask task){
        final File out = task.getOutputFile();
        if(out != null){
            String type = task.getMimeType();
            if(type == null){
                String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(out).toString());
                if(ext != null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            final String[] paths = new String[]{ out.getAbsolutePath() };
            final String[] types = new String[]{ type };
            MediaScannerConnection.scanFile(getAppContext(), paths, types, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.d("AppCtx", "scancompleted for " + paths[0] + " as " + types[0]);
                    EventBus.getDefault().post(new FileScannedEvent(task, paths[0], types[0]));
                }
            });
        }
    }

    private DownloadListener downloadListener = new DownloadListener(){
        private void showNotification(DownloadTask task){
            // A notification is shown only after a title source has been attached, as
            // startDownload does; forTask creates the state on first use.
            TitleSource source = DownloadState.forTask(task).getTitleSource();
            if(source != null)
                getNotifier().show(DownloadState.forTask(task), source, task);
        }

        @Override
        public void onProgress(DownloadTask task, ProgressPhase phase, long current, long total){
            // The helper decides from the phase and byte counts whether this progress step needs a
            // notification update, so not every callback redraws it.
            if(getNotifier().shouldUpdate(DownloadState.forTask(task), phase, current, total)){
                showNotification(task);
            }
        }

        @Override
        public void onStateChanged(DownloadTask task, app.web.download.DownloadState state){
            // The scan is started independently of the notification, so a completed file is
            // scanned even when no title source was set.
            if(state == app.web.download.DownloadState.Completed) notifyMediaScanner(task);
            showNotification(task);
            Log.d("AppCtx", task.getTag() + " - state: " + state);
        }
    };

    private Context getAppContext(){
        return appContext;
    }


    public DownloadTask startDownload(Context ctx, MediaSource source, TitleSource title){
        // Called only to create the storage directory; the returned File is discarded.
        getStorageDirOrDefault();
        // The task is built with the shared executor but is not queued here; callers pass it to
        // enqueueDownload.
        DownloadTask task = new DownloadTask(getExecutor(), source);
        task.setListener(downloadListener);
        DownloadState.forTask(task).setTitleSource(title);
        return task;
    }

    public MoPubInterstitial createInterstitial(Activity activity){
        MoPubInterstitial interstitial = null;
        // An empty interstitial id resource disables the ad and the method returns null, so
        // callers must handle null.
        String id = getAppContext().getString(R.string.aki557risu_interstitial_id);
        if(!TextUtils.isEmpty(id)){
            interstitial = new MoPubInterstitial(activity, id);
            interstitial.setInterstitialAdListener(new DefaultInterstitialAdListener(){
                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial){
                    EventBus.getDefault().post(new InterstitialDismissedEvent(interstitial));
                }
            });
        }
        return interstitial;
    }

    void initialize(Application application){
        appContext = application.getApplicationContext();
        downloadManager = new DownloadQueue(2);
        // 5 core threads, at most 128, idle threads time out after 10 seconds; with an unbounded
        // LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core only when the queue
        // is full, so extra tasks queue behind the 5 core threads.
        executor = new ThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        notifier = new NotificationHelper(application.getApplicationContext(), new NotificationTextProvider(application.getApplicationContext()));
    }

    public void setConfig(AppConfig config){
        this.config = config;
    }

    public void enqueueDownload(DownloadTask task){
        DownloadQueue download = getDownloadManager();
        // Resumes the queue before adding the task; calling this before initialize fails because
        // the queue is still null.
        download.resume();
        download.add(task);
    }

    public void setStorageDir(File storageDir){
        this.storageDir = storageDir;
    }

    public AppConfig getConfig(){
        return config;
    }
    public void bindActivity(Activity activity){
        // Push registration is attempted each time an activity is bound.
        PushManager.registerIfAvailable(activity);
    }

    public Executor getExecutor(){
        return executor;
    }
    public DownloadQueue getDownloadManager(){
        return downloadManager;
    }

    public File getStorageDir(){
        return storageDir;
    }
    /**
     * Falls back to the public Movies directory when no directory was set; the mkdirs result is
     * ignored, so a directory that could not be created is still returned.
     */
    public File getStorageDirOrDefault(){
        File dir = getStorageDir();
        if(dir == null){
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        return dir;
    }

    public NotificationHelper getNotifier(){
        return notifier;
    }
}
