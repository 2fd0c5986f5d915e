/*
 * Builds a dialog from one shared layout: a rounded banner holding an icon, a title, a description
 * and a close button, hosted without margins in the parent dialog. Subclasses call the chained
 * setters in their own constructors to fill the banner, title and description. They then set
 * priority and, if needed, closeButton's listener and backListener, which the key listener
 * installed here reads on each key event. getPriority returns the priority field, so a subclass
 * that does not override it reports whatever value it assigned there.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.TypefacedTextView;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class BaseDialog extends SafeBrowsingDialog {
    private Context context;
    private View rootView = null;
    private AnyRoundCornerView bannerView;
    private View bannerColorLayer;
    private View bannerLogoLayer;
    /**
     * Package-visible so subclasses in this package can attach a click listener; nothing in this
     * class sets one.
     */
    IconFontTextView closeButton;
    private IconFontTextView bannerIconView;
    private ImageView bannerImageView;
    private TypefacedTextView bannerText;
    private View bannerCoverLayer;
    private TypefacedTextView titleView;
    private TypefacedTextView descriptionView;

    /**
     * Read on every key event by the listener installed in the constructor; null leaves the back
     * key to default handling.
     */
    BackListener backListener;
    /**
     * Defaults to 0; subclasses assign it after building, and getPriority returns it unless
     * overridden.
     */
    int priority = 0;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // init ui
        rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_vpn_base_layout, null);

        if (rootView == null) {
            dismiss();
        }

        // init the views.
        bannerView = (AnyRoundCornerView) rootView.findViewById(R.id.banner_main);
        bannerColorLayer = rootView.findViewById(R.id.banner_bg_color_layer);
        bannerLogoLayer = rootView.findViewById(R.id.banner_logo_layer);
        closeButton = (IconFontTextView) rootView.findViewById(R.id.close);
        bannerIconView = (IconFontTextView) rootView.findViewById(R.id.banner_iftv);
        bannerImageView = (ImageView) rootView.findViewById(R.id.banner_iv);
        bannerText = (TypefacedTextView) rootView.findViewById(R.id.banner_tv);
        bannerCoverLayer = rootView.findViewById(R.id.banner_top_cover_layer);
        titleView = (TypefacedTextView) rootView.findViewById(de.blinkt.openvpn.R.id.title);
        descriptionView = (TypefacedTextView) rootView.findViewById(R.id.description);
        // init the banner corner.
        bannerView.setTopRadius(DensityUtils.dpToPx(this.context, 8.0F));
        // init other settings.
        setBackground();
        addContentViewNoMargin(rootView);
        hideTitle();
        // With backListener set, a back key release is passed to it and both back key events are
        // reported as handled, and its return value is ignored. Other keys, and all keys without
        // it, fall through to default handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (backListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        backListener.onBack();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Each setter returns this so calls can be chained; they only change views and can be called
     * in any order after construction.
     */
    public final BaseDialog setBannerColor(int color) {
        bannerColorLayer.setBackgroundColor(color);
        return this;
    }

    /**
     * Icon, image and text share the banner slot, so showing the icon hides the other two.
     */
    public final BaseDialog setBannerIcon(int iconFontId) {
        bannerIconView.setText(iconFontId);
        bannerIconView.setVisibility(View.VISIBLE);
        bannerImageView.setVisibility(View.GONE);
        bannerText.setVisibility(View.GONE);
        return this;
    }

    /**
     * Switches only the icon view to a software layer; the other banner views keep their layer
     * type.
     */
    public final BaseDialog useSoftwareIconLayer() {
        bannerIconView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return this;
    }

    public final BaseDialog setBannerIconColor(int color) {
        bannerIconView.setTextColor(color);
        return this;
    }

    public final BaseDialog setBannerIconSize(int iconSize) {
        bannerIconView.setTextSize(iconSize);
        return this;
    }

    /**
     * The title and description views are made visible only here, so a dialog that never sets them
     * keeps the visibility the layout defines.
     */
    public final BaseDialog setTitle(int titleRes) {
        titleView.setText(titleRes);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public final BaseDialog setDescription(int contentRes) {
        descriptionView.setText(contentRes);
        descriptionView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same as setDescription, but takes a ready-made string for text formatted at run time.
     */
    public final BaseDialog setDescriptionText(String content) {
        descriptionView.setText(content);
        descriptionView.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    /**
     * Callback for the back key; the constructor's key listener decides when it fires.
     */
    public interface BackListener {
        boolean onBack();
    }
}
