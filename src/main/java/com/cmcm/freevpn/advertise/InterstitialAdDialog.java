/*
 * Shows one native ad item as a modal dialog built on SafeBrowsingDialog. The constructor inflates
 * the ad layout, finds its views, shrinks the close button on small screens and hides the base
 * dialog's own title and buttons. updateButtonVisibility then fills texts, loads the cover and
 * icon through Glide with rounded corners, adds an AdChoices view for Facebook native ads and
 * shows the dialog. After that, both the item's bindView callback and the close button dismiss it
 * and free Glide resources. setDismissCallback turns any dismissal into an onDisplayed call.
 */
package com.cmcm.freevpn.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.api.AdDisplayListener;
import com.cmcm.freevpn.advertise.cache.CachedNativeAd;
import com.cmcm.freevpn.receiver.AsyncWorkerThread;
import com.cmcm.freevpn.ui.AdDialogPage;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.view.ScreenSizeUtil;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.DisplayUtils;
import com.facebook.ads.NativeAd;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * 广告弹窗.
 */
public final class InterstitialAdDialog extends SafeBrowsingDialog implements AdDialogPage {

    private ImageView coverImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView ctaText;
    private FrameLayout choiceContainer;
    private View closeButton;
    /**
     * Context from the constructor, used for Glide requests, resources and the activity-state
     * check in loadImage.
     */
    private Context context2;
    /**
     * Root of the inflated ad layout; every view field is looked up inside it.
     */
    private View adView = null;

    /**
     * Ad body passed to bindView and used as the anchor for placing the close button.
     */
    private View mainView = null;
    private boolean hasShown = false;

    public InterstitialAdDialog(Context context, BaseAdItem baseAdItem) {
        super(context);

        adData = baseAdItem;
        context2 = context;
        // Inflated with a null parent, so the root's XML layout params are not applied until
        // addContentView attaches it.
        adView = LayoutInflater.from(context2).inflate(
                R.layout.interstitial_ad_dialog, null);

        if (adView != null) {
            coverImage = (ImageView) adView
                    .findViewById(R.id.interstitial_ad_cover_img);
            iconImage = (ImageView) adView
                    .findViewById(R.id.interstitial_ad_icon_img);
            titleText = (TextView) adView
                    .findViewById(R.id.interstitial_ad_title_txt);
            descriptionText = (TextView) adView
                    .findViewById(R.id.interstitial_ad_description_txt);
            ctaText = (TextView) adView
                    .findViewById(R.id.interstitial_ad_nativeAdCallToAction);
            choiceContainer = (FrameLayout) adView
                    .findViewById(R.id.interstitial_ad_choice_layout);

            closeButton = adView.findViewById(R.id.interstitial_ad_close);
            // On small screens the close container becomes a 28dp square and its inner text a
            // centered 12dp square. closeButton and closeLayout share one id, so this cast
            // requires that view to be a RelativeLayout.
            if (ScreenSizeUtil.isSmallScreen()) {
                RelativeLayout closeLayout = (RelativeLayout) adView.findViewById(R.id.interstitial_ad_close);
                ViewGroup.LayoutParams params = closeLayout.getLayoutParams();
                params.height = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 28.0f);
                params.width = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 28.0f);
                closeLayout.setLayoutParams(params);
                int heightDp12 = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 12.0f);
                int widthDp12 = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 12.0f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthDp12, heightDp12);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextView textView = (TextView) adView.findViewById(R.id.interstitial_ad_close_btn);
                textView.setLayoutParams(layoutParams);
            }
        } else {
            AppLogger.init();
        }

        mainView = adView.findViewById(R.id.interstitial_main_view);

        if (adView != null) {
            // Adds the ad as content, then hides the base dialog's title space, title, back and
            // continue buttons so only the ad and its close button are visible.
            addContentView(adView);
            hideTitleSpace();
            applyMessageStyle();
            titleView.setVisibility(View.GONE);
            hideGoBackButton();
            hideContinueButton();
            closeButton.setVisibility(View.VISIBLE);

            // Margins and background are cleared so the ad layout alone defines the dialog's look.
            clearMargins();
            clearBackground();
            setWindowType(0xCC000000);
            setCancelable(false);
        }

        // Placed after addContentView so both views are already in the dialog's hierarchy when the
        // offset is applied.
        DensityUtils.offsetToAnchor(mainView, closeButton, -60, -65);
    }

    /**
     * Item given to the constructor; its getters fill the views and its bindView wires the
     * dismissing Runnable.
     */
    private BaseAdItem adData;

    /**
     * Replaces the inherited dismissListener, so any dismissal calls onDisplayed; a null listener
     * is tolerated.
     */
    public void setDismissCallback(final AdDisplayListener listener) {
        this.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDisplayed();
                }
            }
        };
    }

    /**
     * 加载图片
     */
    private void loadImage(final String iconUrl, final ImageView imageView) {
        // Glide refuses to start a load for a destroyed activity, so nothing is requested once the
        // activity is finishing or destroyed. A non-activity context skips this check.
        if (context2 != null && context2 instanceof Activity) {
            Activity activity = (Activity) context2;
            if (activity.isFinishing() || ActivityUtils.isDestroyed(activity)) {
                return;
            }
        }

        // 加载图片
        if (imageView != null) {
            // A null or empty URL hides the view instead of leaving a placeholder.
            if (!TextUtils.isEmpty(iconUrl)) {
                imageView.setVisibility(View.VISIBLE);
                // Bypasses the memory cache, keeps the fetched data in the disk cache, and shows
                // the default icon until the bitmap arrives.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.icon_invest_default);

                // Loads as a Bitmap so setResource can reshape it before display.
                Glide.with(context2)
                        .asBitmap()
                        .load(iconUrl)
                        .apply(options)
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // super is not called, so only the two branches below set an
                                // image; a view that is neither icon nor cover keeps its
                                // placeholder.
                                AppLogger.init();

                                // Views are matched by id. The icon gets 5dp rounded corners on
                                // all four sides.
                                if (imageView.getId() == iconImage.getId()) {
                                    // 给 Banner 即显示的 icon 加上圆角
                                    android.support.v4.graphics.drawable.RoundedBitmapDrawable roundRectDrawable
                                            = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context2.getResources(), resource);
                                    roundRectDrawable.setCircular(false);
                                    roundRectDrawable.setCornerRadius(
                                            DensityUtils.dpToPx(FreeVPNApplication.getInstance(), 5f));

                                    imageView.setImageDrawable(roundRectDrawable);
                                } else if (imageView.getId() == coverImage.getId() && null != resource) {
                                    // Cover 图只保留上方圆角
                                    BitmapDrawable drawable = new BitmapDrawable(context2.getResources(), resource);
                                    // A zero-sized bitmap sets nothing, so the placeholder stays.
                                    if (resource.getWidth() > 0 && resource.getHeight() > 0) {
                                        try {
                                            int roundPadding =
                                                    DensityUtils.dpToPx(FreeVPNApplication.getInstance(), 5f);

                                            // Target width is 312dp, or a fixed 252 when the
                                            // screen width is 320. If the view has already been
                                            // laid out, its real width wins.
                                            int width = DensityUtils.dpToPx(context2, 312);

                                            if (DensityUtils.getScreenWidth(context2) == 320) {
                                                width = 252;
                                            }
                                            if (imageView != null && imageView.getWidth() != 0) {
                                                new StringBuilder("Image loaded mIv_Cover.getWidth:")
                                                        .append(imageView.getWidth());
                                                AppLogger.init();
                                                width = imageView.getWidth();
                                            }
                                            // 高度按宽度等比缩放
                                            float aspectRatio = (float) width / (float) drawable
                                                    .getIntrinsicWidth();
                                            int height = (int) ((double) aspectRatio * (double) drawable
                                                    .getIntrinsicHeight());
                                            // A computed height of 0 falls back to a square of the
                                            // target width.
                                            Bitmap bitmap = Bitmap.createBitmap(width,
                                                    height > 0 ? height : width, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                            // Drawing the drawable into bounds of width by height
                                            // scales the source to the target size.
                                            drawable.draw(canvas);

                                            int w = bitmap.getWidth();
                                            int h = bitmap.getHeight();
                                            Bitmap output =
                                                    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                            Canvas canvas2 = new Canvas(output);

                                            // Builds an opaque mask: a rounded rectangle, then two
                                            // rectangles over the bottom half. For a 600 by 314
                                            // output, both span y 157 to 314 and cover x 0–300 and
                                            // 300–600, squaring the bottom corners so only the top
                                            // two stay round.
                                            Paint paint = new Paint();
                                            paint.setAntiAlias(true);
                                            int color = FreeVPNApplication.getInstance()
                                                    .getResources()
                                                    .getColor(android.R.color.white);
                                            paint.setColor(color);
                                            Rect rect = new Rect(0, 0, w, h);
                                            RectF rectF = new RectF(rect);

                                            paint.setAntiAlias(true);
                                            canvas2.drawRoundRect(rectF, roundPadding, roundPadding, paint);
                                            canvas2.drawRect(0.0f, (float) (h / 2), (float) (w / 2), (float) h
                                                    , paint);
                                            canvas2.drawRect((float) (w / 2), (float) (h / 2), (float) w,
                                                    (float) h, paint);

                                            // SRC_IN keeps the scaled bitmap only where the mask
                                            // is opaque, leaving the top corners transparent.
                                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                            canvas2.drawBitmap(bitmap, 0.0f, 0.0f, paint);

                                            imageView.setImageBitmap(output);
                                        } catch (Exception ignored) {
                                            // Any Exception while reshaping, such as createBitmap
                                            // rejecting a size, falls back to the unrounded
                                            // bitmap.
                                            imageView.setImageBitmap(resource);
                                        }
                                    }
                                }
                            }
                        });
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定广告数据并显示弹窗
     */
    public void updateButtonVisibility() {
        if (adData != null) {
            if (adData != null) {
                loadImage(adData.getImageUrl(), coverImage);
                loadImage(adData.getIconUrl(), iconImage);
                String mainTitle = adData.getTitle();
                titleText.setText(mainTitle);
                String mainContent = adData.getDescription();
                descriptionText.setText(mainContent);
                String btnText = adData.getCallToAction();
                ctaText.setText(btnText);
                // The call-to-action text is bold and all caps, whatever case the item supplies.
                ctaText.setTypeface(null, Typeface.BOLD);
                ctaText.setAllCaps(true);

                // adchoice
                BaseAdItem data = adData;
                if (choiceContainer != null && data != null) {
                    // Hidden first and shown only when a Facebook NativeAd is present. The item
                    // must be a CachedNativeAd here, or the cast throws ClassCastException.
                    choiceContainer.setVisibility(View.GONE);
                    NativeAd nativeAd = ((CachedNativeAd) data).nativeAd;
                    if (nativeAd != null) {
                        choiceContainer.setVisibility(View.VISIBLE);
                        com.facebook.ads.AdChoicesView adChoicesView =
                                new com.facebook.ads.AdChoicesView(choiceContainer.getContext(), nativeAd);
                        choiceContainer.addView(adChoicesView);
                    }
                }

                // Centers the base dialog's safe-browsing container with 0dp side margins; if it
                // has no layout params, new MATCH_PARENT by WRAP_CONTENT params are created.
                if (dialogView != null) {
                    View safeContainer = dialogView.findViewById(R.id.tv_safe_main_layout);
                    if (safeContainer != null) {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) safeContainer.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        }
                        int padding = DensityUtils.dpToPx(context, 0f);
                        layoutParams.leftMargin = padding;
                        layoutParams.rightMargin = padding;
                        layoutParams.setMargins(padding, 0, padding, 0);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        safeContainer.setLayoutParams(layoutParams);
                    }
                }

                show();
            }

            // The item decides when to run this Runnable. When it runs, it dismisses the dialog,
            // clears both Glide targets to cancel loads and drop bitmaps, and clears Glide's disk
            // cache on the worker thread, since Glide requires that call off the main thread.
            adData.bindView(mainView, new Runnable() {
                @Override
                public void run() {
                    BaseAdItem adItemWrapper = adData;
                    dismiss();
                    if (coverImage != null) {
                        Glide.with(context2).clear(coverImage);
                    }
                    if (iconImage != null) {
                        Glide.with(context2).clear(iconImage);
                    }

                    AsyncWorkerThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(FreeVPNApplication.getInstance()).clearDiskCache();
                        }
                    });
                }
            });

            // Closing by button performs the same dismissal and cleanup as the bindView Runnable.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                    if (coverImage != null) {
                        Glide.with(context2).clear(coverImage);
                    }
                    if (iconImage != null) {
                        Glide.with(context2).clear(iconImage);
                    }

                    AsyncWorkerThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(FreeVPNApplication.getInstance()).clearDiskCache();
                        }
                    });
                }
            });
        }
    }
}
