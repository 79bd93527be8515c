/*
 * Holds the push settings that the rest of the package reads through PushManager.getConfig(),
 * filled in once through the nested Builder. The dialog activity class is read when building
 * dialog intents, and the refresh service class when building the refresh intent. The platform ARN
 * and identity pool id are read when the SNS endpoint client is created. Any value left unset on
 * the Builder stays null here.
 */
package app.push;

import android.app.Activity;
import android.app.IntentService;

import com.google.android.gms.gcm.GcmTaskService;

public class PushConfig {

  /**
   * Paired with localeCodes by index: the entry at i is chosen when the device language equals
   * localeCodes[i], and entry 0 is the fallback.
   */
  public String[] localeValues;

  public String[] localeCodes;

  public String identityPoolId;

  public String senderId;

  public String platformArn;

  public Class<? extends IntentService> refreshServiceClass;

  public Class<? extends GcmTaskService> taskServiceClass;

  public Class<? extends Activity> dialogActivityClass;

  public static class Builder {

    private String[] localeValues;

    private String[] localeCodes;

    private String identityPoolId;

    private String senderId;

    private String platformArn;

    private Class<? extends IntentService> refreshServiceClass;

    private Class<? extends GcmTaskService> taskServiceClass;

    private Class<? extends Activity> dialogActivityClass;

    public Builder setLocaleValues(String[] localeValues) {
      this.localeValues = localeValues;
      return this;
    }

    public Builder setSenderId(String senderId) {
      this.senderId = senderId;
      return this;
    }

    public Builder setLocaleCodes(String[] localeCodes) {
      this.localeCodes = localeCodes;
      return this;
    }

    public Builder setRefreshServiceClass(Class<? extends IntentService> refreshServiceClass) {
      this.refreshServiceClass = refreshServiceClass;
      return this;
    }

    public Builder setDialogActivityClass(Class<? extends Activity> dialogActivityClass) {
      this.dialogActivityClass = dialogActivityClass;
      return this;
    }

    public Builder setPlatformArn(String platformArn) {
      this.platformArn = platformArn;
      return this;
    }

    public Builder setTaskServiceClass(Class<? extends GcmTaskService> taskServiceClass) {
      this.taskServiceClass = taskServiceClass;
      return this;
    }

    public Builder setIdentityPoolId(String identityPoolId) {
      this.identityPoolId = identityPoolId;
      return this;
    }

    /**
     * Copies each field as it stands, array references included, so changes made to those arrays
     * after build are seen through the config; unset fields stay null.
     */
    public PushConfig build() {
      PushConfig config = new PushConfig();
      config.senderId = senderId;
      config.platformArn = platformArn;
      config.identityPoolId = identityPoolId;
      config.localeValues = localeValues;
      config.localeCodes = localeCodes;
      config.dialogActivityClass = dialogActivityClass;
      config.refreshServiceClass = refreshServiceClass;
      config.taskServiceClass = taskServiceClass;
      return config;
    }
  }

}
