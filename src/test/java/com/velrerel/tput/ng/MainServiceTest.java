/*
 * Drives MainService with START and STOP intents and exercises the bridge it serves on port 1981
 * through BridgeClient. Most tests start with a client registered as log target, send Cmd, Config
 * or Data messages, then check the replies, the redirected logs and what the Android shadows
 * recorded. sync returns what the earlier requests produced. tearDown must drop the client, stop
 * the service and wait for the port to free up, or the next test's bridge cannot listen.
 */
package com.velrerel.tput.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.velrerel.tput.ng.utilities.CallReceiver;
import com.velrerel.tput.ng.utilities.CrashHandler;
import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** MainService's start and stop, and the bridge's jobs, through a client of 127.0.0.1:1981. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; stop reuses it so the STOP intent reaches the same service instance.
     */
    private ServiceController<MainService> service;
    /**
     * Set only by tests that keep a client, so tearDown can drop it.
     */
    private BridgeClient client;

    private void start() {
        Intent intent = new Intent(app, MainService.class).setAction(MainService.ACTION.START_ACTION)
                .putExtra("KEY_dauIpv4", "127.0.0.1").putExtra("KEY_dauIpv6", "::1").putExtra("KEY_dns", false)
                .putExtra("KEY_appVersion", "1.0").putExtra("KEY_wearOsVersion", "device")
                .putExtra("KEY_logsPath", app.getExternalFilesDir(null).getAbsolutePath());
        // create runs onCreate, then startCommand delivers the intent with flags 0 and start id 1.
        service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    private void stop() {
        // Start id 2 follows the first command on the same controller.
        service.withIntent(new Intent(MainService.ACTION.STOP_ACTION)).startCommand(0, 2);
    }

    private BridgeClient startWithLogTarget() throws Exception {
        start();
        client = BridgeClient.connect(true);
        return client;
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test kept no client, as in failedAssetCopyIsNotMarkedDone.
        if (client != null) client.drop();
        // onDestroy ends the process, so the service is stopped, never destroyed.
        stop();
        // The next test's service must be able to listen on the same port.
        BridgeClient.awaitBridgeClosed();
    }

    /**
     * The messages that come before the answer to a CPUSpeedInfo stop sent now: the bridge handles
     * one client's requests in order, so all sent before are handled by then.
     */
    private List<InterFrameworkCommMsg> sync() throws InterruptedException {
        // A stop is expected to be answered with success even when no reporter runs, which makes
        // it usable as a marker in any test.
        client.send(MsgType.Cmd, "cmd", "CPUSpeedInfo", "event", "stop");
        return client.until(m -> isResponseTo(m, "CPUSpeedInfo", "stop"));
    }

    private static boolean isResponseTo(InterFrameworkCommMsg m, String cmd, String event) {
        // Only a success Response with matching cmd and event counts; other answers are passed
        // over by the wait.
        return m.msgType == MsgType.Response && cmd.equals(m.additionalInfoDict.get("cmd"))
                && event.equals(m.additionalInfoDict.get("event")) && "success".equals(m.additionalInfoDict.get("Response"));
    }

    private static boolean isSystemInfo(InterFrameworkCommMsg m, String infoType) {
        return m.msgType == MsgType.SystemInfo && infoType.equals(m.additionalInfoDict.get("InfoType"));
    }

    private static boolean isLog(InterFrameworkCommMsg m, String level, String text) {
        // The text is matched as a substring of the log's message.
        return m.msgType == MsgType.Log && level.equals(m.additionalInfoDict.get("level"))
                && m.additionalInfoDict.get("message").contains(text);
    }

    @Test
    public void startServesBridgeCopiesAssetsAndGoesForeground() throws Exception {
        // The package's lastUpdateTime is set before start, and the connection id must then be
        // greater than that value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000;
        start();
        client = BridgeClient.connect(false);
        // The first Status message announces this connection and carries its id.
        InterFrameworkCommMsg status = client.await(m -> m.msgType == MsgType.Status);
        assertEquals("connected", status.additionalInfoDict.get("eventType"));
        assertTrue(Integer.parseInt(status.additionalInfoDict.get("connId")) > 1000);

        // A start must leave a foreground notification, a toast, a held wake lock and a
        // CrashHandler as the default handler.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Service Started | "));
        assertEquals("Starting Node service!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // Assets are copied off the test thread, so the file is polled for up to 5 s, 100 times 50
        // ms.
        File script = new File(app.getFilesDir(), "nodejs-project/ServerApp/src/app-ng-controller.js");
        for (int i = 0; i < 100 && !script.exists(); i++) Thread.sleep(50);
        assertTrue(script.exists());
    }

    @Test
    public void failedAssetCopyIsNotMarkedDone() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000;
        // A file where the project folder goes makes the copy fail.
        new File(app.getFilesDir(), "nodejs-project").createNewFile();
        start();
        // Waits up to 10 s for the copying thread, found by name, to end before the mark is read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("NodeJsThread")) thread.join(10000);
        }
        // 0 means the failed copy recorded no update time.
        assertEquals(0, app.getSharedPreferences("NODEJS_MOBILE_PREFS", 0).getLong("NODEJS_MOBILE_APK_LastUpdateTime", 0));
    }

    @Test
    public void stopClosesBridgeAndLeavesForeground() throws Exception {
        start();
        // The client connects and leaves at once, so only the service holds the port when stop
        // runs.
        BridgeClient.connect(false).drop();
        stop();
        // The service must have stopped itself and left the foreground, and the port must be
        // released.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        BridgeClient.awaitBridgeClosed();
    }

    @Test
    public void logRedirectReachesClientAndConfigWithoutEventIsAnError() throws Exception {
        startWithLogTarget();
        // A Config message without an event key; only logs may come before the marker, and one of
        // them must name the missing event.
        client.send(MsgType.Config, "logRedirectStart", "1");
        List<InterFrameworkCommMsg> before = sync();
        assertTrue(before.stream().allMatch(m -> m.msgType == MsgType.Log));
        assertTrue(before.stream().anyMatch(m -> isLog(m, "error", "event param is missing")));
    }

    @Test
    public void badRequestsAnswerNothingAndAreLogged() throws Exception {
        startWithLogTarget();
        // A Cmd with no cmd key, a BATTERY_CURRENT with no event, and a Data message, which only
        // yields a debug log.
        client.send(MsgType.Cmd, "event", "start");
        client.send(MsgType.Cmd, "cmd", "BATTERY_CURRENT");
        client.send(MsgType.Data, "cmd", "CPUSpeedInfo", "event", "start");
        List<InterFrameworkCommMsg> before = sync();
        // None of the three may produce a Response or any other message, only logs.
        assertTrue(before.stream().allMatch(m -> m.msgType == MsgType.Log));
        assertTrue(before.stream().anyMatch(m -> isLog(m, "error", "cmd param is missing")));
        assertTrue(before.stream().anyMatch(m -> isLog(m, "error", "event param is missing for cmd: BATTERY_CURRENT")));
        assertTrue(before.stream().anyMatch(m -> isLog(m, "debug", "UNHANDLED DATA")));
    }

    @Test
    public void cpuSpeedInfoStartAndStopAreAcknowledged() throws Exception {
        startWithLogTarget();
        client.send(MsgType.Cmd, "cmd", "CPUSpeedInfo", "event", "start");
        // Each start and stop must be acknowledged with a success Response.
        client.await(m -> isResponseTo(m, "CPUSpeedInfo", "start"));
        client.send(MsgType.Cmd, "cmd", "CPUSpeedInfo", "event", "stop");
        client.await(m -> isResponseTo(m, "CPUSpeedInfo", "stop"));

        // A start right after a stop leaves one reporter once the stopped one sees the stop.
        client.send(MsgType.Cmd, "cmd", "CPUSpeedInfo", "event", "start", "reportFrequencyInMsec", "5");
        client.await(m -> isResponseTo(m, "CPUSpeedInfo", "start"));
        client.send(MsgType.Cmd, "cmd", "CPUSpeedInfo", "event", "stop");
        // Sent back to back, so the new reporter starts while the old one may still be running.
        client.send(MsgType.Cmd, "cmd", "CPUSpeedInfo", "event", "start", "reportFrequencyInMsec", "5");
        client.await(m -> isResponseTo(m, "CPUSpeedInfo", "start"));
        // Gives the stopped reporter time to see the stop and end its thread.
        Thread.sleep(500);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("cpuSpeedStatusSendingThread")).count());
        // sync's stop also ends the remaining reporter before tearDown.
        sync();
    }

    @Test
    public void batteryCurrentReportsBatteryManagerValues() throws Exception {
        startWithLogTarget();
        BatteryManager battery = service.get().getSystemService(BatteryManager.class);
        // Shadow values that the service reads from BatteryManager; each comes back as its decimal
        // string.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 81);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2500000);
        client.send(MsgType.Cmd, "cmd", "BATTERY_CURRENT", "event", "start");
        // batteryInfo carries current as curr, capacity as level and charge counter as cap.
        InterFrameworkCommMsg info = client.await(m -> isSystemInfo(m, "batteryInfo"));
        assertEquals("-350", info.additionalInfoDict.get("curr"));
        assertEquals("81", info.additionalInfoDict.get("level"));
        assertEquals("2500000", info.additionalInfoDict.get("cap"));
    }

    @Test
    public void signalInfoGetSendsSimStateAndBatteryTemperature() throws Exception {
        startWithLogTarget();
        // The SIM state and a sticky battery broadcast with temperature 312 are what the get
        // request reads.
        shadowOf(service.get().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        client.send(MsgType.Cmd, "cmd", "SignalInfo", "event", "get");
        InterFrameworkCommMsg info = client.await(m -> isSystemInfo(m, "SignalInfo1"));
        // The array holds, in order, the SIM state text, "0" in this setup, and the temperature as
        // sent.
        assertEquals(Arrays.asList("Absent", "0", "312"), info.additionalInfoArray);
    }

    @Test
    public void signalInfoListenerReportsDefaultNetworkChanges() throws Exception {
        startWithLogTarget();
        client.send(MsgType.Cmd, "cmd", "SignalInfo", "event", "startListener");
        // Waits until startListener is handled, so the service's network callback is registered
        // before the callbacks are read.
        sync();
        ConnectivityManager connectivity = service.get().getSystemService(ConnectivityManager.class);
        // A loss and then a return must come out as Out of Service and then In Service, in that
        // order.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(7));
            callback.onAvailable(ShadowNetwork.newInstance(8));
        }
        assertEquals(List.of("Out of Service"), client.await(m -> isSystemInfo(m, "ServiceState")).additionalInfoArray);
        assertEquals(List.of("In Service"), client.await(m -> isSystemInfo(m, "ServiceState")).additionalInfoArray);
    }

    private static SignalStrength withGsm(CellSignalStrengthGsm gsm) {
        // Only the GSM part is given; the other technologies get default-constructed strengths.
        return new SignalStrength(new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    @Test
    public void phoneStateListenerSendsDbmAndServiceStateTexts() throws Exception {
        startWithLogTarget();
        client.send(MsgType.Cmd, "cmd", "SignalInfo", "event", "startListener");
        // Makes sure the listener is in place before the shadow reports any change.
        sync();
        TelephonyManager telephony = service.get().getSystemService(TelephonyManager.class);

        // GSM RSSI -83 dBm is ASU 15, sent as 2 * 15 - 113 dBm.
        shadowOf(telephony).setSignalStrength(withGsm(new CellSignalStrengthGsm(-83, 0, 0)));
        assertEquals(List.of("-83"), client.await(m -> isSystemInfo(m, "SignalStrength")).additionalInfoArray);
        // An unknown GSM strength (ASU 99) keeps the last reading.
        shadowOf(telephony).setSignalStrength(withGsm(new CellSignalStrengthGsm()));
        assertEquals(List.of("-83"), client.await(m -> isSystemInfo(m, "SignalStrength")).additionalInfoArray);

        int[] states = {ServiceState.STATE_IN_SERVICE, ServiceState.STATE_OUT_OF_SERVICE,
                ServiceState.STATE_EMERGENCY_ONLY, ServiceState.STATE_POWER_OFF, 42};
        String[] texts = {"In Service", "Out of Service", "Emergency Only", "Power Off", "NA"};
        for (int i = 0; i < states.length; i++) {
            ServiceState state = new ServiceState();
            state.setState(states[i]);
            // Each new ServiceState set on the shadow reaches the listener, which must send its
            // text.
            shadowOf(telephony).setServiceState(state);
            assertEquals(List.of(texts[i]), client.await(m -> isSystemInfo(m, "ServiceState")).additionalInfoArray);
        }
    }

    @Test
    public void callDialStartsCallAndCallEndArmsCallReceiver() throws Exception {
        startWithLogTarget();
        // The event value is the number to dial.
        client.send(MsgType.Cmd, "cmd", "CALL_DIAL", "event", "123");
        client.send(MsgType.Cmd, "cmd", "CALL_END");
        // Both commands are handled once sync returns, so the call and the alarm exist by then.
        sync();

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:123", call.getDataString());
        // An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AlarmManager alarms = service.get().getSystemService(AlarmManager.class);
        // The scheduled alarm's PendingIntent must target CallReceiver.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CallReceiver.class.getName(), alarm.getComponent().getClassName());
        // The test delivers the alarm's broadcast itself instead of waiting for the alarm time,
        // then runs the main looper so the receiver handles it.
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's log reaches the client through the redirect.
        client.await(m -> isLog(m, "info", "starting call end procedure"));
    }
}
