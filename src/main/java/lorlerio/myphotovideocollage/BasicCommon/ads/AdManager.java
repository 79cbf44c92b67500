package lorlerio.myphotovideocollage.BasicCommon.ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Runs an action behind an interstitial ad: the listener gets the action id when the ad closes,
 * or at once when no ad is loaded. Also shows a banner, whose container stays hidden until an ad
 * loads. The boolean flags of the callers select nothing here.
 */
public class AdManager {

    public interface AdListener {
        void onAdAction(int actionId);
    }

    Activity activity;
    AdListener listener;
    InterstitialAd interstitialAd;
    int pendingAction;

    public AdManager(Activity activity, AdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void prepareInterstitial(boolean flag) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdAction(pendingAction);
            }
        });
        interstitialAd.loadAd();
    }

    public void showInterstitial(int actionId, boolean flag) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            pendingAction = actionId;
            interstitialAd.show();
        } else {
            listener.onAdAction(actionId);
        }
    }

    public void loadBanner(AdView adView, final RelativeLayout container, boolean flag) {
        container.setVisibility(View.GONE);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd();
    }
}
