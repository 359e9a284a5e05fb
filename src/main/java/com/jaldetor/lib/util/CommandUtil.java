/*
 * Runs an external command through Runtime.exec and collects its standard output and standard
 * error as newline-terminated text into a caller-supplied CommandResult. It returns true only when
 * the process exits with status 0.
 */
package com.jaldetor.lib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandUtil {
    private static final String TAG = "b";
    private static final boolean LOG_ENABLED = true;

    /**
     * result must not be null. A nonzero exit still fills both fields. On any exception, both
     * fields are set to null and false is returned.
     */
    public static boolean execute(String command, CommandResult result) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbError = new StringBuilder();
        boolean isSuccess = false;

        try {
            // Runtime.exec(String) splits the command on whitespace, so quotes inside the string
            // do not group arguments.
            Process process = Runtime.getRuntime().exec(command);

            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader brError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // Both streams are drained while the process runs, standard error on its own thread,
            // so a process that fills either pipe is not left blocked.
            Thread errorReader = new Thread() {
                @Override
                public void run() {
                    try {
                        String errorLine;
                        while ((errorLine = brError.readLine()) != null) {
                            sbError.append(errorLine).append("\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            errorReader.start();

            String readLine;
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine).append("\n");
            }
            // sbError is built on the other thread, so that thread is joined before sbError is
            // copied into result; this makes sure the error text is complete.
            errorReader.join();
            process.waitFor();

            result.output = sb.toString();
            result.error = sbError.toString();

            LogUtil.log(3, LOG_ENABLED, TAG, "execute()"
                    + " command=" + command
                    + " result=" + result.output
                    + " error=" + result.error);

            if (process.exitValue() == 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.output = null;
            result.error = null;
        }

        return isSuccess;
    }

    public static class CommandResult {
        public String output;
        public String error;
    }
}
