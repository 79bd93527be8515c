/*
 * Passes every broadcast it receives, with its context and intent, to the single InstallTracker
 * held by this receiver instance.
 */
package app.aws;

import app.push.service.InstallTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    private InstallTracker installTracker = new InstallTracker();

    @Override
    public void onReceive(Context context, Intent intent) {
        installTracker.track(context, intent);
    }
}
