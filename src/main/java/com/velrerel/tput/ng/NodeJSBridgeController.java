/*
 * Runs a local WebSocket server on a fixed port through which a NodeJS-side client talks to native
 * Android code, and dispatches that client's requests. Static start and stop methods manage the
 * server, an instance held only while it is starting, and a single-thread scheduler that retries
 * binding. Each start attempt creates a fresh controller as the server's listener, so connection
 * callbacks land on that instance. A client becomes the bridge only after a handshake: the open
 * callback sends the client its connection id, and a later setConfig request that echoes that id
 * makes it the target of sendMsgToNodeJSBridge and of redirected logs.
 */
package com.velrerel.tput.ng;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NodeJSBridgeController implements WebSocketEvents {


    /**
     * Fixed listening port; every start attempt and every log message uses it.
     */
    private final static int WSS_PORT = 1981;
    /**
     * Upper bound on bind attempts, counting the first one; stopNodeJSBridge also writes this
     * value into startAttemptCount, so no further retry passes the check in wssStartFailedCB.
     */
    private final static int MAX_START_RETRIES = 5;
    private final static int RETRY_DELAY_MS = 2000;
    /**
     * Counts start attempts since the last startNodeJSBridge; it is volatile because retries run
     * on the scheduler thread while start and stop may run on another.
     */
    private static volatile int startAttemptCount = 0;
    /**
     * Created anew on each start and shut down on stop; retries are scheduled only while it exists
     * and is not shut down.
     */
    private static ScheduledExecutorService retryExecutor;
    /**
     * Holds the server once wssStartedCB confirms it is running, while temp_wssServer holds an
     * instance from creation until it starts or fails, so stopNodeJSBridge can stop whichever one
     * exists.
     */
    private static WSS wssServer;
    private static WSS temp_wssServer;
    /**
     * Shared by all controller instances; each new instance overwrites it, and attemptStartWSS
     * passes it to the listener it creates.
     */
    private static Context context;
    /**
     * The connection chosen by the setConfig handshake; it stays null until then, so
     * sendMsgToNodeJSBridge fails and isNodeJsBridgeAvailable returns false.
     */
    private WSClientConn nodeJsBridgeWSClient;
    /**
     * Set by CALL_DIAL and read by CALL_END on the same instance.
     */
    AlarmManager alarmManager;
    PendingIntent pi;
    /**
     * Static, so each new controller replaces the retriever that all instances use.
     */
    private static volatile SignalInfoRetriever sigInfoRetriever;


    public NodeJSBridgeController(Context applicationContext){
        context = applicationContext;
        sigInfoRetriever = new SignalInfoRetriever(applicationContext);

    }

    /**
     * True only when a bridge client has been chosen and its socket is open right now; a chosen
     * client whose socket has closed yields false.
     */
    public boolean isNodeJsBridgeAvailable(){
        if(nodeJsBridgeWSClient != null && nodeJsBridgeWSClient.getConnection() != null && nodeJsBridgeWSClient.getConnection().isOpen()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Stops any running or starting server first, then resets the count and creates a new
     * scheduler before the first attempt. The order matters because the stop sets the count to the
     * maximum and discards the old scheduler.
     */
    public static void startNodeJSBridge(){
        Log.debug("startNodeJSBridge()");
        stopNodeJSBridge();
        startAttemptCount = 0;
        retryExecutor = Executors.newSingleThreadScheduledExecutor();
        attemptStartWSS();
    }

    private static void attemptStartWSS(){
        // Incremented before the attempt, so the first attempt logs as 1 and wssStartFailedCB sees
        // values from 1 to MAX_START_RETRIES.
        startAttemptCount++;
        try {
            temp_wssServer = new WSS(WSS_PORT);
            // The listener is a new controller, not the caller, so the bridge client state lives
            // on this new instance.
            temp_wssServer.setWebSocketEventsListener(new NodeJSBridgeController(context));
            temp_wssServer.setTcpNoDelay(true);//Disable Nagle's Algorithm.
            temp_wssServer.start();
            String msg = "WSS starting on port: "+WSS_PORT+" (attempt "+startAttemptCount+")";
            Log.printFormattedDebugLogMsg(msg);
        } catch (Exception e) {
            String msg = "WSS could not start on port "+WSS_PORT+": "+e.getMessage();
            Log.error(msg);
            e.printStackTrace();
        }
    }

    public static void stopNodeJSBridge(){
        Log.debug("stopNodeJSBridge()");
        startAttemptCount = MAX_START_RETRIES; // prevent any in-flight auto-retry after explicit stop
        if(retryExecutor != null){
            // shutdownNow also cancels a retry that is already scheduled but has not run yet.
            retryExecutor.shutdownNow();
            retryExecutor = null;
        }
        try {
            if (wssServer != null) {
                // Each stop waits up to 1000 ms; an exception from the first stop skips the second
                // and leaves both references set.
                wssServer.stop(1000);
                wssServer = null;
            }
            if (temp_wssServer != null) {
                temp_wssServer.stop(1000);
                temp_wssServer = null;
            }
        } catch (Exception e) {
            String msg = "Failed to stop WSS on port "+WSS_PORT+": "+e.getMessage();
            Log.error(msg);
            e.printStackTrace();
        }
    }


    @Override
    public void wssStartFailedCB(WSS wss, Exception exception){
        String errMsg = "WSS start failed on port "+WSS_PORT+" (attempt "+startAttemptCount+"/"+MAX_START_RETRIES+"): "+exception.getMessage();
        Log.error(errMsg);
        // Stop the failed server instance and drop the temp reference
        if(wss != null){
            // A zero timeout stops the failed instance without waiting; an interruption is ignored
            // so the retry decision below still runs.
            try { wss.stop(0); } catch (InterruptedException ignored) {}
        }
        // Cleared before any retry, so a later stopNodeJSBridge does not try to stop this dead
        // instance.
        temp_wssServer = null;
        // Only a BindException is retried, and only while attempts remain: with MAX_START_RETRIES
        // at 5, a failure on attempt 4 schedules attempt 5, and a failure on attempt 5 goes to the
        // final error.
        if((exception instanceof BindException) && startAttemptCount < MAX_START_RETRIES){
            // A shut-down or missing scheduler means stopNodeJSBridge ran, so no retry is
            // scheduled.
            if(retryExecutor != null && !retryExecutor.isShutdown()){
                Log.debug("Scheduling WSS bind retry in "+RETRY_DELAY_MS+"ms");
                retryExecutor.schedule(NodeJSBridgeController::attemptStartWSS, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        } else {
            String finalMsg = "WSS failed to start on port "+WSS_PORT+" after "+startAttemptCount+" attempt(s)";
            Log.error(finalMsg);
        }
    }


    /**
     * Returns the client's send result, or false with an error log when no bridge client has been
     * chosen.
     */
    public boolean sendMsgToNodeJSBridge(InterFrameworkCommMsg msg){

        if(nodeJsBridgeWSClient != null){
            return nodeJsBridgeWSClient.sendMsg(msg);
        }
        else{
            String errMsg = "sendMsgToNodeJSBridge: Error -> NodeJSBridge is not available!";
            Log.error(errMsg);
        }
        return false;
    }



    /**
     * Receives messages from NodeJSBridge and dispatches
     * config and command requests.
     */
    @Override
    public void connectionDataReceivedCB(WSClientConn wsClient, InterFrameworkCommMsg interFrameworkCommMsg){
        // The log reads the remote address, so the connection must still report one when data
        // arrives.
        Log.debug("connectionDataReceivedCB client => "+
                wsClient.getConnection().getRemoteSocketAddress().getAddress().getHostAddress()
                +":"+wsClient.getConnection().getRemoteSocketAddress().getPort()+
                " | "+interFrameworkCommMsg);

        // Config messages run the bridge handshake and Cmd messages run actions; any other type is
        // only logged.
        if( interFrameworkCommMsg.msgType == MsgType.Config){
            handleSetConfigRequest(wsClient, interFrameworkCommMsg);
        }

        else if (interFrameworkCommMsg.msgType == MsgType.Cmd) {
            handleCmd(wsClient,interFrameworkCommMsg);
        }
        else{
            Log.debug("connectionDataReceivedCB client UNHANDLED DATA => "+
                    wsClient.getConnection().getRemoteSocketAddress().getAddress().getHostAddress()
                    +":"+wsClient.getConnection().getRemoteSocketAddress().getPort());
        }

    }

    /**
     * Each cmd block below is checked on its own, and every block except CALL_END returns with an
     * error log, doing nothing else, when the event parameter is missing.
     */
    private void handleCmd( WSClientConn wsClient, final InterFrameworkCommMsg interFrameworkCommMsg){
        String cmd = interFrameworkCommMsg.additionalInfoDict.get("cmd");
        if(cmd == null){
            String errMsg = "handleCmd: Error BAD JSON Request! cmd param is missing";
            Log.error(errMsg);
            return;
        }
        // start and stop hand this controller and the request to CPUFreq; any other event value is
        // ignored.
        if(cmd.equals("CPUSpeedInfo")){
            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            if(event == null){
                String errMsg = "handleCmd: Error BAD JSON Request! event param is missing for cmd: "+cmd;
                Log.error(errMsg);
                return;
            }
            if(event.equals("start")) {
                CPUFreq.startSendingAllCPUCoresSpeedStatus(this, interFrameworkCommMsg);
            }
            else if(event.equals("stop")){
                CPUFreq.stopSendingAllCPUCoresSpeedStatus( this, interFrameworkCommMsg);
            }
        }

        if(cmd.equals("SignalInfo")){
            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            if(event == null){
                String errMsg = "handleCmd: Error BAD JSON Request! event param is missing for cmd: "+cmd;
                Log.error(errMsg);
                return;
            }
            // get sends one snapshot, while startListener registers a default-network callback and
            // a phone state listener that report through this controller.
            if(event.equals("get")) {
                sigInfoRetriever.getSignalInfo(this);
            }
            if(event.equals("startListener")){
                //register for network connection callback
                sigInfoRetriever.registerNetworkCallback(this);
                sigInfoRetriever.startSignalInfoListener(this);
            }
        }

        // The event parameter carries the number to dial, which is appended after tel:; matching
        // of cmd from here on ignores case.
        if(cmd.equalsIgnoreCase("CALL_DIAL")) {
            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            Log.debug("handling CALL_DIAL");
            if(event == null){
                String errMsg = "handleCmd: Error BAD JSON Request! event param is missing for cmd: "+cmd;
                Log.error(errMsg);
                return;
            }
            Log.debug("starting CALL_DIAL intent");
            Intent intent = new Intent(this.context, CallReceiver.class);
            // Prepares the broadcast that CALL_END schedules later, using request code 0 and
            // FLAG_IMMUTABLE.
            pi = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent(Intent.ACTION_CALL);
            intent1.setData(Uri.parse("tel:"+event));
            // NEW_TASK is needed because the activity is started from a context that is not an
            // activity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent1);
        }

        if(cmd.equalsIgnoreCase("CALL_END")){
            try{
                // Fires the CallReceiver broadcast about 100 ms from now. It needs an earlier
                // CALL_DIAL on this instance; without one the exception from the unset fields is
                // caught and logged at debug level.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, pi);
            }
            catch(Exception e){
                Log.debug(e.toString());
            }

        }

        if(cmd.equalsIgnoreCase("BATTERY_CURRENT")){

            // The reply is built before the event check, so a missing event only discards it.
            InterFrameworkCommMsg msg = new InterFrameworkCommMsg();
            msg.msgType = MsgType.SystemInfo;
            msg.additionalInfoDict.put("InfoType","batteryInfo");
            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            if(event == null){
                String errMsg = "handleCmd: Error BAD JSON Request! event param is missing for cmd: "+cmd;
                Log.error(errMsg);
                return;
            }
            if(event.equals("start")) {
                BatteryManager mBatteryManager = (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED intent returns
                // its last broadcast without subscribing.
                Intent batteryStatus = context.registerReceiver(null, iFilter);

                //current in microampere unit
                int value = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                int level = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // Voltage arrives in millivolts, so 4123 becomes 4.123; a missing extra gives
                // -0.001.
                double volt = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) / (double) 1000;
                // Temperature arrives in tenths of a degree Celsius, so 312 becomes 31.2 and is
                // sent below as 31 after the int cast.
                float temp = (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
                int capacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER); //remaining charge in microampere-hours

                String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                int charge = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                //BATTERY_PLUGGED_AC, BATTERY_PLUGGED_USB or BATTERY_PLUGGED_WIRELESS
                int powerSrc = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                Log.debug("Battery charge code: " + charge);
                Log.debug("Battery plugged code " + powerSrc);
                int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                Log.debug("Battery health code: " + health);

                Log.debug("battery current info sent to server APP");
                // tech, chg, pow and health go out as fixed strings; the charge, plug and health
                // codes that were read only reach the debug log.
                msg.additionalInfoDict.put("volt", String.valueOf(volt));
                msg.additionalInfoDict.put("tech", "UNKNOWN");
                msg.additionalInfoDict.put("chg", "UNKNOWN");
                msg.additionalInfoDict.put("pow","USB_PORT");
                msg.additionalInfoDict.put("health", "UNKNOWN");
                msg.additionalInfoDict.put("level",Integer.toString(level));
                msg.additionalInfoDict.put("temp",Integer.toString((int)temp));
                msg.additionalInfoDict.put("curr",Integer.toString(value));
                msg.additionalInfoDict.put("cap", Integer.toString(capacity));
                // Sent once per start request; stop only logs, because nothing here repeats.
                sendMsgToNodeJSBridge(msg);
            }
            else if(event.equals("stop")) {
                Log.debug("Received stop sending Battery Info");
            }


        }
    }

    /**
     * A setConfig request whose logRedirectStart equals the sender's own connection id makes that
     * sender the bridge client; any other value leaves the current client in place.
     */
    private void handleSetConfigRequest(WSClientConn wsClient, InterFrameworkCommMsg interFrameworkCommMsg){
        String event = interFrameworkCommMsg.additionalInfoDict.get("event");
        if(event == null){
            String errMsg = "handleSetConfigRequest: Error BAD JSON Request! event param is missing";
            Log.error(errMsg);
            return;
        }
        if(event.equals("setConfig")) {
            String ourRemoteLogRedirectConnID = interFrameworkCommMsg.additionalInfoDict.get("logRedirectStart");
            if (ourRemoteLogRedirectConnID != null && ourRemoteLogRedirectConnID.equals(String.valueOf(wsClient.getConnId()))) {
                if (nodeJsBridgeWSClient != null && nodeJsBridgeWSClient.getConnection() != null) {
                    // The previous client is closed with code 1 before it is replaced, so only one
                    // bridge connection stays assigned.
                    nodeJsBridgeWSClient.getConnection().closeConnection(1, "old_connection_will_be_replaced_now");
                }
                nodeJsBridgeWSClient = wsClient;
                // From here on log output is also routed to the new client, and the critical
                // message below confirms the route.
                Log.setWSClient(wsClient);
                Log.criticalMessage("****************** Hi!!! This is a Android-Native-World's Log MSG reached in NodeJs-World using NodeJsBridge!!! ****************");
            }
        }
    }

    /**
     * Sends every new client a Status message with eventType connected and its connection id,
     * which the client must echo in logRedirectStart to become the bridge.
     */
    @Override
    public void connectionOpenCB(WSClientConn wsClient){
        Log.debug("connectionOpenCB client => "+
                wsClient.getConnection().getRemoteSocketAddress().getAddress().getHostAddress()
                +":"+wsClient.getConnection().getRemoteSocketAddress().getPort());

        InterFrameworkCommMsg msg = new InterFrameworkCommMsg();
        msg.msgType = MsgType.Status;
        msg.additionalInfoDict.put("eventType","connected");
        msg.additionalInfoDict.put("connId",String.valueOf(wsClient.getConnId()));
        wsClient.sendMsg(msg);
    }

    /**
     * Only logs; a closed bridge client stays assigned, and isNodeJsBridgeAvailable then reports
     * false.
     */
    @Override
    public void connectionCloseCB(WSClientConn wsClient, int code, String reason, boolean remote){
        Log.debug("connectionCloseCB client => "+
                wsClient.getConnection().getRemoteSocketAddress().getAddress().getHostAddress()
                +":"+wsClient.getConnection().getRemoteSocketAddress().getPort());

    }

    /**
     * Logs the full stack trace together with the client's address and port.
     */
    @Override
    public void connectionErrorCB(WSClientConn wsClient, Exception exception){
        StringWriter errors = new StringWriter();
        exception.printStackTrace(new PrintWriter(errors));
        Log.error("connectionErrorCB client => "+
                wsClient.getConnection().getRemoteSocketAddress().getAddress().getHostAddress()
                +":"+wsClient.getConnection().getRemoteSocketAddress().getPort()+" | "+errors.toString());
    }

    /**
     * Moves the running server from the temporary slot into wssServer; both fields are static, so
     * this updates state shared by all controllers.
     */
    @Override
    public void wssStartedCB(WSS wssServer) {
        this.wssServer = wssServer;
        this.temp_wssServer = null;
        String msg = "wssStartedCB "+this.wssServer.getAddress().getHostString()+":"+this.wssServer.getPort();
        Log.criticalMessage(msg);
    }

}
