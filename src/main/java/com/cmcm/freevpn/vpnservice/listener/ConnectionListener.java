package com.cmcm.freevpn.vpnservice.listener;

/**
 * Told when the account plan changes: UserPlanService tells its listeners in the service process,
 * VpnServiceManager those in the other processes.
 */
public interface ConnectionListener {

    /**
     * The plan (its type or its quota) changed.
     */
    void onConnectStart();

    /**
     * The status of the plan changed.
     */
    void onConnectStop();
}
