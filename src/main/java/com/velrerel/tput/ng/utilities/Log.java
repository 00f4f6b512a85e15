/*
 * Sends log messages at five levels, wrapped as Log-type messages, to the framework on the other
 * end of a WebSocket connection, and writes them to Android logcat while no open connection is
 * set. Every message gets the same fixed prefix on either path.
 */
package com.velrerel.tput.ng.utilities;

import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;
import com.velrerel.tput.ng.websocket.server.WSClientConn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {

    /**
     * Shared by all callers and threads; volatile so that a connection set on one thread is seen
     * by the others. It is null until setWSClient is called.
     */
    private static volatile WSClientConn wsClient;

    public static void setWSClient(WSClientConn wsClientConn) {
        wsClient = wsClientConn;
    }

    public static void info(String message) {
        sendToWSC("info", message);
    }

    public static void warning(String message) {
        sendToWSC("warning", message);
    }

    public static void debug(String message) {
        sendToWSC("debug", message);
    }

    public static void error(String message) {
        sendToWSC("error", message);
    }

    public static void criticalMessage(String message) {
        sendToWSC("cm", message);
    }

    private static void sendToWSC(String logLevel, String message) {
        String updatedMsg = "[App2-Android-Native] " + message;
        if (wsClient == null || wsClient.getConnection() == null || !wsClient.getConnection().isOpen()) {
            //Log that message for debugging purposes.
            printFormattedLogMsg(logLevel, updatedMsg);
            return;
        }

        InterFrameworkCommMsg m = new InterFrameworkCommMsg();
        m.msgType = MsgType.Log;
        m.additionalInfoDict.put("level", logLevel);
        m.additionalInfoDict.put("message", updatedMsg);
        m.additionalInfoDict.put("connId", String.valueOf(wsClient.getConnId()));

        wsClient.sendMsg(m);
    }

    private static void printFormattedLogMsg(String logLevel, String message) {
        // Every logcat entry uses debug priority, with the level as the tag and again in upper
        // case in the text after a millisecond timestamp.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault(Locale.Category.FORMAT)).format(new Date());
        android.util.Log.d(logLevel, timeStamp + " | " + logLevel.toUpperCase() + " | " + message);
    }

    public static void printFormattedDebugLogMsg(String message) {
        printFormattedLogMsg("debug", message);
    }
}
