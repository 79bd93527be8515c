/*
 * Handles intents on the worker thread of an IntentService named after this class. Each intent
 * goes to a RefreshScheduler, which is started once when the service is created.
 */
package app.aws;

import app.push.service.RefreshScheduler;

import android.app.IntentService;
import android.content.Intent;

public class GcmRegistrationIntentService extends IntentService {

    public GcmRegistrationIntentService() {
        super(GcmRegistrationIntentService.class.getSimpleName());
    }

    private RefreshScheduler intentHelper = new RefreshScheduler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        intentHelper.start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intentHelper.handleIntent(intent);
    }
}
