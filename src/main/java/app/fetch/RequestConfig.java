package app.fetch;

/**
 * {@link Fetcher#fetch(RequestConfig)}でHTTPリクエストを送信するための設定が含まれます。
 */
public interface RequestConfig{
    /**
     * このリクエストでSSLを使用するか否かを指定します。
     *
     * @param secure SSL利用の有無
     * @return thisインスタンスの参照
     */
    RequestConfig withSecure(Boolean secure);
}
