/*
 * Application subclass that wires the player and web-video modules into the shared AppContext,
 * builds the push configuration from string resources at startup, and saves bookmarks on
 * termination. BaseApplication.onCreate runs first, so AppContext is initialized and onInitContext
 * and onInitServices have both run before any push settings are assembled. The bookmark store is
 * supplied from outside through setBookmarkStore and may stay null.
 */
package app;

import android.util.Log;

import app.aws.GcmMessageTaskService;
import app.aws.GcmRegistrationIntentService;
import app.aws.PushDialogActivity;
import app.bookmark.BookmarkException;
import app.bookmark.BookmarkStore;
import app.player.PlayerApp;
import app.push.PushConfig;
import app.push.PushManager;
import app.webvideo.WebVideoManager;

import info.aki557risu.vdroid.R;

public class App extends BaseApplication {
    private BookmarkStore bookmarkStore;

    /**
     * Failures are logged rather than thrown, so termination continues even when saving fails.
     */
    private void saveBookmarks() {
        try {
            bookmarkStore.save();
        } catch (BookmarkException e) {
            Log.w("APP", "bookmarks not saved", e);
        }
    }

    @Override
    protected void onInitServices() {
        // Runs after onInitContext, so both managers have already been initialized with this
        // context before their hooks are taken from them.
        AppContext ctx = AppContext.getInstance();
        ctx.secondaryHook = WebVideoManager.getInstance().getDetector();
        ctx.primaryHook = PlayerApp.getInstance().getPageHandler();
    }

    @Override
    protected void onInitContext(AppContext ctx) {
        super.onInitContext(ctx);
        // The player module is initialized before the web-video module, and both receive the same
        // singleton context.
        PlayerApp.getInstance().init(this, ctx);
        WebVideoManager.getInstance().init(this, ctx);
    }

    public void setBookmarkStore(BookmarkStore bookmarkStore) {
        this.bookmarkStore = bookmarkStore;
    }

    public BookmarkStore getBookmarkStore() {
        return bookmarkStore;
    }

    @Override
    public void onCreate() {
        // super.onCreate initializes AppContext and the modules before any push resource is read.
        super.onCreate();
        // GCM Configurations

        String head = getString(R.string.aki557risu_push__aws_head);
        String code = getString(R.string.aki557risu_push__app_code);

        String identityPoolId = getString(R.string.aki557risu_push__cognito_identity_pool_id);
        String identityPoolHash = getString(R.string.aki557risu_push__cognito_identity_pool_key);
        String secret = "";
        String prodAccount = getString(R.string.aki557risu_push__aws_account);
        // With an empty key, the identity pool id stays empty and the account string is used
        // unchanged.
        if (!identityPoolHash.equals("")) {
            // offset derived from the product of the key's characters
            int base = 1;
            // The product is computed in int arithmetic and wraps on overflow; Math.abs then drops
            // the sign.
            for (char c : identityPoolHash.toCharArray()) {
                base *= c;
            }
            base = Math.abs(base);
            if (!identityPoolId.equals("")) {
                // each hex segment of the stored id is shifted by the offset
                secret = identityPoolId.split(":")[0] + ":";
                String[] parts = identityPoolId.split(":")[1].split("-");
                for (int i = 0; i < parts.length; i++) {
                    if (!parts.equals(""))
                        secret += Long.toHexString(
                                Long.parseLong(parts[i], 16) - base) + "-";
                }
                // Removes the hyphen appended after the last segment.
                secret = secret.substring(0, secret.length() - 1);
            }
            // The account is parsed as a decimal number and reduced by the same offset; a
            // non-numeric account string throws NumberFormatException here.
            prodAccount = (Long.parseLong(prodAccount) - base) + "";
        }
        String[] langs = getResources().getStringArray(R.array.aki557risu_push__topic_langs);

        // The ARN and every topic share the head plus account prefix; topics has one entry per
        // language in the same order as langs, so setLocaleValues and setLocaleCodes line up by
        // index, e.g. langs {"en","ja"} gives topics ending in code + "-en" and code + "-ja".
        final String arn = head + prodAccount + ":app/GCM/" + code;
        final String[] topics = new String[langs.length];
        for (int i = 0; i < langs.length; i++) {
            topics[i] = head + prodAccount + ":" + code + "-" + langs[i];
        }

        PushManager.setConfig(new PushConfig.Builder()
                .setSenderId(getString(R.string.aki557risu_push__sender_id))
                .setPlatformArn(arn).setIdentityPoolId(secret)
                .setLocaleValues(topics)
                .setLocaleCodes(langs)
                .setDialogActivityClass(PushDialogActivity.class)
                .setRefreshServiceClass(GcmRegistrationIntentService.class)
                .setTaskServiceClass(GcmMessageTaskService.class)
                .build());
    }

    @Override
    public void onTerminate() {
        Log.w("APP", "onTerminate");
        super.onTerminate();
        // Bookmarks are saved only when a store has been set.
        if (bookmarkStore != null) {
            saveBookmarks();
        }
    }
}
