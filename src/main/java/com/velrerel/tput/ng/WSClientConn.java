/*
 * Wraps one WebSocket connection with a numeric id and sends messages on it, stamping each message
 * with that id.
 */
package com.velrerel.tput.ng;

import com.velrerel.tput.ng.utilities.Log;
import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

public class WSClientConn {
    /**
     * Shared counter, so ids run 1001, 1002 and onward across all connections for the life of the
     * process.
     */
    private static int iDSeed = 1001;

    private WebSocket connection;
    private int connId;

    public WSClientConn(WebSocket connection) {
        this.connection = connection;
        this.connId = iDSeed; iDSeed++;
    }

    public int getConnId() {
        return connId;
    }

    public WebSocket getConnection() {
        return connection;
    }

    /**
     * Returns true only if the socket was open and send did not throw; a closed socket returns
     * false without a log.
     */
    public boolean sendMsg(InterFrameworkCommMsg msg){
        try {
            // Overwrites any connId already in the message, so every outgoing message carries this
            // connection's id.
            msg.additionalInfoDict.put("connId",String.valueOf(this.getConnId()));
            String msgData = msg.toString();
            if(connection.isOpen()) {
                connection.send(msgData);
                return true;
            }
        }catch (WebsocketNotConnectedException e) {
            String errMsg = "sendMsg: Error -> WSClient [ID:"+connId+"] is not connected!";
            Log.printFormattedDebugLogMsg(errMsg);
        }
        catch (Exception e){
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.printFormattedDebugLogMsg(errors.toString());
        }
        return false;
    }
}
