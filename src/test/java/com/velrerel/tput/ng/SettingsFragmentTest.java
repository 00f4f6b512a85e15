/*
 * Tests the Settings page of a live MainActivity: two-way binding between the form and
 * AppSettings, and what Save and Reset store in preferences and send over the app's channel to a
 * SocketIoPeer. openSettings must run first; it saves known settings, builds the activity,
 * optionally connects a peer and shows page 1. The peer's messages are read in arrival order, each
 * as an event name, a space and a JSON body. tearDown closes the shared WebSocketClient and the
 * peer so tests don't share a connection.
 */
package com.velrerel.tput.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager2.widget.ViewPager2;

import com.velrerel.tput.ng.databinding.SettingsFragmentBinding;
import com.velrerel.tput.ng.model.settings.AppSettings;
import com.velrerel.tput.ng.websocket.client.WebSocketClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file that CommonUtil opens, so values written here are what the app
     * reads.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences(app.getString(R.string.default_preference), Context.MODE_PRIVATE);
    private MainActivity activity;
    private SocketIoPeer peer;

    @After
    public void tearDown() {
        WebSocketClient.getWebSocketClientInstance().close();
        if (peer != null) peer.stop();
    }

    /** Starts the app with saved settings, connected to a peer when one is given, on the Settings tab. */
    private void openSettings(boolean withPeer) throws Exception {
        // Written before the activity is built so the form starts from these values.
        prefs.edit().putString(app.getString(R.string.prefs_dauIpv4), "10.0.0.7")
                .putString(app.getString(R.string.prefs_dauIpv6), "fd00::7")
                .putString(app.getString(R.string.prefs_logsCount), "9")
                .putBoolean(app.getString(R.string.prefs_dns), false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (withPeer) {
            peer = new SocketIoPeer("Failed");
            // After the clock moves 5 s ahead, the test waits until the app is connected to the
            // peer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            SocketIoPeer.awaitAppConnected();
        }
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText edit(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        edit(id).setText(text);
        // Idling after each change runs any posted main-thread work before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject received(String event) throws Exception {
        // Waits up to 10 s; the message itself is the assertion's failure text.
        String message = peer.received.poll(10, TimeUnit.SECONDS);
        assertTrue(message, message.startsWith(event + " "));
        // Example: "AppPerfCommitReq {...}" yields the JSON after the event name and its one
        // space.
        return new JSONObject(message.substring(event.length() + 1));
    }

    @Test
    public void formShowsSavedSettingsAndEditsFlowBack() throws Exception {
        openSettings(false);
        assertEquals("10.0.0.7", edit(R.id.dauIpv4Edit).getText().toString());
        assertEquals("fd00::7", edit(R.id.dauIpv6Edit).getText().toString());
        assertEquals("9", edit(R.id.logsCountEdit).getText().toString());
        CheckBox dns = activity.findViewById(R.id.dns_checkbox);
        // DNS starts off as saved, so the IP fields are editable.
        assertFalse(dns.isChecked());
        assertTrue(edit(R.id.dauIpv4Edit).isEnabled());

        type(R.id.dauIpv4Edit, "10.0.0.8");
        type(R.id.dauIpv6Edit, "fd00::8");
        type(R.id.logsCountEdit, "3");
        // Checking DNS must disable both IP fields.
        dns.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The binding is found from the page's root view, and its settings object must hold every
        // edit.
        AppSettings settings = ((SettingsFragmentBinding) DataBindingUtil.getBinding(
                activity.findViewById(R.id.layout_content))).getSettings();
        assertEquals("10.0.0.8", settings.getDauIpv4());
        assertEquals("fd00::8", settings.getDauIpv6());
        assertEquals("3", settings.getLogsCount());
        assertTrue(settings.isDns());
        assertFalse(edit(R.id.dauIpv4Edit).isEnabled());
        assertFalse(edit(R.id.dauIpv6Edit).isEnabled());
    }

    @Test
    public void saveStoresAndSendsTheTypedSettings() throws Exception {
        openSettings(true);
        type(R.id.dauIpv4Edit, "10.0.0.8");
        type(R.id.logsCountEdit, "3");
        // Save stores the form in preferences and sends two messages: the host settings first,
        // then the performance commit.
        activity.findViewById(R.id.save).performClick();

        assertEquals("10.0.0.8", prefs.getString(app.getString(R.string.prefs_dauIpv4), null));
        assertEquals("3", prefs.getString(app.getString(R.string.prefs_logsCount), null));
        JSONObject host = received("CtrlHostSettingsReq");
        assertEquals("10.0.0.8", host.getString("ctrlHost"));
        // The untouched IPv6 value goes out as saved, and the port must be 8080.
        assertEquals("fd00::7", host.getString("ctrlHostV6"));
        assertEquals("8080", host.getString("ctrlPort"));
        assertFalse(host.getBoolean("useDNS"));
        JSONObject configuration = received("AppPerfCommitReq").getJSONObject("configuration");
        assertEquals(3, configuration.getInt("latestLogFilesCount"));
        assertEquals("V", configuration.getString("logLevel"));
    }

    @Test
    public void saveWithoutPeerOrWithBadLogsCountStillStores() throws Exception {
        openSettings(false);
        type(R.id.dauIpv6Edit, "fd00::8");
        // An empty logs count cannot be parsed as a number, yet it is stored as typed.
        type(R.id.logsCountEdit, "");
        activity.findViewById(R.id.save).performClick();
        activity.findViewById(R.id.save).performClick();
        assertEquals("fd00::8", prefs.getString(app.getString(R.string.prefs_dauIpv6), null));
        assertEquals("", prefs.getString(app.getString(R.string.prefs_logsCount), null));
        // With no peer the send fails and is logged, and the failed number parse is logged too.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Socket is not connected")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("NumberFormatException")));
    }

    @Test
    public void saveWhileTheChannelConnectsLeavesOneSocket() throws Exception {
        openSettings(false);
        // The peer starts after the activity, so the app's channel is not yet connected when Save
        // is pressed.
        peer = new SocketIoPeer();
        // Both of Save's messages find the channel unconnected, so each one connects.
        activity.findViewById(R.id.save).performClick();
        SocketIoPeer.awaitAppConnected();
        // Leaves time for a second connection, if one were made, to show in the logs.
        Thread.sleep(2000);
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("Connected to WebSocket server")).count());
    }

    @Test
    public void resetRestoresStoresAndSendsTheDefaults() throws Exception {
        openSettings(true);
        // Reset puts the defaults into the form, stores them and sends them the way Save does.
        activity.findViewById(R.id.reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("127.0.0.1", edit(R.id.dauIpv4Edit).getText().toString());
        assertEquals("::1", edit(R.id.dauIpv6Edit).getText().toString());
        assertEquals("5", edit(R.id.logsCountEdit).getText().toString());
        assertEquals("127.0.0.1", prefs.getString(app.getString(R.string.prefs_dauIpv4), null));
        assertEquals("5", prefs.getString(app.getString(R.string.prefs_logsCount), null));
        assertEquals("::1", received("CtrlHostSettingsReq").getString("ctrlHostV6"));
        assertEquals(5, received("AppPerfCommitReq").getJSONObject("configuration").getInt("latestLogFilesCount"));
    }
}
