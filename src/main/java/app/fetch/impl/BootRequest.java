/*
 * Holds the settings for one /boot request: the target URI, host or company, the app identity, the
 * HTTPS choice and the connect timeout. Setters return the same instance for chaining. Fields are
 * package-private and read directly by BootFetcher, which treats null as not set and fills in
 * defaults on its own copy.
 */
package app.fetch.impl;

import android.net.Uri;
import android.text.TextUtils;

import app.fetch.RequestConfig;

/**
 * HTTPの/bootリクエストの詳細と送信先を表すデータ構造です。
 * 送信先は{@link #uri}、{@link #host}、{@link #company}の順に優先して決定されます。
 */
public class BootRequest implements RequestConfig {
    /**
     * This is null here, so getHost uses the company name unchanged as the host.
     */
    private static final String namespace = null;

    /**
     * リクエストの完全なURIです。必ずスキーム、ホストを含む絶対URIでなければなりません。
     * 指定した場合、{@link #host}と{@link #company}の設定は無視されます。
     */
    Uri uri;

    /**
     * リクエストのバックエンドホストです。
     * 指定されていない場合は{@link #company}からホストを決定します。
     * @see #company
     */
    String host;

    /**
     * このリクエストを送信する企業名です。
     * {@code namespace}が設定されている場合は{@code <namespace>.<company>}を、
     * そうでない場合は{@code <company>}をホストとして接続します。
     * {@link #host}が指定されている場合は無視されます。
     */
    String company;
        
    /**
     * リクエストを送信するプラットフォーム名です。
     */
    String platform = "android";
        
    /**
     * リクエストを送信するアプリケーションのバンドルIDです。
     */
    String bundleId;
    
    /**
     * リクエストを送信するアプリケーションのバージョンです。
     */
    String version;

    /**
     * リクエストがHTTPSを使用するか否か
     */
    Boolean secure;

    /**
     * 接続がタイムアウトするまでの時間(ミリ秒)。
     */
    Integer timeoutMs;

    public BootRequest() {
    }

    /**
     * copyが持つすべての参照を単純にコピーします。
     * @param copy コピー元
     */
    public BootRequest(BootRequest copy) {
        // Copies every field, including platform; the references are shared, not cloned.
        this();
        this.company = copy.company;
        this.host = copy.host;
        this.platform = copy.platform;
        this.bundleId = copy.bundleId;
        this.version = copy.version;
        this.secure = copy.secure;
        this.uri = copy.uri;
        this.timeoutMs = copy.timeoutMs;
    }

    public BootRequest setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public BootRequest setCompany(String company) {
        this.company = company;
        return this;
    }

    @Override
    public RequestConfig withSecure(Boolean secure) {
        return setSecure(secure);
    }

    /**
     * Returns host if it is non-empty; otherwise company, prefixed by namespace when that is
     * non-empty; otherwise null. For example, host null and company c gives c, and both empty
     * gives null.
     */
    String getHost() {
        if (!TextUtils.isEmpty(host)) {
            return host;
        } else if (!TextUtils.isEmpty(company)) {
            return TextUtils.isEmpty(namespace) ? company : namespace + "." + company;
        } else {
            return null;
        }
    }

    /**
     * SSLを利用したリクエストかどうかを設定します。
     * @param secure SSLを利用するか否か(trueの場合のみ利用する)
     * @return BootRequestの参照
     */
    public BootRequest setSecure(Boolean secure) {
        this.secure = secure;
        return this;
    }

    public BootRequest setBundleId(String bundleId){
        this.bundleId = bundleId;
        return this;
    }

    /**
     * Only Boolean.TRUE counts, so a null secure means plain http.
     */
    boolean isSecure(){
        return Boolean.TRUE.equals(this.secure);
    }

    public BootRequest setVersion(String version) {
        this.version = version;
        return this;
    }
}
