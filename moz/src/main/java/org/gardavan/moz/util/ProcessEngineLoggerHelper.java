/*
 * Keeps a shared pool of log4j loggers and parses application ids out of process output. allocate
 * hands back a released logger when one is available; otherwise it creates a new one named PEL1,
 * PEL2 and so on. Callers should release each logger when done so it can be reused.
 */
package org.gardavan.moz.util;

import java.util.LinkedList;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

public abstract class ProcessEngineLoggerHelper {
    public static final String APPLICATION_ID_PREFIX = "- Submitting application master";

    private static LinkedList<Logger> loggerList = new LinkedList<Logger>();

    private static int loggerSuffix = 1;

    public static synchronized Logger allocate() {
        if (loggerList.size() > 0) {
            // LinkedList.remove takes the head, so the logger released earliest is reused first.
            return loggerList.remove();
        }
        // The counter advances only when the pool is empty, so every created logger name is
        // distinct.
        String loggerName = String
                .format("PEL%d",
                        loggerSuffix++);
        return Logger.getLogger(loggerName);
    }

    public static synchronized void release(Logger logger) {
        Validate.notNull(logger, "logger is empty!");
        loggerList.add(logger);
    }

    public static String extractApplicationId(String result) {
        int index = result.indexOf(APPLICATION_ID_PREFIX);
        if (index == -1) {
            return null;
        }

        // Skips the prefix and one following character, normally a space. Example: "...-
        // Submitting application master app_1 done" yields "app_1". The method returns an empty
        // string if nothing follows the prefix.
        index += APPLICATION_ID_PREFIX.length() + 1;
        StringBuilder sbud = new StringBuilder();
        for (int i = index; i < result.length(); i++) {
            char ch = result.charAt(i);
            if (ch == ' ' || ch == '\r' || ch == '\n') {
                break;
            }
            sbud.append(result.charAt(i));
        }

        return sbud.toString();
    }
}
