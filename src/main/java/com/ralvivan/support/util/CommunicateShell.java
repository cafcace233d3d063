/*
 * Runs a shell command as a child process and returns its output as lines, with standard output
 * first and error output after it. Logging of each line and of the elapsed time is switched per
 * calling thread through printLog and printLogDefault. An optional Handler is sent each line as it
 * is collected. readAside drains the error stream on its own thread while standard output is read,
 * then serves the gathered text once that stream ends.
 */
package com.ralvivan.support.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ralvivan.support.porting.SystemOper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CommunicateShell {

    private static final String TAG = "CommShell";
    /**
     * Keyed by the calling thread; a thread with no entry logs nothing, and its entry stays until
     * that same thread calls printLogDefault.
     */
    private static final ConcurrentHashMap<Thread, Boolean> THREAD_LOG_PERMISSION = new ConcurrentHashMap<Thread, Boolean>();

    /**
     * 控制是否在执行命令过程中打印记录执行结果和各项时间.
     * set whether to print execution results and timelines when execute shell command.
     *
     * @param permission 是否打印
     */
    public static void printLog(boolean permission) {
        CommunicateShell.THREAD_LOG_PERMISSION.put(Thread.currentThread(),
                permission);
    }

    /**
     * 恢复打印记录默认状态.
     * set default whether to print execution results and timelines when execute shell command.
     */
    public static void printLogDefault() {
        CommunicateShell.THREAD_LOG_PERMISSION.remove(Thread.currentThread());
    }

    private static final boolean SHOULD_LOG_DETAIL_DEFAULT = true;

    /**
     * 执行SHELL命令，在当前线程中同步执行<br>
     * execute shell command synchronously in current thread.
     *
     * @param cmd 命令 执行命令
     * @return 执行结果 错误信息紧随 其中 用于执行结果
     */
    public static List<String> postShellComm(String cmd) {
        // Without a Handler, lines are only collected into the returned list.
        return postShellComm(cmd, null);
    }

    /**
     * 执行shell命令
     *
     * @param cmd     命令
     * @param handler 处理返回
     * @return 最终结果
     */
    public static List<String> postShellComm(String cmd, Handler handler) {
        Boolean penmission = THREAD_LOG_PERMISSION.get(Thread.currentThread());
        // A thread that never called printLog, or has reset it, has no entry, which is read as
        // false.
        final Boolean LOG_DETAIL = penmission == null ? Boolean.FALSE
                : penmission;

        if (LOG_DETAIL) {
            SenterLog.v(TAG, "postShellComm :" + cmd);
        }
        // The start time is taken only when the elapsed time will be logged.
        long ms = LOG_DETAIL ? SystemClock.elapsedRealtime() : 0;

        String[] commandToRun;
        // Three products run the command through sh -c; every other product passes it to the
        // board's agent binary, with a fresh random UUID as the second argument and the command as
        // the third.
        switch (SystemOper.getInstance().getProduct()) {
            case ST317:
            case ST307:
            case ST306B:
                commandToRun = new String[3];
                commandToRun[0] = "sh";
                commandToRun[1] = "-c";
                break;
            default:
                commandToRun = new String[3];
                commandToRun[0] = BusyBox.boardPath("/system/bin/senteragent");
                commandToRun[1] = UUID.randomUUID().toString();
                break;
        }
        // The whole command stays a single array element, so exec does not split it on spaces.
        commandToRun[2] = cmd;

        List<String> result = new ArrayList<String>();
        List<String> result_err = new ArrayList<String>();
        List<String> result_out = new ArrayList<String>();
        String line;
        try {
            Process mProcess = Runtime.getRuntime().exec(commandToRun);
            BufferedReader mReader = new BufferedReader(new InputStreamReader(
                    mProcess.getInputStream()));
            // Started before standard output is read, so both pipes are emptied at the same time.
            BufferedReader mReaderError = readAside(mProcess.getErrorStream());

            // 读取返回信息
            try {
                // Standard output is read to the end, then the error output collected meanwhile.
                while ((line = mReader.readLine()) != null) {
                    if (LOG_DETAIL) {
                        SenterLog.v(TAG, "postShellComm :" + cmd + ":" + line);
                    }
                    if (handler != null) {
                        Message mMessage = new Message();
                        // Each line from either stream reaches the Handler as what 1, with its
                        // text under the key Result; error lines are sent only after standard
                        // output has ended.
                        mMessage.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("Result", line);
                        mMessage.setData(bundle);
                        handler.sendMessage(mMessage);
                    }
                    result_out.add(line);
                }
            } catch (IOException e) {
                // A read failure ends collection of standard output, but lines already read are
                // kept and error output is still gathered.
                e.printStackTrace();
                if (LOG_DETAIL) {
                    SenterLog.e(TAG,
                            "postShellComm :" + cmd + ":" + e.toString());
                }
            }

            try {
                // The first readLine here waits for the drain thread to finish; an interrupt
                // during that wait arrives as an InterruptedIOException and is handled by the
                // catch below.
                while ((line = mReaderError.readLine()) != null) {
                    if (LOG_DETAIL) {
                        SenterLog.v(TAG, "postShellComm :err:" + cmd + ":"
                                + line);
                    }
                    if (handler != null) {
                        Message mMessage = new Message();
                        mMessage.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("Result", line);
                        mMessage.setData(bundle);
                        handler.sendMessage(mMessage);
                    }
                    result_err.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (LOG_DETAIL) {
                    SenterLog.e(TAG,
                            "postShellComm :err:" + cmd + ":" + e.toString());
                }
            }

        } catch (IOException e) {
            // If exec itself fails, the command never ran and an empty list is returned.
            e.printStackTrace();
            if (LOG_DETAIL) {
                SenterLog.e(TAG, "postShellComm :err:" + cmd + ":" + e);
            }
        }
        result.addAll(result_out);
        // Error lines go after all output lines, so the list loses how the streams interleaved:
        // out a, err x, out b gives a, b, x.
        result.addAll(result_err);
        if (LOG_DETAIL) {
            SenterLog.v(TAG,
                    "postShellComm :" + cmd + " completed:expensed "
                            + (SystemClock.elapsedRealtime() - ms) + "ms");
        }
        return result;
    }


    /**
     * 执行shell命令
     *
     * @param cmd     命令
     * @param handler 处理返回
     * @return 最终结果
     */
    public static List<String> postShellCommAsShell(String cmd, Handler handler) {
        Boolean penmission = THREAD_LOG_PERMISSION.get(Thread.currentThread());
        final Boolean LOG_DETAIL = penmission == null ? Boolean.FALSE
                : penmission;

        if (LOG_DETAIL) {
            SenterLog.v(TAG, "postShellComm :" + cmd);
        }
        long ms = LOG_DETAIL ? SystemClock.elapsedRealtime() : 0;

        String[] commandToRun;
        // Same collection as postShellComm, except the command always goes to sh -c whatever the
        // product.
        commandToRun = new String[3];
        commandToRun[0] = "sh";
        commandToRun[1] = "-c";
        commandToRun[2] = cmd;

        List<String> result = new ArrayList<String>();
        List<String> result_err = new ArrayList<String>();
        List<String> result_out = new ArrayList<String>();
        String line;
        try {
            Process mProcess = Runtime.getRuntime().exec(commandToRun);
            BufferedReader mReader = new BufferedReader(new InputStreamReader(
                    mProcess.getInputStream()));
            // The error stream drains on its own thread while standard output is read.
            BufferedReader mReaderError = readAside(mProcess.getErrorStream());

            // 读取返回信息
            try {
                while ((line = mReader.readLine()) != null) {
                    if (LOG_DETAIL) {
                        SenterLog.v(TAG, "postShellComm :" + cmd + ":" + line);
                    }
                    if (handler != null) {
                        Message mMessage = new Message();
                        mMessage.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("Result", line);
                        mMessage.setData(bundle);
                        handler.sendMessage(mMessage);
                    }
                    result_out.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (LOG_DETAIL) {
                    SenterLog.e(TAG,
                            "postShellComm :" + cmd + ":" + e.toString());
                }
            }

            try {
                while ((line = mReaderError.readLine()) != null) {
                    if (LOG_DETAIL) {
                        SenterLog.v(TAG, "postShellComm :err:" + cmd + ":"
                                + line);
                    }
                    if (handler != null) {
                        Message mMessage = new Message();
                        mMessage.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("Result", line);
                        mMessage.setData(bundle);
                        handler.sendMessage(mMessage);
                    }
                    result_err.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (LOG_DETAIL) {
                    SenterLog.e(TAG,
                            "postShellComm :err:" + cmd + ":" + e.toString());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (LOG_DETAIL) {
                SenterLog.e(TAG, "postShellComm :err:" + cmd + ":" + e);
            }
        }
        result.addAll(result_out);
        // As in postShellComm, standard lines come first and error lines follow.
        result.addAll(result_err);
        if (LOG_DETAIL) {
            SenterLog.v(TAG,
                    "postShellComm :" + cmd + " completed:expensed "
                            + (SystemClock.elapsedRealtime() - ms) + "ms");
        }
        return result;
    }

    /**
     * Reads the stream to its end on a thread of its own, so that a command whose error output
     * fills the pipe does not stall while its standard output is still being read. The reader
     * gives the text once that end is reached.
     */
    public static BufferedReader readAside(final InputStream in) {
        // Appended to only by the drain thread; read() touches it only after join, which makes
        // every append visible.
        final StringBuilder text = new StringBuilder();
        // Reads in chunks of up to 1024 chars until the end of the stream; a read error just ends
        // the text early and keeps what was read.
        final Thread drain = new Thread() {
            public void run() {
                try {
                    Reader reader = new InputStreamReader(in);
                    char[] buf = new char[1024];
                    int n;
                    while ((n = reader.read(buf)) != -1) {
                        text.append(buf, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        drain.start();
        return new BufferedReader(new Reader() {
            private Reader read;

            public int read(char[] cbuf, int off, int len) throws IOException {
                // On the first read the drain is joined and its whole text wrapped in a
                // StringReader; later reads come straight from that copy.
                if (read == null) {
                    try {
                        drain.join();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                    read = new StringReader(text.toString());
                }
                return read.read(cbuf, off, len);
            }

            public void close() throws IOException {
                in.close();
            }
        });
    }

}
