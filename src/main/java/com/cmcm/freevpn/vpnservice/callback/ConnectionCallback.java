package com.cmcm.freevpn.vpnservice.callback;

import com.cmcm.freevpn.cloud.model.SimpleUserInfo;

/**
 * The result of spending a region's points (fetchConfigAsync): the user's quota afterwards, null
 * when the request failed or was overtaken by a newer one, and whether the server answered.
 */
public interface ConnectionCallback {
    void onResult(SimpleUserInfo userInfo, boolean answered);
}
