/*
 * Shows an inflated layout as a dialog, with all dialog work handed to a DialogController. The
 * default controller creates one AppDialog the first time it is shown or positioned, and reuses it
 * after that. Listeners and flags are kept in fields and copied onto the dialog each time
 * showDialog or showDialogAt runs, so a setter only takes effect on the next show. When the
 * context is not an Activity, showDialog chooses an overlay window type from the Android version,
 * the overlay permission and ROM checks. DialogWrapper inflates the layout once in its constructor
 * and forwards show and dismiss to the controller.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.CompatUtil;
import com.cmcm.freevpn.util.PermissionUtil;
import com.cmcm.freevpn.util.RomUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class DialogWrapper implements DialogInterface {
    private static final String TAG = DialogWrapper.class.getSimpleName();

    public interface DialogController {
        boolean showDialog(View view);
        boolean showDialogAt(View view, int gravity, int x, int y, int positionMode);
        void setPosition(int type, View view);
        void dismissDialog();
        boolean isShowing();
        void setOnCancelListener(OnCancelListener oncancellistener);
        void setOnShowListener(OnShowListener onShowListener);
        void setOnDismissListener(OnDismissListener ondismisslistener);
        void setOnKeyListener(OnKeyListener onkeylistener);
        void setCanceledOnTouchOutside(boolean canceledOnTouchOutside);
    }

    public static final class DefaultDialogController implements DialogController {
        /**
         * Created on first use and then reused; the view passed on later calls is ignored once the
         * dialog exists.
         */
        private AppDialog dialog = null;
        private Context context;
        private OnDismissListener dismissListener;
        /**
         * -1 means no explicit window type, so the type chosen in showDialog, if any, stays in
         * force.
         */
        private int windowType = -1;
        private boolean cancelable = true;
        private OnShowListener showListener;
        private OnCancelListener cancelListener;
        private OnKeyListener keyListener;
        /**
         * Defaults to false; it is applied after the fixed setCanceledOnTouchOutside(false) call,
         * so the stored value decides.
         */
        private boolean canceledOnTouchOutside;
        public DefaultDialogController(Context context) {
            this.context = context;
        }

        @Override
        public final boolean showDialog(View view) {
            if (this.dialog == null) {
                // Uses the AppLockDialog style, while showDialogAt uses the dialog style;
                // whichever method creates the dialog first fixes its style.
                this.dialog = new AppDialog(this.context, R.style.AppLockDialog, view);
            }
            // Always centred with no offset, which replaces any gravity left by an earlier
            // showDialogAt.
            this.dialog.setGravity(Gravity.CENTER, 0, 0);
            this.dialog.setCanceledOnTouchOutside(false);
            if (!(this.context instanceof Activity)) {
                // Outside an activity the dialog needs an overlay window type the ROM allows.
                boolean lacksRomPermission;
                // A ROM that is neither the primary nor the secondary vendor ROM is counted as
                // lacking the ROM-level float permission.
                if (!RomUtils.isPrimaryVendorRom() && !RomUtils.isSecondaryVendorRom()) {
                    lacksRomPermission = true;
                } else {
                    boolean allowed;
                    // From Android M on, this is counted as allowed here; the real overlay check
                    // there is canDrawOverlays below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        allowed = true;
                    } else if (PermissionUtil.hasFloatPermission(this.context)) {
                        allowed = true;
                    } else if (!CompatUtil.supportsFloatPermissionCheck()) {
                        allowed = false;
                    } else {
                        // The custom-ROM result is cached in a static Boolean, where null means
                        // not yet computed; the third and fourth vendor flags below are cached the
                        // same way.
                        if (RomUtils.customRomFlag == null) {
                            RomUtils.customRomFlag = CompatUtil.isCustomRom() || CompatUtil.isCustomRomVariant();
                        }
                        allowed = RomUtils.customRomFlag;
                        // On a custom ROM, the vendor-specific float permission check then decides
                        // the final result.
                        if (allowed && RomUtils.isPrimaryVendorRom()) {
                            allowed = CompatUtil.hasPrimaryVendorFloatPermission();
                        } else if (allowed && RomUtils.isSecondaryVendorRom()) {
                            allowed = CompatUtil.hasSecondaryVendorFloatPermission();
                        } else if (allowed && (RomUtils.thirdVendorRomFlag != null
                                ? RomUtils.thirdVendorRomFlag.booleanValue()
                                : (RomUtils.thirdVendorRomFlag = Boolean.valueOf(CompatUtil.isThirdVendorRom())).booleanValue())) {
                            allowed = CompatUtil.hasThirdVendorFloatPermission();
                        } else if (allowed && (RomUtils.fourthVendorRomFlag != null
                                ? RomUtils.fourthVendorRomFlag.booleanValue()
                                : (RomUtils.fourthVendorRomFlag = Boolean.valueOf(CompatUtil.isFourthVendorRom())).booleanValue())) {
                            allowed = CompatUtil.hasFourthVendorFloatPermission();
                        }
                    }
                    lacksRomPermission = !allowed;
                }
                // Before Android M this is fixed to true, since the Settings check only exists
                // from M on.
                boolean canDrawOverlays = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(FreeVPNApplication.getInstance()) : true;
                // Because && binds tighter than ||, this reads as (lacksRomPermission && pre-M) ||
                // canDrawOverlays. Before M canDrawOverlays is true, so TYPE_SYSTEM_ALERT is
                // always chosen there. From M on it is chosen only when overlays are granted;
                // otherwise the ROM list below may pick TYPE_TOAST, or no window type is set at
                // all.
                if (lacksRomPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.M || canDrawOverlays) {
                    // TYPE_SYSTEM_ALERT
                    this.dialog.setWindowType(2003);
                } else if (!CompatUtil.isCustomRom() || CompatUtil.isToastPreferredRom() || CompatUtil.isThirdVendorRom()
                        || (CompatUtil.isCustomRomVariant() && !CompatUtil.hasVariantFloatPermission())) {
                    // TYPE_TOAST
                    this.dialog.setWindowType(2005);
                }
            }
            // An explicit window type overrides the automatic choice above.
            if (-1 != this.windowType) {
                this.dialog.setWindowType(this.windowType);
            }
            // A null listener field leaves whatever listener the dialog already had in place, so
            // listeners can be replaced but not cleared through this path.
            if (this.dismissListener != null) {
                this.dialog.setOnDismissListener(this.dismissListener);
            }
            if (this.showListener != null) {
                this.dialog.setOnShowListener(this.showListener);
            }
            if (this.cancelListener != null) {
                this.dialog.setOnCancelListener(this.cancelListener);
            }
            if (this.keyListener != null) {
                this.dialog.setOnKeyListener(this.keyListener);
            }
            this.dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            this.dialog.setCancelable(this.cancelable);
            // show() can throw from the window manager, for example on a bad window token; that is
            // reported as false instead of being passed on.
            if (this.dialog != null) {
                if (!(this.context instanceof Activity)) {
                    try {
                        this.dialog.show();
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else if (!((Activity) this.context).isFinishing()) {
                    try {
                        this.dialog.show();
                        return true;
                    } catch (Exception e2) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean showDialogAt(View view, int gravity, int x, int y, int positionMode) {
			// Applies the same listener and flag steps as showDialog, but uses the caller's
			// gravity and offsets and stores positionMode on the dialog. It does no automatic
			// overlay window-type selection.
			if (dialog == null) {
				dialog = new AppDialog(context, R.style.dialog, view);
			}
			dialog.positionMode = positionMode;
			dialog.setGravity(gravity, x, y);
			dialog.setCanceledOnTouchOutside(false);
			if (-1 != this.windowType) {
				this.dialog.setWindowType(this.windowType);
			}
			if (null != this.dismissListener) {
				this.dialog.setOnDismissListener(this.dismissListener);
			}
			if (null != this.showListener) {
				this.dialog.setOnShowListener(this.showListener);
			}
			if (null != this.cancelListener) {
				this.dialog.setOnCancelListener(this.cancelListener);
			}
			if (null != this.keyListener) {
				this.dialog.setOnKeyListener(this.keyListener);
			}
	  		this.dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
	  		this.dialog.setCancelable(this.cancelable);
			if (this.dialog != null) {
				if (this.context instanceof Activity) {
					if (!((Activity) this.context).isFinishing()) {
						try {
							this.dialog.show();
							return true;
						} catch (Exception e) {
							return false;
						}
					}
				} else {
					try {
						this.dialog.show();
						return true;
					} catch (Exception e) {
						return false;
					}
				}
			}
            return false;
		}

        @Override
        public final void setPosition(int type, View view) {
            // Can create the dialog before any show, with the view and AppLockDialog style given
            // here.
            if (this.dialog == null) {
                this.dialog = new AppDialog(this.context, R.style.AppLockDialog, view);
            }
            AppDialog dialog = this.dialog;
            // Only records the type and marks it set on the AppDialog; nothing is shown here.
            dialog.position = type;
            dialog.hasPosition = true;
        }

        @Override
        public final void dismissDialog() {
            // Does nothing before the first show or positioning has created a dialog.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }

        @Override
        public final boolean isShowing() {
            if (this.dialog == null) {
                return false;
            }
            return this.dialog.isShowing();
        }

        @Override
        public final void setOnCancelListener(OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
        }

        @Override
        public final void setOnShowListener(OnShowListener onShowListener) {
            this.showListener = onShowListener;
        }

        @Override
        public final void setOnDismissListener(OnDismissListener onDismissListener) {
            this.dismissListener = onDismissListener;
        }

        @Override
        public final void setOnKeyListener(OnKeyListener onKeyListener) {
            this.keyListener = onKeyListener;
        }

        @Override
        public final void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }
    }

    /**
     * Package-visible so SafeBrowsingDialog can call showDialogAt and setPosition on it directly.
     */
    DialogController delegate;
    View view;
    protected Context context;

    public DialogWrapper(Context context, int layoutId) {
        this(context, layoutId, new DefaultDialogController(context));
    }

    private DialogWrapper(Context context, int layoutId, DialogController delegate) {
        this.context = context;
        this.delegate = delegate;
        try {
            // Inflated with no parent, so the root view's own layout params are not applied. If
            // inflation throws InflateException, view stays null and show() passes null to the
            // controller.
            this.view = LayoutInflater.from(this.context).inflate(layoutId, null);
        } catch (InflateException inflateException) {
        }
    }

    public final boolean show() {
        return this.delegate.showDialog(this.view);
    }

	@Override
    public void cancel() {
        // Dismisses only while the dialog is showing, whereas dismiss() always forwards to the
        // controller.
        if(this.delegate.isShowing()) {
        	this.delegate.dismissDialog();
        }
    }

    @Override
    public void dismiss() {
    	this.delegate.dismissDialog();
    }

    public final void setOnDismissListener(OnDismissListener onDismissListener) {
        this.delegate.setOnDismissListener(onDismissListener);
    }
}
