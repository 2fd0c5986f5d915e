package com.cmcm.freevpn.advertise;

import com.cmsecurity.essential.config.RemoteConfig;

/**
 * 配置
 */
public final class AdConfig {

    /**
     * 是否启动连接插页广告
     */
    public static boolean isInterEnabled() {
        return RemoteConfig.getInt("connecting_app_inter", "switch", 1) == 1;
    }

    /**
     *  几个小时用户称为新用户
     */
    public static int getNewUserAvoidHours() {
        return RemoteConfig.getInt("connecting_app_inter", "new_user_avoid", 24);
    }

    /**
     * 每天最多展示广告次数，0 为不限制
     */
    public static int getPopupLimit() {
        return RemoteConfig.getInt("connecting_app_inter", "popup_limit", 0);
    }

}
