/*
 * Finds a downloadable video for the page shown in a WebView and hands a download request back to
 * the caller. attach starts a VideoPicker only for URLs UrlChecker accepts. The picker shows a
 * cancellable progress dialog and runs two searches: a registered resolver for the page URL, and a
 * scan of the page HTML read back through the JavaScript bridge. A ResultCollector waits for both
 * and puts any resolver hit first. The picker then asks the user to confirm that first candidate,
 * or delivers a no-video message when there is none.
 */
package app.webvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import app.WebViewHook;
import app.web.WebViewBridge;
import app.download.notify.UrlChecker;
import app.web.source.scan.HtmlMediaScanner;
import app.web.source.scan.HtmlTagScanner;
import app.web.source.scan.MediaInfo;
import app.web.source.scan.MediaKind;
import app.web.download.DownloadTask;
import app.media.vimeo.ResolveResult;
import app.media.vimeo.ResolverRegistry;
import app.media.vimeo.ResultListener;
import app.media.vimeo.Session;

import info.aki557risu.vdroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * runScript uses the bridge and map that prepare creates, so prepare must have run before attach
 * reads the page source.
 */
public class VideoDetector implements WebViewHook
{
    /**
     * Created in prepare; runScript uses it to generate tokens and send scripts.
     */
    private WebViewBridge bridge;
    /**
     * Callbacks waiting for a script result, keyed by bridge token; an entry is removed when its
     * result arrives, so each callback runs at most once.
     */
    private Map<String, ScriptCallback> pendingCallbacks;

    @Override
    public void attach(Activity activity, WebView view, Callback<Request> callback)
    {
        // Detection starts only for URLs UrlChecker supports; for any other URL this method never
        // invokes the callback.
        String url = view.getUrl();
        if (UrlChecker.isSupported(url)) {
            // Each call gets its own picker and collector, so state from one detection does not
            // carry into the next.
            VideoPicker picker = new VideoPicker(activity, callback);
            picker.startDetection(view, url);
        }
    }

    @Override
    public void prepare(WebView view)
    {
        // A fresh map on each prepare drops any callbacks still waiting on an earlier bridge.
        pendingCallbacks = new HashMap<>();
        bridge = WebViewBridge.create(view, new WebViewBridge.ResultListener() {

            @Override
            public void onResult(String token, Object result)
            {
                // remove both finds and consumes the callback; a result with an unknown or already
                // used token is ignored.
                ScriptCallback callback = pendingCallbacks.remove(token);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private void runScript(String script, ScriptCallback callback)
    {
        // The token is registered before the script is sent, so a result that comes back quickly
        // still finds its callback.
        String token = bridge.generateToken();
        pendingCallbacks.put(token, callback);
        bridge.pushResult(token, script);
    }

    /**
     * Exactly one of media and result is non-null.
     */
    private static class Candidate
    {
        final MediaInfo media;
        final ResolveResult result;
        /**
         * Shown as the confirmation dialog message and passed as the download title for player
         * media.
         */
        final String title;

        private Candidate(ResolveResult result, String title)
        {
            this.media = null;
            this.result = result;
            this.title = title;
        }

        public Candidate(MediaInfo media, String title)
        {
            this.media = media;
            this.result = null;
            this.title = title;
        }

        /**
         * Returns null when the resolver produced no URI; addCandidate accepts that null as a
         * finished resolver with nothing to add. The title falls back from the result title to its
         * file name.
         */
        public static Candidate fromResult(ResolveResult result)
        {
            Candidate candidate = null;
            if (result.getUri() != null) {
                String title = result.getTitle();
                if (title == null) {
                    title = result.getFileName();
                }
                candidate = new Candidate(result, title);
            }
            return candidate;
        }
    }

    private interface ScriptCallback
    {
        public void onResult(Object result);
    }

    /**
     * Waits for two sides. scanDone tracks the page scan (onScanFinished or setLoader(null)).
     * resolverDone tracks the resolver (setTask(null) or addCandidate).
     */
    private abstract static class ResultCollector implements HtmlMediaScanner.ScanListener
    {
        /**
         * Resolver hits go to index 0 and scanned media are appended in scan order; the picker
         * uses only the first entry.
         */
        List<Candidate> candidates;
        /**
         * Kept only so cancel can stop a scan still running; cleared when the scan finishes.
         */
        private HtmlMediaScanner loader;
        /**
         * Kept so cancel can stop a running resolver session.
         */
        private Session task;
        private boolean cancelled;
        private boolean scanDone;
        private boolean resolverDone;
        /**
         * Set on the first dispatch so onCandidates fires at most once for this collector.
         */
        private boolean dispatched = false;

        public ResultCollector()
        {
            this.candidates = new ArrayList<>();
        }

        private boolean isScanDone()
        {
            return scanDone;
        }

        private boolean isResolverDone()
        {
            return resolverDone;
        }

        // Hands the candidates over once, after both the page scan and the resolver have finished
        private void tryDispatch()
        {
            // Cancellation blocks dispatch, so a result arriving after the user cancelled the
            // progress dialog opens no confirmation dialog and delivers nothing.
            if (!dispatched && !cancelled) {
                if (isScanDone()) {
                    if (isResolverDone()) {
                        dispatched = true;
                        onCandidates(candidates);
                    }
                }
            }
        }

        @Override
        public void onMedia(MediaInfo mediaInfo)
        {
            String title;
            // Kinds other than MediaPlayer and MediaFile, such as Unsupported, add no candidate.
            switch (mediaInfo.getKind()) {

            case MediaPlayer: {
                // Player media prefer the scanner's label; a null or empty label falls back to the
                // last URI path segment, e.g. /watch/abc gives abc.
                title = mediaInfo.getLabel();
                if (TextUtils.isEmpty(title)) {
                    title = mediaInfo.getUri().getLastPathSegment();
                }
                Candidate candidate = new Candidate(mediaInfo, title);
                candidates.add(candidate);
                break;
            }

            case MediaFile: {
                // Direct files are always titled by their last path segment, e.g. /media/clip.mp4
                // gives clip.mp4.
                title = mediaInfo.getUri().getLastPathSegment();
                candidates.add(new Candidate(mediaInfo, title));
                break;
            }
            }
        }

        @Override
        public void onScanFinished()
        {
            // Guarded so a second finish notice neither clears state again nor dispatches again.
            if (!scanDone) {
                scanDone = true;
                loader = null;
                tryDispatch();
            }
        }

        protected abstract void onCandidates(List<Candidate> candidates);

        /**
         * Null means no resolver or no session, so the resolver side counts as done at once; a
         * real session is only stored for cancel, and its completion arrives later through
         * addCandidate.
         */
        public void setTask(Session task)
        {
            if (task == null) {
                resolverDone = true;
                tryDispatch();
            }
            else {
                this.task = task;
            }
        }

        public void addCandidate(Candidate candidate)
        {
            // Only the first resolver answer counts and later ones are dropped; inserting at index
            // 0 makes the resolver hit win over any scanned media.
            if (!resolverDone) {
                resolverDone = true;
                if (candidate != null) {
                    candidates.add(0, candidate);
                }
                tryDispatch();
            }
        }

        /**
         * Null means the page source could not be read, so the scan side counts as done with no
         * media.
         */
        public void setLoader(HtmlMediaScanner loader)
        {
            if (loader == null) {
                scanDone = true;
                tryDispatch();
            }
            else {
                this.loader = loader;
            }
        }

        /**
         * cancelled is set before stopping anything, so any completion that follows cannot
         * dispatch.
         */
        public void cancel()
        {
            cancelled = true;
            if (loader != null) {
                loader.stop();
            }
            if (task != null) {
                task.cancel();
            }
        }
    }

    private interface Cancelable
    {
        public void invoke();
    }

    private class VideoPicker
    {
        private Context context;
        /**
         * Set to null on the first delivery, so the caller receives at most one request.
         */
        private Callback<WebViewHook.Request> callback;
        private ResultCollector collector;
        /**
         * The progress dialog currently shown, if any; showProgress replaces it and
         * dismissProgress closes it.
         */
        private ProgressDialog progressDialog;

        private Bundle emptyBundle(Uri uri)
        {
            return new Bundle();
        }

        VideoPicker(Context context, Callback<WebViewHook.Request> callback)
        {
            this.context = context;
            this.callback = callback;
            this.collector = new ResultCollector() {

                @Override
                protected void onCandidates(List<Candidate> candidates) {
                    onCandidatesFound(candidates);
                }
            };
        }

        private void dismissProgress()
        {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        private void handleCandidate(final Candidate item, final boolean autoDownload)
        {
            // Resolver results open through openMedia; scanned media open by kind, a direct file
            // by URI with no user agent, and player media with the candidate title and an empty
            // option bundle.
            if (item.result != null) {
                final ResolveResult result = item.result;
                DownloadTask task = WebVideoManager.getInstance().openMedia(context, result);
                final Request req = Request.forTask(task);
                // With autoDownload false the user confirms first; onCandidatesFound always passes
                // false.
                if (autoDownload) {
                    deliver(req);
                }
                else {
                    confirmThen(item.title, req);
                }
            }
            else if (item.media != null) {
                DownloadTask task = null;
                MediaInfo data = item.media;
                switch (data.getKind()) {

                case MediaFile: {
                    task = WebVideoManager.getInstance().openUri(context, data.getUri(), null);
                    break;
                }

                case MediaPlayer: {
                    Uri uri = data.getUri();
                    task = WebVideoManager.getInstance().openUriWithBundle(context, uri, item.title, emptyBundle(uri));
                    break;
                }
                }
                // task stays null only for kinds other than the two handled above, which onMedia
                // never adds as candidates.
                if (task != null) {
                    final Request req = Request.forTask(task);
                    if (autoDownload) {
                        deliver(req);
                    }
                    else {
                        confirmThen(item.title, req);
                    }
                }
            }
        }

        private void deliver(Request req)
        {
            // The progress dialog closes before the request is handed on, whether or not a
            // callback is still waiting.
            dismissProgress();
            Callback<Request> cb = callback;
            if (cb != null) {
                callback = null;
                cb.onResult(req);
            }
        }

        /**
         * Delivery waits for the positive button; the negative button only closes the dialog and
         * leaves the callback unanswered.
         */
        private void confirmThen(String title, final Request req)
        {
            showDownloadDialog(title, new Runnable() {

                @Override
                public void run()
                {
                    deliver(req);
                }
            });
        }

        private void showDownloadDialog(String title, final Runnable onConfirm)
        {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            // Neither back press nor an outside touch closes it, so the user has to choose one of
            // the two buttons.
            builder.setCancelable(false)
                .setMessage(title)
                .setPositiveButton(R.string.aki557risu_download, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onConfirm.run();
                    }
                })
                .setNegativeButton(R.string.aki557risu_action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        private void startScan(String content, String url)
        {
            HtmlTagScanner tagScanner = new HtmlTagScanner(content, Uri.parse(url));
            HtmlMediaScanner loader = new HtmlMediaScanner(tagScanner, new ExtensionTypeResolver(), collector);
            // The loader is registered before it starts, so cancel can stop it while the scan
            // runs.
            collector.setLoader(loader);
            loader.start();
        }

        private void onCandidatesFound(List<Candidate> candidates)
        {
            dismissProgress();
            // Only the first candidate is offered: a resolver hit if there was one, otherwise the
            // first scanned media; with none, the callback gets the no-video message code.
            if (candidates.size() > 0) {
                handleCandidate(candidates.get(0), false);
            }
            else {
                deliver(Request.forCode(R.string.aki557risu_alert_message_no_video));
            }
        }

        private void resolveMedia(Uri uri)
        {
            // Resolvers are registered in WebVideoManager.init; a URL no resolver handles marks
            // the resolver side done right away.
            ResolverRegistry.Resolver resolver = ResolverRegistry.getInstance().findResolver(uri);
            if (resolver == null) {
                collector.setTask(null);
            }
            else {
                Bundle defaultParams = emptyBundle(uri);
                Session session = resolver.resolve(uri, resolver.parseOptions(defaultParams), new ResultListener() {

                    // Each answer is wrapped by Candidate.fromResult, so a result without a URI
                    // reaches the collector as null.
                    @Override
                    public void onResolved(final ResolveResult result)
                    {
                        // A resolver may answer on a worker thread; the collector and its dialogs
                        // belong to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run()
                            {
                                collector.addCandidate(Candidate.fromResult(result));
                            }
                        });
                    }
                });
                // Stored before start so cancel can reach the session; a null session goes through
                // setTask and counts as a finished resolver.
                collector.setTask(session);
                if (session != null) {
                    session.start();
                }
            }
        }

        private void fetchPageSource(WebView view, final String pageUrl)
        {
            // Reads the rendered document HTML through the bridge; any result that is not a
            // String, including null, ends the scan side with no media.
            runScript("document.documentElement.innerHTML", new ScriptCallback() {

                @Override
                public void onResult(Object result)
                {
                    if (result instanceof String) {
                        startScan((String) result, pageUrl);
                    }
                    else {
                        collector.setLoader(null);
                    }
                }
            });
        }

        void startDetection(WebView view, final String pageUrl)
        {
            // The dialog is shown before either search begins, so an early result dismisses it
            // instead of the dialog appearing after the result.
            showProgress(new Cancelable() {

                @Override
                public void invoke()
                {
                    collector.cancel();
                }
            });
            Uri uri = Uri.parse(pageUrl);
            // The resolver starts before the page source is requested; the two run independently
            // and the collector joins them.
            resolveMedia(uri);
            fetchPageSource(view, pageUrl);
        }

        void showProgress(final Cancelable cancelable)
        {
            // Closes any earlier dialog from this picker before showing a new one.
            dismissProgress();
            // Indeterminate and closable by back press but not by an outside touch; cancelling
            // runs the Cancelable, which stops both searches through collector.cancel.
            final ProgressDialog dialog = ProgressDialog.show(this.context,
                    "",
                    this.context.getString(R.string.aki557risu_dialog_message_preparing),
                    true,
                    true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    if (cancelable != null) {
                        cancelable.invoke();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            progressDialog = dialog;
        }
    }

    private static class ExtensionTypeResolver implements HtmlMediaScanner.MediaTypeResolver
    {
        /**
         * Matched case-sensitively against the end of the last path segment: /v/a.mp4 is
         * MediaFile, while /v/a.MP4 is Unsupported.
         */
        private static Set<String> EXTENSIONS = new HashSet<String>();

        static {
            EXTENSIONS.add(".mp4");
            EXTENSIONS.add(".mp3");
            EXTENSIONS.add(".m4a");
            EXTENSIONS.add(".m4v");
        }

        @Override
        public MediaKind resolveKind(Uri uri)
        {
            MediaKind kind;
            // A URL any registered resolver supports counts as player media even when it ends in a
            // listed extension, so it takes the bundle-based download path.
            if (ResolverRegistry.getInstance().isSupported(uri)) {
                kind = MediaKind.MediaPlayer;
            }
            else { 
                String lastName = uri.getLastPathSegment();
                // A URI without path segments has no name to test and is Unsupported.
                if (lastName != null) {
                    kind = MediaKind.Unsupported;
                    for (String ext: EXTENSIONS) {
                        if (lastName.endsWith(ext)) {
                            kind = MediaKind.MediaFile;
                            break;
                        }
                    }
                }
                else {
                    kind = MediaKind.Unsupported;
                }
            }
            return kind;
        }
    }
}
