/*
 * Formats log lines with a timestamp, a level letter and a tag, and sends them to Android logcat,
 * to an append-only file, or to both. It also turns throwables into stack-trace text, broadcasts
 * crash intents and dumps stacks or method lists. Each public debug/info/warn/error call goes
 * through printLog, which drops entries below logOutLevel, truncates the tag and message, and
 * builds one line. All state is static and shared: the level, the two output flags, and the
 * current file with its open RandomAccessFile. File output stays off until setLogOutFile opens a
 * stream and setLogOutTarget enables it, as init does.
 */
package z.houbin.em.energy.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import z.houbin.em.energy.util.FileUtil;
import z.houbin.em.energy.util.Lg;

public class CrashUtil {

    /**
     * Callers use these strings as log tags: BackgroundTask uses EVENT_ENERGY_ERROR_GLOBAL,
     * FarmTask uses EVENT_CHICK_ERROR_GLOBAL and WaterTask uses EVENT_WATER_TASK, each passed to
     * error().
     */
    public static final String EVENT_CAN_COLLECT_ENERGY = "_EVENT_CAN_COLLECT_ENERGY";
    public static final String EVENT_CHICK_ERROR_GLOBAL = "_EVENT_CHICK_ERROR_GLOBAL";
    public static final String EVENT_ENERGY_ERROR_GLOBAL = "_EVENT_ENERGY_ERROR_GLOBAL";
    public static final String EVENT_TRANSFER_ENERGY = "_EVENT_TRANSFER_ENERGY";
    public static final String EVENT_WATER_TASK = "_EVENT_WATER_TASK";
    public static final String EVENT_GET_COLLECT_FRIEND = "_EVENT_GET_COLLECT_FRIEND";
    public static final String EVENT_COLLECT_ENERGY = "_EVENT_COLLECT_ENERGY";
    public static final String EVENT_INIT_CLASS = "_EVENT_INIT_CLASS";

    /**
     * A longer message is cut to its first 10237 characters plus "...", which keeps the total at
     * exactly 10240.
     */
    private static final int MESSAGE_MAX_LENGTH = 10240;
    /**
     * SimpleDateFormat is not thread-safe, so this one shared instance is only used inside the
     * synchronized printLog. It formats in the device's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");

    /**
     * printLog writes the tag letter into each line and compares levelValue against logOutLevel; a
     * higher value means more severe.
     */
    public enum Level {


        DEBUG("D", 1),
        INFO("I", 2),
        WARN("W", 3),
        ERROR("E", 4);

        private String tag;
        private int levelValue;

        Level(String tag, int levelValue) {
            this.tag = tag;
            this.levelValue = levelValue;
        }

        public String getTag() {
            return tag;
        }

        public int getLevelValue() {
            return levelValue;
        }
    }

    /**
     * Only the tag embedded in the line text is capped; logcat receives the original tag
     * unchanged.
     */
    private static final int TAG_MAX_LENGTH = 50;
    private static File logOutFile;
    private static RandomAccessFile logOutFileStream;
    private static Level logOutLevel = Level.DEBUG;
    private static boolean isOutToConsole = true;

    /**
     * While this is false, no line reaches the file, even if setLogOutFile opened a stream.
     */
    private static boolean isOutToFile = false;

    public static void setLogOutLevel(Level level) {
        // A null level falls back to INFO, not to the DEBUG default, so debug lines stop
        // appearing.
        logOutLevel = level == null ? Level.INFO : level;
    }

    /**
     * The file must not be null, because file.exists() dereferences it. A missing file is created
     * with its parent folders, and a failed creation is ignored. An existing file of at least 5
     * MiB is deleted and recreated empty, so a 6 MB log starts over while a 4 MB log keeps
     * growing. Any previous stream is then closed and a new one opened. This method shares the
     * class lock with outLogToFile, so the stream cannot be swapped in the middle of a write.
     */
    public static synchronized void setLogOutFile(final File file) {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        } else {
            long size = file.length();
            if (size >= 1024 * 1024 * 5) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        CrashUtil.logOutFile = file;
        if (CrashUtil.logOutFileStream != null) {
            closeStream(CrashUtil.logOutFileStream);
            CrashUtil.logOutFileStream = null;
        }
        if (CrashUtil.logOutFile != null) {
            try {
                CrashUtil.logOutFileStream = new RandomAccessFile(CrashUtil.logOutFile, "rw");
                // Seeking to the current length makes new writes append instead of overwriting
                // from offset 0.
                CrashUtil.logOutFileStream.seek(CrashUtil.logOutFile.length());
            } catch (IOException e) {
                // If opening or seeking fails, the stream stays null and outLogToFile silently
                // writes nothing.
                closeStream(CrashUtil.logOutFileStream);
                CrashUtil.logOutFileStream = null;
            }
        }
    }

    /**
     * The two flags are independent; if both are false, printLog still formats the line but sends
     * it nowhere.
     */
    public static void setLogOutTarget(boolean toConsole, boolean toFile) {
        CrashUtil.isOutToConsole = toConsole;
        CrashUtil.isOutToFile = toFile;
    }

    public static void debug(String tag, String message) {
        printLog(Level.DEBUG, tag, message, false);
    }

    public static void info(String tag, String message) {
        printLog(Level.INFO, tag, message, false);
    }

    public static void warn(String tag, String message) {
        printLog(Level.WARN, tag, message, false);
    }

    public static void error(String tag, String message) {
        // Only error() sets printToErr, so error entries go to Log.e and all other levels go to
        // Log.d.
        printLog(Level.ERROR, tag, message, true);
    }

    /**
     * A null throwable logs the text "null". A throwable whose cause chain contains an
     * UnknownHostException logs an empty message, because getStackTraceString returns "".
     */
    public static void error(String tag, Throwable tr) {
        if (tr == null) {
            error(tag, (String) null);
        } else {
            error(tag, getStackTraceString(tr));
        }
    }

    public static void error(String tag, Exception tr) {
        if (tr == null) {
            error(tag, (String) null);
        } else {
            error(tag, getStackTraceString(tr));
        }
    }

    /**
     * Example: with logOutLevel at WARN (3), debug (1) and info (2) are dropped, while warn and
     * error pass. A passing entry becomes "<MM/dd HH:mm:ss.SSS> E/Tag: message", and a null
     * message is written as "null".
     */
    private static synchronized void printLog(Level level, String tag, String message, boolean printToErr) {
        if (level.getLevelValue() >= logOutLevel.getLevelValue()) {
            String filterTag = checkTextLengthLimit(tag, TAG_MAX_LENGTH);
            String filterMessage = checkTextLengthLimit(message, MESSAGE_MAX_LENGTH);
            String log = DATE_FORMAT.format(new Date()) + " " + level.getTag()
                    + "/" + filterTag + ": "
                    + filterMessage;
            if (isOutToConsole) {
                outLogToConsole(tag, printToErr, log);
            }
            if (isOutToFile) {
                outLogToFile(log);
            }
        }

    }

    private static void outLogToConsole(String tag, boolean printToErr, String log) {
        if (printToErr) {
            Log.e(tag, log);
        } else {
            Log.d(tag, log);
        }

    }

    private static synchronized void outLogToFile(String log) {
        if (CrashUtil.logOutFileStream != null) {
            try {
                // Each entry is written as UTF-8 with a trailing newline. RandomAccessFile has no
                // buffer, so the bytes reach the file without a flush.
                CrashUtil.logOutFileStream.write((log + "\n").getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: limit 50 with a 60-character tag gives its first 47 characters plus "...", 50 in
     * total. A null or short text is returned unchanged; the limit must be at least 3.
     */
    private static String checkTextLengthLimit(String message, int limit) {
        if (message != null && message.length() > limit) {
            return message.substring(0, limit - 3) + "...";
        }
        return message;
    }

    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The file ".a.m.log" sits in the parent of FileUtil.getEnergyDir(). Any file over 5 MiB is
     * already reset by setLogOutFile, so the larger check here only deletes the file earlier. The
     * setters then enable both outputs at DEBUG. An exception is handed to Lg.error, and the
     * previous logging setup is kept.
     */
    public static void init() {
        try {
            File logFile = new File(FileUtil.getEnergyDir().getParentFile(), ".a.m.log");
            if (logFile.length() >= 24657920L) {
                logFile.delete();
            }
            CrashUtil.setLogOutFile(logFile);
            CrashUtil.setLogOutTarget(true, true);
            CrashUtil.setLogOutLevel(Level.DEBUG);
        } catch (Exception e) {
            Lg.error("CrashUtil", e);
        }
    }

    /**
     * The whole cause chain is searched, so an UnknownHostException nested at any depth suppresses
     * the entire trace.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // Errors caused by an unknown host are not logged
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        String stackTraceString = sw.toString();
        pw.close();
        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stackTraceString;
    }

    /**
     * The exception travels as a Serializable extra of action "z.houbin.em.crash".
     * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get it too. A null context
     * sends nothing, and any failure while sending is swallowed.
     */
    public static void crashLog(Context context, Exception e) {
        try {
            Intent intent = new Intent("z.houbin.em.crash");
            intent.putExtra("CRASH", e);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            if (context != null) {
                context.sendBroadcast(intent);
            }
        } catch (Exception e1) {

        }
    }

    /**
     * The trace starts with the getStackTrace and printStackTrace frames themselves. The logged
     * copy is cut at 10240 characters, but the returned string is complete.
     */
    public static String printStackTrace() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder result = new StringBuilder();
        String format = "                                ";
        result.append(format);
        result.append("\r\n");
        result.append("============================================");
        result.append("\r\n");
        for (StackTraceElement traceElement : trace) {
            result.append(traceElement.getClassName());
            result.append(".");
            result.append(traceElement.getMethodName());
            result.append("(");
            result.append(traceElement.getFileName());
            result.append(":");
            result.append(traceElement.getLineNumber());
            result.append(")");
            result.append("\r\n");
        }
        result.append("\r\n");
        result.append("============================================");
        debug("Thread", result.toString());
        return result.toString();
    }

    /**
     * Only methods declared by the class itself are listed, not inherited ones. Every parameter
     * type is followed by a comma, as in "foo(int,java.lang.String,)". The text goes to Lg.log
     * rather than through printLog.
     */
    public static void printMethod(Class c) {
        try {
            Lg.log("print method " + c);
            StringBuilder result = new StringBuilder();
            result.append("                       \r\n");
            result.append(c.getName());
            result.append("\r\n");
            final Method[] methods = c.getDeclaredMethods();
            for (Method m : methods) {
                result.append(m.getName());
                result.append("(");
                Class[] param = m.getParameterTypes();
                for (Class item : param) {
                    result.append(item.getName());
                    result.append(",");
                }
                result.append(")");
                result.append("\r\n");
            }
            Lg.log(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Lg.log("print method error ---------------------");
        }

    }

}
