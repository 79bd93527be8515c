package app.player;

import app.fetch.FetchListener;
import app.fetch.Fetcher;
import app.prefs.FlagStore;

public class PlayerListener implements FetchListener {
    private FlagStore player;

    public PlayerListener(FlagStore player) {
        this.player = player;
    }

    @Override
    public void onResult(Fetcher fetcher, boolean installed) {
        player.setFlag(installed);
    }

    @Override
    public void onError(Fetcher fetcher, int error) {
        // NOT used
    }
}
