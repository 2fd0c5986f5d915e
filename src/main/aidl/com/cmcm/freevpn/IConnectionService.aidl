package com.cmcm.freevpn;

import com.cmcm.freevpn.IPlanCallback;
import com.cmcm.freevpn.IVpnStateCallback;

/**
 * The binder of ConnectionService (VPN service process). VpnServiceManager binds it from the other
 * processes.
 */
interface IConnectionService {
    long[] getTrafficStats();

    int getConnectionState();

    long getConnectedDuration();

    boolean isServiceRunning();

    boolean isStopRequested();

    boolean isCurrentConnectionFlagged();

    String getCurrentServerName();

    String getCurrentServerIp();

    double getCurrentSpeedIn();

    double getCurrentSpeedOut();

    void debugTestReconnect(int value);

    void onSettingChanged(int eventType);

    void updateStatus(int state, String info);

    int getCurrentPlan();

    void setCurrentPlan(int planType);

    int getPlanState(int planType);

    void updateScore(int score);

    int getScore();

    void setSubscriptionDays(int subscriptionDays);

    void setTicketCount(int ticketCount);

    void setConnectTime(int connectTime);

    int getConnectTime();

    void markRegionUsed(String regionId, int durationInDays);

    void registerStateCallback(IVpnStateCallback callback);

    void unregisterStateCallback(IVpnStateCallback callback);

    void registerPlanCallback(IPlanCallback callback);

    void unregisterPlanCallback(IPlanCallback callback);
}
