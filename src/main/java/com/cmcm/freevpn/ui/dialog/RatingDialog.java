/*
 * Builds a store-rating prompt: a custom layout, a tag cloud of four rating phrases, a sample
 * review with those phrases highlighted, and a button that opens store rating. The constructor
 * runs showDialog to build everything but does not show it; the public handler and showRunnable
 * let a caller post show() to the main thread. The rate button, the close button, cancel and back
 * all dismiss it, and only the first two send a DialogShowEvent, with action 7 or 4.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.DialogShowEvent;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.StoreRatingHelper;
import com.cmcm.freevpn.ui.TagCloudItem;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.ui.view.ScreenSizeUtil;
import com.cmcm.freevpn.ui.view.TagCloudView;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RatingDialog extends SafeBrowsingDialog {
    private Context context;
    private View contentView = null;
    private TagCloudView tagCloud;
    /**
     * Bound to the main looper, so posting showRunnable here from any thread runs show() on the
     * main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<String> tags = new ArrayList<>();

    public Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            show();
        }
    };

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        showDialog();
    }

    private void showDialog() {
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_gp_guide, null);
        if (this.contentView == null) {
            dismiss();
        }
        AnyRoundCornerView anyRoundCornerView = (AnyRoundCornerView) this.contentView.findViewById(R.id.banner_main);
        this.tagCloud = (TagCloudView) this.contentView.findViewById(R.id.cloud_tag_view);
        anyRoundCornerView.setTopRadius(DensityUtils.dpToPx(this.context, 8.0f));
        View closeButton = this.contentView.findViewById(R.id.close_btn_root);
        setBackground();
        addContentViewNoMargin(this.contentView);
        hideTitle();
        DensityUtils.adjustCloseButton(this.contentView, closeButton, -60, -65);
        setCancelable(true);
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // The longer side of the display in pixels picks the tag rows: 480x800 gives 3 lines,
        // 320x480 gives 2.
        if (Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) >= 800) {
            this.tagCloud.setMaxTagLines(3);
        } else {
            this.tagCloud.setMaxTagLines(2);
        }
        // This order, tags 1, 4, 2, 3, is both the cloud order and the highlight order below.
        this.tags.add(this.context.getResources().getString(R.string.vpn_rating_tag_1));
        this.tags.add(this.context.getResources().getString(R.string.vpn_rating_tag_4));
        this.tags.add(this.context.getResources().getString(R.string.vpn_rating_tag_2));
        this.tags.add(this.context.getResources().getString(R.string.vpn_rating_tag_3));
        for (int i = 0; i < this.tags.size(); i++) {
            String tag = this.tags.get(i);
            TagCloudItem tagCloudItem = new TagCloudItem(tag);
            // A color value of 0 as an ARGB int is fully transparent, so only the tag text is
            // drawn.
            tagCloudItem.backgroundColor = 0;
            tagCloudItem.pressedBackgroundColor = 0;
            tagCloudItem.borderColor = 0;
            tagCloudItem.textColor = -10066330;
            if (ScreenSizeUtil.isSmallScreen()) {
                tagCloudItem.textSize = 11.0f;
            } else {
                tagCloudItem.textSize = 15.0f;
            }
            TagCloudView tagCloudView = this.tagCloud;
            // Each tag is added straight to the cloud's list and refreshed, so the cloud redraws
            // once per tag, four times in all.
            tagCloudView.tagList.add(tagCloudItem);
            tagCloudView.refresh();
        }
        this.tagCloud.getTagStringsAddedToCloud();
        TextView textView = (TextView) this.contentView.findViewById(R.id.main_text);
        String string = this.context.getResources().getString(R.string.vpn_rating_sample_review);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        // Highlight every tag that occurs in the sample review
        for (int i = 0; i < this.tags.size(); i++) {
            String tag = this.tags.get(i);
            if (!(TextUtils.isEmpty(tag) || TextUtils.isEmpty(string))) {
                // Each tag is compiled as a regular expression, so regex characters in a
                // translated tag act as pattern syntax; matching ignores case.
                Matcher matcher = Pattern.compile("(?i)" + tag, Pattern.CASE_INSENSITIVE).matcher(string);
                if (matcher != null) {
                    try {
                        while (matcher.find()) {
                            // Every match gets its own colored span, so a tag that appears twice
                            // in the review is highlighted twice.
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.gen_primary_color)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (textView != null) {
            textView.setText(spannableStringBuilder);
        }
        String string2 = this.context.getResources().getString(R.string.vpn_rating_sample_user);
        TextView textView2 = (TextView) this.contentView.findViewById(R.id.name_text);
        if (textView2 != null) {
            textView2.setText(string2);
        }
        setGoBackButtonById(R.string.vpn_rating_button, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens the store rating through the application context, dismisses, and then
                // reports (4, 7, 5).
                new StoreRatingHelper(FreeVPNApplication.getInstance()).openStoreRating();
                RatingDialog.this.dismiss();
                new DialogShowEvent((byte) 4, (byte) 7, (byte) 5).send();
            }
        });
        hideContinueButton();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                RatingDialog.this.dismiss();
                new DialogShowEvent((byte) 4, (byte) 4, (byte) 5).send();
            }
        });
        // Any cancel, allowed by setCancelable(true), also dismisses, but without a report.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                RatingDialog.this.dismiss();
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses without a report; returning true for every key keeps back out of
                // the default cancel path.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    RatingDialog.this.dismiss();
                }
                return true;
            }
        });
    }
}
