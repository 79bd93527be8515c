/*
 * Records a fetch's installed result in the preference flag that PlayerApp.isReady reads; errors
 * leave the flag untouched.
 */
package app.player;

import app.fetch.FetchListener;
import app.fetch.Fetcher;
import app.prefs.FlagStore;

public class PlayerListener implements FetchListener {
    private FlagStore prefs;

    public PlayerListener(FlagStore prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onResult(Fetcher fetcher, boolean installed) {
        prefs.setFlag(installed);
    }

    @Override
    public void onError(Fetcher fetcher, int error) {
        // NOT used
    }
}
