/*
 * Contract for components that attach to a WebView inside an activity and report back through a
 * Callback carrying Request objects; App stores two implementations on AppContext.
 */
package app;

import android.app.Activity;
import android.webkit.WebView;

import app.web.download.DownloadTask;

public interface WebViewHook {
    void attach(Activity activity, WebView webView, Callback<Request> callback);
    void prepare(WebView webView);

    interface Callback<T> {
        void onResult(T t);
    }


    /**
     * Each factory fills only one field, either the request code or the task, and leaves the
     * others at their defaults.
     */
    class Request {
        public String message;
        public DownloadTask task;
        public int requestCode;

        public static Request forCode(int code){
            Request request = new Request();
            request.requestCode = code;
            return request;
        }

        public static Request forTask(DownloadTask task){
            Request request = new Request();
            request.task = task;
            return request;
        }
    }
}
