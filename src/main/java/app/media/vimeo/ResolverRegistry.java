/*
 * Keeps a process-wide list of resolvers and finds the first one, in registration order, whose
 * canResolve accepts a URI. It also runs AsyncTasks on its executor when one is set, and with
 * AsyncTask.execute otherwise.
 */
package app.media.vimeo;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * URI解析をサポートするすべてのリゾルバを管理します。
 *
 * ResolverRegistryが登録済みのリゾルバをすべて保持し、
 * {@link Resolver#canResolve Resolver#canResolve(Uri)}の結果を走査して
 * URIを解析できるリゾルバを探します。
 *
 * <code>getInstance()</code>でシングルトンのリファレンスを取得します。
 *
 * @see ResultListener
 */
public class ResolverRegistry
{
    /**
     * Created eagerly when the class loads; getInstance returns this same object every time.
     */
    private static ResolverRegistry instance = new ResolverRegistry();

    private Executor executor;

    private ArrayList<Resolver> resolvers = new ArrayList<>();

    public static ResolverRegistry getInstance()
    {
        return instance;
    }

    /**
     * Uses executeOnExecutor when getExecutor returns non-null, and plain execute otherwise.
     */
    @SuppressLint("NewApi")
    public <A> AsyncTask<A,?,?> executeTask(AsyncTask<A,?,?> task, A... args)
    {
        Executor executor = this.getExecutor();
        if (executor != null)
        {
            return task.executeOnExecutor(executor, args);
        }
        else
            return task.execute(args);
    }

    /**
     * Appends without checking for duplicates, so a resolver registered earlier wins in
     * findResolver.
     */
    public void register(Resolver resolver)
    {
        ValueCallback<Object> callback = new ValueCallback<Object>()
        {
            @Override public void onReceiveValue(Object o)
            {
            }
        };

        resolvers.add(resolver);
    }

    public boolean isSupported(Uri uri)
    {
        return (this.findResolver(uri) != null);
    }

    /**
     * Returns null when no resolver accepts the URI; isSupported is true exactly when this returns
     * non-null.
     */
    public Resolver findResolver(Uri uri)
    {
        for (Resolver resolver : resolvers)
            if (resolver.canResolve(uri))
                return resolver;
        return null;
    }

    public Executor getExecutor()
    {
        return this.executor;
    }

    /**
     * Marker that extends Resolver and adds no members of its own.
     */
    @Deprecated
    public static interface LegacyResolver extends Resolver
    {
    }

    public static interface Resolver
    {
        Session resolve(Uri uri, ResolveOptions options, ResultListener listener);

        ResolveOptions parseOptions(Bundle extras);

        boolean canResolve(Uri uri);
    }
}
