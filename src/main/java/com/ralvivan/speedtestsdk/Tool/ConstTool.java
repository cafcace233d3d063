/*
 * Helpers for a phone-to-server packet protocol, plus device utilities. combinOrder and
 * combinOrder2 put a payload behind a little-endian 2-byte type and 4-byte length, both made by
 * antitoneHextobyte, while byte2Int and byte2Int2tyte read big-endian integers. Other methods
 * store strings in the "YaXin" shared preferences, read Wi-Fi and mobile connection state, run
 * shell commands and format bytes as hex; checkWWW reports the connection state to a Handler from
 * a new thread. The non-final public statics are global mutable state shared by all callers.
 */
package com.ralvivan.speedtestsdk.Tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.ralvivan.support.util.BytesTools;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;

public class ConstTool {

    /**
     * Type codes for the type argument of combinOrder and combinOrder2, written little-endian, so
     * 0x1001 goes out as bytes 01 10.
     */
    public static final short TYPE_PhonoToServe = 0x1001;
    public static final short TYPE_ServeToPhono = 0x1002;


    public static final byte[] order_to_service_find_card = {0x00, 0x10, 0x41, 0x00, 0x00, 0x00,
            0x00, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20,
            0x01, 0x22,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    //查询有没有选择卡的命令
    public static final byte[] order_to_service_select_card = {0x01, 0x10, 0x41, 0x00, 0x00, 0x00,
            0x00, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20,
            0x02, 0x21,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};


    public static final byte[] order_to_service_ask_go_and_come = {0x01, 0x10, 0x41, 0x00, 0x00, 0x00,
            0x00, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x30,
            0x01, 0x32,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};


    public static final int WHAT_Button_INQUIRYE_RVE = 0x7740;

    public static final int WHAT_CONNECT_SERVER_SUCCESS = 0x7710;//成功
    public static final int WHAT_FALSE_CONNECT_SERVER_NULL = 0x7706;//没有东西
    public static final int WHAT_FALSE_CONNECT_SERVER_ERR = 0x7707;//异常
    public static final int WHAT_YX_CONNECT_OK = 0x7720;//连接服务器成功
    public static final int WHAT_YX_GET_INFO = 0x7721;
    public static final int WHAT_BUTTEN_LOGIN_OK_1 = 0x7741;//登录
    public static final int WHAT_BUTTEN_LOGIN_OK_2 = 0X7742;
    public static final int WHAT_BUTTEN_LOGIN_OK_3 = 0X7743;
    public static final int WHAT_BUTTON_GETONLIN_1 = 0x7744;
    public static final int WHAT_BUTTON_GETONLIN_2 = 0x7745;
    public static final int WHAT_BUTTON_GETONLIN_3 = 0x7746;
    public static final int WHAT_BUTTON_CLEAR_ONLIN_1 = 0x7747;
    public static final int WHAT_BUTTON_CLEAR_ONLIN_2 = 0x7748;
    public static final int WHAT_BUTTON_CLEAR_ONLIN_3 = 0x7749;

    public static final int WHAT_97_GET_INFO = 0x7722;
    public static final int WHAT_YX_GET_ONLIN = 0x7723;
    public static final int WHAT_YX_CLEAR_ONLIN = 0x7724;


    public static final int WHAT_BT_READ_DATA = 0x7714;

    public static final int WHAT_FALSE_CONNECT_FALSE = 0x7714;

    public static final int WHAT_REV_DATA = 0x7713;//服务器收到 以88开始的协议包

    /**
     * checkWWW sends this when neither Wi-Fi nor mobile is connected or connecting, and sends
     * WHAT_MEWWAGE_NET_CONNECT otherwise.
     */
    public static final int WHAT_MESSAGE_WITHOUTWWW = 0x7715;//没有连上网

    public static final int WHAT_MEWWAGE_NET_CONNECT = 0x7716;//网络正常


    public static final int Message_closeSocket = 0x8811;


    /**
     * Port, HOST and ConnectServerCounter are non-final statics, so any code can change them for
     * every user of this class.
     */
    public static int Port = 10002;

    public static String HOST = "192.168.15.216";
    public static int ConnectServerCounter = 0;

    public static int ai;

    private static Context context;

    public static final int NETWORK_WRONG = 0x7711;
    public static final int NETWORK_NOMAL = 0x7712;

    /**
     * Has a fixed 1024 slots; an index outside 0 to 1023 throws ArrayIndexOutOfBoundsException.
     */
    public static long[] iTimes = new long[1024];


    //按高位在前把最多4个byte合成int
    public static int byte2Int(byte[] src) {
        // Big-endian, with byte i at shift 8*(3-i), so the input must be at most four bytes.
        // Shorter arrays fill the high bytes, e.g. {0x01,0x02} gives 0x01020000, not 0x0102.
        int s = 0;
        for (int i = 0; i < src.length; i++) {
            s += (src[i] & 0xff) << (8 * (3 - i));
        }
        return s;
    }

    // 计算两个byte
    public static int byte2Int2tyte(byte[] src) {
        // Uses the same scheme over two bytes with shift 8*(1-i): {0x12,0x34} gives 0x1234, while
        // a single byte {0x12} gives 0x1200.
        int s = 0;
        for (int i = 0; i < src.length; i++) {
            s += (src[i] & 0xff) << (8 * (1 - i));
        }
        return s;
    }

    /**
     * Splits order into 64-byte chunks and emits a 6-byte header, the type and then the total body
     * length, both little-endian. One 65-byte block follows per chunk: a 0x00 lead byte and 64
     * data bytes, with the last block zero-padded. Example: 70 bytes give 2 blocks, a body of 130
     * and a 136-byte array. An empty order gives only the 6-byte header with length 0.
     */
    public static byte[] combinOrder(short type, byte[] order, int aa) {
        int value = (order.length + 63) / 64;  //计算需要打包的个数

        byte[] typeByte = ConstTool.antitoneHextobyte((int) type, 2);//将协议的类型变成byte

        int size = 65 * value; //计算包的长度

        byte[] oderNew = new byte[size + 6]; //建立一个新的包

        byte[] orderSize = ConstTool.antitoneHextobyte(size, 4);//将包的长度变成byte[4]


        oderNew[0] = typeByte[0];
        oderNew[1] = typeByte[0 + 1];

        oderNew[0 + 2] = orderSize[0];
        oderNew[0 + 3] = orderSize[0 + 1];
        oderNew[0 + 4] = orderSize[0 + 2];
        oderNew[0 + 5] = orderSize[0 + 3];

        for (int i = 0; i < value; i++) {
            oderNew[0 + 6 + 65 * i] = 0x00;//每个协议开头的0x00

            if (i < (value - 1)) {
                for (int p = 0; p < 64; p++) {
                    oderNew[0 + 6 + 1 + p + 65 * i] = order[p + i * 64];
                }
            } else {
                for (int j = 0; j < 64; j++) {
                    // Only the last chunk can be short: order.length - (value-1)*64 real bytes
                    // remain, which is 6 for a 70-byte order, and the rest of its 64 slots are
                    // written as 0.
                    if (j < order.length - (value - 1) * 64) {
                        oderNew[0 + 6 + 1 + j + 65 * i] = order[j + i * 64];
                    } else {
                        oderNew[0 + 6 + 1 + j + 65 * i] = 0x00;
                    }
                }
            }
        }
        return oderNew;
    }

    //打包成一个带长度字段的协议包，不足64个byte时补0
    public static byte[] combinOrder2(short type, byte[] order, int aa) {
        // Builds one frame: a 6-byte header, a 0x00 lead byte at index 6, a 2-byte field at 7-8,
        // then the payload from index 9. lengh counts the payload plus that field; below 64 the
        // body is a fixed 65 bytes, otherwise it is lengh + 1. Example: 10 bytes give lengh 12, a
        // body of 65 and a 71-byte array with the payload at 9-18 and zeros after it. 100 bytes
        // give lengh 102 and a 109-byte array that the payload fills exactly.
        final byte[] typeByte = ConstTool.antitoneHextobyte((int) type, 2);//将协议的类型变成byte
        short lengh = (short) (order.length + 2);
        final byte[] lenghOrder = ConstTool.antitoneHextobyte(lengh, 2);
        int size;

        // A 62-byte payload makes lengh exactly 64 and takes the else branch, yet it still gets
        // size 65.
        if (64 - lengh > 0) {
            size = 65;
        } else {
            size = lengh + 1;
        }

        byte[] oderNew = new byte[size + 6]; //建立一个新的包
        byte[] orderSize = ConstTool.antitoneHextobyte(size, 4);//包的长度变成byte[4]
        int firstEdit = 6;


        oderNew[0] = typeByte[0];
        oderNew[1] = typeByte[0 + 1];

        oderNew[0 + 2] = orderSize[0];
        oderNew[0 + 3] = orderSize[0 + 1];
        oderNew[0 + 4] = orderSize[0 + 2];
        oderNew[0 + 5] = orderSize[0 + 3];
        oderNew[0 + 6] = 0x00;


        // The field at 7-8 depends on aa: 1 writes 0f 00, 2 writes 04 00, 0 writes lengh
        // little-endian, and any other value leaves it zero.
        if (aa == 1) {
            oderNew[0 + 6 + 1] = 0x0f;
            oderNew[0 + 6 + 2] = 0x00;
        } else if (aa == 2) {
            oderNew[0 + 6 + 1] = 0x04;
            oderNew[0 + 6 + 2] = 0x00;
        } else if (aa == 0) {
            oderNew[0 + 6 + 1] = lenghOrder[0];
            oderNew[0 + 6 + 2] = lenghOrder[1];
        }


        for (int i = 0; i < (lengh - 2); i++) {
            oderNew[firstEdit + 1 + 2 + i] = order[i];
        }

        if (64 - lengh > 0) { //把不够64个byte的都变成00
            // Starts at 7 + lengh, the first index after the payload, because lengh already counts
            // the 2-byte field.
            for (int i = firstEdit + 1 + lengh; i < oderNew.length; i++) {
                oderNew[i] = 0x00;
            }
        }
        final int[] BigInt = new int[oderNew.length];
        String oderme = "";
        // Builds a debug dump of the whole frame as unpadded hex digits separated by ideographic
        // spaces, then logs it at error level.
        for (int i = 0; i < oderNew.length; i++) {
            BigInt[i] = oderNew[i];
            if (BigInt[i] < 0) {
                BigInt[i] = (BigInt[i] & 0xff);
            }
            oderme += (Integer.toHexString(BigInt[i]) + "　");
        }
        LogUtil.e("ConstTool ", "打包后的命令 " + oderme);
        return oderNew;
    }


    /**
     * commit() writes synchronously, so calling this on the UI thread blocks that thread until the
     * value is stored in the "YaXin" preferences.
     */
    public static void saveConfig(Context context, String cmd, String value) {
        SharedPreferences share = context.getSharedPreferences("YaXin", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(cmd, value);
        edit.commit();
    }

    public static String getConfig(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("YaXin", Context.MODE_MULTI_PROCESS);
        // A missing key returns "", so to callers an absent key looks the same as a stored empty
        // string.
        String text = share.getString(key, "");
        return text;
    }


    /**
     * 判断网络是否可用
     *
     * @return
     */
    private static boolean isConnectionState(NetworkInfo.State state) {
        if (null != state) {
            // CONNECTING counts as usable, so the Wi-Fi and mobile checks can be true before a
            // link is up; a null state gives false.
            return (NetworkInfo.State.CONNECTED == state) || (NetworkInfo.State.CONNECTING == state);
        }
        return false;
    }

    /**
     * wifi是否可用
     *
     * @return true: 可用
     */
    public static boolean isWifiWorking(Context mContext) {
        return isConnectionState(getWifiState(mContext));
    }

    /**
     * 3g是否可用
     *
     * @return true: 可用
     */
    public static boolean is3GWorking(Context mContext) {
        return isConnectionState(get3GState(mContext));
    }

    /**
     * 获取2和3G网络连接状态
     *
     * @return State
     */
    public static NetworkInfo.State get3GState(Context mContext) {
        // A null context returns null, which is3GWorking turns into false; a device with no mobile
        // network info also yields null.
        if (null == mContext) {
            return null;
        }
        ConnectivityManager conn = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileInfo == null ? null : mobileInfo.getState();
    }


    public static boolean isStringEmpty(String str) {
        // Null, empty and whitespace-only strings all count as empty, e.g. "  " returns true.
        if (null == str || str.trim().length() == 0) {
            return true;
        }
        if ("".equals(str.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Runs cmd through "sh -c" and returns the non-blank stdout lines and then the non-blank
     * stderr lines, each ending in "\n". If anything throws, the text gathered so far is returned.
     * The readers are closed and the process is destroyed in every case.
     */
    public static String execShellStr(String cmd) {
        String[] args = {"sh", "-c", cmd};
        BufferedReader reader = null;
        BufferedReader erroeReader = null;
        String shellStr = "";
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(args);
            reader = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()), 7777);
            erroeReader = com.ralvivan.support.util.CommunicateShell.readAside(proc.getErrorStream());
            String line = null;
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    // Once stdout has ended, every later pass reads the collected stderr instead.
                    line = erroeReader.readLine();
                }

                if (line == null) {
                    break;
                }

                // Blank and whitespace-only lines are dropped, so the output lines "a", "", "b"
                // become "a\nb\n".
                if (!isStringEmpty(line)) {

                    shellStr += line + "\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(erroeReader);
            if (proc != null) {
                // Ends the child if it is still running, so a command that has not exited does not
                // outlive this call.
                proc.destroy();
            }
        }
        return shellStr;
    }

    private static void closeQuietly(Closeable c) {
        // Reports a close failure instead of throwing, so execShellStr still closes the second
        // reader and destroys the process.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取当前wifi连接状态
     *
     * @return State
     */
    public static NetworkInfo.State getWifiState(Context mContext) {
        // A null context returns null, which makes isWifiWorking false.
        if (null == mContext) {
            return null;
        }
        ConnectivityManager conn = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).getState();
    }


    public static long lastTime;

    public static long startTime;

    public static void checkWWW(final Context context, final Handler handler) {
        // Each call starts a new thread. The result arrives as an empty message on the handler's
        // looper thread, so handler must be non-null.
        new Thread() {
            public void run() {
                boolean isWifiOn = isWifiWorking(context);
                boolean is3GOn = is3GWorking(context);
                if (is3GOn || isWifiOn) {
                    handler.sendEmptyMessage(WHAT_MEWWAGE_NET_CONNECT);
                    LogUtil.d("ConstTool", "WIFI上网");
                } else {
                    LogUtil.d("ConstTool", "无网络");
                    handler.sendEmptyMessage(WHAT_MESSAGE_WITHOUTWWW);
                }
            }
        }.start();
    }

    //打印字符获取16进制格式的字符串
    public static String ShowBytesByHex(byte[] order) {
        // Each byte becomes two lowercase hex digits followed by an ideographic space, e.g. {0x0A,
        // (byte)0xFF} gives "0a" and "ff", each followed by that space.
        final int[] BigInt = new int[order.length];
        String oderme = "";
        for (int i = 0; i < order.length; i++) {
            BigInt[i] = order[i];
            if (BigInt[i] < 0) {
                BigInt[i] = (BigInt[i] & 0xff);
            }
            if (BigInt[i] < 16) {
                oderme += ("0" + Integer.toHexString(BigInt[i]) + "　");
            } else {
                oderme += (Integer.toHexString(BigInt[i]) + "　");
            }
        }
        return oderme;
    }

    //打印带提示的16进制字符串
    public static void print(String TipString, byte[] order) {
        // TipString is the log tag and also the text placed in front of the hex.
        LogUtil.d(TipString, TipString + BytesTools.hexStringOf(order));
    }

    public static void print(String TipString, String detailName, byte[] order) {
        LogUtil.i(TipString, detailName + BytesTools.hexStringOf(order));
    }

    //将int按低位在前变成2个或4个byte的byte数组
    public static byte[] antitoneHextobyte(int hextobyte, int length) {
        // Little-endian: length 2 keeps the low 16 bits, e.g. 0x12345 gives {0x45, 0x23}, and
        // length 4 keeps all four bytes. Any other length returns null, so callers that index the
        // result must pass 2 or 4.
        if (length == 2) {
            byte[] result = new byte[2];
            result[0] = (byte) (hextobyte & 0xFF);
            result[1] = (byte) ((hextobyte >> 8) & 0xFF);
            return result;
        }
        if (length == 4) {
            byte[] result = new byte[4];
            result[0] = (byte) (hextobyte & 0xFF);
            result[1] = (byte) ((hextobyte >> 8) & 0xFF);
            result[2] = (byte) ((hextobyte >> 16) & 0xFF);
            result[3] = (byte) ((hextobyte >> 24) & 0xFF);
            return result;
        }
        return null;
    }

    /**
     * Gives the low 16 bits big-endian, the reverse of antitoneHextobyte(x, 2): 0x1234 gives
     * {0x12, 0x34}.
     */
    public static byte[] intToByteArray(int iSource) {
        byte[] bLocalArr = new byte[2];
        bLocalArr[0] = (byte) (iSource >> 8 & 0xFF);
        if (bLocalArr.length == 2) {
            bLocalArr[1] = (byte) (iSource & 0xFF);
        }
        return bLocalArr;
    }

    /**
     * Shared key names, "Name" and "Value", for map entries.
     */
    public static class RVEINFO {
        public static class KeysInMap {
            public static final String keyName = "Name";
            public static final String keyValue = "Value";
        }
    }
}
