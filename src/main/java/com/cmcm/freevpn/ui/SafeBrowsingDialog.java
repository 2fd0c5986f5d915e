/*
 * Builds a configurable alert dialog on top of DialogWrapper. The constructor looks up the
 * layout's views once, and the public setters then change visibility, margins, text and listeners
 * on them. When created inside MainActivityPagerSlidingTab, show and dismiss requests go through
 * the LoadingDialogManager queue. The manager later calls back through the AdStateHolder methods
 * showPendingDialog and dismissInternal; in any other context the dialog is shown or dismissed at
 * once. The dialog registers itself as the wrapper's dismiss listener, forwards to the caller's
 * listener once, and then removes itself from the manager.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.util.BitmapUtil;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.DisplayUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class SafeBrowsingDialog implements DialogInterface.OnDismissListener, AdStateHolder {
	private DialogWrapper dialogWrapper = null;
    protected View dialogView = null;
    private LinearLayout contentLayout = null;
    protected Context context;
    protected DialogInterface.OnDismissListener dismissListener = null;
    private boolean compactLayout;

    protected TextView titleView;
    private LinearLayout titleLayout;
	private TextView subTitleView;
    private View titleSpace;
    private RelativeLayout messageLayout;
    private TextView messageView;
    private ImageView iconView;
    private ImageView imageView;
    private TextView continueButton;
    private TextView goBackButton;
    private View buttonHolder;
    private View topDivider;
    private View verticalDivider;
    private View mainLayout;
    private ImageView leftIcon;
    private View listTopDivider;
    /**
     * Null means a plain centred show. showWithType sets it and nothing clears it, so after
     * showWithType every later queued show goes through showDialogAt with that gravity.
     */
    private ShowParams pendingShow = null;
	 /**
	  * Fixed at construction by the context type; it decides whether show and dismiss go through
	  * LoadingDialogManager.
	  */
	 private boolean inMainActivity = false;
	private boolean showDividerVertical = false;
	 /**
	  * Shared by every instance; the static block sets it up once per class load, and inMutable is
	  * set only on API levels that support it.
	  */
	 protected static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	    static {
	        BitmapUtil.initOptions(decodeOptions);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            decodeOptions.inMutable = true;
	        }
	    }

	public SafeBrowsingDialog(Context context) {
		this.context = context;
		inMainActivity = (context instanceof MainActivityPagerSlidingTab);
		dialogWrapper = new DialogWrapper(context, R.layout.applock_cms_alert_dialog);
        // May be null if inflation failed; the null check below then skips every view lookup,
        // leaving all view fields null.
        dialogView = dialogWrapper.view;

        if (dialogView != null) {
            contentLayout = (LinearLayout) dialogView
                    .findViewById(R.id.content_layout);
            titleView = (TextView) dialogView.findViewById(R.id.tv_safe_browsing_dialog_title);
            titleLayout = (LinearLayout) dialogView.findViewById(R.id.title_main_layout);
            subTitleView = (TextView) dialogView.findViewById(R.id.tv_safe_browsing_dialog_sub_title);
            titleSpace = dialogView.findViewById(R.id.tv_safe_browsing_title_space);
            messageLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_message_layout);
            messageView = (TextView) dialogView.findViewById(R.id.tv_safe_browsing_dialog_text);
            iconView = (ImageView) dialogView.findViewById(R.id.icon);
            imageView = (ImageView) dialogView.findViewById(R.id.image);
            continueButton = (TextView) dialogView.findViewById(R.id.tv_safe_browsing_dialog_continue);
            if(continueButton!=null){
                // The continue button starts hidden, and the vertical divider below does too.
                continueButton.setVisibility(View.GONE);
            }
            goBackButton = (TextView) dialogView.findViewById(R.id.tv_safe_browsing_dialog_goback);
            buttonHolder = dialogView.findViewById(R.id.tv_safe_browsing_dialog_button_holder);
            topDivider = dialogView.findViewById(R.id.tv_safe_browsing_dialog_button_top_divider);
            verticalDivider= dialogView.findViewById(R.id.tv_safe_browsing_dialog_button_vertical_divider);
            if(verticalDivider!=null){
                verticalDivider.setVisibility(View.GONE);
            }
            mainLayout =  dialogView.findViewById(R.id.tv_safe_main_layout);
            leftIcon = (ImageView) dialogView.findViewById(R.id.dialog_text_left_icon);

            if (titleSpace != null) {
                // The title spacer starts visible; addContentView and hideTitleSpace hide it.
                titleSpace.setVisibility(View.VISIBLE);
            }
            if(messageView!=null){
                // The text message starts hidden, so the dialog shows only what is added through
                // addContentView.
                messageView.setVisibility(View.GONE);
            }
            listTopDivider = dialogView.findViewById(R.id.tv_safe_browsing_dialog_list_top_divider);

            // Resizes only when compactLayout is set on a 480-pixel-wide, 1.5-density screen. The
            // content width is 480 minus twice the pixel size of 38.4 dp, where 38.4 is 8% of the
            // screen width used as a dp value.
            if (compactLayout && DisplayUtils.getScreenWidth() == 480 && DisplayUtils.getScreenDensity() == 1.5f) {
                float contentWidth = (float) (DisplayUtils.getScreenWidth() - 2 * DisplayUtils.dpToPxScreen(DisplayUtils.getScreenWidth() * 0.08f));
                contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) contentWidth, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
	}
	 /**
	  * Hides the title and restyles the message text with 15/20/15/15 dp margins, the title colour
	  * and 16sp size. It does not change the message's visibility, which the constructor set to
	  * GONE.
	  */
	 public final void applyMessageStyle() {
	        if (titleView != null && messageView != null) {
	            titleView.setVisibility(View.GONE);
	            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
	            		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            margin.setMargins(DisplayUtils.dpToPxScreen(15.0f), DisplayUtils.dpToPxScreen(20.0f),
	                    DisplayUtils.dpToPxScreen(15.0f), DisplayUtils.dpToPxScreen(15.0f));
	            messageView.setLayoutParams(margin);
	            messageView.setTextColor(context.getResources()
	                    	.getColor(R.color.applock_dialog_text_title_color));
	                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	        }
	    }
    public final void hideTitle() {
        // titleView is used without a null check, so this needs a layout that inflated and
        // contains the title. Zeroing the title layout's margins leaves no gap where the title
        // was.
        titleView.setVisibility(View.GONE);
        if (titleLayout != null && titleLayout.getLayoutParams() != null) {
            ((LinearLayout.LayoutParams)titleLayout.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams)titleLayout.getLayoutParams()).bottomMargin = 0;
        }
    }
    public final void addContentView(View view) {
        // The view takes the dialog's width; without layout params it would wrap to its narrowest child.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // messageLayout and titleSpace are used without null checks, so this requires the layout
        // to have inflated with both views present.
        messageLayout.addView(view);
        messageLayout.setVisibility(View.VISIBLE);

        titleSpace.setVisibility(View.GONE);
    }
    public final void addContentViewNoMargin(View view) {
        addContentView(view);
        // Changes the existing params in place without calling setLayoutParams; the new margins
        // apply on the next layout pass.
        ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) messageLayout.getLayoutParams();
        if (contentLayoutParams != null) {
            contentLayoutParams.topMargin = 0;
            contentLayoutParams.bottomMargin = 0;
        }
    }
    public final SafeBrowsingDialog hideContinueButton() {
        if (continueButton != null) {
            continueButton.setVisibility(View.GONE);
        }
        updateButtonVisibility();
        return this;
    }

    public final SafeBrowsingDialog hideGoBackButton() {
        if (goBackButton != null) {
            goBackButton.setVisibility(View.GONE);
        }
        updateButtonVisibility();
        return this;
    }

    public final SafeBrowsingDialog setGoBackButtonById(int buttonTipId, android.view.View.OnClickListener onClickListener) {
        String buttonTip = context.getResources().getString(buttonTipId);
        // An empty resource string leaves the button unchanged rather than showing an empty
        // button.
        if (!TextUtils.isEmpty(buttonTip)) {
            return setGoBackButton(buttonTip, onClickListener);
        }
        return this;
    }


    public final SafeBrowsingDialog setGoBackButton(String buttonTip, android.view.View.OnClickListener onClickListener) {
        if (goBackButton != null) {
            goBackButton.setText(buttonTip);
            goBackButton.setOnClickListener(onClickListener);
            goBackButton.setVisibility(View.VISIBLE);
            if (goBackButton != null) {
                // The text colour comes from the application's resources, not the dialog's
                // context, and bold rendering is turned off.
                goBackButton.setTextColor(FreeVPNApplication.getInstance()
						.getResources().getColor(R.color.applock_dialog_text_title_color));
                goBackButton.getPaint().setFakeBoldText(false);
            }
            updateButtonVisibility();
        }
        return this;
    }
    
    private void updateButtonVisibility() {
        // The holder is shown if either button is visible. The top divider is hidden in both
        // branches. All fields here are used without null checks, so every button view must exist.
        if (continueButton.getVisibility() == View.VISIBLE ||
        		goBackButton.getVisibility() == View.VISIBLE) {
        	topDivider.setVisibility(View.GONE);
            buttonHolder.setVisibility(View.VISIBLE);
        } else {
        	topDivider.setVisibility(View.GONE);
            buttonHolder.setVisibility(View.GONE);
        }
        // With both buttons visible, each gets 7.5 dp on its inner side, a 15 dp gap in total;
        // otherwise the inner margins are reset to 0.
        if (continueButton.getVisibility() == View.VISIBLE && 
        		goBackButton.getVisibility() == View.VISIBLE) {
            if(showDividerVertical){
            	verticalDivider.setVisibility(View.VISIBLE);
            }
            setLeftMargin(goBackButton, DensityUtils.dpToPx(context, 7.5f));
            setRightMargin(continueButton, DensityUtils.dpToPx(context, 7.5f));
        } else {
            setLeftMargin(goBackButton, 0);
            setRightMargin(continueButton, 0);
        }
    }

    /**
     * Assumes the view sits in a LinearLayout; only the left margin changes and the other three
     * keep their current values.
     */
    private static void setLeftMargin(View view, int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params != null) {
            params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
            view.setLayoutParams(params);
        }
    }
    
    private static void setRightMargin(View view, int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params != null) {
            params.setMargins(params.leftMargin, params.topMargin, margin, params.bottomMargin);
            view.setLayoutParams(params);
        }
    }
    
    public void show() {
        // Inside the main activity the manager decides when to show; it calls showPendingDialog
        // when this dialog's turn comes.
        if (inMainActivity) {
            LoadingDialogManager.getInstance().requestShow(this);
        } else {
            showDialog();
        }
    }

    private boolean showDialog() {
        if (dialogWrapper != null) {
       	   // Registers this object as the dismiss listener before each show, so onDismiss always
       	   // runs and the manager entry is removed.
       	   dialogWrapper.setOnDismissListener(this);
           if (!(context instanceof Activity)) {
        	   return dialogWrapper.show();
           } else if (!((Activity) context).isFinishing()) {
        	   return dialogWrapper.show();
           }
       }
       return false;
    }
    
    public final void showWithType(int gravity) {
        // Stored so a deferred show through the manager uses the same gravity, with zero offsets
        // and position mode 0.
        pendingShow = new ShowParams(gravity);
        if (inMainActivity) {
            LoadingDialogManager.getInstance().requestShow(this);
        } else {
            showInternal(gravity, 0, 0, 0);
        }
    }
    
    private boolean showInternal(int gravity, int x, int y, int positionMode) {
        if (dialogWrapper != null) {
     	   dialogWrapper.setOnDismissListener(this);
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                // Calls showDialogAt directly, bypassing DialogWrapper.show, so the gravity is
                // applied; the automatic overlay window-type selection of showDialog is skipped.
                return dialogWrapper.delegate.showDialogAt(dialogWrapper.view, gravity, x, y, positionMode);
            }
        }
        return false;
    }
	
    public final void setWindowType(int type) {
        if(dialogWrapper != null) {
            // Passes the value to setPosition, which records it as the AppDialog's position; it
            // does not call the dialog's setWindowType.
            dialogWrapper.delegate.setPosition(type, dialogWrapper.view);
        }
    }
    
	public final boolean isShowing(){
		if (dialogWrapper==null) {
			return false;
		}
		return dialogWrapper.delegate.isShowing();
	}
	
	public final void dismiss() {
        // Inside the main activity the dismiss goes through the manager, which then calls
        // dismissInternal.
        if (inMainActivity) {
            LoadingDialogManager.getInstance().requestDismiss(this);
        } else {
            dismissInternal();
        }
    }

    public final SafeBrowsingDialog setBackground() {
        mainLayout.setBackgroundResource(
                R.drawable.dialog_bg_white);
        return this;
    }

    public final void clearMargins() {
        if (titleLayout != null && titleLayout.getLayoutParams() != null) {
            ((LinearLayout.LayoutParams)titleLayout.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams)titleLayout.getLayoutParams()).bottomMargin = 0;
        }
        if (messageLayout != null && messageLayout.getLayoutParams() != null) {
            ((LinearLayout.LayoutParams)messageLayout.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams)messageLayout.getLayoutParams()).bottomMargin = 0;
        }
    }

    public final SafeBrowsingDialog setCancelable(boolean flag) {
    	// Forwards only to the controller's canceled-on-touch-outside flag, which applies on the
    	// next show; the controller's separate cancelable field keeps its default.
    	dialogWrapper.delegate.setCanceledOnTouchOutside(flag);
        return this;
    }

    public final SafeBrowsingDialog setOnKeyListener(android.content.DialogInterface.OnKeyListener onkeylistener) {
    	dialogWrapper.delegate.setOnKeyListener(onkeylistener);
        return this;
    }

    public final  SafeBrowsingDialog setOnCancelListener(android.content.DialogInterface.OnCancelListener oncancellistener) {
    	if (dialogWrapper != null) {
    		dialogWrapper.delegate.setOnCancelListener(oncancellistener);
        }
        return this;
    }

    /**
     * Called once, after the dialog closes.
     */
    public final SafeBrowsingDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // Kept locally and not passed to the controller; onDismiss below forwards to it and then
        // clears it.
        this.dismissListener = onDismissListener;
        return this;
    }

    public final SafeBrowsingDialog setOnShowListener(android.content.DialogInterface.OnShowListener onShowListener) {
        if (dialogWrapper != null) {
            dialogWrapper.delegate.setOnShowListener(onShowListener);
        }
        return this;
    }
    
    public final void hideTitleSpace() {
        if (titleSpace != null) {
            titleSpace.setVisibility(View.GONE);
        }
    }
    
    public final void clearBackground() {
        if(mainLayout != null) {
            // Colour 0 is fully transparent, so only the layout's children stay visible.
            mainLayout.setBackgroundColor(0);
        }
    }

    @Override
    public int getPriority() {
        // Returns 0 for every instance when LoadingDialogManager asks for a priority.
        return 0;
    }

    @Override
    public final void showPendingDialog() {
        // Called by the manager when this dialog's turn comes. If the show fails, the dialog
        // removes itself so the manager no longer holds it.
        if (pendingShow == null) {
            if (!showDialog()) {
                LoadingDialogManager.getInstance().remove(this);
            }
        } else if (!showInternal(pendingShow.gravity, pendingShow.xOffset, pendingShow.yOffset, pendingShow.positionMode)) {
            LoadingDialogManager.getInstance().remove(this);
        }
    }

    @Override
    public final void dismissInternal() {
        // Dismisses directly; this is the path the manager calls, and the one used outside the
        // main activity.
        if (dialogWrapper != null) {
            dialogWrapper.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            // The caller's listener runs once and is then cleared, so later dismisses do not call
            // it again.
            dismissListener.onDismiss(dialog);
            dismissListener = null;
        }
        // Removes itself from the manager on every dismiss, whether or not a caller listener was
        // set.
        LoadingDialogManager.getInstance().remove(this);
    }

    @Override
    public String getDialogTag() {
        // Returns null for every instance when the manager asks for a dialog tag.
        return null;
    }

    /**
     * Positioning for a deferred show; its only constructor sets both offsets and positionMode to
     * 0, leaving gravity as the one caller-chosen value.
     */
    private static final class ShowParams {
        int gravity;
        int xOffset;
        int yOffset;
        int positionMode;

        public ShowParams(int gravity) {
            this.gravity = gravity;
            this.xOffset = 0;
            this.yOffset = 0;
            this.positionMode = 0;
        }
    }

}
