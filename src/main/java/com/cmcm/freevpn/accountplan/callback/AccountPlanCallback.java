package com.cmcm.freevpn.accountplan.callback;

import com.cmcm.freevpn.vpnservice.connection.ConnectionListener;

public interface AccountPlanCallback {

    void onPlanSuccess(ConnectionListener listener);

    void onPlanFailure(ConnectionListener listener);

}
