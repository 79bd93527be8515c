/*
 * Fixes the startup order inside onCreate: AppContext.initialize, then onInitContext, then the
 * subclass's onInitServices.
 */
package app;

import android.app.Application;

public abstract class BaseApplication extends Application {
    protected abstract void onInitServices();
    protected void onInitContext(AppContext ctx) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().initialize(this);
        onInitContext(AppContext.getInstance());
        onInitServices();
    }
}
