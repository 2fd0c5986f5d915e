/*
 * Builds a banner dialog asking the user to turn on or fix VPN auto-connect; mode (0, 1 or 2)
 * picks the banner, texts and button label, and host picks which of three click listeners the
 * single button runs. Each listener posts its work to a Handler and dismisses at once. The posted
 * work sends a CommandTask for modes 0 and 1, then either requests a VPN connection or opens
 * AutoConnAppListActivity with its own entry_from value. Showing sends a PermConversionReport for
 * entryId. Back sends a CommandTask and, outside mode 2, opens the same activity with a finish
 * action before dismissing.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.CommandTask;
import com.cmcm.freevpn.analytics.PermConversionReport;
import com.cmcm.freevpn.ui.AutoConnAppListActivity;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.vpn.VpnStatus2;

import free.vpn.usa.unlock.proxy.leopard.R;

public class AutoConnPermDialog extends BaseDialog {
    private static final String TAG = AutoConnPermDialog.class.getSimpleName();

    private int mode;

    private Context context;
    private int entryId;

    private View.OnClickListener primaryClickListener;
    private View.OnClickListener permClickListener;
    private View.OnClickListener autoClickListener;

    @Override
    public final int getPriority() {
        return 700;
    }

    public AutoConnPermDialog(Context context, int mode, int host, int entryId) {
        super(context);
        // Mode 0 logs CommandTask (2, 4), mode 1 logs (3, 4) and mode 2 logs nothing; every mode
        // then reports a conversion click (entryId, 2, 0) and calls VpnStatus2.requestConnect with
        // the mode.
        this.primaryClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // new Handler() binds to the looper of the clicking thread, so this work runs
                // after onClick returns, that is, after the dismiss below.
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        if (mode == 0) {
                            new CommandTask((byte) 2, (byte) 4, "", (short) -1).send();
                        } else if (mode == 1) {
                            new CommandTask((byte) 3, (byte) 4, "", (short) -1).send();
                        }
                        new PermConversionReport(entryId, (byte) 2, (byte) 0).reportNow();
                        VpnStatus2.requestConnect(mode);
                    }
                });
                dismiss();
            }
        };
        // Logs as the primary listener does, then opens the app list with entry_from marking a
        // permission request; FLAG_ACTIVITY_NEW_TASK is needed because the launch uses the
        // application context, not an activity.
        this.permClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        if (mode == 0) {
                            new CommandTask((byte) 2, (byte) 4, "", (short) -1).send();
                        } else if (mode == 1) {
                            new CommandTask((byte) 3, (byte) 4, "", (short) -1).send();
                        }
                        Intent intent = new Intent();
                        intent.setClass(FreeVPNApplication.getInstance(), AutoConnAppListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("entry_from", "com.cmcm.freevpn.intent.VPN_PERM_REQUEST");
                        ActivityLauncher.launch(FreeVPNApplication.getInstance(), intent);
                    }
                });
                dismiss();
            }
        };
        // Same as permClickListener except that entry_from asks the app list to play its list
        // animation.
        this.autoClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        if (mode == 0) {
                            new CommandTask((byte) 2, (byte) 4, "", (short) -1).send();
                        } else if (mode == 1) {
                            new CommandTask((byte) 3, (byte) 4, "", (short) -1).send();
                        }
                        Intent intent = new Intent();
                        intent.setClass(FreeVPNApplication.getInstance(), AutoConnAppListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("entry_from", "com.cmcm.freevpn.intent.ACTION_SHOW_LIST_ANIM");
                        ActivityLauncher.launch(FreeVPNApplication.getInstance(), intent);
                    }
                });
                dismiss();
            }
        };
        this.context = context;
        this.mode = mode;
        setBackground();
        // Modes 0 and 2 share the walk icon at size 220 and the same colors, and differ only in
        // title and description; mode 1 shows a caution icon at size 150 on the low-security
        // color; any other mode leaves the banner unset.
        switch (mode) {
            case 0:
                BaseDialog bannerDialog = setBannerIcon(R.string.iconfont_vpn_walk_01).useSoftwareIconLayer().setBannerIconSize(220).setBannerIconColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color
                        .symbol_text_black)).setBannerColor(ContextCompat.getColor(this.context, R.color.vpn_text_connected_title));
                bannerDialog.setTitle(R.string.vpn_ac_welcome_title).setDescription(R.string.vpn_ac_welcome_subtitle);
                break;
            case 1:
                BaseDialog bannerDialog2 = setBannerIcon(R.string.iconfont_icon_caution).setBannerIconSize(150).setBannerIconColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color
                        .symbol_text_white)).setBannerColor(ContextCompat.getColor(this.context, R.color.wifi_security_level_low));
                bannerDialog2.setTitle(R.string.vpn_ac_perm_warning_title).setDescription(R.string.vpn_ac_perm_warning_subtitle);
                break;
            case 2:
                BaseDialog bannerDialog3 = setBannerIcon(R.string.iconfont_vpn_walk_01).useSoftwareIconLayer().setBannerIconSize(220).setBannerIconColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color
                        .symbol_text_black)).setBannerColor(ContextCompat.getColor(this.context, R.color.vpn_text_connected_title));
                bannerDialog3.setTitle(R.string.vpn_ask_perm_title).setDescription(R.string.vpn_ask_perm_text);
                break;
            default:
                break;
        }
        // Primary is the fallback. Mode 0 with host 4 gives permClickListener and with host 5
        // autoClickListener; mode 1 with host 4 gives permClickListener and any other host the
        // primary one; mode 2 always ends with the primary listener.
        View.OnClickListener onClickListener = this.primaryClickListener;
        String buttonText;
        switch (mode) {
            case 0:
                buttonText = this.context.getResources().getString(R.string.vpn_button_turn_on);
                if (host == 3) {
                    onClickListener = this.primaryClickListener;
                } else if (host == 4) {
                    onClickListener = this.permClickListener;
                } else if (host == 5) {
                    onClickListener = this.autoClickListener;
                }
                break;
            case 1:
                buttonText = this.context.getResources().getString(R.string.vpn_button_fix);
                if (host != 4) {
                    onClickListener = this.primaryClickListener;
                } else {
                    onClickListener = this.permClickListener;
                }
                break;
            case 2:
                buttonText = this.context.getResources().getString(R.string.vpn_ask_perm_cta);
                if (host == 3) {
                    onClickListener = this.primaryClickListener;
                }
                break;
            default:
                buttonText = this.context.getResources().getString(R.string.vpn_button_fix);
                onClickListener = this.primaryClickListener;
                break;
        }
        // The go-back slot carries the only action; the continue button is hidden.
        setGoBackButton(buttonText, onClickListener);
        hideContinueButton();
        this.entryId = entryId;
        this.priority = 700;
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                // Every time the dialog is shown it reports a conversion impression (entryId, 1,
                // 0).
                new PermConversionReport(entryId, (byte) 1, (byte) 0).reportNow();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back in mode 0 logs (2, 2) and in mode 1 logs (3, 2); the listener returns true
                // for every key, so no key, back included, reaches the default cancel handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mode == 0) {
                        new CommandTask((byte) 2, (byte) 2, "", (short) -1).send();
                    } else if (mode == 1) {
                        new CommandTask((byte) 3, (byte) 2, "", (short) -1).send();
                    }
                    // Modes 0 and 1 also open the app list with a finish-self action; mode 2 only
                    // dismisses.
                    if (mode != 2) {
                        Intent intent = new Intent();
                        intent.setClass(FreeVPNApplication.getInstance(), AutoConnAppListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("entry_from", "com.cmcm.freevpn.intent.ACTION_FINISH_SELF");
                        ActivityLauncher.launch(FreeVPNApplication.getInstance(), intent);
                    }
                    dismiss();
                }
                return true;
            }
        });
    }
}
