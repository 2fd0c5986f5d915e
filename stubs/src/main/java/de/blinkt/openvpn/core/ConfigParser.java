/*
 * Stand-in for ics-openvpn's ConfigParser (de.blinkt.openvpn.core, not served by any registry): reads an OpenVPN
 * config text for real and turns it into a VpnProfile. It reads the directives the app's profile fields and the
 * stand-in engine use: remote (host, port, proto), port/rport, proto, dev, auth-user-pass and connect-retry-max;
 * other directives and inline blocks (<ca>...</ca>) are passed over. A config without a remote is an error.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** Each directive's lines in the order given, each line as its words (the directive first). */
    private final Map<String, List<String[]>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String end = "</" + line.substring(1);
                String blockLine;
                do {
                    blockLine = in.readLine();
                    if (blockLine == null) {
                        throw new ConfigParseError("No closing tag found for " + line + " (line " + lineNo + ")");
                    }
                    lineNo++;
                } while (!blockLine.trim().equals(end));
                continue;
            }
            // A quoted argument that holds spaces is split into several words here, and unquote
            // only strips quotes from a word that both starts and ends with one; ics-openvpn's own
            // parser keeps such an argument as one word.
            String[] words = line.split("\\s+");
            for (int i = 0; i < words.length; i++) {
                words[i] = unquote(words[i]);
            }
            String directive = words[0].startsWith("--") ? words[0].substring(2) : words[0];
            List<String[]> lines = options.get(directive);
            if (lines == null) {
                lines = new ArrayList<>();
                options.put(directive, lines);
            }
            lines.add(words);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        String dev = last("dev", 1, "tun");
        if (!dev.startsWith("tun")) {
            throw new ConfigParseError("Device type " + dev + " requested, but only tun is possible");
        }
        String port = last("port", 1, "1194");
        port = last("rport", 1, port);
        boolean udp = isUdp(last("proto", 1, "udp"));

        List<String[]> remotes = options.get("remote");
        if (remotes == null || remotes.isEmpty()) {
            throw new ConfigParseError("No remote defined in the config");
        }
        Connection[] connections = new Connection[remotes.size()];
        for (int i = 0; i < connections.length; i++) {
            String[] remote = remotes.get(i);
            if (remote.length < 2) {
                throw new ConfigParseError("remote without a host: " + String.join(" ", remote));
            }
            String remotePort = remote.length > 2 ? remote[2] : port;
            checkPort(remotePort);
            connections[i] = new Connection(remote[1], remotePort, remote.length > 3 ? isUdp(remote[3]) : udp);
        }

        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mConnections = connections;
        if (options.containsKey("auth-user-pass")) {
            profile.mAuthenticationType = VpnProfile.TYPE_USERPASS;
        }
        String retryMax = last("connect-retry-max", 1, null);
        if (retryMax != null) {
            profile.mConnectRetryMax = retryMax;
        }
        return profile;
    }

    /** The argument at index of the directive's last line, or the fallback when it is not given. */
    private String last(String directive, int index, String fallback) {
        List<String[]> lines = options.get(directive);
        if (lines == null || lines.isEmpty()) {
            return fallback;
        }
        String[] words = lines.get(lines.size() - 1);
        return words.length > index ? words[index] : fallback;
    }

    private static boolean isUdp(String proto) throws ConfigParseError {
        if (proto.startsWith("udp")) {
            return true;
        }
        if (proto.startsWith("tcp")) {
            return false;
        }
        throw new ConfigParseError("Unsupported protocol " + proto);
    }

    private static void checkPort(String port) throws ConfigParseError {
        try {
            int value = Integer.parseInt(port);
            if (value > 0 && value < 65536) {
                return;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ConfigParseError("Invalid port: " + port);
    }

    private static String unquote(String word) {
        if (word.length() >= 2 && (word.startsWith("\"") && word.endsWith("\"")
                || word.startsWith("'") && word.endsWith("'"))) {
            return word.substring(1, word.length() - 1);
        }
        return word;
    }
}
