/*
 * Checks the Info page of a live MainActivity: the device and logs texts, the IP text as network
 * callbacks fire, and the lock icon as a SocketIoPeer drives the app's channel. JUnit builds a new
 * instance, and so a new activity, for each test. tearDown closes the shared WebSocketClient and
 * the peer so that the next test starts unconnected.
 */
package com.velrerel.tput.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.tput.ng.websocket.client.WebSocketClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private SocketIoPeer peer;

    @After
    public void tearDown() {
        WebSocketClient.getWebSocketClientInstance().close();
        if (peer != null) peer.stop();
    }

    private String ipText() {
        // Runs posted main-thread work first, so the text reflects callbacks that just fired.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.appIpText)).getText().toString();
    }

    @Test
    public void showsDeviceLogsPathAndIpConfigurationFollowingTheNetwork() {
        // Matches CommonUtil's format filled with the test platform's values.
        assertEquals("Android 15 (SDK 35), robolectric robolectric",
                ((TextView) activity.findViewById(R.id.appInfoText)).getText().toString());
        assertEquals("Logs Path: " + app.getExternalFilesDir(null).getAbsolutePath(),
                ((TextView) activity.findViewById(R.id.appLogsText)).getText().toString());

        assertTrue(ipText().startsWith("UE IP Configuration:\n  Interface Name"));
        assertTrue(ipText().endsWith("\n  "));
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Every registered callback is told that network 7 is lost, after which the text must read
        // No IP assigned.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(7));
        }
        assertEquals("UE IP Configuration:\n  No IP assigned\n", ipText());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(8));
        }
        assertTrue(ipText().startsWith("UE IP Configuration:\n  Interface Name"));

        // A recreated screen leaves only the new screen's callback.
        controller.recreate();
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void lockStateFollowsLcStatusAndDisconnect() throws Exception {
        peer = new SocketIoPeer("Passed", "Failed", "passed");
        ImageView state = activity.findViewById(R.id.appState);
        // Moves the main looper's clock 5 s ahead so delayed main-thread work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The icon must show unlock, lock and unlock in that order, each awaited while the main
        // looper runs.
        for (int shown : new int[]{R.drawable.unlock, R.drawable.lock, R.drawable.unlock}) {
            SocketIoPeer.awaitOnMainLooper(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == shown);
        }
        // Stopping the peer disconnects the app, after which the icon must return to lock.
        peer.stop();
        peer = null;
        SocketIoPeer.awaitOnMainLooper(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.lock);
    }
}
