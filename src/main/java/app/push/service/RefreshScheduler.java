/*
 * Drives registering and refreshing the push endpoint on behalf of the configured refresh service.
 * buildRefreshIntent tags an intent with the refresh action. handleIntent sends that action to
 * PushRefresher.refresh and any other action to register. start must run first, because it creates
 * the refresher with a main-looper Handler and the locale-matched value.
 */
package app.push.service;

import app.push.PushManager;
import app.push.api.PushRefresher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RefreshScheduler {

  private static final String TAG = RefreshScheduler.class.getSimpleName();

  private Context context;
  private PushRefresher refresher;

  public RefreshScheduler(Context context) {
    this.context = context;
  }

  public static Intent buildRefreshIntent(Context context) {
    Class<? extends IntentService> refreshServiceClass = PushManager.getConfig().refreshServiceClass;
    Intent refreshIntent = refreshServiceClass == null ? null : new Intent(context, refreshServiceClass);
    if (refreshIntent != null) refreshIntent.setAction("action.refresh");
    return refreshIntent;
  }

  public void start() {
    refresher = new PushRefresher(context, new Handler(Looper.getMainLooper()), getLocalizedValue());
  }

  public void handleIntent(Intent intent) {
    String action = intent.getAction();
    // TAG is one static string, so this lock serializes refresh and register calls across all
    // instances.
    synchronized (TAG) {
      if ("action.refresh".equals(action)) {
        refresher.refresh();
      } else {
        refresher.register();
      }
    }
  }

  /**
   * Example: with values {"English","Deutsch"} and codes {"en","de"}, language "de" gives
   * "Deutsch" and "fr" gives "English"; an empty values array gives null. localeCodes must be at
   * least as long as localeValues.
   */
  public String getLocalizedValue() {
    // check if locale is in the supported values, otherwise return first option as default
    Resources resources = context.getResources();
    String[] localeValues = PushManager.getConfig().localeValues;
    String[] localeCodes = PushManager.getConfig().localeCodes;
    String language = resources.getConfiguration().locale.getLanguage();
    for (int i = 0; i < localeValues.length; i++) {
      String value = localeValues[i];
      if (TextUtils.equals(localeCodes[i], language)) {
        return value;
      }
    }
    return localeValues.length > 0 ? localeValues[0] : null;
  }

}
