/*
 * Supplies the concrete objects WebVideoManager builds during init: a FlagStore constructed with
 * "sf", a BootRequest as the request config and a BootFetcher bound to the given context.
 */
package app.webvideo;

import android.content.Context;

import app.fetch.Fetcher;
import app.fetch.RequestConfig;
import app.fetch.impl.BootFetcher;
import app.fetch.impl.BootRequest;
import app.prefs.FlagStore;

public class DefaultServiceFactory implements app.router.ServiceFactory
{
    @Override
    public FlagStore createPreferences(Context context)
    {
        return new FlagStore(context, "sf");
    }

    @Override
    public RequestConfig createRequestConfig()
    {
        return new BootRequest();
    }

    @Override
    public Fetcher createFetcher(Context context)
    {
        return new BootFetcher(context);
    }
}
