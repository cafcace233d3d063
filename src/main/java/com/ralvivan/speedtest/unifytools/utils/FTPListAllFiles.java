package com.ralvivan.speedtest.unifytools.utils;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * An FTP session with the speed module: login, listing all files under a folder, upload, download
 * and delete. Hosts and ports are routed through UnitTool.
 */
public class FTPListAllFiles {

    private static final int TIMEOUT = 15 * 1000;

    private FTPClient ftp;
    /**
     * The full paths of the files that List found.
     */
    public ArrayList<String> arFiles = new ArrayList<String>();

    /**
     * @param isPrintCommand print the FTP dialogue to standard output
     */
    public FTPListAllFiles(boolean isPrintCommand) {
        ftp = new FTPClient();
        ftp.setConnectTimeout(TIMEOUT);
        ftp.setDefaultTimeout(TIMEOUT);
        if (isPrintCommand) {
            ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
        }
    }

    /**
     * Connects and logs in, binary and passive; false (and disconnected) if either fails.
     */
    public boolean login(String host, int port, String userName, String password) {
        try {
            ftp.connect(UnitTool.routeHost(host), UnitTool.routePort(host, port));
            if (FTPReply.isPositiveCompletion(ftp.getReplyCode()) && ftp.login(userName, password)) {
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ftp.enterLocalPassiveMode();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        disConnection();
        return false;
    }

    public String getRootPath() throws IOException {
        return ftp.printWorkingDirectory();
    }

    /**
     * Adds every file under the folder, its subfolders included, to arFiles as a full path.
     *
     * @param pathName a folder ending in "/"
     */
    public void List(String pathName) throws IOException {
        for (FTPFile file : ftp.listFiles(pathName)) {
            if (file.isDirectory()) {
                List(pathName + file.getName() + "/");
            } else {
                arFiles.add(pathName + file.getName());
            }
        }
    }

    public boolean uploadFile(String remoteFile, InputStream in) throws IOException {
        try {
            return ftp.storeFile(remoteFile, in);
        } finally {
            in.close();
        }
    }

    public boolean uploadFile(String remoteFile, String localFile) throws IOException {
        return uploadFile(remoteFile, new FileInputStream(localFile));
    }

    /**
     * Deletes the file (a full path as List gives it) from the folder.
     */
    public boolean removeDirectory(String dir, String path) throws IOException {
        ftp.changeWorkingDirectory(dir);
        return ftp.deleteFile(path);
    }

    /**
     * Fetches dir + fileName into the local file, making its folder if needed.
     */
    public boolean downLoadFile(String dir, String fileName, String localFile) throws IOException {
        File local = new File(localFile);
        if (!local.getParentFile().exists()) {
            local.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(local);
        try {
            return ftp.retrieveFile(dir + fileName, out);
        } finally {
            out.close();
        }
    }

    public void disConnection() {
        if (ftp.isConnected()) {
            try {
                ftp.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
