/*
 * Supplies the concrete services PlayerApp.init uses: a FlagStore named "sf" for the ready flag,
 * and a BootFetcher with a BootRequest for the fetch that sets it. Each call creates a new
 * instance.
 */
package app.player;

import android.content.Context;

import app.router.ServiceFactory;
import app.fetch.Fetcher;
import app.fetch.RequestConfig;
import app.fetch.impl.BootFetcher;
import app.fetch.impl.BootRequest;
import app.prefs.FlagStore;

public class ServiceFactoryImpl implements ServiceFactory {

    @Override
    public FlagStore createPreferences(Context context) {
        return new FlagStore(context, "sf");
    }

    @Override
    public RequestConfig createRequestConfig() {
        return new BootRequest();
    }

    @Override
    public Fetcher createFetcher(Context context) {
        return new BootFetcher(context);
    }
}
