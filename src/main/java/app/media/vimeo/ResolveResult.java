package app.media.vimeo;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * URI解決の結果を表します。
 *
 * 解析に成功したときは、結果を表すURI、タイトル、ファイル名、付加情報が渡されます。
 *
 * 解析に失敗したときは、エラーコードと失敗した理由が渡されます。
 *
 * このクラスそのものは解析の方法は知りません。
 *
 * @see ResolverRegistry.Resolver
 * @see ResultListener
 */
public class ResolveResult
{
    private ResolverRegistry.Resolver resolver;
    private String                    title;
    private String                    fileName;
    private int                       errorCode;
    private String                    errorMessage;
    private Uri                       uri;
    private Bundle                    extras;

    private ResolveResult()
    {
    }

    /**
     * 失敗結果を構築します。
     *
     * @param resolver 結果を生成したリゾルバ
     * @param errorCode 結果を表す失敗コード
     * @param errorMessage エラーメッセージ
     */
    private ResolveResult(ResolverRegistry.Resolver resolver, int errorCode, String errorMessage)
    {
        // Failure results leave uri, title, fileName and extras null.
        this.resolver     = resolver;
        this.errorCode    = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * 成功結果を構築します。
     *
     * タイトルおよびファイル名は{@link #sanitizeFileName(String)}で修正されます。
     *
     * @param resolver 結果を生成したリゾルバ
     * @param uri 解析に成功したときの結果URI
     * @param title ファイルのタイトル
     * @param fileName ファイル名
     * @param extras 付加情報(nullの場合は空のBundle)
     *
     * @see #getUri()
     * @see #getFileName()
     * @see #getTitle()
     */
    private ResolveResult(
    ResolverRegistry.Resolver resolver, Uri uri, String title, String fileName, Bundle extras)
    {
        this.resolver = resolver;
        this.uri      = uri;
        // The title goes through the same sanitizing as the file name, so it never contains '/'.
        this.title    = this.sanitizeFileName(title);
        this.fileName = this.sanitizeFileName(fileName);
        // Extras are never null on a success result.
        this.extras   = extras == null ? new Bundle() : extras;
    }

    /**
     * 失敗を表す結果を生成します。
     *
     * @param errorCode 失敗コード
     * @param errorMessage エラーメッセージ
     * @return 失敗結果
     */
    public static ResolveResult failure(ResolverRegistry.Resolver resolver, int errorCode, String errorMessage)
    {
        return new ResolveResult(resolver, errorCode, errorMessage);
    }

    /**
     * 成功を表す結果を生成します。
     *
     * @param uri 結果を表すURI
     * @param title ファイルのタイトル
     * @param fileName ファイル名
     * @param extras 付加情報
     * @return 成功結果
     */
    public static ResolveResult success(ResolverRegistry.Resolver resolver, Uri uri, String title, String fileName, Bundle extras)
    {
        return new ResolveResult(resolver, uri, title, fileName, extras);
    }

    /**
     * ファイル名を修正します。
     *
     * @param fileName 修正されるファイル名(or null)
     * @return 修正されたファイル名(or null)
     */
    private String sanitizeFileName(String fileName)
    {
        // Null passes through unchanged, and "" stays "".
        if (fileName != null)
        {
            // '/' is replaced before getName, so directory parts are kept in the name instead of
            // dropped. Example: "a/b.mp4" becomes "a-b.mp4", not "b.mp4".
            fileName = fileName.replace('/', '-');
            fileName = new File(fileName).getName();
        }

        return fileName;
    }

    /**
     *
     * @return 結果を表すURI
     */
    public Uri getUri()
    {
        // Null for failure results.
        return uri;
    }

    /**
     *
     * @return ファイルのタイトル
     */
    public String getTitle()
    {
        // Null for failure results, or when the resolver gave no title.
        return title;
    }

    /**
     *
     * @return ファイル名
     */
    public String getFileName()
    {
        // Null for failure results.
        return fileName;
    }
}
