package com.cmcm.freevpn.ui.view;

import android.graphics.drawable.Drawable;
import android.net.VpnService;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpn.VpnStatus2;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import io.reactivex.p;
import io.reactivex.q;
import io.reactivex.s;

import java.util.List;

public class VpnStatusPresenter {
    private static final String logTag = VpnStatusPresenter.class.getSimpleName();

    StatusView view;

    /**
     * The view is held for the presenter's lifetime. It is package-private, so handlers in this
     * package such as VpnStatusPresenter$1 read it directly.
     */
    VpnStatusPresenter(StatusView view) {
        this.view = view;
    }

    /**
     * Checks the auto-connect status and passes it to the handler
     * (0: inactive, 1: protected, 2: disabled, 3: permission missing).
     **/
    public final void checkStatus(final StatusResultHandler handler) {
        p.a(new s<Integer>() {
            @Override
            public final void a(q<Integer> qVar) {
                AutoConnectHelper.init();
                if (!AutoConnectHelper.isActive()) {
                    qVar.a(Integer.valueOf(0));
                }

                // A missing preference counts as off, because the default is false.
                if (!PrefManager.getInstance().getBoolean("auto_connect_switch", false)) {
                    qVar.a(Integer.valueOf(2));
                }

                // Both the VpnStatus2 permission and the system VPN consent must hold. If either
                // is missing, the code is 3.
                if (!VpnStatus2.hasPermission() || !isVpnPrepared()) {
                    qVar.a(Integer.valueOf(3));
                }

                qVar.a(Integer.valueOf(1));
            }
        }).b(io.reactivex.e.a_2.b()).a(io.reactivex.a.b.a_2.a()).a(handler, new io.reactivex.b.e() {
            @Override
            public final void a(Object o) {}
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
     * Receives a status code from checkStatus. a() casts and unboxes it, so a non-Integer result
     * throws ClassCastException before dispatch runs.
     */
    public static abstract class StatusResultHandler implements io.reactivex.b.e {
        StatusResultHandler() {
        }

        @Override
        public final void a(Object result) {
            dispatch(((Integer) result).intValue());
        }

        abstract void dispatch(int result);
    }
}
