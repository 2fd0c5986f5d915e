package com.cmcm.freevpn.ui.view;

import android.graphics.drawable.Drawable;
import android.net.VpnService;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpn.VpnStatus2;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

public class VpnStatusPresenter {
    private static final String logTag = VpnStatusPresenter.class.getSimpleName();

    StatusView view;

    /**
     * The view is held for the presenter's lifetime. It is package-private, so handlers in this
     * package such as VpnStatusRenderer read it directly.
     */
    VpnStatusPresenter(StatusView view) {
        this.view = view;
    }

    /**
     * Checks the auto-connect status and passes it to the handler
     * (0: inactive, 1: protected, 2: disabled, 3: permission missing).
     **/
    public final void checkStatus(final StatusResultHandler handler) {
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public final void subscribe(SingleEmitter<Integer> qVar) {
                AutoConnectHelper.init();
                if (!AutoConnectHelper.isActive()) {
                    qVar.onSuccess(Integer.valueOf(0));
                }

                // A missing preference counts as off, because the default is false.
                if (!PrefManager.getInstance().getBoolean("auto_connect_switch", false)) {
                    qVar.onSuccess(Integer.valueOf(2));
                }

                // Both the VpnStatus2 permission and the system VPN consent must hold. If either
                // is missing, the code is 3.
                if (!VpnStatus2.hasPermission() || !isVpnPrepared()) {
                    qVar.onSuccess(Integer.valueOf(3));
                }

                qVar.onSuccess(Integer.valueOf(1));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(handler, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable o) {}
        });
    }

    /**
     * VpnService.prepare returns null once the user has granted VPN consent to this app. A
     * non-null Intent or any exception counts as not prepared.
     */
    private static boolean isVpnPrepared() {
        boolean a2 = false;
        try {
            if (VpnService.prepare(FreeVPNApplication.getInstance()) == null) {
                a2 = true;
            }
        } catch (Exception e) {
        }
        return a2;
    }


    public interface StatusView {
        void show();

        void setIconRes(int resId);

        void setSubtitle(String disableSubText);

        void setIcons(List<Drawable> packageIcons);

        int getMaxIconCount();
    }

    public interface VpnStatusSource {
        int getIconRes();

        int getPermissionIconRes();
    }

    /**
     * Receives a status code from checkStatus. accept() casts and unboxes it, so a non-Integer result
     * throws ClassCastException before dispatch runs.
     */
    public static abstract class StatusResultHandler implements io.reactivex.functions.Consumer {
        StatusResultHandler() {
        }

        @Override
        public final void accept(Object result) {
            dispatch(((Integer) result).intValue());
        }

        abstract void dispatch(int result);
    }
}
