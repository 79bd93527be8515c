/*
 * Lets a FragmentActivity show a push message as a dialog and then close itself.
 * createDialogIntent packs the message into an intent for the configured dialog activity. That
 * activity, through showDialog, reads the same keys back and shows a PushDialogFragment, and
 * onDismiss finishes the activity when the fragment reports that the dialog has closed.
 */
package app.push.service;

import app.push.PushManager;
import app.push.dialog.PushDialogFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class PushDialogHost implements PushDialogFragment.DismissListener {

  private FragmentActivity activity;

  public PushDialogHost(FragmentActivity activity) {
    this.activity = activity;
  }

  /**
   * Returns null when no dialog activity class is configured; the onClickIntent extra is added
   * only when it is non-null.
   */
  public static Intent createDialogIntent(Context context, String messageTitle, String messageBody, String messageId, boolean showBlockButton, Intent onClickIntent) {
    Class<? extends Activity> dialogActivityClass = PushManager.getConfig().dialogActivityClass;
    Intent dialogIntent = dialogActivityClass == null ? null : new Intent(context, dialogActivityClass);
    if (dialogIntent != null) {
      // NEW_TASK lets the intent be started from a context that is not an Activity, such as a
      // service.
      int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
      dialogIntent.setFlags(flags);
      dialogIntent.putExtra("title", messageTitle);
      dialogIntent.putExtra("body", messageBody);
      dialogIntent.putExtra("message_id", messageId);
      dialogIntent.putExtra("show_block_button", showBlockButton);
      if (onClickIntent != null) {
        dialogIntent.putExtra("onClickIntent", onClickIntent);
      }
    }
    return dialogIntent;
  }

  /**
   * Reads the message from the activity's launching intent, under the keys that createDialogIntent
   * wrote.
   */
  public void showDialog(Bundle extras) {
    Intent intent = activity.getIntent();
    Bundle data = intent.getExtras();
    String messageTitle = data.getString("title");
    String messageBody = data.getString("body");
    String messageId = data.getString("message_id");
    boolean showBlockButton = data.getBoolean("show_block_button", false);
    Intent onClickIntent = data.getParcelable("onClickIntent");
    PushDialogFragment.newInstance(messageTitle, messageBody, messageId, showBlockButton, onClickIntent)
                      .show(activity.getSupportFragmentManager(), "dialog");
  }

  @Override
  public void onDismiss() {
    activity.finish();
  }
}
