package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * The open-app splash: an ad area, a "not available" note, a skip button with the countdown, a
 * loading ring, and a bottom bar with the app's name that plays a short logo effect. The children
 * are built here. Clicks on the ad area and the skip button go to the ViewDelegate.
 */
public class SplashAdView extends FrameLayout {
    /**
     * Action codes passed to ViewDelegate.onReport.
     */
    private static final int REPORT_AD_CLICKED = 1;
    private static final int REPORT_SKIPPED = 2;

    /**
     * Called by the splash flow when it is skipped, completes, or asks for a new ad.
     */
    public interface SplashAdListener {
        void onSkip();

        void onComplete();

        void onRetry();
    }

    /**
     * Receives what the user does on the splash.
     */
    public interface ViewDelegate {
        void onAdClicked();

        void onAdClosed();

        void onReport(int action);
    }

    public FrameLayout mAdContainer;
    public TextView mAdNotAvailableLayout;
    public LinearLayout mAdSkipLayout;
    public LinearLayout mOpenAppAdBottomMain;
    public LogoEffectView mOpenAppLogoEffect;

    private TextView countDownView;
    private VPNLoadingView loadingView;
    private ViewDelegate viewDelegate;
    private SplashAdListener splashAdListener;

    public SplashAdView(Context context) {
        this(context, null);
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildChildren(context);
    }

    private void buildChildren(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout adArea = new FrameLayout(context);
        column.addView(adArea, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mAdContainer = new FrameLayout(context);
        adArea.addView(mAdContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mAdNotAvailableLayout = new TextView(context);
        mAdNotAvailableLayout.setGravity(Gravity.CENTER);
        mAdNotAvailableLayout.setText(R.string.views_splash_ad_not_available);
        adArea.addView(mAdNotAvailableLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new VPNLoadingView(context);
        loadingView.setLoadingColor(Color.GRAY);
        adArea.addView(loadingView, new LayoutParams(dp(48), dp(48), Gravity.CENTER));

        mAdSkipLayout = new LinearLayout(context);
        mAdSkipLayout.setOrientation(LinearLayout.HORIZONTAL);
        mAdSkipLayout.setGravity(Gravity.CENTER_VERTICAL);
        mAdSkipLayout.setBackgroundColor(0x80000000);
        mAdSkipLayout.setPadding(dp(12), dp(6), dp(12), dp(6));
        countDownView = new TextView(context);
        countDownView.setTextColor(Color.WHITE);
        countDownView.setPadding(0, 0, dp(8), 0);
        mAdSkipLayout.addView(countDownView);
        TextView skipText = new TextView(context);
        skipText.setTextColor(Color.WHITE);
        skipText.setText(R.string.views_splash_ad_skip);
        mAdSkipLayout.addView(skipText);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        skipParams.setMargins(0, dp(16), dp(16), 0);
        adArea.addView(mAdSkipLayout, skipParams);

        mOpenAppAdBottomMain = new LinearLayout(context);
        mOpenAppAdBottomMain.setOrientation(LinearLayout.HORIZONTAL);
        mOpenAppAdBottomMain.setGravity(Gravity.CENTER);
        mOpenAppAdBottomMain.setPadding(0, dp(16), 0, dp(16));
        mOpenAppLogoEffect = new LogoEffectView(context);
        mOpenAppLogoEffect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mOpenAppLogoEffect.setText(R.string.app_name);
        mOpenAppAdBottomMain.addView(mOpenAppLogoEffect);
        column.addView(mOpenAppAdBottomMain, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        resetViews();
        setTheme(0);
    }

    public void setViewDelegate(ViewDelegate delegate) {
        this.viewDelegate = delegate;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.splashAdListener = listener;
    }

    /**
     * The countdown has run out: the splash flow is complete.
     */
    public void finishCountDown() {
        if (splashAdListener != null) {
            splashAdListener.onComplete();
        }
    }

    /**
     * Routes clicks on the ad area and the skip button to the delegate; the skip button and a tap
     * on the "not available" note also reach the splash listener.
     */
    public void setupViews() {
        mAdContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewDelegate != null) {
                    viewDelegate.onReport(REPORT_AD_CLICKED);
                    viewDelegate.onAdClicked();
                }
            }
        });
        mAdSkipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewDelegate != null) {
                    viewDelegate.onReport(REPORT_SKIPPED);
                    viewDelegate.onAdClosed();
                }
                if (splashAdListener != null) {
                    splashAdListener.onSkip();
                }
            }
        });
        mAdNotAvailableLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashAdListener != null) {
                    splashAdListener.onRetry();
                }
            }
        });
    }

    /**
     * Back to the first look: an empty ad area with no note, skip button, countdown or loading
     * ring.
     */
    public void resetViews() {
        mAdContainer.setVisibility(VISIBLE);
        mAdContainer.setAlpha(1f);
        mAdNotAvailableLayout.setVisibility(GONE);
        mAdSkipLayout.setVisibility(GONE);
        countDownView.setText("");
        hideLoading();
    }

    /**
     * 0 is the light theme (white, dark text); 1 the dark one (dark, white text).
     */
    public void setTheme(int theme) {
        boolean dark = theme == 1;
        setBackgroundColor(dark ? 0xFF1F2A36 : Color.WHITE);
        mOpenAppLogoEffect.setTextColor(dark ? Color.WHITE : 0xFF333333);
        mAdNotAvailableLayout.setTextColor(dark ? Color.WHITE : 0xFF333333);
    }

    /**
     * Hides everything about the ad: the ad area, the note, the skip button and the loading
     * ring. The bottom bar stays.
     */
    public void hideAd() {
        hideAdView();
        mAdSkipLayout.setVisibility(GONE);
        hideLoading();
    }

    public void hideAdView() {
        mAdContainer.setVisibility(GONE);
        mAdNotAvailableLayout.setVisibility(GONE);
    }

    public void showAdView() {
        mAdNotAvailableLayout.setVisibility(GONE);
        mAdContainer.setVisibility(VISIBLE);
    }

    /**
     * Clears the loading ring, the note and the skip button, ready for an ad or for the note.
     */
    public void resetAdView() {
        hideLoading();
        mAdNotAvailableLayout.setVisibility(GONE);
        mAdSkipLayout.setVisibility(GONE);
    }

    public void showLoadingState() {
        mAdNotAvailableLayout.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        loadingView.startLoading();
    }

    /**
     * An ad has arrived: the loading ring goes and the ad area is shown, still transparent until
     * startAd.
     */
    public void prepareAd() {
        hideLoading();
        showAdView();
        mAdContainer.setAlpha(0f);
    }

    /**
     * Fades the ad in and shows the countdown.
     */
    public void startAd() {
        showAdView();
        countDownView.setVisibility(VISIBLE);
        mAdContainer.animate().alpha(1f).setDuration(300L).start();
    }

    public void setCountDownText(String text) {
        countDownView.setText(text);
        countDownView.setVisibility(VISIBLE);
    }

    public void hideCountDown() {
        countDownView.setVisibility(GONE);
    }

    private void hideLoading() {
        loadingView.stopLoading();
        loadingView.setVisibility(GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The app's name in the bottom bar, which grows and fades in once. state is 1 while the
     * effect waits for its first draw, 2 while it runs and 0 otherwise; finished turns true when
     * it has run to the end.
     */
    public static class LogoEffectView extends TextView {
        /**
         * Told whether the effect ran to its end (true) or was cancelled (false).
         */
        public interface OnEffectEndListener {
            void onEffectEnd(boolean end);
        }

        public boolean finished = false;
        public int state = 0;
        private ValueAnimator animator;

        public LogoEffectView(Context context) {
            super(context);
        }

        public boolean isAnimating() {
            return animator != null && animator.isRunning();
        }

        /**
         * Runs the effect just before the next draw, so it starts with the view laid out.
         */
        public void startOnPreDraw(final OnEffectEndListener listener) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    run(listener);
                    return true;
                }
            });
            invalidate();
        }

        private void run(final OnEffectEndListener listener) {
            if (animator != null) {
                animator.cancel();
            }
            state = 2;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(800L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setAlpha(value);
                    setScaleX(0.6f + 0.4f * value);
                    setScaleY(0.6f + 0.4f * value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    state = 0;
                    finished = !cancelled;
                    if (listener != null) {
                        listener.onEffectEnd(!cancelled);
                    }
                }
            });
            animator.start();
        }
    }
}
