/*
 * Receives the result of the ad request on the main thread and either renders the ad into a
 * ConnectADView or routes the failure. On success it keeps the ad on the view and places the
 * view's inflated layout, wrapped in a NativeAppInstallAdView or NativeContentAdView for sub-types
 * 1 and 2. It then registers the container with the ad, fills title and action text, starts the
 * image load and finally calls onDisplayed. Each consumer call swallows its exceptions.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.api.AdController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeoutException;

final class ConnectADLoadObserver implements SingleObserver<AdController> {
    ConnectADLoadObserver(ConnectADView view, long startTime,
            ConnectADView.AdShownListener listener, Consumer onDisplayed,
            Consumer onTimeout, Consumer onError) {
        this.view = view;
        this.startTime = startTime;
        this.listener = listener;
        this.onDisplayed = onDisplayed;
        this.onTimeout = onTimeout;
        this.onError = onError;
    }
    
    final ConnectADView view;
    
    final long startTime;
    
    final ConnectADView.AdShownListener listener;
    
    final Consumer onDisplayed;
    
    final Consumer onTimeout;
    
    final Consumer onError;

    @Override
    public final void onSuccess(final AdController ad) {
        
        System.currentTimeMillis();

        // Stored before rendering so that ConnectADView.onDetachedFromWindow can record the
        // impression for it.
        view.ad = ad;

        // Clears earlier content so the container holds only the adView added below.
        view.removeAllViews();

        View adView;
        // Sub-type 1 wraps the inflated layout in a NativeAppInstallAdView and sub-type 2 in a
        // NativeContentAdView. Any other sub-type uses the layout directly.
        if (ad.getSubType() == 1) {
            // Hidden here; setAdChoicesView, run later through indicationConsumer, can show it
            // again for the ad types it handles.
            if (view.mAdChoiceContainer != null) {
                view.mAdChoiceContainer.setVisibility(View.GONE);
            }

            NativeAppInstallAdView adContainerView = new NativeAppInstallAdView(view.getContext());
            adView = adContainerView;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            int marginTop = view.getResources().getDimensionPixelSize(R.dimen.autoconnect_ad_margin_top);
            // Only the top padding is replaced, by the autoconnect_ad_margin_top dimen; the other
            // three paddings keep their values.
            adContainerView.setPadding(adContainerView.getPaddingLeft(), marginTop, adContainerView.getPaddingRight(), adContainerView.getPaddingBottom());
            adContainerView.addView(view.inflatedView, layoutParams);

            // Tells the wrapper which child views hold the action, headline, image and body
            // assets.
            adContainerView.setCallToActionView(view.mAdActionButton);
            adContainerView.setHeadlineView(view.mAdTitle);
            adContainerView.setImageView(view.mAdImage);
            adContainerView.setBodyView(view.mAdMessage);

            // Bound only when the ad's info is a NativeAdHolder with an ad; otherwise the wrapper
            // shows the layout with no native ad set.
            NativeAd nativeAd = ConnectADView.getNativeAd(ad);
            if (nativeAd != null) {
                adContainerView.setNativeAd(nativeAd);
            }
        } else if (ad.getSubType() == 2) {
            if (view.mAdChoiceContainer != null) {
                view.mAdChoiceContainer.setVisibility(View.GONE);
            }

            NativeContentAdView adContainerView = new NativeContentAdView(FreeVPNApplication.getInstance());
            adView = adContainerView;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            int marginTop = view.getResources().getDimensionPixelSize(R.dimen.autoconnect_ad_margin_top);
            adContainerView.setPadding(adContainerView.getPaddingLeft(), marginTop, adContainerView.getPaddingRight(), adContainerView.getPaddingBottom());
            adContainerView.addView(view.inflatedView, layoutParams);

            adContainerView.setCallToActionView(view.mAdActionButton);
            adContainerView.setHeadlineView(view.mAdTitle);
            adContainerView.setImageView(view.mAdImage);
            adContainerView.setBodyView(view.mAdMessage);

            NativeAd nativeAd = ConnectADView.getNativeAd(ad);
            if (nativeAd != null) {
                adContainerView.setNativeAd(nativeAd);
            }
        } else {
            adView = view.inflatedView;
        }

        // The ad receives the container and a runnable that calls the shown listener when invoked.
        // A null listener makes the runnable a no-op.
        ad.registerView(view, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown();
                }
            }
        });

        view.addView(adView);

        view.mAdTitle.setText(ad.getTitle());

        view.setActionButtonText(ad.getCallToAction());

        String imageUrl = ad.getImageUrl();

        // Shows the indication and AdChoices view; in this method it is called once the image is
        // ready, fails to load, or is absent.
        final Consumer indicationConsumer =
                (Object result) -> {
                    view.mAdIndication.setVisibility(View.VISIBLE);
                    view.setAdChoicesView(ad);
                };

        // TextUtils.isEmpty treats null and an empty string alike: with no URL the image view is
        // hidden and the indication is shown at once.
        if (TextUtils.isEmpty(imageUrl)) {
            view.mAdImage.setVisibility(View.GONE);
            try {
                indicationConsumer.accept(null);
            } catch (Exception error) {
            }
        } else {
            view.mAdImage.setVisibility(View.VISIBLE);
            try {
                // DATA caches the fetched source data on disk, and the placeholder shows until the
                // image arrives or fails.
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.icon_invest_default);
                Glide.with(FreeVPNApplication.getInstance())
                        .load(imageUrl).apply(requestOptions).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    indicationConsumer.accept(null);
                                } catch (Exception error) {
                                }
                                // Returning false leaves Glide to update the target with its usual
                                // failure handling; the indication is shown either way.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Image ready: show the ad indication.
                                if (indicationConsumer != null) {
                                    try {
                                        indicationConsumer.accept(null);
                                    } catch (Exception error) {
                                    }
                                }
                                // Returning false lets Glide put the drawable into mAdImage
                                // itself.
                                return false;
                            }
                        }).into(view.mAdImage);
            } catch (Exception e) {
            }
        }

        try {
            // Called without waiting for the image request, so the display handler measures the
            // layout as it stands at this point.
            onDisplayed.accept(null);
        } catch (Exception error) {
        }

    }

    /**
     * The disposable is not kept, so nothing here can cancel the request once it has started.
     */
    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onError(Throwable error) {
        // The timeout operator signals a TimeoutException. With onTimeout null, it falls through
        // to onError like any other failure.
        if (error instanceof TimeoutException && onTimeout != null) {
            try {
                onTimeout.accept((TimeoutException) error);
            } catch (Exception ignore) {
            }
        } else {
            try {
                onError.accept(error);
            } catch (Exception ignore) {
            }
        }
    }
}
