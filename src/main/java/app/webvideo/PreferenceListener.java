/*
 * Receives the outcome of a fetch and writes its boolean status into the FlagStore, where
 * WebVideoManager.isDisabled later reads it back through isFlagSet.
 */
package app.webvideo;

import app.fetch.FetchListener;
import app.fetch.Fetcher;
import app.prefs.FlagStore;

public class PreferenceListener implements FetchListener
{
    private FlagStore preferences;

    public PreferenceListener(FlagStore provider)
    {
        this.preferences = provider;
    }

    /**
     * An error leaves the stored flag as it was.
     */
    @Override
    public void onError(Fetcher fetcher, int errorCode)
    {
    }

    @Override
    public void onResult(Fetcher fetcher, boolean status)
    {
        preferences.setFlag(status);
    }
}
