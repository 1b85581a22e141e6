/*
 * Renders HTML ad markup in a WebView with JavaScript enabled and reports each step to an optional
 * AdListener. renderAd loads the markup. The WebViewClient marks the ad loaded on the first
 * finished page and reports onAdLoaded, or reports an internal error if the page fails before
 * that. showInterstitial then puts the view into a full-screen dialog, reports onAdOpened and
 * sends the impression, and dismissing the dialog reports onAdClosed. Any navigation inside the
 * page counts as a click and opens the click URL in another app.
 */
package com.fentavio.ads.banner;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.data.CustomEvents;
import com.fentavio.ads.logging.ASLog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows an HTML ad in a WebView. In interstitial mode the ad is shown full screen in a dialog over
 * the calling activity, and Back closes it.
 */
public class AdView extends FrameLayout {
    private final boolean isInterstitial;
    private final WebView webView;
    private AdServerService service;
    private String adUnitId;
    private AdListener adListener;
    private String clickUrl;
    private String impressionUrl;
    /**
     * True once the first page since the latest renderAd has finished. It gates showInterstitial
     * and isInterstitialReady.
     */
    private boolean loaded;
    /**
     * Never reset, not even by renderAd, so each AdView sends at most one impression.
     */
    private boolean impressionSent;
    /**
     * Non-null only while the dialog is on screen; the dismiss listener clears it.
     */
    private Dialog interstitialDialog;

    public AdView(Context context, boolean isInterstitial) {
        super(context);
        this.isInterstitial = isInterstitial;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AdServerService.DUMMY_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        this.service = retrofit.create(AdServerService.class);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first page makes the ad loaded.
                if (!loaded) {
                    // Set before the callback, so that later onPageFinished calls for the same
                    // markup are ignored.
                    loaded = true;
                    onInterstitialAdLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The ad's page itself failed to load.
                ASLog.e("Ad page failed to load: " + description);
                // Once the page has loaded, later errors are only logged and the listener hears
                // nothing.
                if (!loaded)
                    onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation comes from a tap on the ad: the click URL opens outside the app.
                openClickUrl();
                // Returning true keeps the WebView from navigating away, so the ad page stays in
                // place after a tap.
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads the markup; the listener hears onAdLoaded when the page has loaded. isEndCard and
     * customEvents are taken as the callers give them.
     */
    public void renderAd(String markup, String clickUrl, String impressionUrl, boolean isEndCard, CustomEvents customEvents) {
        this.clickUrl = clickUrl;
        this.impressionUrl = impressionUrl;
        // Reset so that the new markup's first finished page reports onAdLoaded again.
        this.loaded = false;
        ASLog.d("Rendering ad: " + adUnitId);
        webView.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
    }

    public boolean isInterstitialReady() {
        return loaded;
    }

    public void showInterstitial() {
        // A banner-mode view, or a page that has not finished loading, only logs here; the
        // listener gets no event.
        if (!isInterstitial || !loaded) {
            ASLog.e("Interstitial is not ready to show");
            return;
        }
        interstitialDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The AdView itself becomes the dialog's content, so the page already loaded is the one
        // shown.
        interstitialDialog.setContentView(this);
        interstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared before the callback, so a closeInterstitial call made from onAdClosed or
                // later finds nothing to dismiss.
                interstitialDialog = null;
                onInterstitialAdClosed();
            }
        });
        interstitialDialog.show();
        // The order is fixed: the dialog is on screen first, then the listener hears onAdOpened,
        // then the impression goes out.
        onInterstitialAdOpened();
        sendImpression();
    }

    public void closeInterstitial() {
        if (interstitialDialog != null)
            interstitialDialog.dismiss();
    }

    public void destroy() {
        // Dismisses any open dialog first, so the listener hears onAdClosed before the WebView is
        // destroyed.
        closeInterstitial();
        removeView(webView);
        webView.destroy();
    }

    private void openClickUrl() {
        // Without a click URL from renderAd, a tap does nothing at all.
        if (clickUrl == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        // NEW_TASK lets the activity start from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ASLog.e("No application can open " + clickUrl);
            // If no app can open the URL, onAdLeftApplication is not reported.
            return;
        }
        onInterstitialAdLeftApplication();
    }

    private void sendImpression() {
        // A null impression URL sends nothing. The flag is set before the request goes out, so a
        // failed request is not sent again.
        if (impressionUrl == null || impressionSent)
            return;
        impressionSent = true;
        service.sendImpression(impressionUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ASLog.d("Impression Event Sent Successfully!");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ASLog.e("Failed to Sent Impression Event!");
            }
        });
    }

    private void onInterstitialAdLoaded() {
        // With no listener set, the event is dropped. The other event helpers below follow the
        // same rule.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    private void onInterstitialAdFailedToLoad(int errorCode) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    private void onInterstitialAdOpened() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    private void onInterstitialAdLeftApplication() {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    private void onInterstitialAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
