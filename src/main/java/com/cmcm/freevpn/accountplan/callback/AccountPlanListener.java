package com.cmcm.freevpn.accountplan.callback;

/**
 * The account plan: its type and the user's points (quota), in total and gained today.
 * PlanAwareVpnProxy serves it in every process, VpnServiceManager over the binder.
 */
public interface AccountPlanListener {

    /**
     * The type of the current plan.
     */
    int getQuotaStatus();

    void setTotalQuota(int quota);

    int getTotalQuota();

    void setTodayGainedQuota(int quota);

    int getTodayGainedQuota();
}
