/*
 * Stands in for the app's UI peer in tests. Each connecting client gets the constructor's status
 * strings as lcStatus events from its own thread. The two request events are stored in received,
 * each as the event name, a space, then its payload. The static helpers run Robolectric's main
 * looper until a condition holds, so app code posted there gets to talk to the server. Call stop()
 * at the end so the fixed port is free for the next peer.
 */
package com.velrerel.tput.ng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The node app's UI channel in tests: a socket.io server on 127.0.0.1:42424 that records the
 * settings requests and answers each connection with the given lcStatus values, one a second.
 */
class SocketIoPeer {
    /**
     * Filled by the server's threads while the test thread runs the looper, so tests read it
     * without further locking.
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final SocketIOServer server;

    SocketIoPeer(String... lcStatus) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(42424);
        // Lets a new peer bind the same port right after an earlier one is stopped.
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        // A thread per connection keeps the one-second pauses off the server's event handling. An
        // interrupt just ends that client's sequence early.
        server.addConnectListener(client -> new Thread(() -> {
            try {
                for (String status : lcStatus) {
                    // An event sent at once may be lost while the client's transport settles.
                    Thread.sleep(1000);
                    client.sendEvent("lcStatus", status);
                }
            } catch (InterruptedException ignored) {
            }
        }).start());
        for (String event : new String[]{"CtrlHostSettingsReq", "AppPerfCommitReq"}) {
            server.addEventListener(event, String.class, (client, data, ack) -> received.add(event + " " + data));
        }
        server.start();
    }

    /** Runs the main looper until the app's UI channel says it is connected. */
    static void awaitAppConnected() throws InterruptedException {
        awaitOnMainLooper(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("Connected to WebSocket server")));
    }

    static void awaitOnMainLooper(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling plus a 50 ms sleep, about ten seconds in all, before giving
        // up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more, so a condition first met in the last round still passes.
        assertTrue("condition not met", condition.getAsBoolean());
    }

    void stop() {
        server.stop();
    }
}
