package com.vise.log;

import android.util.Log;

import com.vise.log.inner.LogcatTree;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ViseLog logging library (not served by any registry): formats each message and
 * hands it to the planted trees, which pass it on to android.util.Log.
 */
public final class ViseLog {

    private static final LogConfig config = new LogConfig();
    private static final List<LogcatTree> trees = new ArrayList<>();

    private ViseLog() {
    }

    public static LogConfig getLogConfig() {
        return config;
    }

    public static void plant(LogcatTree tree) {
        synchronized (trees) {
            trees.add(tree);
        }
    }

    public static void d(Object message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void i(Object message, Object... args) {
        log(Log.INFO, message, args);
    }

    public static void e(Object message, Object... args) {
        log(Log.ERROR, message, args);
    }

    private static void log(int priority, Object message, Object... args) {
        if (!config.allowLog || priority < config.level) {
            return;
        }
        String text = String.valueOf(message);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        if (config.showBorders) {
            text = "║ " + text.replace("\n", "\n║ ");
        }
        String tag = config.tagPrefix + formatTag();
        synchronized (trees) {
            for (LogcatTree tree : trees) {
                tree.log(priority, tag, text);
            }
        }
    }

    /**
     * Expands the format tag: %d{pattern} the time, %t the thread, %c{n} the calling class (a
     * negative n keeps the last n characters of its simple name).
     */
    private static String formatTag() {
        if (config.formatTag == null || config.formatTag.isEmpty()) {
            return "";
        }
        Matcher m = Pattern.compile("%([dtc])(\\{(-?[^}]*)\\})?").matcher(config.formatTag);
        StringBuffer out = new StringBuffer(" ");
        while (m.find()) {
            String value;
            switch (m.group(1)) {
                case "d":
                    value = new SimpleDateFormat(m.group(3) == null ? "HH:mm:ss" : m.group(3)).format(new Date());
                    break;
                case "t":
                    value = Thread.currentThread().getName();
                    break;
                default:
                    value = callerClass();
                    if (m.group(3) != null && m.group(3).startsWith("-")) {
                        int n = Integer.parseInt(m.group(3).substring(1));
                        value = value.length() > n ? value.substring(value.length() - n) : value;
                    }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String callerClass() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(ViseLog.class.getName())) {
                String name = element.getClassName();
                return name.substring(name.lastIndexOf('.') + 1);
            }
        }
        return "";
    }

    public static final class LogConfig {
        private boolean allowLog = true;
        private boolean showBorders;
        private String tagPrefix = "";
        private String formatTag = "";
        private int level = Log.VERBOSE;

        public LogConfig configAllowLog(boolean allowLog) {
            this.allowLog = allowLog;
            return this;
        }

        public LogConfig configShowBorders(boolean showBorders) {
            this.showBorders = showBorders;
            return this;
        }

        public LogConfig configTagPrefix(String tagPrefix) {
            this.tagPrefix = tagPrefix;
            return this;
        }

        public LogConfig configFormatTag(String formatTag) {
            this.formatTag = formatTag;
            return this;
        }

        public LogConfig configLevel(int level) {
            this.level = level;
            return this;
        }
    }
}
