package com.cmcm.freevpn.advertise;

import android.text.TextUtils;

import com.cmsecurity.essential.config.RemoteConfig;

import java.util.LinkedList;

public class AdPriorityConfig {
    private static final String TAG = AdPriorityConfig.class
            .getSimpleName();

    private static final class InstanceHolder {
        public static final AdPriorityConfig INSTANCE = new AdPriorityConfig();
    }

    public static synchronized AdPriorityConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean isAdTypeDisabled(int type) {
        return false;
    }

    public static boolean isFilterOn() {
        return RemoteConfig.getInt("inter_ad", "filter_on", 1) != 0;
    }

    public static LinkedList<Integer> getPriorityList(int type) {

        LinkedList<Integer> result = new LinkedList<Integer>();
        result.clear();

        String configValue = null;
        switch (type) {
            case 1:
                configValue = getDefaultPriority();
                break;
            case 2:
                configValue = RemoteConfig.getString("cm_vpn", "ad_priority_timewall","29,31,,28,30");
                break;
            case 3:
                configValue = RemoteConfig.getString("cm_vpn", "ad_priority_native_ecpm_first","31,30,,29,28");
                break;
            case 4:
                configValue = RemoteConfig.getString("cm_vpn","ad_priority_no_fbh", "27,25,28");
                break;
            default:
                break;
        }


        if (!TextUtils.isEmpty(configValue)) {
            String[] list = configValue.split(",");
            for (int i = 0; i < list.length; i++) {
                String singleConfig = list[i];
                try {
                    if (TextUtils.isEmpty(singleConfig)) {
                        // not a valid input
                        continue;
                    } else {
                        int temp = Integer.valueOf(singleConfig);
                        if (temp < 0 || temp >= 32) {
                            continue;
                        } else {
                            result.add(temp);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return result;
    }

    public static String getDefaultPriority() {
        return RemoteConfig.getString("cm_vpn", "ad_priority", "27,29,25,28");
    }
}
