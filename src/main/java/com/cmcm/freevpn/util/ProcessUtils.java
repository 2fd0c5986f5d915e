/*
 * Looks up a process id by scanning the text output of a launched command, and provides helpers to
 * start and destroy processes. findPidByName reads the output line by line and takes the first
 * line that mentions the name and passes the colon and slash filters. It parses that line's second
 * field as the pid, and returns -1 when there is no match or anything fails. The finally block
 * closes the reader and destroys the launched process whatever happens.
 */
package com.cmcm.freevpn.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ProcessUtils {

    /** find process pid by process name. */
    public static int findPidByName(String processName) {
        // A null or empty name is rejected before anything starts, and this exception reaches the
        // caller.
        if (TextUtils.isEmpty(processName)) {
            throw new IllegalArgumentException("The process name cannot be null or empty");
        }

        int pid = -1;
        Process process = null;
        BufferedReader reader = null;
        try {
            if (TextUtils.isEmpty("")) {
                throw new IllegalArgumentException("The command cannot be null or empty");
            }
            process = new ProcessBuilder().command("").redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String tmp = null;
            while ((tmp = reader.readLine()) != null) {
                try {
                    if (tmp.contains(processName)) {
                        // A line containing ':' or '/' is accepted only if the name contains it
                        // too, so "com.app" does not match the line for "com.app:remote".
                        if (processName.contains(":") || !tmp.contains(":")) {
                            if ((processName.contains("/") || !tmp.contains("/"))) {
                                String[] param = tmp.split("");
                                if (param == null) {
                                    break;
                                }
                                if (param.length > 1) {
                                    pid = Integer.parseInt(param[1]);
                                }
                                // An accepted line ends the scan when the pid parses or there is
                                // no second field. A pid that fails to parse is swallowed by the
                                // inner catch, and scanning continues.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
            destroyProcess(process);
        }
        return pid;
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            try {
                process.destroy();
            } catch (Throwable e) {

            }
        }
    }
    /**
     * Returns null if the command cannot be started. The caller owns the returned process and can
     * release it with destroyProcess.
     */
    public static Process execCommand(String command) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(command);
        } catch (IOException ignored) {
        }
        return p;
    }
}
