/*
 * Prints each line as time of day to milliseconds, level, component name and message, with no
 * filtering by level.
 */
package com.acme.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a named component's log lines, debug lines included, to standard error.
 */
public class AppLogger {
    private final String name;

    public AppLogger(String name) {
        this.name = name;
    }

    public void info(String message) {
        log("INFO", message);
    }

    public void error(String message) {
        log("ERROR", message);
    }

    public void debug(String message) {
        log("DEBUG", message);
    }

    private void log(String level, String message) {
        // SimpleDateFormat is not thread-safe, so each line makes its own instead of sharing one.
        System.err.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + level
                           + " " + name + " - " + message);
    }
}
