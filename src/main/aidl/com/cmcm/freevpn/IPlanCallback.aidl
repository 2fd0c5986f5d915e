package com.cmcm.freevpn;

/**
 * What ConnectionService tells its bound clients when the account plan, or its status, changed.
 */
interface IPlanCallback {
    void onPlanUpdated();

    void onPlanStatusUpdated();
}
