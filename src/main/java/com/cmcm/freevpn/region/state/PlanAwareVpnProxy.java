/*
 * Gives quota and connection-listener calls one entry point that forwards each call to one of two
 * backends: UserPlanService when running in the VPN service process, VpnServiceManager elsewhere.
 * The choice is made when getInstance first builds the singleton, and every instance method
 * branches on it. The two static helpers write mission and gain results through the same entry
 * point, so they reach whichever backend the current process uses.
 */
package com.cmcm.freevpn.region.state;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.accountplan.UserPlanService;
import com.cmcm.freevpn.accountplan.callback.AccountPlanCallback;
import com.cmcm.freevpn.accountplan.callback.AccountPlanListener;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.ProcessInfo;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.listener.ConnectionListener;

// 服务端/客户端VPN底层封装类
public final class PlanAwareVpnProxy implements AccountPlanListener, AccountPlanCallback {

    private static PlanAwareVpnProxy instance;
    /**
     * Static but set in the constructor, so it stays false until getInstance has been called once
     * in this process.
     */
    private static boolean usePlanService;

    private Context appContext;

    public static synchronized PlanAwareVpnProxy getInstance() {
        if (instance == null) {
            instance = new PlanAwareVpnProxy();
        }

        return instance;
    }

    private PlanAwareVpnProxy() {
        appContext = FreeVPNApplication.getInstance();
        usePlanService = ProcessInfo.isVpnServiceProcess();
    }

    /**
     * In the service process, quota status is answered by the current plan; the methods below map
     * total quota to score and today's gain to connect time.
     */
    @Override
    public final int getQuotaStatus() {
        if (!usePlanService) {
            return VpnServiceManager.getInstance().getQuotaStatus();
        } else {
            return UserPlanService.getInstance().getCurrentPlan();
        }
    }

    @Override
    public final void setTotalQuota(int quota) {
        if (!usePlanService) {
            VpnServiceManager.getInstance().setTotalQuota(quota);
        } else {
            UserPlanService.getInstance().updateScore(quota);
        }
    }

    @Override
    public final int getTotalQuota() {
        if (!usePlanService) {
            return VpnServiceManager.getInstance().getTotalQuota();
        } else {
            return UserPlanService.getInstance().getScore();
        }
    }

    @Override
    public final void setTodayGainedQuota(int quota) {
        if (!usePlanService) {
            VpnServiceManager.getInstance().setTodayGainedQuota(quota);
        } else {
            UserPlanService.getInstance().setConnectTime(quota);
        }
    }

    @Override
    public final int getTodayGainedQuota() {
        if (!usePlanService) {
            return VpnServiceManager.getInstance().getTodayGainedQuota();
        } else {
            return UserPlanService.getInstance().getConnectTime();
        }
    }

    /**
     * Both callbacks only manage listener registration on the active backend: success adds the
     * listener and failure removes it.
     */
    @Override
    public final void onPlanSuccess(ConnectionListener listener) {
        if (!usePlanService) {
            VpnServiceManager.getInstance().addConnectionListener(listener);
        } else {
            UserPlanService.getInstance().addListener(listener);
        }
    }

    @Override
    public final void onPlanFailure(ConnectionListener listener) {
        if (!usePlanService) {
            VpnServiceManager.getInstance().removeConnectionListener(listener);
        } else {
            UserPlanService.getInstance().removeListener(listener);
        }
    }

    /**
     * Copies the four gained and trial values into the stored user info, saves it, then pushes the
     * total that UserInfo computes and today's gain to the backend. Nothing happens when no user
     * info is stored.
     */
    public static synchronized void applyMissionList(MissionList list) {
        UserInfo info = PrefManager.getInstance().getUserInfo();
        if (info != null) {
            info.setGainedQuota(list.getGainedQuota());
            info.setGainedTime(list.getGainedTime());
            info.setTrialQuota(list.getTrialQuota());
            info.setTrialTime(list.getTrialTime());

            PrefManager.getInstance().saveUserInfo(info);

            PlanAwareVpnProxy.getInstance().setTotalQuota(info.getTotalQuota());
            PlanAwareVpnProxy.getInstance().setTodayGainedQuota(list.getTodayGainedQuota());
        }
    }

    /**
     * Adds the same gained amount to both counters with a read then a write; for example, total
     * 100 and today 20 with a gain of 30 become 130 and 50. Being static synchronized keeps two
     * calls of these helpers from interleaving.
     */
    public static synchronized void applyGainInfo(GainInfo gainInfo) {
        if (gainInfo != null) {
            int quotaTotal = PlanAwareVpnProxy.getInstance().getTotalQuota() + gainInfo.getGainedQuota();
            int quotaToday = PlanAwareVpnProxy.getInstance().getTodayGainedQuota() + gainInfo.getGainedQuota();

            PlanAwareVpnProxy.getInstance().setTotalQuota(quotaTotal);
            PlanAwareVpnProxy.getInstance().setTodayGainedQuota(quotaToday);
        }
    }
}
