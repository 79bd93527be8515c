package app.media.vimeo;

/**
 * URI解決セッションのインターフェースです。
 *
 * @see ResultListener
 * @see ResolverRegistry.Resolver
 */
public interface Session
{
    /**
     * このセッションを開始します。
     */
    void start();

    /**
     * このセッションの取り消しを要求します。
     *
     * @return 取り消されたならtrue
     */
    boolean cancel();
}
