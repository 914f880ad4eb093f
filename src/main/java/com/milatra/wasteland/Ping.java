/*
 * Checks whether a host answers by running the system ping binary for one packet, trying a second
 * time unless cancelPing was set after the first failure.
 */
package com.milatra.wasteland;

import java.io.IOException;

public class Ping {

    public static boolean cancelPing = false;

    public static boolean pingIp(String ipAddress) {
        return pingIp(ipAddress, 1, 56);
    }

    public static boolean pingIp(String ipAddress, int seconds, int bytes) {

        Runtime runtime = Runtime.getRuntime();

        try {
            // first attempt
            Process p1 = runtime.exec(new String[] {"/system/bin/ping", "-c", "1", "-w", String.valueOf(seconds), "-s", String.valueOf(bytes), ipAddress});
            int status = p1.waitFor();
            p1.destroy();
            if (status == 0) return true;

            // Check if cancelled before attempting again
            if (cancelPing) return false;

            // Perform the ping again
            Process p2 = runtime.exec(new String[] {"/system/bin/ping", "-c", "1", "-w", String.valueOf(seconds), "-s", String.valueOf(bytes), ipAddress});
            status = p2.waitFor();
            p2.destroy();
            if (status == 0) return true;

        } catch (InterruptedException e) {
            // An interrupt or a failure to start ping falls through and reports the host as
            // unreachable.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Otherwise assume that the IP address is not in use
        return false;
    }
}
