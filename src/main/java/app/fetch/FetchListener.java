/*
 * Receives a fetcher's outcome: either a boolean result or an integer error code.
 */
package app.fetch;

/**
 * フェッチ結果を受け取るためのリスナです。
 */
public interface FetchListener {
    void onResult(Fetcher fetcher, boolean result);
    void onError(Fetcher fetcher, int errorCode);
}
