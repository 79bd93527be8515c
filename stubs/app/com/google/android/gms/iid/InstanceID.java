// Stand-in for Google Play services' InstanceID (com.google.android.gms.iid): the source of the
// device's GCM registration tokens. A token is generated once per sender id (authorizedEntity)
// and kept on the device in the SharedPreferences file "gms_instance_id" under the sender id as
// key; that entry is the stand-in's inspection point (a test reads it, or overwrites it to give the
// device a new token).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

  private static final String PREFS_NAME = "gms_instance_id";

  private Context context;

  private InstanceID(Context context) {
    this.context = context;
  }

  public static InstanceID getInstance(Context context) {
    return new InstanceID(context.getApplicationContext());
  }

  /**
   * The scope is not part of the kept token: one token per sender id.
   */
  public String getToken(String authorizedEntity, String scope) throws IOException {
    // Mode 0 is Context.MODE_PRIVATE.
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    String token = prefs.getString(authorizedEntity, null);
    if (token == null) {
      // The token is made locally from a random UUID and this path never fails, whereas Play
      // services fetches it over the network and may throw IOException.
      token = UUID.randomUUID().toString();
      prefs.edit().putString(authorizedEntity, token).commit();
    }
    return token;
  }
}
