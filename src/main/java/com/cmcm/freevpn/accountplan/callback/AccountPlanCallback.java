package com.cmcm.freevpn.accountplan.callback;

import com.cmcm.freevpn.vpnservice.listener.ConnectionListener;

public interface AccountPlanCallback {

    void onPlanSuccess(ConnectionListener listener);

    void onPlanFailure(ConnectionListener listener);

}
