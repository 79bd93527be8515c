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
     * このセッションが実行中かを調べます。
     *
     * @return セッションが実行中ならtrue、停止しているならfalse
     */
    boolean isRunning();
}
