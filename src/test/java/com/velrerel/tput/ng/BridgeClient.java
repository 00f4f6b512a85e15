/*
 * Test helper that plays the other end of the app's WebSocket bridge. onMessage parses incoming
 * JSON text into InterFrameworkCommMsg objects and queues them; await, until and connect take from
 * that queue in arrival order, while send builds messages from key/value pairs. The static helpers
 * wait for the bridge to start listening and to release its port between tests.
 */
package com.velrerel.tput.ng;

import static org.junit.Assert.assertNotNull;

import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The node app's side of the bridge in tests: a WebSocket client of ws://127.0.0.1:1981. */
class BridgeClient extends WebSocketClient {
    /**
     * Filled on the library's reading thread and drained by the test thread, hence a thread-safe
     * queue.
     */
    final BlockingQueue<InterFrameworkCommMsg> received = new LinkedBlockingQueue<>();

    private BridgeClient() {
        super(URI.create("ws://127.0.0.1:1981"));
    }

    /** Connects once the bridge listens; with setConfig, makes itself the log target. */
    static BridgeClient connect(boolean setConfig) throws Exception {
        for (int i = 0; i < 100; i++) {
            // A fresh client on each try, since the library does not let one client object connect
            // twice.
            BridgeClient client = new BridgeClient();
            if (client.connectBlocking(2, TimeUnit.SECONDS)) {
                if (setConfig) {
                    String connId = client.await(m -> m.msgType == MsgType.Status).additionalInfoDict.get("connId");
                    client.send(MsgType.Config, "event", "setConfig", "logRedirectStart", connId);
                    // Returning only after a redirected log arrives means later logs in the test
                    // come through the redirect.
                    client.await(m -> m.msgType == MsgType.Log && m.additionalInfoDict.get("message").contains("Hi!!!"));
                }
                return client;
            }
            // Up to 100 tries of at most 2 s each, with 100 ms pauses in between.
            Thread.sleep(100);
        }
        throw new AssertionError("bridge not listening");
    }

    /** Waits until nothing listens on the bridge's port any more. */
    static void awaitBridgeClosed() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Binding the port on loopback succeeds only when no server holds it, and
            // try-with-resources releases it at once; 100 tries 50 ms apart allow about 5 s.
            try (ServerSocket probe = new ServerSocket(1981, 1, InetAddress.getLoopbackAddress())) {
                return;
            } catch (IOException inUse) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("bridge still listening");
    }

    void send(MsgType type, String... keysAndValues) {
        InterFrameworkCommMsg msg = new InterFrameworkCommMsg();
        msg.msgType = type;
        // Arguments come in key, value pairs, and each pair becomes one entry of
        // additionalInfoDict.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            msg.additionalInfoDict.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        send(msg.toString());
    }

    /** The first message that matches, skipping the others. */
    InterFrameworkCommMsg await(Predicate<InterFrameworkCommMsg> match) throws InterruptedException {
        InterFrameworkCommMsg msg;
        do {
            // Each poll waits up to 10 s; messages that don't match are dropped for good.
            msg = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no matching message", msg);
        } while (!match.test(msg));
        return msg;
    }

    /** The messages before the first that matches. */
    List<InterFrameworkCommMsg> until(Predicate<InterFrameworkCommMsg> match) throws InterruptedException {
        List<InterFrameworkCommMsg> before = new ArrayList<>();
        // ArrayList.add always returns true, so !before.add(m) is false: a non-matching message is
        // stored and the wait goes on, while a matching one short-circuits the add and is not
        // kept.
        await(m -> match.test(m) || !before.add(m));
        return before;
    }

    /**
     * Closes the TCP connection from this side first, so that the bridge's port is left with no
     * TIME_WAIT and a later start can bind it again at once.
     */
    void drop() throws IOException {
        getSocket().close();
    }

    @Override
    public void onMessage(String message) {
        received.add(InterFrameworkCommMsg.getGson().fromJson(message, InterFrameworkCommMsg.class));
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
    }
}
