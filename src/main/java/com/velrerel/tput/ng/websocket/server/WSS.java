/*
 * Wraps the java-websocket server. It keeps a map from each live WebSocket to its WSClientConn and
 * forwards open, close, message, error and start events to one WebSocketEvents listener. onOpen
 * creates the entry, onMessage and onError look it up, and onClose removes it after notifying the
 * listener, so events for unknown connections are dropped. Incoming text is parsed with
 * InterFrameworkCommMsg's shared Gson before it reaches the listener. The listener should be set
 * before start, because events that arrive while it is null are skipped without notice.
 */
package com.velrerel.tput.ng.websocket.server;

import com.velrerel.tput.ng.utilities.Log;
import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/******************************************************************************
 *
 * Class extending <code>WebSocketServer</code> Library of References and
 * implementing the overridden callbacks.
 *
 * ****************************************************************************/
public class WSS extends WebSocketServer
{
    /**
     * <code>WebSocketEvents</code> for callbacks and other functions
     */
    private WebSocketEvents wsEventsListener;


    /**
     * Map to store the connection to ClientConn relation.
     */
    private ConcurrentHashMap<WebSocket, WSClientConn> wsClientConnectionsMap;

    /**
     * Constructor to listen on the given port and set the connections
     * to new ConcurrentHashMap with initial capacity of 2.
     */
    public WSS(int port) throws UnknownHostException
    {
        // Binds to the loopback address, so only processes on the same device can connect on this
        // port.
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // A concurrent map lets the callbacks below read and change it from the server's threads;
        // the initial capacity of 2 only sizes the table and does not limit connections.
        wsClientConnectionsMap = new ConcurrentHashMap<>(2);
    }

    /**
     * Constructor to set the address of Socket Stream
     * and connection to new ConcurrentHashMap with initial
     * capacity of 2.
     *
     * @param address InetSocketAddress
     */
    public WSS(InetSocketAddress address)
    {
        // Unlike the port constructor, this one binds to whatever address is given.
        super(address);
        wsClientConnectionsMap = new ConcurrentHashMap<>(2);
    }

    /**
     * For setting the WebSocketEvents Interface By Reference.
     *
     * @param wsEventsListener WebSocketEvents
     */
    public void setWebSocketEventsListener(WebSocketEvents wsEventsListener)
    {
        this.wsEventsListener = wsEventsListener;
    }

    /**
     * <code>Callback</code>
     * <p>
     * Stores the WebSocket connection to
     * Client's equivalent connection
     * to HashMap.
     *
     * @param connection <code>WebSocket</code>
     * @param handshake  <code>ClientHandShake</code>
     */
    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake)
    {
        if (connection != null)
        {
            // Each open creates a new WSClientConn and thus a new connId, even for a client that
            // reconnects.
            wsClientConnectionsMap.put(connection, new WSClientConn(connection));
            WSClientConn wsClientConn = wsClientConnectionsMap.get(connection);

            if (wsEventsListener != null && wsClientConn != null)
            {
                wsEventsListener.connectionOpenCB(wsClientConn);
            }
        }
    }

    /**
     * <code>Callback</code>
     * <p>
     * Removes the WebSocket connection from
     * HashMap storing connection and its
     * equivalent Client connection.
     *
     * @param connection <code>WebSocket</code>
     * @param code       <code>int</code>
     * @param reason     <code>String</code>
     * @param remote     <code>boolean</code>
     */
    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote)
    {
        // Unknown connections are skipped. The listener is told before the entry is removed, so it
        // still receives the matching WSClientConn.
        if (connection != null && !wsClientConnectionsMap.isEmpty())
        {
            WSClientConn wsClientConn = wsClientConnectionsMap.get(connection);
            if (wsEventsListener != null && wsClientConn != null)
            {
                wsEventsListener.connectionCloseCB(wsClientConn, code, reason, remote);
            }
            wsClientConnectionsMap.remove(connection);
        }
    }

    /**
     * <code>Callback</code>
     * <p>
     * Transfers the connection and the
     * data received from it, to the
     * implemented <code>WebSocketEvents</code>
     * reference.
     *
     * @param connection <code>WebSocket</code>
     * @param message    <code>String</code>
     */
    @Override
    public void onMessage(WebSocket connection, String message)
    {
        if (connection != null && !wsClientConnectionsMap.isEmpty())
        {
            WSClientConn wsClientConn = wsClientConnectionsMap.get(connection);
            if (wsEventsListener != null && wsClientConn != null)
            {
                // Parsing happens only for known connections that have a listener; the numeric
                // msgType in the JSON becomes a MsgType through the registered deserializer.
                InterFrameworkCommMsg interFrameworkCommMsg = InterFrameworkCommMsg.getGson().fromJson(message, InterFrameworkCommMsg.class);

                // The server-assigned id overwrites any connId the client put in the JSON, so
                // handlers always see the sender's real id.
                interFrameworkCommMsg.additionalInfoDict.put("connId", String.valueOf(wsClientConn.getConnId()));

                wsEventsListener.connectionDataReceivedCB(wsClientConn, interFrameworkCommMsg);
            }
        }
    }

    /**
     * <code>Callback</code>
     * <p>
     * Transfers the connection and
     * <code>Error</code> it contains
     * to implemented <code>WebSocketEvents</code>
     * reference.
     *
     * @param connection <code>WebSocket</code>
     * @param e          <code>Exception</code>
     */
    @Override
    public void onError(WebSocket connection, Exception e)
    {
        // Printed before the lookup because errors not tied to one connection arrive with a null
        // connection and would otherwise go unreported.
        e.printStackTrace();
        if (connection != null && !wsClientConnectionsMap.isEmpty())
        {
            WSClientConn wsClientConn = wsClientConnectionsMap.get(connection);
            if (wsEventsListener != null && wsClientConn != null)
            {
                wsEventsListener.connectionErrorCB(wsClientConn, e);
            }
        }
    }

    /**
     * Callback Method received from <code>org.java_websocket.server.WebSocketServer</code>
     * <p>
     * Called once the server has started; informs the
     * <code>WebSocketEvents</code> reference.
     */
    @Override
    public void onStart()
    {
        // Logs the bound address once the server is listening, then informs the listener, which
        // may log it again.
        Log.printFormattedDebugLogMsg("WSS listening @ " + getAddress().getHostString() + ":" + getPort());
        if (wsEventsListener != null)
        {
            wsEventsListener.wssStartedCB();
        }
    }
}
