package app.push.api;

import app.push.PushManager;
import app.push.service.InstallTracker;
import app.push.sns.SnsEndpointFactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device with SNS and keeps that registration current: one platform endpoint for the
 * device's GCM token, subscribed to one topic. The endpoint ARN, subscription ARN and topic are
 * kept in the app's default preferences. Failures are logged, never thrown.
 */
public class PushRefresher {

  private static final String TAG = PushRefresher.class.getSimpleName();

  /**
   * GCM's scope for registration tokens (GoogleCloudMessaging.INSTANCE_ID_SCOPE).
   */
  private static final String TOKEN_SCOPE = "GCM";

  private static final String KEY_ENDPOINT_ARN = "push_endpoint_arn";
  private static final String KEY_SUBSCRIPTION_ARN = "push_subscription_arn";
  private static final String KEY_TOPIC = "push_topic";

  private Context context;

  private String topic;

  /**
   * The work runs on the calling thread, so nothing is posted to the handler.
   */
  public PushRefresher(Context context, Handler handler, String topic) {
    this.context = context;
    this.topic = topic;
  }

  private SharedPreferences getPrefs() {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  private String getToken() throws IOException {
    return InstanceID.getInstance(context).getToken(PushManager.getConfig().senderId, TOKEN_SCOPE);
  }

  /**
   * Custom user data of a new endpoint. A referrer not yet kept is sent as an empty string.
   */
  private Map<String, String> getUserData() {
    Map<String, String> userData = new HashMap<>();
    userData.put("referrer", InstallTracker.getReferrer(context));
    return userData;
  }

  private void save(String endpointArn, String subscriptionArn) {
    getPrefs().edit()
        .putString(KEY_ENDPOINT_ARN, endpointArn)
        .putString(KEY_SUBSCRIPTION_ARN, subscriptionArn)
        .putString(KEY_TOPIC, topic)
        .commit();
  }

  /**
   * Creates a new endpoint and subscribes it to the topic. Whatever was kept before is replaced,
   * not removed from SNS.
   */
  public void register() {
    try {
      SnsEndpointApi api = SnsEndpointFactory.create(context);
      String endpointArn = api.createEndpointWithData(getToken(), getUserData());
      String subscriptionArn = api.subscribe(topic, endpointArn);
      save(endpointArn, subscriptionArn);
      PushLogger.log("registered endpoint=%s subscription=%s", endpointArn, subscriptionArn);
    } catch (Exception e) {
      Log.w(TAG, "register failed", e);
    }
  }

  /**
   * Registers when nothing is kept. Otherwise puts the current token on the kept endpoint (which
   * creates it again if SNS lost it) and subscribes anew when the endpoint was created again or the
   * topic changed, unsubscribing the kept subscription first.
   */
  public void refresh() {
    SharedPreferences prefs = getPrefs();
    String endpointArn = prefs.getString(KEY_ENDPOINT_ARN, null);
    if (endpointArn == null) {
      register();
      return;
    }
    try {
      SnsEndpointApi api = SnsEndpointFactory.create(context);
      String currentArn = api.updateEndpoint(endpointArn, getToken(), getUserData());
      String subscriptionArn = prefs.getString(KEY_SUBSCRIPTION_ARN, null);
      if (!currentArn.equals(endpointArn) || !TextUtils.equals(topic, prefs.getString(KEY_TOPIC, null))) {
        if (subscriptionArn != null) {
          api.unsubscribe(subscriptionArn);
        }
        subscriptionArn = api.subscribe(topic, currentArn);
      }
      save(currentArn, subscriptionArn);
      PushLogger.log("refreshed endpoint=%s subscription=%s", currentArn, subscriptionArn);
    } catch (Exception e) {
      Log.w(TAG, "refresh failed", e);
    }
  }
}
