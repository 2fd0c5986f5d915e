/*
 * Builds a horizontal row in code, not from a layout: an icon-font glyph, then a strip of app
 * icons, then the text. The view serves the presenter in two roles. As its StatusView it receives
 * the setters the presenter calls back, and as its VpnStatusSource it supplies the icon limit and
 * glyph ids. Each refresh empties the icon strip before asking the presenter again through a new
 * VpnStatusRenderer, so repeated refreshes never stack icons.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.ui.IconFontTextView;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.List;

/**
 * The subtitle of the auto-connect entry in the settings: VpnStatusPresenter's state of auto-connect (inactive, the
 * protected apps with their icons, disabled, or the permission missing) with its icon. It asks the presenter when
 * attached and each time its window gets focus back, so it is current after a visit to the auto-connect screen.
 */
public class AutoConnectEntrySubtitleView extends LinearLayout
        implements VpnStatusPresenter.StatusView, VpnStatusPresenter.VpnStatusSource {
    /**
     * Handed to the presenter through getMaxIconCount; setIcons itself does not cut the list.
     */
    private static final int MAX_ICONS = 4;

    /**
     * Created at field initialization, before the constructor adds the child views. The first
     * status check only comes from onAttachedToWindow, once those views exist.
     */
    private final VpnStatusPresenter presenter = new VpnStatusPresenter(this);
    private final IconFontTextView icon;
    private final LinearLayout appIcons;
    private final TextView subtitle;

    public AutoConnectEntrySubtitleView(Context context) {
        this(context, null);
    }

    public AutoConnectEntrySubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new IconFontTextView(context);
        icon.setTextColor(getResources().getColor(R.color.gen_primary_color));
        // A 6dp gap after the glyph, turned into px by density: at density 2.0 that is 12px.
        icon.setPadding(0, 0, (int) (6 * getResources().getDisplayMetrics().density), 0);
        addView(icon);
        appIcons = new LinearLayout(context);
        addView(appIcons);
        subtitle = new TextView(context);
        subtitle.setTextColor(getResources().getColor(R.color.item_text_color));
        subtitle.setTextSize(13f);
        addView(subtitle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only regaining focus refreshes, e.g. on returning from the auto-connect screen. Losing
        // focus does nothing.
        if (hasWindowFocus) {
            update();
        }
    }

    private void update() {
        // Required because setIcons only appends.
        appIcons.removeAllViews();
        presenter.checkStatus(new VpnStatusRenderer(presenter, this));
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setIconRes(int resId) {
        icon.setText(resId);
    }

    @Override
    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    /**
     * The protected apps' icons before the subtitle.
     */
    @Override
    public void setIcons(List<Drawable> packageIcons) {
        // 20dp square icons: at density 3.0 each is 60px wide and high.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        for (Drawable drawable : packageIcons) {
            ImageView view = new ImageView(getContext());
            view.setImageDrawable(drawable);
            appIcons.addView(view, new LayoutParams(size, size));
        }
    }

    @Override
    public int getMaxIconCount() {
        return MAX_ICONS;
    }

    @Override
    public int getIconRes() {
        // Glyph strings drawn in the icon font of IconFontTextView.
        return R.string.iconfont_auto_connect;
    }

    @Override
    public int getPermissionIconRes() {
        return R.string.iconfont_icon_caution;
    }
}
