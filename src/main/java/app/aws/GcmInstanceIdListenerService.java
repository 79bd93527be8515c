/*
 * Reacts to instance ID token refreshes by starting the service described by the Intent that
 * RefreshScheduler.buildRefreshIntent builds for this context.
 */
package app.aws;

import app.push.service.RefreshScheduler;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        Intent intent = RefreshScheduler.buildRefreshIntent(this);
        startService(intent);
    }

}
