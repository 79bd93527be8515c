/*
 * Sends the request described by a RequestConfig and reports the outcome to the FetchListener set
 * beforehand.
 */
package app.fetch;

public interface Fetcher {
    void setListener(FetchListener listener);

    /**
     * リクエストの送信を開始し、リクエストの結果をリスナに通知します。
     *
     * @param config 送信するリクエストの詳細を記述するオブジェクト
     */
    void fetch(RequestConfig config);
}
