package app.media.vimeo;

/**
 * URI解決オプションのインターフェースです。
 *
 * 具体的なオプションを定義するのは、それぞれのリゾルバの役目です。
 * リゾルバは{@link ResolverRegistry.Resolver#parseOptions parseOptions}メソッドを使い
 * Bundleからオプションを生成します。
 *
 * @see ResolverRegistry.Resolver#resolve ResolverRegistry.Resolver#resolve(Uri, ResolveOptions, ResultListener)
 */
public interface ResolveOptions
{
}
