// Stand-in for XiaAPI's LoggerUtils: leveled log lines of a plugin; "{0}", "{1}"... take the arguments.
package org.Ixbenex.xiaAPI.utils;

public class LoggerUtils {

    private final String name;

    public LoggerUtils(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        log("INFO", message, args);
    }

    public void success(String message, Object... args) {
        log("INFO", "✔ " + message, args);
    }

    public void warn(String message, Object... args) {
        log("WARNING", message, args);
    }

    public void error(String message, Object... args) {
        log("SEVERE", message, args);
    }

    public void error(String message, Throwable error) {
        log("SEVERE", message);
        error.printStackTrace(System.out);
    }

    private void log(String level, String message, Object... args) {
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        System.out.println("[" + level + "] [" + name + "] " + message);
    }
}
