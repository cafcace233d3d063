package com.ralvivan.speedtestsdk.Tool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CommunicateShell {
    private static final String TAG = "CommShell";


    /**
     * Runs cmd through "sh -c", so pipes and redirection work. Only the first stdout line is
     * returned, and stderr is drained and dropped.
     */
    public static final String postShellComm(String cmd) {

        String CmdReturn = "";
        List<String> ReturnMessage = new ArrayList<String>();
        String[] args = {"sh", "-c", cmd};
        BufferedReader reader = null;
        try {
            Process proc = Runtime.getRuntime().exec(args);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            com.ralvivan.support.util.CommunicateShell.readAside(proc.getErrorStream());
            // readLine gives null when the command prints nothing. An IOException from exec
            // returns "" instead.
            CmdReturn = reader.readLine();


        } catch (IOException e) {
            e.printStackTrace();
        }
        return CmdReturn;
    }



    /**
     * Collects all stdout lines first, then all stderr lines (read meanwhile), in one list. When
     * logHandle is non-null, each line is also sent to it as what=1 with the text under "Result".
     * On IOException the lines read so far are returned.
     */
    public static final List<String> postShellComm(String cmd, Handler logHandle) {

        List<String> ReturnMessage = new ArrayList<String>();
        String[] args = {"sh", "-c", cmd};
        BufferedReader reader = null;
        BufferedReader erroeReader = null;
        try {
            Process proc = Runtime.getRuntime().exec(args);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            erroeReader = com.ralvivan.support.util.CommunicateShell.readAside(proc.getErrorStream());
            String line = null;
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }

                if (line != null) {
                    if (logHandle != null) {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bm = new Bundle();
                        bm.putString("Result", line);
                        message.setData(bm);
                        logHandle.sendMessage(message);
                    }
                    ReturnMessage.add(line);
                }
            }
            while (true) {
                line = erroeReader.readLine();
                if (line == null) {
                    break;
                }

                if (line != null) {
                    if (logHandle != null) {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bm = new Bundle();
                        bm.putString("Result", line);
                        message.setData(bm);
                        logHandle.sendMessage(message);
                    }
                    ReturnMessage.add(line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return ReturnMessage;
    }




}
