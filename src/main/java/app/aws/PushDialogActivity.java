/*
 * Lets a PushDialogHost show its dialog from onCreate, using the saved instance state, and
 * forwards the PushDialogFragment dismiss callback to that same host.
 */
package app.aws;

import app.push.dialog.PushDialogFragment;
import app.push.service.PushDialogHost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PushDialogActivity extends AppCompatActivity implements PushDialogFragment.DismissListener {

    private PushDialogHost pushHelper = new PushDialogHost(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushHelper.showDialog(savedInstanceState);
    }

    @Override
    public void onDismiss() {
        pushHelper.onDismiss();
    }

}
