/*
 * Forwards each incoming GCM message, with its sender and data bundle, to a MessageDispatcher. The
 * dispatcher is started in onCreate and stopped in onDestroy, before the service itself is torn
 * down.
 */
package app.aws;

import app.push.service.MessageDispatcher;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmMessageListenerService extends GcmListenerService {

    private MessageDispatcher messageHelper = new MessageDispatcher(this);

    @Override
    public void onCreate() {
        super.onCreate();
        messageHelper.start();
    }

    @Override
    public void onDestroy(){
        messageHelper.stop();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        messageHelper.dispatch(from, data);
    }
}
