/*
 * Sends log messages either to the log4j root logger, once an initLog variant has configured it,
 * or to Android's Log class before that or after shutdown. The static flag mIsInitLog is the
 * shared state that chooses the backend on each call. Every level method returns at once when its
 * enable argument is false, so each call site can switch its own logging on or off. The initLog
 * variants each close any earlier configuration first, then attach a daily rolling file appender
 * under external storage, a console appender, or both. The dump and array helpers turn byte, int,
 * object and list ranges into single-line strings, returning an empty string for null or over-long
 * ranges.
 */
package com.jaldetor.lib.diagnostics;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;

/**
 * - This class have definition log level
 * - This class provide methods to print log
 *   - tag is module name, boolean is debug value, string is message, throwable is exception,
 *     object is value, object array is format value
 */

public class ALog {

    // Log level definition
    public static final int LEVEL_ALL = Integer.MIN_VALUE;
    /**
     * These values are log4j's own level integers, so a constant passed as logMode to initLog maps
     * back to the matching level through Level.toLevel. An int that matches no level falls back to
     * DEBUG, which is log4j's default for that conversion.
     */
    public static final int LEVEL_DEBUG = Level.DEBUG_INT;
    public static final int LEVEL_INFO = Level.INFO_INT;
    public static final int LEVEL_WARN = Level.WARN_INT;
    public static final int LEVEL_ERROR = Level.ERROR_INT;
    public static final int LEVEL_FATAL = Level.FATAL_INT;
    /**
     * Integer.MAX_VALUE and Integer.MIN_VALUE are log4j's OFF and ALL values, so LEVEL_OFF mutes
     * the root logger and LEVEL_ALL lets every event through.
     */
    public static final int LEVEL_OFF = Integer.MAX_VALUE;

    public static final boolean DESIGN_MODE = false;
    public static final boolean DEBUG_MODE = false;
    public static final boolean USE_SSH = true;

    /**
     * Directory that holds the rolling log file. It is set by the two initLog variants that take a
     * path, and reset to null by the console-only variant.
     */
    private static File mLogPath = null;
    /**
     * Names the appenders and the log file. The path-only initLog does not set it, so that variant
     * reuses whatever name the last module-named call stored.
     */
    private static String mModuleName = "";

    /**
     * True from the end of any initLog until shutdown. Every level method reads it to choose log4j
     * or android.util.Log.
     */
    private static boolean mIsInitLog = false;

    /**
     * DailyRollingFileAppender formats this pattern as a date suffix for the rolled file, and the
     * pattern's finest unit, the day, sets how often it rolls. The quoted parts are literals, so
     * an old file is renamed to the form <module>.log_yyyyMMdd.log.
     */
    private static final String DATE_PATTERN = "'_'yyyyMMdd'.log'";
    /**
     * Each line holds a millisecond timestamp, the thread name, the level left-aligned in five
     * characters, the logger name (the tag passed to the level methods) and the message.
     */
    private static final String LAYOUT_FILE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%t] %-5p [%c] %m%n";
    private static final String LAYOUT_CONSOLE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%t] %-5p [%c] %m%n";

    /**
     * Returns null before any initLog call and after the console-only variant, so callers must
     * check for null before using it as a directory.
     */
    public static File getLogPath() {
        return mLogPath;
    }

    // To initialize the log buffer.
    public static void initLog(String moduleName, String path, int logMode) {

        // Closing the previous configuration first keeps earlier appenders from writing alongside
        // the new ones, which would duplicate every line.
        if (mIsInitLog) shutdown();

        // The path is relative to the external storage root. For example, path "logs/app" becomes
        // "<storage root>/logs/app".
        String logPath = String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), path);
        mLogPath = new File(logPath);
        mModuleName = moduleName;

        DailyRollingFileAppender rollingAppnd = new DailyRollingFileAppender();
        rollingAppnd.setName(String.format(Locale.US, "%s_rolling", mModuleName));
        // With moduleName "core", the file is "<storage root>/logs/app/core.log". Rolled copies
        // sit next to it with the date suffix.
        rollingAppnd.setFile(String.format(Locale.US, "%s/%s.log", logPath, mModuleName));
        // Append mode keeps earlier content when the app restarts. Immediate flush writes each
        // event to disk at once, so lines logged just before a crash are not lost.
        rollingAppnd.setAppend(true);
        rollingAppnd.setImmediateFlush(true);
        rollingAppnd.setDatePattern(DATE_PATTERN);
        rollingAppnd.setLayout(new PatternLayout(LAYOUT_FILE_PATTERN));
        // The setters only record options; activateOptions is what opens the file and applies the
        // date pattern. Without it the appender would not write.
        rollingAppnd.activateOptions();

        ConsoleAppender consoleAppnd = new ConsoleAppender();
        consoleAppnd.setName(String.format(Locale.US, "%s_console", mModuleName));
        consoleAppnd.setLayout(new PatternLayout(LAYOUT_CONSOLE_PATTERN));
        consoleAppnd.activateOptions();

        Hierarchy hr = (Hierarchy) LogManager.getLoggerRepository();
        // The level goes on the root logger only. The per-tag loggers returned by
        // LogManager.getLogger inherit it, so one logMode filters every tag.
        hr.getRootLogger().setLevel(Level.toLevel(logMode));
        // Attaching both appenders to the root logger sends every tag's events to the file and the
        // console alike.
        hr.getRootLogger().addAppender(rollingAppnd);
        hr.getRootLogger().addAppender(consoleAppnd);

        // The flag is set last, so the level methods switch to log4j only after the appenders are
        // in place.
        mIsInitLog = true;

    }

    // To initialize the log buffer.
    public static void initLog(String moduleName, int logMode) {

        if (mIsInitLog) shutdown();

        // Clearing the path makes getLogPath report that no file is being written in this mode.
        mLogPath = null;
        mModuleName = moduleName;

        ConsoleAppender consoleAppnd = new ConsoleAppender();
        consoleAppnd.setName(String.format(Locale.US, "%s_console", mModuleName));
        consoleAppnd.setLayout(new PatternLayout(LAYOUT_CONSOLE_PATTERN));
        consoleAppnd.activateOptions();

        Hierarchy hr = (Hierarchy) LogManager.getLoggerRepository();
        hr.getRootLogger().setLevel(Level.toLevel(logMode));
        hr.getRootLogger().addAppender(consoleAppnd);

        mIsInitLog = true;

    }

    // To initialize the log buffer.
    public static void initLog(String path) {

        // This variant adds only the file appender and never calls setLevel, so the root logger
        // keeps whatever level the repository already has.
        if (mIsInitLog) shutdown();

        String logPath = String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), path);
        mLogPath = new File(logPath);

        DailyRollingFileAppender rollingAppnd = new DailyRollingFileAppender();
        rollingAppnd.setName(String.format(Locale.US, "%s_rolling", mModuleName));
        // The file name comes from mModuleName as it stood before this call. Call a module-named
        // initLog first if the file should carry that name.
        rollingAppnd.setFile(String.format(Locale.US, "%s/%s.log", logPath, mModuleName));
        rollingAppnd.setAppend(true);
        rollingAppnd.setImmediateFlush(true);
        rollingAppnd.setDatePattern(DATE_PATTERN);
        rollingAppnd.setLayout(new PatternLayout(LAYOUT_FILE_PATTERN));
        rollingAppnd.activateOptions();

        Hierarchy hr = (Hierarchy) LogManager.getLoggerRepository();
        hr.getRootLogger().addAppender(rollingAppnd);

        mIsInitLog = true;

    }

    // Log4j shutdown
    public static void shutdown() {

        // Any exception from log4j's shutdown is swallowed, so the flag below is still cleared and
        // later messages fall back to android.util.Log.
        try {
            LogManager.shutdown();
        } catch (Exception e) {
        }

        mIsInitLog = false;

    }

    // Info level
    public static void i(String tag, boolean enable, String msg) {

        // The enable check comes before any formatting, so a disabled call does no further work
        // beyond evaluating its arguments.
        if (!enable) return;

        // The backend is chosen on every call, so messages logged before initLog or after shutdown
        // still appear through android.util.Log with the same tag. Plain-message overloads like
        // this one skip String.format, so a literal '%' in msg is logged as is.
        if (mIsInitLog)
            LogManager.getLogger(tag).info(msg);
        else
            Log.i(tag, msg);

    }

    // Info level
    public static void i(String tag, boolean enable, Throwable tr, String msg) {

        if (!enable) return;

        // log4j prints the throwable's stack trace after the message line. android.util.Log also
        // appends the stack trace to the message.
        if (mIsInitLog)
            LogManager.getLogger(tag).info(msg, tr);
        else
            Log.i(tag, msg, tr);

    }

    // Warning level
    public static void w(String tag, boolean enable, String msg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(msg);
        else
            Log.w(tag, msg);

    }

    // Warning level
    public static void w(String tag, boolean enable, Throwable tr, String msg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(msg, tr);
        else
            Log.w(tag, msg, tr);

    }

    // Error level
    public static void e(String tag, boolean enable, String msg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(msg);
        else
            Log.e(tag, msg);

    }

    // Error level
    public static void e(String tag, boolean enable, Throwable tr, String msg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(msg, tr);
        else
            Log.e(tag, msg, tr);

    }

    // Fatal level
    public static void f(String tag, boolean enable, String msg) {

        if (!enable) return;

        // Fatal maps to log4j's FATAL level, or to Log.wtf when log4j is not configured.
        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(msg);
        else
            Log.wtf(tag, msg);

    }

    // Fatal level
    public static void f(String tag, boolean enable, Throwable tr, String msg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(msg, tr);
        else
            Log.wtf(tag, msg, tr);

    }

    // Debug level
    public static void d(String tag, boolean enable, String format, Object... args) {

        // Formatting uses Locale.US so numbers read the same on every device; for example, "%.1f"
        // with 1.5 gives "1.5", never "1,5". A format that does not match its arguments makes
        // String.format throw before anything is logged.
        if (!enable) return;

        // The string is built before log4j checks the DEBUG level, so the formatting cost is paid
        // even when the root level filters the event out.
        if (mIsInitLog)
            LogManager.getLogger(tag).debug(String.format(Locale.US, format, args));
        else
            Log.d(tag, String.format(Locale.US, format, args));

    }

    // Debug level
    public static void d(String tag, boolean enable, Throwable tr, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).debug(String.format(Locale.US, format, args), tr);
        else
            Log.d(tag, String.format(Locale.US, format, args), tr);

    }

    // Info level
    public static void i(String tag, boolean enable, String format, Object args) {

        // The fixed one-, two- and three-argument overloads are the same as the varargs form.
        // Overload resolution picks them before the varargs method, and each call passes its
        // arguments straight on to String.format.
        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, args));
        else
            Log.i(tag, String.format(Locale.US, format, args));

    }

    // Info level
    public static void i(String tag, boolean enable, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, arg1, arg2));
        else
            Log.i(tag, String.format(Locale.US, format, arg1, arg2));

    }

    // Info level
    public static void i(String tag, boolean enable, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, arg1, arg2, arg3));
        else
            Log.i(tag, String.format(Locale.US, format, arg1, arg2, arg3));

    }

    // Info level
    public static void i(String tag, boolean enable, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, args));
        else
            Log.i(tag, String.format(Locale.US, format, args));

    }

    // Info level
    public static void i(String tag, boolean enable, Throwable tr, String format, Object arg) {

        if (!enable) return;

        // The throwable is kept apart from the format arguments, so it is never used by a '%s' in
        // the format. It goes only to the logger as the attached exception.
        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, arg), tr);
        else
            Log.i(tag, String.format(Locale.US, format, arg), tr);

    }

    // Info level
    public static void i(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, arg1, arg2), tr);
        else
            Log.i(tag, String.format(Locale.US, format, arg1, arg2), tr);

    }

    // Info level
    public static void i(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, arg1, arg2, arg3), tr);
        else
            Log.i(tag, String.format(Locale.US, format, arg1, arg2, arg3), tr);

    }

    // Info level
    public static void i(String tag, boolean enable, Throwable tr, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).info(String.format(Locale.US, format, args), tr);
        else
            Log.i(tag, String.format(Locale.US, format, args), tr);

    }

    // Warning level
    public static void w(String tag, boolean enable, String format, Object args) {

        if (!enable) return;

        // Warning overloads follow the same enable check, backend choice and Locale.US formatting
        // as the info ones, differing only in the level used.
        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, args));
        else
            Log.w(tag, String.format(Locale.US, format, args));

    }

    // Warning level
    public static void w(String tag, boolean enable, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, arg1, arg2));
        else
            Log.w(tag, String.format(Locale.US, format, arg1, arg2));

    }

    // Warning level
    public static void w(String tag, boolean enable, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, arg1, arg2, arg3));
        else
            Log.w(tag, String.format(Locale.US, format, arg1, arg2, arg3));

    }

    // Warning level
    public static void w(String tag, boolean enable, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, args));
        else
            Log.w(tag, String.format(Locale.US, format, args));

    }

    // Warning level
    public static void w(String tag, boolean enable, Throwable tr, String format, Object arg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, arg), tr);
        else
            Log.w(tag, String.format(Locale.US, format, arg), tr);

    }

    // Warning level
    public static void w(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, arg1, arg2), tr);
        else
            Log.w(tag, String.format(Locale.US, format, arg1, arg2), tr);

    }

    // Warning level
    public static void w(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, arg1, arg2, arg3), tr);
        else
            Log.w(tag, String.format(Locale.US, format, arg1, arg2, arg3), tr);

    }

    // Warning level
    public static void w(String tag, boolean enable, Throwable tr, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).warn(String.format(Locale.US, format, args), tr);
        else
            Log.w(tag, String.format(Locale.US, format, args), tr);

    }

    // Error level
    public static void e(String tag, boolean enable, String format, Object args) {

        if (!enable) return;

        // Error overloads go to log4j's error or to Log.e with the same formatting rules.
        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, args));
        else
            Log.e(tag, String.format(Locale.US, format, args));

    }

    // Error level
    public static void e(String tag, boolean enable, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, arg1, arg2));
        else
            Log.e(tag, String.format(Locale.US, format, arg1, arg2));

    }

    // Error level
    public static void e(String tag, boolean enable, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, arg1, arg2, arg3));
        else
            Log.e(tag, String.format(Locale.US, format, arg1, arg2, arg3));

    }

    // Error level
    public static void e(String tag, boolean enable, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, args));
        else
            Log.e(tag, String.format(Locale.US, format, args));

    }

    // Error level
    public static void e(String tag, boolean enable, Throwable tr, String format, Object arg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, arg), tr);
        else
            Log.e(tag, String.format(Locale.US, format, arg), tr);

    }

    // Error level
    public static void e(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, arg1, arg2), tr);
        else
            Log.e(tag, String.format(Locale.US, format, arg1, arg2), tr);

    }

    // Error level
    public static void e(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, arg1, arg2, arg3), tr);
        else
            Log.e(tag, String.format(Locale.US, format, arg1, arg2, arg3), tr);

    }

    // Error level
    public static void e(String tag, boolean enable, Throwable tr, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).error(String.format(Locale.US, format, args), tr);
        else
            Log.e(tag, String.format(Locale.US, format, args), tr);

    }

    // Fatal level
    public static void f(String tag, boolean enable, String format, Object args) {

        if (!enable) return;

        // Fatal overloads format the same way and fall back to Log.wtf when log4j is not
        // configured.
        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, args));
        else
            Log.wtf(tag, String.format(Locale.US, format, args));

    }

    // Fatal level
    public static void f(String tag, boolean enable, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, arg1, arg2));
        else
            Log.wtf(tag, String.format(Locale.US, format, arg1, arg2));

    }

    // Fatal level
    public static void f(String tag, boolean enable, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, arg1, arg2, arg3));
        else
            Log.wtf(tag, String.format(Locale.US, format, arg1, arg2, arg3));

    }

    // Fatal level
    public static void f(String tag, boolean enable, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, args));
        else
            Log.wtf(tag, String.format(Locale.US, format, args));

    }

    // Fatal level
    public static void f(String tag, boolean enable, Throwable tr, String format, Object arg) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, arg), tr);
        else
            Log.wtf(tag, String.format(Locale.US, format, arg), tr);

    }

    // Fatal level
    public static void f(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, arg1, arg2), tr);
        else
            Log.wtf(tag, String.format(Locale.US, format, arg1, arg2), tr);

    }

    // Fatal level
    public static void f(String tag, boolean enable, Throwable tr, String format, Object arg1, Object arg2, Object arg3) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, arg1, arg2, arg3), tr);
        else
            Log.wtf(tag, String.format(Locale.US, format, arg1, arg2, arg3), tr);

    }

    // Fatal level
    public static void f(String tag, boolean enable, Throwable tr, String format, Object... args) {

        if (!enable) return;

        if (mIsInitLog)
            LogManager.getLogger(tag).fatal(String.format(Locale.US, format, args), tr);
        else
            Log.wtf(tag, String.format(Locale.US, format, args), tr);

    }

    /**
     * Null gives an empty string; otherwise the whole array is dumped.
     */
    public static String dump(byte[] arrByte) {
        if (arrByte == null) return "";
        return dump(arrByte, 0, arrByte.length);
    }

    /**
     * There is no null check here because the three-argument form does it. The dump starts at
     * index 0 and covers nLength bytes.
     */
    public static String dump(byte[] arrByte, int nLength) {
        return dump(arrByte, 0, nLength);
    }

    public static String dump(byte[] arrByte, int nPosition, int nLength) {

        if (arrByte == null) return "";
        // A range that runs past the end returns an empty string instead of throwing. A zero
        // length also gives an empty string, since the loop never runs.
        if ((nPosition + nLength) > arrByte.length) return "";

        StringBuilder resultBuffer = new StringBuilder();

        for (int i = nPosition; i < nPosition + nLength; i++) {

            // The separator goes in only before the second and later items, so the result has no
            // leading or trailing space.
            if (resultBuffer.length() > 0) resultBuffer.append(" ");

            // The %02X conversion treats a byte as unsigned. For example, bytes {0x0A, -1} give
            // "0A FF".
            resultBuffer.append(String.format(Locale.US, "%02X", arrByte[i]));

        }

        return resultBuffer.toString();

    }

    /**
     * Each element is wrapped in brackets and joined with ", ", so {"a", "b"} becomes "[a], [b]".
     */
    public static <T> String array(T[] arrData) {
        if (arrData == null) return "";
        return array(arrData, 0, arrData.length);
    }

    public static <T> String array(T ary[], int nLength) {
        return array(ary, 0, nLength);
    }

    public static <T> String array(T ary[], int nPosition, int nLength) {

        if (ary == null) return "";
        // The range check works like dump's: an end beyond the array length gives an empty string.
        if ((nPosition + nLength) > ary.length) return "";

        StringBuffer resultBuffer = new StringBuffer();

        for (int i = nPosition; i < nPosition + nLength; i++) {

            if (resultBuffer.length() > 0) resultBuffer.append(", ");

            // toString is called on each element in the range, so every element there must be
            // non-null.
            resultBuffer.append(String.format(Locale.US, "[%s]", ary[i].toString()));

        }

        return resultBuffer.toString();

    }

    /**
     * Same output as the object-array form, with list.size() as the bound.
     */
    public static <T> String array(List<T> list) {
        if (list == null) return "";
        return array(list, 0, list.size());
    }

    public static <T> String array(List<T> list, int nLength) {
        return array(list, 0, nLength);
    }

    public static <T> String array(List<T> list, int nPosition, int nLength) {

        if (list == null) return "";
        if ((nPosition + nLength) > list.size()) return "";

        StringBuffer resultBuffer = new StringBuffer();

        for (int i = nPosition; i < nPosition + nLength; i++) {

            if (resultBuffer.length() > 0) resultBuffer.append(", ");

            // Elements are read with get(i), so the cost per element depends on the list's get; a
            // linked list walks from an end on each call.
            resultBuffer.append(String.format(Locale.US, "[%s]", list.get(i).toString()));

        }

        return resultBuffer.toString();

    }

    /**
     * Null gives an empty string; otherwise every int is printed in decimal.
     */
    public static String array(int ary[]) {
        if (ary == null) return "";
        return array(ary, 0, ary.length);
    }

    public static String array(int ary[], int nLength) {
        return array(ary, 0, nLength);
    }

    public static String array(int ary[], int nPosition, int nLength) {

        if (ary == null) return "";
        if ((nPosition + nLength) > ary.length) return "";

        StringBuffer resultBuffer = new StringBuffer();

        for (int i = nPosition; i < nPosition + nLength; i++) {

            if (resultBuffer.length() > 0) resultBuffer.append(", ");

            // Each value is shown as a bracketed decimal, so {1, -2} becomes "[1], [-2]".
            resultBuffer.append(String.format(Locale.US, "[%d]", ary[i]));

        }

        return resultBuffer.toString();

    }

}
