// Stand-in for Google Play services' TaskParams (com.google.android.gms.gcm): the tag and extras
// a scheduled task is run with.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

  private Bundle extras;

  /**
   * The tag is not kept: nothing here reads it back.
   */
  public TaskParams(String tag, Bundle extras) {
    this.extras = extras;
  }

  public Bundle getExtras() {
    return extras;
  }
}
