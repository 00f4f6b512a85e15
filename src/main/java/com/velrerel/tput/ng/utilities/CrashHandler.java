/*
 * Uncaught-exception handler that logs the throwable's stack trace and writes it to
 * UnhandledException.txt. The file goes in the given directory, or in a fixed app external-files
 * path when the directory is the empty string. The messages mention NodeJSThread, but the handler
 * reports for whichever thread it is installed on.
 */
package com.velrerel.tput.ng.utilities;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public String logDir = "";

    public CrashHandler(String logDir) {
        this.logDir = logDir;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.out.println("caught exception in NodeJSThread");
        Log.debug("caught exception in NodeJSThread" + e.toString());
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            Log.debug(sStackTrace);
            // Write errors are caught inside writeToFile. The catch below covers failures in the
            // steps before it.
            writeToFile(sStackTrace, logDir);
        } catch (Exception ef) {
            System.out.println("Exception caught : " + ef.toString());
        }

    }

    public static void writeToFile(String text, String logDir) {
        String path = "";
        if ("".equals(logDir)) {
            path = "/storage/emulated/0/Android/data" + "/com.velrerel.tput.ng/files" + "/UnhandledException.txt";
        } else {
            path = logDir + "/UnhandledException.txt";
        }
        FileWriter writer;
        try {
            // FileWriter opened this way truncates the file, so only the latest crash trace is
            // kept.
            writer = new FileWriter(path);
            writer.write(text);
            writer.close();
            Log.debug("UnhandledException.txt file created");
        } catch (IOException e) {
            System.out.println("Exception caught while writing file UnhandledException.txt" + e.toString());
        }
    }
}
