/*
 * Sends one GET request to a /boot endpoint and reports a single boolean flag from the JSON reply
 * to a FetchListener. The public fetch methods copy the BootRequest and fill in a missing bundle
 * ID, company, version and timeout from the Context. Unless a URI was given, they also build one.
 * startTask then runs the download and parsing in an AsyncTask, and deliverResult calls the
 * listener. The running field blocks overlapping calls: it is set before the task starts and
 * cleared only in deliverResult. Error code 1 means a null task result, 2 means cancellation, and
 * 3 means a failed download or parse.
 */
package app.fetch.impl;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.fetch.FetchListener;
import app.fetch.Fetcher;
import app.fetch.RequestConfig;
import app.util.AppVersion;
import app.util.PackageNames;
import app.util.Streams;
import app.util.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BootFetcher implements Fetcher {
    private Context context;
    private boolean running;
    private FetchTask task;
    private FetchListener listener;

    public BootFetcher(Context context){
        this.context = context;
    }

    /**
     * Returns null instead of throwing when the download fails, the status is not 200, or the body
     * is not a JSON object. A top-level array, for example, fails the cast and is caught here. The
     * bytes are decoded with the platform default charset.
     */
    private JSONObject fetchJson(Uri uri, int timeoutMs) {
        Log.d("AccLog", "fetch " + uri.toString());
        byte[] buffer = null;
        try {
            buffer = downloadBytes(uri, timeoutMs);
        } catch (IllegalStateException e) {
            Log.w("AccLog", e);
        } catch (IOException e) {
            Log.w("AccLog", e);
        }
        JSONObject json = null;
        if (buffer != null) {
            try{
                json = (JSONObject) new JSONTokener(new String(buffer)).nextValue();
            } catch (Exception e) {
                Log.w("AccLog", e);
            }
        }
        return json;
    }

    /**
     * A null document becomes error 3. Otherwise the flag is data1, which optBoolean reads as
     * false when the key is missing.
     */
    private FetchResult parseResult(JSONObject json){
        if (json == null) {
            return FetchResult.error(3);
        } else {
            boolean data1 = json.optBoolean("data1");
            return FetchResult.ofFlag(data1);
        }
    }

    public void fetch(BootRequest request) {
        fetch(null, request);
    }

    private abstract static class FetchTask extends AsyncTask<Uri, Void, FetchResult> {}

    @Override
    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    /**
     * config must be a BootRequest; any other RequestConfig makes the cast throw
     * ClassCastException.
     */
    @Override
    public void fetch(RequestConfig config) {
        fetch((BootRequest) config);
    }

    /**
     * Requires a listener to be set and no fetch in flight; otherwise it throws
     * IllegalStateException before any work starts.
     */
    public void fetch(Executor executor, BootRequest request) {
        if (running) {
            throw new IllegalStateException("already running");
        }
        if (listener == null) {
            throw new IllegalStateException("delegate is null");
        }
        // Works on a copy, so the defaults filled in below never change the caller's object.
        request = new BootRequest(request);
        if (request.bundleId == null) {
            request.setBundleId(context.getPackageName());
        }
        if (request.company == null) {
            request.setCompany(PackageNames.getNameFromContext(context));
        }
        if (request.version == null) {
            request.setVersion(AppVersion.getVersionName(context));
        }
        if (request.timeoutMs == null) {
            request.setTimeout(10000);
        }

        Uri uri = request.uri;
        if (uri == null) {
            String host = request.getHost();
            if (TextUtils.isEmpty(host)) {
                throw new IllegalStateException("host/company is empty");
            }
            uri = Uri
                    .parse("http://" + host + "/boot")
                    .buildUpon()
                    .appendQueryParameter("bundleId", request.bundleId)
                    .appendQueryParameter("version", request.version)
                    .scheme(request.isSecure() ? "https" : "http")
                    .build();
        }
        // Set before the task starts, so a second call throws until deliverResult clears the flag.
        running = true;
        task = startTask(executor, uri, request);
    }

    /**
     * フェッチタスクを開始します。
     * 通信、結果の解析、結果の通知は無名内部クラスのAsyncTaskで行います。
     * @param executor タスクを実行するExecutor(nullも可)
     * @param uri リクエストの送信先
     * @param request リクエストの設定
     * @return 開始したAsyncTaskインスタンス
     */
    private FetchTask startTask(Executor executor, Uri uri, final BootRequest request){
        // doInBackground runs off the main thread, while onPostExecute and onCancelled run on the
        // main thread, so deliverResult and the listener are called there.
        FetchTask t = new FetchTask() {
            @Override
            protected FetchResult doInBackground(Uri... uris) {
                JSONObject json = fetchJson(uris[0], request.timeoutMs);
                return parseResult(json);
            }

            @Override
            protected void onPostExecute(FetchResult result) {
                if (result == null) {
                    deliverResult(FetchResult.error(1));
                } else {
                    deliverResult(result);
                }
            }

            @Override
            protected void onCancelled(){
                deliverResult(FetchResult.error(2));
            }
        };
        TaskExecutor.executeTask(executor, t, new Uri[]{uri});
        return t;
    }

    /**
     * フェッチ結果をリスナに通知します。
     * エラーの場合はエラーコードを、そうでない場合はflagの値を通知します。
     */
    private void deliverResult(FetchResult result) {
        // Cleared before notifying, so the listener may start a new fetch from inside its
        // callback.
        running = false;
        if (result.hasError()) {
            listener.onError(this, result.errorCode);
        } else {
            listener.onResult(this, result.flag);
        }
    }

    /**
     * timeoutMs is applied to connecting. A status other than 200 yields null. The stream and the
     * connection are closed in finally blocks whether reading succeeds or throws.
     */
    private byte[] downloadBytes(Uri uri, int timeoutMs) throws IOException {
        URL url = new URL(uri.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(timeoutMs);

        conn.connect();

        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("AccLog", "unexpected status code: " + conn.getResponseCode());
                return null;
            }

            InputStream in = conn.getInputStream();

            try {
                return Streams.readBytes(in, 262144L);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * errorCode 0 marks success, so any code passed to error() must be non-zero for hasError to
     * report it.
     */
    private static class FetchResult {
        private final boolean flag;
        private final int errorCode;

        FetchResult(boolean flag, int errorCode) {
            this.flag = flag;
            this.errorCode = errorCode;
        }

        static FetchResult error(int errorCode) {
            return new FetchResult(false, errorCode);
        }

        static FetchResult ofFlag(boolean flag) {
            return new FetchResult(flag, 0);
        }

        boolean hasError() {
            return errorCode != 0;
        }
    }
}
