/*
 * Stand-in for ics-openvpn's OpenVPNService (de.blinkt.openvpn.core, not served by any registry), which runs the
 * OpenVPN engine on a tun device. No tun device or OpenVPN protocol here: started with a profile's UUID (see
 * VPNLaunchHelper), it opens a TCP connection to the profile's remote host:port, whatever proto the config names,
 * trying each remote in turn up to connect-retry-max rounds. It reports through VpnStatus the states the OpenVPN
 * engine reports (VPN_GENERATE_CONFIG, TCP_CONNECT or WAIT, AUTH, GET_CONFIG, ASSIGN_IP, CONNECTED; RECONNECTING
 * when the remote drops the connection or reconnect() is asked; NOPROCESS when the engine ends). While connected
 * it writes a 16-byte keepalive every 2 seconds and reports the bytes it has really written and read on that
 * connection as the byte counts. Bound with the action START_SERVICE it hands out a LocalBinder.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final long RETRY_WAIT_MS = 2000L;
    private static final int BYTE_COUNT_INTERVAL_MS = 2000;
    private static final byte[] KEEPALIVE = new byte[16];

    private final IBinder binder = new LocalBinder();
    private volatile Engine engine;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return intent != null && START_SERVICE.equals(intent.getAction()) ? binder : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent != null ? intent.getStringExtra(EXTRA_PROFILE_UUID) : null;
        if (uuid != null) {
            VpnProfile profile = ProfileManager.get(this, uuid);
            if (profile == null) {
                VpnStatus.logError("No profile to start with UUID " + uuid);
            } else {
                startEngine(profile);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Engine running = engine;
        if (running != null) {
            running.stopVPN(false);
        }
        super.onDestroy();
    }

    /** The running engine's control, or null when none runs. */
    public OpenVPNManagement getManagement() {
        return engine;
    }

    /** Ends the engine if one runs and reports that none does. */
    public void processDied() {
        Engine running;
        synchronized (this) {
            running = engine;
            engine = null;
        }
        if (running != null) {
            running.stopVPN(false);
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private void startEngine(VpnProfile profile) {
        Engine replaced;
        Engine started = new Engine(profile);
        synchronized (this) {
            replaced = engine;
            engine = started;
        }
        if (replaced != null) {
            replaced.stopVPN(true);
        }
        ProfileManager.setConnectedVpnProfile(profile);
        started.thread.start();
    }

    private void engineEnded(Engine ended) {
        synchronized (this) {
            // an engine replaced by a newer one ends without a word
            if (engine != ended) {
                return;
            }
        }
        processDied();
    }

    private final class Engine implements OpenVPNManagement, Runnable {
        final Thread thread = new Thread(this, "OpenVPNEngine");
        private final VpnProfile profile;
        private volatile boolean stopped;
        private volatile boolean reconnecting;
        private volatile Socket socket;

        Engine(VpnProfile profile) {
            this.profile = profile;
            thread.setDaemon(true);
        }

        @Override
        public void reconnect() {
            reconnecting = true;
            closeSocket();
            thread.interrupt();
        }

        @Override
        public boolean stopVPN(boolean replaceConnection) {
            if (stopped) {
                return false;
            }
            stopped = true;
            closeSocket();
            thread.interrupt();
            return true;
        }

        @Override
        public void run() {
            VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, VpnStatus.ConnectionStatus.LEVEL_START);
            int retryMax = retryMax();
            int failedRounds = 0;
            while (!stopped) {
                boolean connected = false;
                for (Connection connection : profile.mConnections) {
                    if (stopped) {
                        break;
                    }
                    Socket connectedSocket = connect(connection);
                    if (connectedSocket != null) {
                        connected = true;
                        failedRounds = 0;
                        runSession(connectedSocket, connection);
                        break;
                    }
                }
                if (stopped || connected) {
                    continue;
                }
                failedRounds++;
                if (retryMax > 0 && failedRounds >= retryMax) {
                    VpnStatus.logError("All connections have been connect-retry-max (" + retryMax
                            + ") times unsuccessful, exiting");
                    break;
                }
                try {
                    Thread.sleep(RETRY_WAIT_MS);
                } catch (InterruptedException e) {
                    // stopped or asked to reconnect: the loop decides
                }
            }
            engineEnded(this);
        }

        /** connect-retry-max as a number of rounds over the remotes; 0 when unlimited ("-1" or not given). */
        private int retryMax() {
            try {
                return Math.max(0, Integer.parseInt(profile.mConnectRetryMax));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private Socket connect(Connection connection) {
            // a reconnect asked before this attempt is what this attempt does
            reconnecting = false;
            Thread.interrupted();
            VpnStatus.updateStateString(connection.mUseUdp ? "WAIT" : "TCP_CONNECT", "", 0,
                    VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            Socket attempt = new Socket();
            socket = attempt;
            try {
                attempt.connect(new InetSocketAddress(connection.mServerName, Integer.parseInt(connection.mServerPort)),
                        CONNECT_TIMEOUT_MS);
                VpnStatus.logInfo("Connection established with " + attempt.getRemoteSocketAddress());
                return attempt;
            } catch (IOException | RuntimeException e) {
                closeSocket();
                if (!stopped) {
                    VpnStatus.logInfo("TCP: connect to " + connection.mServerName + ":" + connection.mServerPort
                            + " failed: " + e.getMessage());
                }
                return null;
            }
        }

        private void runSession(Socket connectedSocket, Connection connection) {
            VpnStatus.ConnectionStatus replied = VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED;
            VpnStatus.updateStateString("AUTH", "", 0, replied);
            VpnStatus.updateStateString("GET_CONFIG", "", 0, replied);
            VpnStatus.updateStateString("ASSIGN_IP", "", 0, replied);
            VpnStatus.updateStateString("CONNECTED", "SUCCESS," + connectedSocket.getLocalAddress().getHostAddress() + ","
                    + connectedSocket.getInetAddress().getHostAddress() + "," + connection.mServerPort, 0,
                    VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            long in = 0L;
            long out = 0L;
            VpnStatus.updateByteCount(in, out);
            byte[] buffer = new byte[4096];
            long nextReport = System.currentTimeMillis() + BYTE_COUNT_INTERVAL_MS;
            try {
                connectedSocket.setSoTimeout(BYTE_COUNT_INTERVAL_MS);
                InputStream input = connectedSocket.getInputStream();
                OutputStream output = connectedSocket.getOutputStream();
                while (!stopped && !reconnecting) {
                    try {
                        int read = input.read(buffer);
                        if (read < 0) {
                            throw new EOFException("closed by the remote");
                        }
                        in += read;
                    } catch (SocketTimeoutException e) {
                        // nothing came in this interval
                    }
                    if (System.currentTimeMillis() >= nextReport) {
                        output.write(KEEPALIVE);
                        output.flush();
                        out += KEEPALIVE.length;
                        VpnStatus.updateByteCount(in, out);
                        nextReport += BYTE_COUNT_INTERVAL_MS;
                    }
                }
            } catch (IOException e) {
                if (!stopped && !reconnecting) {
                    VpnStatus.logInfo("Connection reset, restarting: " + e.getMessage());
                }
            }
            closeSocket();
            if (!stopped) {
                VpnStatus.updateStateString("RECONNECTING", reconnecting ? "SIGUSR1" : "connection-reset", 0,
                        VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            }
        }

        private void closeSocket() {
            Socket current = socket;
            if (current != null) {
                try {
                    current.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }
}
