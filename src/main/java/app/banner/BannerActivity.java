/*
 * Base class for activities that show a MoPub banner together with their own content. onCreate
 * inflates a wrapper layout, puts a new MoPubView into its banner frame and the subclass's layout
 * from getLayoutId into its body frame, then makes the wrapper the content view. The banner is
 * destroyed and released in onDestroy. Every BannerAdListener callback only logs a warning.
 */
package app.banner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import app.activity.BaseActivity;

import info.aki557risu.vdroid.R;

/**
 * Bannerを表示するためのActivityのベース。
 *
 * Bannerと本体のViewを1つのレイアウトにまとめてActivityのコンテナに表示する。
 */
public abstract class BannerActivity extends BaseActivity
        implements MoPubView.BannerAdListener
{
    /**
     * ログ用のタグ名。
     */
    String logTag = "BannerFragmentActivity";

    /**
     * BannerのView。
     */
    public MoPubView bannerView = null;

    /**
     * Bannerを表示するための親View。
     */
    public FrameLayout bannerContainer;

    /**
     * Activity本体のView。
     */
    public View bodyView;

    /**
     * MoPubのBannerのIDを取得する。
     *
     * @return BannerのID
     */
    public String getBannerId()
    {
        // The ad unit ID comes from a string resource; a subclass may override this method to
        // supply another one.
        return getResources().getString(R.string.aki557risu_banner_id);
    }

    /**
     * Activity本体のレイアウトを指定する。
     */
    public abstract int getLayoutId();

    /** {@inheritDoc} */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.w(logTag, "onCreate");

        LayoutInflater inflater =
            (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.banner_mopubview, null);

        // Bannerを表示する親コンテナ
        bannerContainer =
            (FrameLayout)v.findViewById(R.id.frame_mopub_banner);
        // Clears whatever the wrapper layout placed in the banner frame, so only the new MoPubView
        // is shown there.
        bannerContainer.removeAllViews();

        // Bannerの設定と作成
        bannerView = new MoPubView(this);
        bannerView.setAdUnitId(getBannerId());
        bannerView.setKeywords("");
        // The listener is registered before loadAd, so the callbacks for this load reach this
        // activity.
        bannerView.setBannerAdListener(this);
        bannerView.loadAd();

        bannerContainer.addView(bannerView);

        // Activity本体のView
        bodyView = inflater.inflate(getLayoutId(), null);
        FrameLayout bodyContainer =
            (FrameLayout)v.findViewById(R.id.frame_body);
        bodyContainer.addView(bodyView);

        setContentView(v);
    }

    /** {@inheritDoc} */
    @Override public void onStop()
    {
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override public void onDestroy()
    {
        Log.w(logTag, "onDestroy");
        // The null check lets onDestroy run even if onCreate never created the banner. The reset
        // drops the reference to the destroyed view.
        if (bannerView != null)
        {
            bannerView.destroy();
            bannerView = null;
        }

        super.onDestroy();
    }

    /**
     * MoPubView.BannerAdListener#onBannerLoaded
     */
    @Override public void onBannerLoaded(MoPubView banner)
    {
        Log.w(logTag, "onBannerLoaded");
    }

    /**
     * MoPubView.BannerAdListener#onBannerFailed
     */
    @Override public void onBannerFailed(MoPubView banner,
                                         MoPubErrorCode errorCode)
    {
        Log.w(logTag, "onBannerFailed");
    }

    /**
     * MoPubView.BannerAdListener#onBannerClicked
     */
    @Override public void onBannerClicked(MoPubView banner)
    {
        Log.w(logTag, "onBannerClicked");
    }

    /**
     * MoPubView.BannerAdListener#onBannerExpanded
     */
    @Override public void onBannerExpanded(MoPubView banner)
    {
        Log.w(logTag, "onBannerExpanded");
    }

    /**
     * MoPubView.BannerAdListener#onBannerCollapsed
     */
    @Override public void onBannerCollapsed(MoPubView banner)
    {
        Log.w(logTag, "onBannerCollapsed");
    }
}
