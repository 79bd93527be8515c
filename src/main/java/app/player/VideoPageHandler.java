/*
 * Turns the page shown in a WebView into a download. attach creates a PageLoader, which parses a
 * video id from the page URL and resolves its info in the background behind a cancelable progress
 * dialog. The loader then offers the catalog formats the video has in a choice dialog and starts a
 * download for the pick. Each outcome goes through deliver: an unsupported-resource code when
 * there is no id, no info or no matching format, or else the started task. A null result after
 * cancelling, or a dismissed choice dialog, delivers nothing.
 */
package app.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;

import app.AppContext;
import app.WebViewHook;
import app.web.download.DownloadTask;
import app.f.b.resolve.CancelFlag;
import app.f.b.resolve.ResolveTasks;
import app.f.list.SequenceList;
import app.f.uri.FormatOption;
import app.f.uri.UriParser;

import info.aki557risu.vdroid.R;

import slidingtab.loader.TextResolver;
import slidingtab.youtube.format.MediaItem;
import slidingtab.youtube.format.VideoInfo;

public class VideoPageHandler implements WebViewHook {
    private static class PageLoader {
        private WebViewHook.Callback<WebViewHook.Request> callback;
        private Context context;

        PageLoader(Context context, Callback<Request> callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Delivers at most once per loader: the field is cleared before the call, so a re-entrant
         * deliver from inside onResult is dropped.
         */
        private void deliver(WebViewHook.Request result) {
            if (callback != null) {
                Callback<Request> callback = this.callback;

                // Avoid repeat invoking
                this.callback = null;

                callback.onResult(result);
            }
        }

        private void resolveUrl(String videoId) {
            // The resolver and the dialog's cancel listener share this flag, so backing out of the
            // dialog signals the resolver.
            final CancelFlag cancelFlag = new CancelFlag();
            final TextResolver resolver = new TextResolver(PlayerApp.getInstance().getLoaderConfig(),
                                                           videoId, cancelFlag);

            // The last two arguments make it indeterminate and cancelable, so the back key fires
            // the cancel listener; the next line ignores touches outside.
            final ProgressDialog dialog = ProgressDialog.show(context, "",
                                                              context.getString(R.string.aki557risu_dialog_message_preparing),
                                                              true, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelFlag.cancel();
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            // Runs on AppContext's executor instead of AsyncTask's default one.
            ResolveTasks.create(resolver, new ResolveTasks.ResolvedListener() {
                @Override
                public void onResolved(VideoInfo result) {
                    // After a cancel the dialog may already be gone, hence the isShowing check.
                    if (dialog.isShowing()) dialog.dismiss();

                    if (result == null) {
                        // A null result after a cancel means the user backed out, not that the URL
                        // is unsupported, so nothing is delivered.
                        if (!cancelFlag.shouldCancel()) {
                            // Not supported url
                            deliver(Request.forCode(R.string.aki557risu_alert_message_unsupported_resource));
                        }
                    } else {
                        showFormatChoices(resolver);
                    }
                }
            }).executeOnExecutor(AppContext.getInstance().getExecutor());
        }

        private void showFormatChoices(final TextResolver resolver) {
            // Get found formats
            final SequenceList<MediaItem> choices = new SequenceList<MediaItem>();
            {
                VideoInfo info = resolver.getLoadedVideoInfo();
                for (FormatOption opt : FormatCatalog.getFormats()) {
                    String itag = opt.getTag();
                    if (info.hasItag(itag)) {
                        // The label is the tag, " - ", then the option label; the item and its
                        // label share one index.
                        choices.add(info.getStream(itag), itag + " - " + opt.getLabel(context));
                    }
                }
            }

            // Empty when the video has none of the catalog itags.
            if (choices.secondValuesArray().length == 0) {
                // Not supported url
                deliver(Request.forCode(R.string.aki557risu_alert_message_unsupported_resource));
                return;
            }

            // Create dialog
            android.support.v7.app.AlertDialog dialog =
                    new android.support.v7.app.AlertDialog.Builder(context).setCancelable(true)
                                          .setItems(choices.secondValuesArray(), new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialogInterface, int i) {
                                                  // i matches the choices index because secondValuesArray
                                                  // keeps add order.
                                                  resolveFormat(resolver, choices.get(i));
                                              }
                                          }).setTitle(R.string.aki557risu_dialog_title_choose_fmt).create();
            // Dismissing the list never calls onClick, so nothing is delivered.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * The resolver is already loaded, so getLoadedVideoInfo is non-null here.
         */
        private void resolveFormat(TextResolver resolver, MediaItem item) {
            // Run resolver
            DownloadTask task = PlayerApp.getInstance().startResolve(context.getApplicationContext(), resolver.getLoadedVideoInfo(), item);
            deliver(Request.forTask(task));
        }

        void handlePage(WebView webView) {
            String urlString = webView.getUrl();

            // Try extracting video Id
            String videoId = UriParser.getInstance().parseVideoId(urlString);

            // Covers both the null that parseVideoId returns for rejected URLs and an empty id.
            if (TextUtils.isEmpty(videoId)) {
                // Show unsupported message
                deliver(Request.forCode(R.string.aki557risu_alert_message_unsupported_resource));
            } else {
                resolveUrl(videoId);
            }
        }
    }

    @Override
    public void attach(Activity activity, WebView webView, Callback<WebViewHook.Request> callback) {
        // Each attach gets a new loader, so each page has its own single-use callback.
        PageLoader loader = new PageLoader(activity, callback);
        loader.handlePage(webView);
    }

    /**
     * Nothing is held per WebView, so there is nothing to prepare.
     */
    @Override
    public void prepare(WebView webView) {
    }
}
