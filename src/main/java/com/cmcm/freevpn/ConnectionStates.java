package com.cmcm.freevpn;

/**
 * The connection state codes. ConnectionInfoManager turns a state name into its code (OpenVPN's
 * states, 0 to 12, and the app's own); toStateName gives the name of a code.
 */
public final class ConnectionStates {

    private static final int[] CODES = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0,
            51, 59, 60, 61, 53, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
            54, 55, 56, 58, 23, 24, 25, -2
    };

    private static final String[] NAMES = {
            "CONNECTING", "WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES", "CONNECTED", "DISCONNECTED",
            "RECONNECTING", "EXITING", "RESOLVE", "TCP_CONNECT", "NOPROCESS",
            "GETTING_CONFIG", "CHECKING_CONNECTIVITY", "CONNECTIVITY_TEST_PASSED", "CONNECTIVITY_TEST_FAILED",
            "SERVER_API_FAIL", "VPN_GENERATE_CONFIG", "USER_VPN_PASSWORD_CANCELLED", "USER_VPN_PERMISSION",
            "USER_VPN_PASSWORD", "USER_VPN_PERMISSION_CANCELLED", "CONNECTRETRY", "AUTH_FAILED", "NONETWORK",
            "SCREENOFF", "USERPAUSE", "DISCONNECT_SERVER_CHECK", "INVALID_TCP_CONNECT", "SERVER_API_ILLEGLE_DATE",
            "START_PROFILE_SESSION", "CONNECTERROR", "USER_VPN_PERMISSION_AGREE", "TRANSFER_UPDATE", "INVALID"
    };

    private ConnectionStates() {
    }

    /**
     * A code with no name (such as 57) gives "UNKNOWN", which ConnectionInfoManager maps to -1.
     */
    public static String toStateName(int state) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == state) {
                return NAMES[i];
            }
        }
        return "UNKNOWN";
    }

    /**
     * True when no connection is up and no attempt is running: before any state (-2), no process
     * (0), disconnected (8), a cancelled password or permission dialog (14, 17), an authentication,
     * server or connectivity failure (19, 53, 56, 61) or a connect error (23).
     */
    public static boolean isIdleState(int state) {
        switch (state) {
            case -2:
            case 0:
            case 8:
            case 14:
            case 17:
            case 19:
            case 23:
            case 53:
            case 56:
            case 61:
                return true;
            default:
                return false;
        }
    }
}
