/*
 * A FrameLayout that inflates the ad layout unattached, binds its asset views, and lets
 * ConnectADLoadObserver attach and fill it once an ad arrives. loadAd runs ConnectADLoadSource as
 * a Single under a remotely configured timeout. The observer stores the ad in the ad field and
 * calls setActionButtonText, setAdChoicesView and getNativeAd. On detach, the stored ad's
 * impression is recorded and Glide's request and disk cache are cleared.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.NativeAdHolder;
import com.cmcm.freevpn.advertise.cache.CachedNativeAd;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.receiver.AsyncWorkerThread;
import com.cmsecurity.essential.config.RemoteConfig;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ConnectADView extends FrameLayout {
    private static final String logTag = ConnectADView.class.getSimpleName();
    @BindView(R.id.ad_image)
    ImageView mAdImage;
    @BindView(R.id.ad_title)
    TextView mAdTitle;
    @BindView(R.id.ad_message)
    TextView mAdMessage;
    @BindView(R.id.ad_action_btn)
    TextView mAdActionButton;
    @BindView(R.id.ad_indication)
    View mAdIndication;
    @BindView(R.id.fb_ad_choices_container)
    RelativeLayout mAdChoiceContainer;

    /**
     * Inflated with attachToRoot false, so it has no parent until ConnectADLoadObserver adds it to
     * this view or to a native ad wrapper.
     */
    View inflatedView;

    public ConnectADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflatedView = LayoutInflater.from(context).inflate(R.layout.view_auto_connect_ad, this, false);
        // The asset fields are looked up inside inflatedView, which is why they are valid before
        // the layout is attached.
        ButterKnife.bind(this, inflatedView);
    }

    public static int getLoadingTimeoutSeconds() {
        // The value is in seconds; 6 is passed as the default argument.
        return RemoteConfig.getInt("cm_vpn", "cloud_auto_connect_ad_loading_timeout", 6);
    }

    /**
     * Asks for the auto-connect ad ($1) and fills this view with it ($2) on the main thread; a load
     * that outlasts the loading timeout goes to onTimeout.
     */
    final void loadAd(long startTime, AdShownListener listener, Consumer onDisplayed, Consumer onTimeout, Consumer onError) {
        // The timeout runs on the main-thread scheduler and results are observed there too, so
        // every observer callback, including the TimeoutException, arrives on the main thread.
        Single.create(new ConnectADLoadSource(this))
                .timeout(getLoadingTimeoutSeconds(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConnectADLoadObserver(this, startTime, listener, onDisplayed, onTimeout, onError));
    }

    /**
     * Null until ConnectADLoadObserver.onSuccess stores the loaded ad.
     */
    AdController ad;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The impression is recorded on detach, and only when an ad has arrived.
        if (ad != null) {
            ad.recordImpression();
        }
        try {
            Glide.with(FreeVPNApplication.getInstance()).clear(mAdImage);
        } catch (Exception error) {
        }
        // Glide's clearDiskCache must run off the main thread, hence the post to the worker;
        // failures there are ignored.
        AsyncWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(getContext()).clearDiskCache();
                } catch (Exception error) {
                }
            }
        });

    }

    final void setActionButtonText(String buttonText) {
        mAdActionButton.setText(buttonText);
        mAdActionButton.setTypeface(null, Typeface.BOLD);
        mAdActionButton.setAllCaps(true);
    }

    final void setAdChoicesView(AdController ad) {
        if (mAdChoiceContainer != null) {
            // Types 2 to 5 take the AdChoices path; for other types the container is left as it
            // is.
            boolean isFB = ad.getType() == 2
                    || ad.getType() == 5
                    || ad.getType() == 3
                    || ad.getType() == 4;

            if (isFB) {
                BaseAdItem info = ad.getAdInfo();

                if (info instanceof CachedNativeAd) {
                    NativeAd nativeAd = ((CachedNativeAd) info).nativeAd;
                    if (nativeAd != null) {
                        mAdChoiceContainer.setVisibility(VISIBLE);
                        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd);
                        mAdChoiceContainer.addView(adChoicesView);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null ad, for info other than a NativeAdHolder, or for a holder whose ad
     * is null.
     */
    static com.google.android.gms.ads.formats.NativeAd getNativeAd(AdController ad) {
        NativeAdHolder holder = null;

        if (ad != null) {
            BaseAdItem info = ad.getAdInfo();
            if (info instanceof NativeAdHolder) {
                holder = (NativeAdHolder) info;
            }
        }
        return holder == null ? null : holder.ad;
    }

    interface AdShownListener {
        void onAdShown();
    }
}
