package com.bratebex.manager.move.app.root;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs shell commands as root through the phone's su.
 */
public final class RootUtils {
    private RootUtils() {
    }

    public static boolean hasRootAccess() {
        return run() != null;
    }

    /**
     * Runs the commands in one root shell; their output, or null when su refuses or the last
     * command fails.
     */
    public static String run(String... commands) {
        try {
            Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
            OutputStream input = process.getOutputStream();
            for (String command : commands) {
                input.write((command + "\n").getBytes("UTF-8"));
            }
            input.write("exit\n".getBytes("UTF-8"));
            input.close();
            InputStream output = process.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = output.read(buffer)) > 0) {
                text.write(buffer, 0, count);
            }
            return process.waitFor() == 0 ? text.toString("UTF-8") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
