/*
 * Stand-in for the maker's telephony helper com.ijinshan.telephony.CarrierInfo, which no registry serves: getMcc
 * gives the mobile country code, the first three digits of the network operator, else of the SIM operator; null
 * when neither is known.
 */
package com.ijinshan.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class CarrierInfo {

    private CarrierInfo() {
    }

    public static String getMcc(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        String operator = telephony.getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            operator = telephony.getSimOperator();
        }
        if (operator == null || operator.length() < 3) {
            return null;
        }
        return operator.substring(0, 3);
    }
}
