/*
 * Passes key and value pairs between Java and page script through this object, which is exposed in
 * a WebView under a per-instance token name. pushResult runs a script that calls setResult on that
 * name, and setResult hands the pair to the listener on the main thread. register must run before
 * any script uses the token; create builds and registers in one step.
 */
package app.web;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.UUID;

public class WebViewBridge {
    private ResultListener listener;
    private WebView view;
    private String token;

    public WebViewBridge(WebView view, ResultListener listener) {
        // The default token joins the current time and a random long, so separate bridges get
        // separate global names.
        this(view, "__r_" + System.currentTimeMillis() + "_" + (long)(Math.random() * Long.MAX_VALUE), listener);
    }

    public WebViewBridge(WebView view, String token, ResultListener listener) {
        this.view = view;
        this.token = token;
        this.listener = listener;
    }

    @SuppressLint("AddJavascriptInterface")
    public void pushResult(final String key, final String value) {
        // call JS method to send value to android method using jsInterFace
        final String url = "javascript:"+ token +".setResult(\""+ key +"\", "+ value +");";
        // key is wrapped in double quotes but value is inserted as written, so it must already be
        // a JavaScript expression such as a quoted string or a number.
        view.loadUrl(url);
    }

    @JavascriptInterface
    public void setResult(final String key, final String value) {
        // JavaScript interface methods are called on a WebView background thread, so the listener
        // call is moved to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(key, value);
            }
        });
    }

    public void register() {
        // add javaScriptInterface
        view.addJavascriptInterface(this, token);
    }

    public interface ResultListener {
        void onResult(String key, Object value);
    }

    public static WebViewBridge create(WebView view, ResultListener listener) {
        WebViewBridge bridge = new WebViewBridge(view, listener);
        bridge.register();
        return bridge;
    }

    public String generateToken() {
        return UUID.randomUUID().toString();
    }
}
