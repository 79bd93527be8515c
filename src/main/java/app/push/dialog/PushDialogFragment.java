/*
 * Shows a push message as an alert dialog and tells its host when the dialog is done. The message
 * data travels in the fragment arguments set by newInstance, so it survives the fragment being
 * re-created. onAttach chooses the listener and onCreateDialog builds the buttons. The Cancel
 * button and onDestroyView share the dismissed flag, so the listener hears of a close only once.
 */
package app.push.dialog;

import app.push.api.PushLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class PushDialogFragment extends DialogFragment {

  private DismissListener listener;
  /**
   * Set once Cancel has called the listener, so that onDestroyView does not call it again.
   */
  private boolean dismissed;

  public interface DismissListener {
    void onDismiss();
  }

  /**
   * Android re-creates fragments through a public no-argument constructor, so the message data
   * must come from the arguments and not from fields.
   */
  public PushDialogFragment() {
  }

  public static PushDialogFragment newInstance(String title,
                                               String message,
                                               String messageId,
                                               boolean showBlockButton,
                                               Intent onClickIntent) {
    PushDialogFragment fragment = new PushDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("body", message);
    args.putString("messageId", messageId);
    args.putBoolean("showBlockButton", showBlockButton);
    args.putParcelable("onClickIntent", onClickIntent);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Uses the activity as the listener when it implements DismissListener and otherwise a no-op, so
   * later calls never need a null check.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof DismissListener) {
      listener = (DismissListener) activity;
    } else {
      listener = new DismissListener() {
        @Override
        public void onDismiss() {
        }
      };
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Bundle args = getArguments();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(args.getString("title"))
           .setMessage(args.getString("body"))
           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
               // When the intent is null, or no activity can handle it, OK just closes the dialog.
               Intent onClickIntent = args.getParcelable("onClickIntent");
               if (onClickIntent != null) {
                 try {
                   startActivity(onClickIntent);
                 } catch (ActivityNotFoundException e) {
                   // ignore
                 }
               }
             }
           })
           .setOnCancelListener(new DialogInterface.OnCancelListener() {
             @Override
             public void onCancel(DialogInterface dialog) {
             }
           });
    // When showBlockButton is set, the negative button is Block, which does not set dismissed, so
    // the listener is called from onDestroyView instead.
    if (args.getBoolean("showBlockButton", false)) {
      builder.setNegativeButton("Block", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
    } else {
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dismissed = true;
          listener.onDismiss();
        }
      });
    }
    AlertDialog dialog = builder.create();
    PushLogger.log("dialog=%s", dialog);
    return dialog;
  }

  @Override
  public void onDestroyView() {
    // Runs on every way the dialog closes, and also when the view is torn down for re-creation,
    // where the dialog comes back and the listener is not called. Nor is it after Cancel.
    if (!dismissed && !getActivity().isChangingConfigurations()) {
      listener.onDismiss();
    }
    super.onDestroyView();
  }
}
