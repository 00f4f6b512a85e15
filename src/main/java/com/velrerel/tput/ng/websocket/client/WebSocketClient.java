/*
 * Keeps one process-wide Socket.IO client that connects to a fixed loopback server and forwards
 * status to a single registered WebSocketClientEvents receiver. connectToWebSocket calls close on
 * any previous socket before it builds a new one, so only the newest socket keeps its listeners.
 * Every connect, connect error and disconnect pushes the string "locked" to the receiver, while an
 * lcStatus event pushes its own payload. sendMessage emits only on a connected socket and
 * otherwise starts a new connection.
 */
package com.velrerel.tput.ng.websocket.client;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.velrerel.tput.ng.utilities.Log;

import java.net.URISyntaxException;

public class WebSocketClient {
    private Socket socket;
    private static WebSocketClient webSocketClient;
    private WebSocketClientEvents webSocketClientEvents;

    public static WebSocketClient getWebSocketClientInstance() {
        if (webSocketClient == null) {
            synchronized (WebSocketClient.class) {
                if (webSocketClient == null) {
                    webSocketClient = new WebSocketClient();
                }
            }
        }
        return webSocketClient;
    }

    private WebSocketClient() {

    }

    /**
     * The receiver may be set before or after connecting, because each listener reads this field
     * when its event fires and skips the push while it is null.
     */
    public void setReceiver(WebSocketClientEvents webSocketClientEvents) {
        this.webSocketClientEvents = webSocketClientEvents;
    }

    public void connectToWebSocket(String address) {
        try {
            Log.info("connectToWebSocket");
            // Detaching all listeners from the old socket here stops it from pushing stale events
            // to the receiver once it has been replaced.
            close();

            IO.Options options = new IO.Options();
            // Allows up to 5 reconnect attempts 1000 ms apart, each with a 10000 ms connect
            // timeout; forceNew gives every call its own manager instead of a shared one.
            options.reconnection = true;
            options.reconnectionAttempts = 5;
            options.reconnectionDelay = 1000;
            options.forceNew = true; 
            options.timeout = 10000;       
            socket = IO.socket("http://127.0.0.1:42424", options);

            System.setProperty("DEBUG", "socket.io-client:*");


            socket.on(Socket.EVENT_CONNECT, args -> {
                Log.info("Connected to WebSocket server");
                // Notify the receiver of connection success
                if (webSocketClientEvents != null) {
                    webSocketClientEvents.pushData("locked");
                }
            });

            // Handle connection errors
            socket.on(Socket.EVENT_CONNECT_ERROR, args -> {
                Log.info("Connection Error: " + args[0]);
                // Notify the receiver of connection error
                if (webSocketClientEvents != null) {
                    webSocketClientEvents.pushData("locked");
                }
            });

            // Handle disconnection
            socket.on(Socket.EVENT_DISCONNECT, args -> {
                Log.info("Disconnected from WebSocket server");
                // Notify the receiver of disconnection
                if (webSocketClientEvents != null) {
                    webSocketClientEvents.pushData("locked");
                }
            });

            // Only the first argument is read, and it is cast to String; an lcStatus event with no
            // arguments is dropped.
            socket.on("lcStatus", args -> {
                if (args.length > 0) {
                    String message = (String) args[0];
                    Log.info("Received message: " + message);
                    if (webSocketClientEvents != null) {
                        webSocketClientEvents.pushData(message);
                    }
                }
            });

            // Connect the socket to the server
            socket.connect();

        } catch (URISyntaxException e) {
            Log.error("Error connecting to WebSocket server " + e.toString());
        }
    }

    public void sendMessage(String cmd, String message) {
        if (socket != null && socket.connected()) {
            socket.emit(cmd, message);
            Log.info("sendMessage Sent message: " + message);
        } else {
            // The message is not queued: this branch only starts a new connection, so the caller
            // has to send again once connected.
            Log.info("sendMessage Socket is not connected");
            connectToWebSocket("http://127.0.0.1:42424");
        }
    }

    public void close() {
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
    }
}
