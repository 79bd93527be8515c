package app.media.vimeo;

/**
 * URI解決結果のリスナです。
 *
 * リゾルバが解析してできたURIおよび付加情報などの結果を通知するためのリスナです。
 *
 * @see ResolverRegistry.Resolver
 */
public interface ResultListener
{
    /**
     * 解析に成功したか、失敗したときに呼び出されます。
     *
     * @param result 解析によって得られた情報
     */
    void onResolved(ResolveResult result);
}
