/*
 * Robolectric tests of the push flow. Start-up and token refresh both start
 * GcmRegistrationIntentService, which the helpers run by hand. The tests then inspect the endpoint
 * and subscription maps kept by AmazonSNSClient. Incoming messages, whether delivered directly or
 * through a scheduled task, start PushDialogActivity. openDialog creates that activity and checks
 * its AlertDialog. The SNS maps are static, so setUp clears them before each test.
 */
package app.aws;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.google.android.gms.gcm.TaskParams;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push jobs, each from the component Android would create, against the GMS and SNS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Topic names are this prefix plus a language code, such as TOPIC + "en".
     */
    private static final String TOPIC = "arn:aws:sns:us-east-1:123456789012:vdroid-";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The endpoint and subscription maps are shared across tests, so clearing them makes each
        // test's "only" helpers see just its own records.
        AmazonSNSClient.endpoints().clear();
        AmazonSNSClient.subscriptions().clear();
    }

    /** Runs the next service the app started, as Android runs an IntentService. */
    private void runStartedService() {
        // The app only asks to start the service. Robolectric records that request, and it is run
        // here by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the registration synchronously on the test thread.
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, intent).create().handleIntent();
    }

    /**
     * Asserts exactly one endpoint exists and returns its attribute map, keyed by endpoint ARN.
     */
    private Map<String, String> onlyEndpoint() {
        assertEquals(1, AmazonSNSClient.endpoints().size());
        return AmazonSNSClient.endpoints().values().iterator().next();
    }

    /**
     * Asserts exactly one subscription exists and returns its attribute map, keyed by subscription
     * ARN.
     */
    private Map<String, String> onlySubscription() {
        assertEquals(1, AmazonSNSClient.subscriptions().size());
        return AmazonSNSClient.subscriptions().values().iterator().next();
    }

    private String token() {
        // Reads the registration token from the gms_instance_id preferences, under the key the
        // tests also write in tokenRefreshUpdatesSameEndpoint.
        return app.getSharedPreferences("gms_instance_id", 0).getString("100000000001", null);
    }

    @Test
    @Config(qualifiers = "en")
    public void startRegistersEndpointOnLanguageTopic() throws Exception {
        AppHost.launch();
        runStartedService();
        Map<String, String> endpoint = onlyEndpoint();
        assertNotNull(token());
        assertEquals(token(), endpoint.get("Token"));
        // With no install referrer recorded, the user data carries an empty referrer.
        assertEquals("{\"referrer\":\"\"}", endpoint.get("CustomUserData"));
        Map<String, String> subscription = onlySubscription();
        assertEquals(TOPIC + "en", subscription.get("TopicArn"));
        assertEquals("application", subscription.get("Protocol"));
        // The subscription points at the endpoint created in the same run, by its ARN.
        assertEquals(AmazonSNSClient.endpoints().keySet().iterator().next(), subscription.get("Endpoint"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void languageNotListedTakesFirstTopic() throws Exception {
        AppHost.launch();
        runStartedService();
        // French has no topic of its own, so the subscription falls back to the ja topic.
        assertEquals(TOPIC + "ja", onlySubscription().get("TopicArn"));
    }

    private void refreshToken() {
        // onTokenRefresh only starts the registration service, so the service has to be run
        // afterwards for the refresh to reach SNS.
        Robolectric.buildService(GcmInstanceIdListenerService.class).create().get().onTokenRefresh();
        runStartedService();
    }

    @Test
    @Config(qualifiers = "en")
    public void tokenRefreshUpdatesSameEndpoint() throws Exception {
        AppHost.launch();
        runStartedService();
        String endpointArn = AmazonSNSClient.endpoints().keySet().iterator().next();
        String subscriptionArn = AmazonSNSClient.subscriptions().keySet().iterator().next();
        // Disabling the endpoint and changing the stored token lets the refresh show that it
        // updates the existing endpoint in place.
        AmazonSNSClient.endpoints().get(endpointArn).put("Enabled", "false");
        app.getSharedPreferences("gms_instance_id", 0).edit().putString("100000000001", "new-token").commit();
        refreshToken();
        // The endpoint ARN is unchanged, and the new token and Enabled "true" are written to it.
        // The subscription is kept as well.
        assertEquals(endpointArn, AmazonSNSClient.endpoints().keySet().iterator().next());
        assertEquals("new-token", onlyEndpoint().get("Token"));
        assertEquals("true", onlyEndpoint().get("Enabled"));
        assertEquals(subscriptionArn, AmazonSNSClient.subscriptions().keySet().iterator().next());
    }

    @Test
    @Config(qualifiers = "en")
    public void tokenRefreshRecreatesDeletedEndpointAndResubscribes() throws Exception {
        AppHost.launch();
        runStartedService();
        // Removing every endpoint forces the refresh to create a new one and subscribe it again.
        AmazonSNSClient.endpoints().clear();
        refreshToken();
        String endpointArn = AmazonSNSClient.endpoints().keySet().iterator().next();
        assertEquals(token(), onlyEndpoint().get("Token"));
        assertEquals(endpointArn, onlySubscription().get("Endpoint"));
        assertEquals(TOPIC + "en", onlySubscription().get("TopicArn"));
    }

    @Test
    @Config(qualifiers = "en")
    public void tokenRefreshMovesSubscriptionWhenLanguageChanges() throws Exception {
        AppHost.launch();
        runStartedService();
        // Switching the device language before the refresh makes the registration choose the ja
        // topic.
        RuntimeEnvironment.setQualifiers("ja");
        refreshToken();
        // Still exactly one endpoint. The old subscription is replaced, not kept alongside the new
        // one.
        onlyEndpoint();
        assertEquals(TOPIC + "ja", onlySubscription().get("TopicArn"));
    }

    @Test
    public void installReferrerReachesUserData() throws Exception {
        // The referrer broadcast arrives before launch, so the registration that runs at start
        // already carries it in CustomUserData.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        new InstallReceiver().onReceive(app, referrer);
        AppHost.launch();
        runStartedService();
        assertEquals("{\"referrer\":\"utm_source=test\"}", onlyEndpoint().get("CustomUserData"));
    }

    /** Creates the dialog activity from the intent the app started, and returns its dialog. */
    private ActivityController<PushDialogActivity> controller;

    /**
     * host is a one-slot array so the created activity reaches the caller. The controller is kept
     * in a field so a test can recreate the activity.
     */
    private AlertDialog openDialog(Activity[] host) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(PushDialogActivity.class, intent).setup();
        // The main looper is idled after setup so the dialog shown by the activity exists before
        // it is looked up.
        host[0] = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        // The title and body come from the message bundle built by message().
        assertEquals("World", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private Bundle message(String showBlock) {
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        data.putString("body", "World");
        data.putString("url", "http://media.test/page");
        // show_block_button is set only when asked for. With null, the key is absent and the
        // negative button reads Cancel.
        if (showBlock != null) data.putString("show_block_button", showBlock);
        return data;
    }

    @Test
    public void messageOpensDialogOkStartsView() {
        // The listener service is created and given a message directly. That should start
        // PushDialogActivity, which openDialog then checks.
        Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived("sender", message(null));
        Activity[] host = new Activity[1];
        AlertDialog dialog = openDialog(host);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK button starts an ACTION_VIEW intent for the message's url from the dialog
        // activity.
        Intent view = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://media.test/page", view.getDataString());
    }

    @Test
    public void dialogShowsCancelOrBlock() {
        GcmMessageListenerService service = Robolectric.buildService(GcmMessageListenerService.class).create().get();
        service.onMessageReceived("sender", message(null));
        Activity[] host = new Activity[1];
        AlertDialog dialog = openDialog(host);
        // turning the device re-creates the activity with its dialog and closes neither
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host[0].isFinishing());
        // The dialog is looked up again because recreation builds a new one, and the earlier
        // reference belongs to the old activity.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel finishes the recreated activity, which is reached through controller.get()
        // because host[0] still holds the old one.
        assertTrue(controller.get().isFinishing());

        // The same service gets a second message with the block flag, and a new dialog activity is
        // started for it.
        service.onMessageReceived("sender", message("true"));
        dialog = openDialog(host);
        assertEquals("Block", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void scheduledTaskOpensDialog() {
        Bundle extras = new Bundle();
        extras.putString("message_id", "m1");
        extras.putBundle("extras", message(null));
        GcmMessageTaskService service = Robolectric.buildService(GcmMessageTaskService.class).create().get();
        // 0 is the GcmNetworkManager success code. The task's extras bundle carries the message,
        // which leads to the same dialog.
        assertEquals(0, service.onRunTask(new TaskParams("push", extras)));
        openDialog(new Activity[1]);
    }
}
