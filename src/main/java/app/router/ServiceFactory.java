/*
 * Creates the preference store, request config and fetcher that PlayerApp.init wires into its
 * startup fetch.
 */
package app.router;

import android.content.Context;

import app.fetch.Fetcher;
import app.fetch.RequestConfig;
import app.prefs.FlagStore;

public interface ServiceFactory {
    FlagStore createPreferences(Context context);

    RequestConfig createRequestConfig();

    Fetcher createFetcher(Context context);
}
