/*
 * Writes log lines to Android's Log only while the static isDebug flag is set, and syncIsDebug can
 * replace that flag with AppUtil.isDebug(). Each level method reads the current thread's stack and
 * takes the frame at index 3 as the calling site. It then puts a bracketed "Class.method():line"
 * marker before the message. getTag brackets the tag or, when the tag is empty, derives it from
 * the stack. getMessage shortens an exception to its toString, two frames and its direct cause.
 */
package com.ralvivan.support.util;

import android.text.TextUtils;
import android.util.Log;

public class SenterLog {
    private static final String LEFT_BRACKET = "[", RIGHT_BRACKET = "]";
    /**
     * Evaluated once at class initialisation by comparing the runtime simple name, and reassigned
     * only by syncIsDebug.
     */
    private static boolean isDebug = SenterLog.class.getSimpleName()
            .equals("SenterLog");
    /**
     * Not final, but with LEVEL at 1 and this at Integer.MAX_VALUE the check in both print methods
     * passes, so only isDebug gates them.
     */
    private static int PRIORITY_THRESHOLD = Integer.MAX_VALUE;
    private static final int LEVEL = 1;
    private static final int V = 0x1;
    private static final int D = 0x4;
    private static final int I = 0x3;
    private static final int W = 0x2;
    private static final int E = 0x5;

    /**
     * Until this is called, allow() returns the value set at class initialisation.
     */
    public static void syncIsDebug() {
        isDebug = AppUtil.isDebug();
    }

    public static boolean allow() {
        return isDebug;
    }

    /**
     * Builds a line break, e.toString() and another line break, then at most the first two stack
     * frames as "Class.method[line]" on their own lines, then the cause. An exception with five
     * frames shows only frames 0 and 1, an empty stack trace gives just the first line, and a null
     * e throws NullPointerException at getStackTrace.
     */
    private static String getMessage(Exception e) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = e.getStackTrace();
        sb.append("\n");
        sb.append(e.toString());
        sb.append("\n");
        int len = 0;
        for (StackTraceElement stackTraceElement : stackTrace) {
            sb.append(stackTraceElement.getClassName());
            sb.append(".");
            sb.append(stackTraceElement.getMethodName());
            sb.append(LEFT_BRACKET);
            sb.append(stackTraceElement.getLineNumber());
            sb.append(RIGHT_BRACKET);
            sb.append("\n");
            len++;
            if (len >= 2) {
                break;
            }
        }
        // Only the direct cause is appended, as its toString on the label's line without frames,
        // and deeper causes are not followed.
        if (e.getCause() != null) {
            sb.append("Caused by: ").append(e.getCause());
        }
        return sb.toString();
    }

    private static String getTag(String tag) {
        // A null or empty tag is replaced by the short class name of the first frame of the current
        // thread's stack that follows this class's frames.
        if (TextUtils.isEmpty(tag) && Thread.currentThread().getStackTrace().length > 0) {
            tag = getCallerClassName();
            if (tag != null) {
                // Keeps the text after the last dot: "com.example.Main" becomes "Main", a nested
                // class stays "Main$Inner", and a name without a dot is kept whole because
                // lastIndexOf returns -1.
                tag = tag.substring(tag.lastIndexOf(".") + 1);
            }
        }

        // A given tag is only wrapped, so "Net" yields "[Net]". A null tag with an empty stack
        // stays null and gives "[null]".
        return LEFT_BRACKET + tag + RIGHT_BRACKET;
    }

    /**
     * Returns the frame one past the last SenterLog frame, clamped to the last frame, or null for
     * an empty stack.
     */
    private static String getCallerClassName() {
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        if (frames.length == 0) {
            return null;
        }
        int index = 0;
        for (int k = 0; k < frames.length; k++) {
            // The loop does not stop at the first match, so the last SenterLog frame wins. For
            // frames [..., SenterLog.getCallerClassName, SenterLog.getTag, SenterLog.d, Main.run]
            // index lands on Main.run. With no match it stays 0. The equality test is exact, so
            // frames of nested classes such as SenterLog$X do not count.
            if (SenterLog.class.getName().equals(frames[k].getClassName())) {
                index = k + 1;
            }
        }
        return frames[Math.min(index, frames.length - 1)].getClassName();
    }

    /**
     * Logs at error priority, with the exception shortened by getMessage and no caller marker,
     * unlike the level methods.
     */
    public static void print(final String tag, final Exception e) {
        if (allow())
            if (LEVEL <= PRIORITY_THRESHOLD) {
                Log.e(getTag(tag), getMessage(e));
            }
    }

    /**
     * The message is sent unchanged at error priority.
     */
    public static void print(final String tag, final String msg) {
        if (allow())
            if (LEVEL <= PRIORITY_THRESHOLD) {
                Log.e(getTag(tag), msg);
            }
    }

    /**
     * Index 3 is read as the frame of the code calling this method, relying on a fixed number of
     * runtime frames above it. Calling through another wrapper shifts it to report the wrapper.
     * With fewer than four frames an error line is written and nothing is logged at verbose.
     */
    public static void v(final String tag, final Exception e) {
        if (!allow())
            return;

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length < 4) {
            Log.e(getTag(tag), "Stack to shallow");
            return;
        }
        String clazz = stackTrace[3].getClassName();
        // Strips the package the way getTag does.
        clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
        String method = stackTrace[3].getMethodName();
        int line = stackTrace[3].getLineNumber();
        // getMessage already begins with a line break, so no separator is added after the marker.
        Log.v(getTag(tag), getTag(clazz + "." + method + "():" + line)
                + getMessage(e));
    }

    public static void v(final String tag, final String msg) {
        if (!allow())
            return;

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length < 4) {
            Log.e(getTag(tag), "Stack to shallow");
            return;
        }
        String clazz = stackTrace[3].getClassName();
        clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
        String method = stackTrace[3].getMethodName();
        int line = stackTrace[3].getLineNumber();
        Log.v(getTag(tag), getTag(clazz + "." + method + "():" + line) + "\n"
                + msg);
    }

    /**
     * Same layout as v with an exception, at debug priority.
     */
    public static void d(final String tag, final Exception e) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.d(getTag(tag), getTag(clazz + "." + method + "():" + line)
                    + getMessage(e));
        }
    }

    /**
     * Same layout as the string form of v, at debug priority.
     */
    public static void d(final String tag, final String msg) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.d(getTag(tag), getTag(clazz + "." + method + "():" + line)
                    + "\n" + msg);
        }
    }

    /**
     * Same layout as v with an exception, at info priority.
     */
    public static void i(final String tag, final Exception e) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.i(getTag(tag), getTag(clazz + "." + method + "():" + line)
                    + getMessage(e));
        }
    }

    /**
     * Same layout as the string form of v, at info priority.
     */
    public static void i(final String tag, final String msg) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.i(getTag(tag), getTag(clazz + "." + method + "():" + line)
                    + "\n" + msg);
        }
    }

    /**
     * Same layout as v with an exception, at warning priority.
     */
    public static void w(final String tag, final Exception e) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.w(getTag(tag), getTag(clazz + "." + method + "():" + line)
                    + getMessage(e));
        }
    }

    /**
     * Same layout as the string form of v, at warning priority.
     */
    public static void w(final String tag, final String msg) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.w(getTag(tag), getTag(clazz + "." + method + "():" + line)
                    + "\n" + msg);
        }
    }

    /**
     * The log tag here is the caller marker, and tag is used only in the shallow-stack line. msg
     * goes to Log at warning priority, while the Throwable's trace goes to standard error through
     * printStackTrace. A null e throws NullPointerException after the warning is written.
     */
    public static void w(final String tag, final String msg, final Throwable e) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.w(getTag(clazz + "." + method + "():" + line),
                    msg);
            e.printStackTrace();
        }
    }

    /**
     * Logs an empty message under the caller-marker tag and prints the full trace to standard
     * error; tag only appears in the shallow-stack line.
     */
    public static void e(final String tag, final Exception e) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.e(getTag(clazz + "." + method + "():" + line), "");
            e.printStackTrace();
        }
    }

    /**
     * Like the warning form with a Throwable, but msg is logged at error priority.
     */
    public static void e(final String tag, final String msg, final Throwable e) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.e(getTag(clazz + "." + method + "():" + line), msg);
            e.printStackTrace();
        }
    }

    /**
     * msg follows the marker with no line break, e.g. "[Main.run():42]boom", unlike the other
     * string variants.
     */
    public static void e(final String tag, final String msg) {
        if (allow()) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length < 4) {
                Log.e(getTag(tag), "Stack to shallow");
                return;
            }
            String clazz = stackTrace[3].getClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            String method = stackTrace[3].getMethodName();
            int line = stackTrace[3].getLineNumber();
            Log.e(getTag(tag), getTag(clazz + "." + method + "():" + line)
                    + msg);
        }
    }
}
