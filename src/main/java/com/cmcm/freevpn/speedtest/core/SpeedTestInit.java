package com.cmcm.freevpn.speedtest.core;

import com.cmsecurity.essential.config.RemoteConfig;

/**
 * The speed test's server and amounts, read once from the settings: the server is
 * cm_vpn/speed_test_host, by default the cloud's host (cm_vpn/cloud_production_api_host), which
 * sends N bytes for GET v1/speedtest/data?bytes=N and takes the bytes POSTed there.
 */
public final class SpeedTestInit {
    private static volatile boolean initialized = false;
    private static String serverUrl;
    private static int downloadBytes;
    private static int uploadBytes;

    private SpeedTestInit() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        String cloudHost = RemoteConfig.getString("cm_vpn", "cloud_production_api_host", "https://cloud.vpnservice.example");
        String host = RemoteConfig.getString("cm_vpn", "speed_test_host", cloudHost);
        // Trailing slashes are dropped so the paths can be appended, e.g. "http://h/" gives "http://h".
        serverUrl = host.replaceAll("/+$", "");
        downloadBytes = RemoteConfig.getInt("cm_vpn", "speed_test_download_bytes", 8 * 1024 * 1024);
        uploadBytes = RemoteConfig.getInt("cm_vpn", "speed_test_upload_bytes", 4 * 1024 * 1024);
        initialized = true;
    }

    public static synchronized String getDataUrl() {
        init();
        return serverUrl + "/v1/speedtest/data";
    }

    public static synchronized int getDownloadBytes() {
        init();
        return downloadBytes;
    }

    public static synchronized int getUploadBytes() {
        init();
        return uploadBytes;
    }
}
