/*
 * getLogger always returns the same Delegate, and every Delegate call asks backEnd() for the
 * current back end. If DEFAULT_LOGGER names a different class later, the next call binds a new
 * instance of it. Binding is synchronized and falls back to ConsoleLogger when no name is set or
 * the class cannot be created. Only the overloads that carry text get the session prefix;
 * log(String) and the major-code-only calls pass through unprefixed. ConsoleLogger turns a major
 * code into text from a resource bundle only while translation is enabled.
 */
package com.ibm.vxi.utils;

import java.io.PrintWriter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Entry point of the interpreter's logging. <code>getLogger()</code> hands
 * out one logger that binds the back end named by
 * <code>DEFAULT_LOGGER</code> (a <code>Logger</code> class with a public
 * no-arg constructor) when it is first used, and logs to the console if there
 * is none. While a session name is set for the calling thread, messages are
 * prefixed with it ("session:text").
 */
public final class SystemLogger {

    /** Class name of the log back end. */
    public static String DEFAULT_LOGGER = null;

    /** Set when the back end was chosen explicitly and must not be replaced. */
    public static boolean overriden = false;

    /**
     * The default 7 enables bits 1, 2 and 4, so isEnabled(8) is 7 & 8 = 0, which is false. The
     * Delegate does not read the mask; only callers that ask isEnabled filter by it.
     */
    private static volatile int priorityMask = 7;
    private static boolean xlateEnabled = false;
    /**
     * Kept per thread, so threads running different sessions each prefix with their own name.
     */
    private static final ThreadLocal sessionName = new ThreadLocal();
    private static final Logger LOGGER = new Delegate();
    private static volatile Logger backEnd = null;
    private static volatile String backEndName = null;

    private SystemLogger() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static boolean isEnabled(int priority) {
        return (priorityMask & priority) != 0;
    }

    public static void setPriorityMask(int mask) {
        priorityMask = mask;
    }

    public static void setSessionName(String name) {
        sessionName.set(name);
    }

    public static void setXlateEnabled(boolean enabled) {
        xlateEnabled = enabled;
    }

    static Logger backEnd() {
        // Lock-free fast path: the volatile field is read once into a local. The cached back end
        // is reused when no name is set or the name matches the bound one; anything else goes
        // through the synchronized bind.
        Logger b = backEnd;
        String name = DEFAULT_LOGGER;
        if (b != null && (name == null || name.equals(backEndName)))
            return b;
        return bind(name);
    }

    private static synchronized Logger bind(String name) {
        // Rechecked under the lock because another thread may have bound between the test in
        // backEnd() and this point. With no name set, an existing back end is kept even if it was
        // bound under an earlier name.
        if (backEnd == null || (name != null && !name.equals(backEndName))) {
            Logger b = null;
            if (name != null) {
                try {
                    // Any Throwable falls through to the console logger. backEndName still records
                    // the failed name, so later calls with that name reuse the console logger
                    // without trying to create the class again.
                    b = (Logger) Class.forName(name).newInstance();
                } catch (Throwable t) {
                    System.err.println("SystemLogger: cannot create logger " + name + ": " + t);
                }
            }
            backEnd = b != null ? b : new ConsoleLogger();
            backEndName = name;
        }
        return backEnd;
    }

    private static String prefix(String msg) {
        String s = (String) sessionName.get();
        // For example, session "s1" and message "hello" give "s1:hello"; an empty name counts as
        // none.
        return (s == null || s.length() == 0) ? msg : s + ":" + msg;
    }

    private static final class Delegate implements Logger {
        public void log(String msg) {
            backEnd().log(msg);
        }

        public void log(int priority, String msg) {
            backEnd().log(priority, prefix(msg));
        }

        public void log(int priority, String msg, Throwable t) {
            backEnd().log(priority, prefix(msg), t);
        }

        public void log(int priority, int majorCode) {
            backEnd().log(priority, majorCode);
        }

        public void log(int priority, int majorCode, String msg) {
            backEnd().log(priority, majorCode, prefix(msg));
        }

        public void log(int priority, int majorCode, Throwable t) {
            backEnd().log(priority, majorCode, t);
        }

        public PrintWriter getLogWriter() {
            return backEnd().getLogWriter();
        }

        public void setLocale(Locale locale) {
            backEnd().setLocale(locale);
        }
    }

    /** Default back end: writes to System.err. */
    static final class ConsoleLogger implements Logger {
        /**
         * Autoflush is on, so each println reaches System.err at once.
         */
        private final PrintWriter out = new PrintWriter(System.err, true);
        private Locale locale = Locale.getDefault();

        private String text(int majorCode) {
            // The bundle key is the code in decimal. A missing bundle or key falls through to the
            // number, so code 12 gives "Major:12".
            if (xlateEnabled) {
                try {
                    return ResourceBundle.getBundle("com.ibm.vxi.intp.vximsgs", locale)
                            .getString(String.valueOf(majorCode));
                } catch (MissingResourceException e) {
                    // fall back to the number
                }
            }
            return "Major:" + majorCode;
        }

        public synchronized void log(String msg) {
            out.println(msg);
        }

        public void log(int priority, String msg) {
            log(priority, msg, null);
        }

        /**
         * Every overload funnels here, and the lock on this instance keeps a message and its stack
         * trace together.
         */
        public synchronized void log(int priority, String msg, Throwable t) {
            out.println("[" + priority + "] " + msg);
            if (t != null)
                t.printStackTrace(out);
        }

        public void log(int priority, int majorCode) {
            log(priority, text(majorCode), null);
        }

        public void log(int priority, int majorCode, String msg) {
            log(priority, text(majorCode) + " " + msg, null);
        }

        public void log(int priority, int majorCode, Throwable t) {
            log(priority, text(majorCode), t);
        }

        public PrintWriter getLogWriter() {
            return out;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
        }
    }
}
