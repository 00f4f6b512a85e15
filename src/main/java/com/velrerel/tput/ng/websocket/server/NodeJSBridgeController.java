/*
 * Runs a loopback WebSocket server through WSS and acts as its event listener, turning incoming
 * InterFrameworkCommMsg JSON into device actions. Each new connection is told its connId in a
 * Status message. A connection then selects itself as the log and reply target by sending a Config
 * setConfig message whose logRedirectStart equals that id. The selected wsClient is shared state:
 * sendMsgToNodeJSBridge and Log both write to it, and battery replies go there rather than to the
 * requester. Cmd messages are routed by their cmd and event entries to CPU frequency, signal, call
 * and battery handling, so startNodeJSBridge must run before any of this happens.
 */
package com.velrerel.tput.ng.websocket.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;

import com.velrerel.tput.ng.utilities.CPUFreq;
import com.velrerel.tput.ng.utilities.CallReceiver;
import com.velrerel.tput.ng.utilities.Log;
import com.velrerel.tput.ng.utilities.SignalInfoRetriever;
import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Creates a WebSocket Server which acts as a Bridge between
 * a NodeJS App and the JVM App.
 */
public class NodeJSBridgeController implements WebSocketEvents
{
    /**
     * Used for system services, for building the call PendingIntent and for starting the dial
     * activity.
     */
    private Context context;

    /**
     * WSS (WebSocket Server)
     */
    private WSS wss;

    /**
     * <code>WSClientConn</code> of the client the logs are redirected to.
     */
    private WSClientConn wsClient;

    /**
     * Both are set only by CALL_DIAL and reused by CALL_END. Until a dial has happened,
     * alarmManager is null and CALL_END ends in the catch block that logs the exception.
     */
    PendingIntent pi;
    AlarmManager alarmManager;
    /**
     * Created once here and reused by every SignalInfo command.
     */
    private SignalInfoRetriever sigInfoRetriever;

    /**
     * Method to check if the connection to server is active.
     *
     * @return availability as boolean
     */
    public boolean isWSClientAvailable()
    {
        // True only after a connection has been selected through setConfig and while its socket is
        // still open.
        return (wsClient != null && wsClient.getConnection() != null && wsClient.getConnection().isOpen());
    }

    /**
     * Parameterized Constructor
     *
     * @param context Context
     */
    public NodeJSBridgeController(Context context)
    {
        this.context = context;
        sigInfoRetriever = new SignalInfoRetriever(context);
    }

    /**
     * Starts the WebSocket Server.
     */
    public void startNodeJSBridge(int nodePort)
    {
        Log.debug("Hello! startNodeJSBridge()");

        try
        {
            // The listener is set before start so that onStart can reach wssStartedCB; WSS(int)
            // binds the port on the loopback address only.
            wss = new WSS(nodePort);
            wss.setWebSocketEventsListener(this);
            wss.setTcpNoDelay(true);
            wss.start();
            Log.printFormattedDebugLogMsg("WSS starting on port: " + wss.getPort());
        } catch (Exception e)
        {
            // Failures such as a port already in use are only printed, and no error reaches the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Stops the WebSocket Server.
     */
    public void stopNodeJSBridge()
    {
        Log.debug("stopNodeJSBridge()");
        try
        {
            // Does nothing if the server was never created; otherwise stop waits up to 1000 ms for
            // connections to close.
            if (wss != null) wss.stop(1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Transmits message to the WSClient.
     *
     * @param interFrameworkCommMsg Data to send.
     */
    public boolean sendMsgToNodeJSBridge(InterFrameworkCommMsg interFrameworkCommMsg)
    {
        // Only the connection selected through setConfig receives messages; before that, every
        // call logs an error and returns false.
        if (wsClient != null)
        {
            return wsClient.sendMsg(interFrameworkCommMsg);
        } else
        {
            Log.error("sendMsgToNodeJSBridge: Error -> NodeJSBridge is not available!");
            return false;
        }
    }

    /**
     * Callback of WebSocketEvents. Returns connections detail for which request was received.
     *
     * @param wsClientConn WSClientConn
     */
    @Override
    public void connectionOpenCB(WSClientConn wsClientConn)
    {
        Log.debug("connectionOpenCB client => " + wsClientConn.getConnection().getRemoteSocketAddress().getAddress().getHostAddress() + ":" + wsClientConn.getConnection().getRemoteSocketAddress().getPort());

        // Tells the new client its connId, which it must echo back in logRedirectStart to become
        // the log target.
        InterFrameworkCommMsg interFrameworkCommMsg = new InterFrameworkCommMsg();
        interFrameworkCommMsg.msgType = MsgType.Status;
        interFrameworkCommMsg.additionalInfoDict.put("eventType", "connected");
        interFrameworkCommMsg.additionalInfoDict.put("connId", String.valueOf(wsClientConn.getConnId()));

        wsClientConn.sendMsg(interFrameworkCommMsg);
    }

    /**
     * Callback of WebSocketEvents. Returns connections detail for which request was closed.
     *
     * @param wsClientConn    WSClientConn
     * @param code   int
     * @param reason String
     * @param remote boolean
     */
    @Override
    public void connectionCloseCB(WSClientConn wsClientConn, int code, String reason, boolean remote)
    {
    }

    /**
     * Callback of WebSocketEvents. Returns connections detail and error for which error was transmitted.
     *
     * @param wsClientConn    WSClientConn
     * @param e   Exception
     */
    @Override
    public void connectionErrorCB(WSClientConn wsClientConn, Exception e)
    {
        StringWriter stackTraceStringWriter = new StringWriter();
        PrintWriter stackTracePrintWriter = new PrintWriter(stackTraceStringWriter);
        e.printStackTrace(stackTracePrintWriter);
        // The full stack trace is rendered into a string so that it goes through the project Log
        // rather than standard error.
        Log.error("connectionErrorCB: " + stackTraceStringWriter);
    }

    /**
     * Callback of WebSocketEvents.
     * Called once the WebSocket Server started by
     * <code>startNodeJSBridge()</code> is running.
     */
    @Override
    public void wssStartedCB()
    {
        Log.criticalMessage("wssStartedCB " + wss.getAddress().getHostString() + ":" + wss.getPort());
    }

    /**
     * Callback of WebSocketEvents. Returns data and its connections detail which was transmitted.
     *
     * @param wsClientConn    WSClientConn
     * @param interFrameworkCommMsg InterFrameworkCommMsg
     */
    @Override
    public void connectionDataReceivedCB(WSClientConn wsClientConn, InterFrameworkCommMsg interFrameworkCommMsg)
    {
        Log.debug("connectionDataReceivedCB client => " + wsClientConn.getConnection().getRemoteSocketAddress().getAddress().getHostAddress() + ":" + wsClientConn.getConnection().getRemoteSocketAddress().getPort() + " | " + interFrameworkCommMsg);

        // Only Config and Cmd are acted on; every other type, Status included, is only logged.
        if (interFrameworkCommMsg.msgType == MsgType.Config)
        {
            handleSetConfigRequest(wsClientConn, interFrameworkCommMsg);
        } else if (interFrameworkCommMsg.msgType == MsgType.Cmd)
        {
            handleCmd(wsClientConn, interFrameworkCommMsg);
        } else
        {
            Log.debug("connectionDataReceivedCB client UNHANDLED DATA => " + wsClientConn.getConnection().getRemoteSocketAddress().getAddress().getHostAddress() + ":" + wsClientConn.getConnection().getRemoteSocketAddress().getPort());
        }

    }

    private void handleSetConfigRequest(WSClientConn wsClientConn, InterFrameworkCommMsg interFrameworkCommMsg)
    {
        String event = interFrameworkCommMsg.additionalInfoDict.get("event");

        if (event == null)
        {
            Log.error("handleSetConfigRequest: Error BAD JSON Request! event param is missing");
            return;
        }

        // Any event other than setConfig is ignored without a log message.
        if (event.equals("setConfig"))
        {
            String logRedirectStartStr = interFrameworkCommMsg.additionalInfoDict.get("logRedirectStart");

            if (logRedirectStartStr != null)
            {
                // A client may only select itself. For example, connection 1001 must send "1001",
                // and any other value is ignored.
                if (logRedirectStartStr.equals(String.valueOf(wsClientConn.getConnId())))
                {
                    // A different previous target is closed first, so at most one connection
                    // receives logs; a client that repeats its own request is not closed.
                    if (wsClient != null && wsClient != wsClientConn && wsClient.getConnection() != null)
                    {
                        wsClient.getConnection().closeConnection(1, "old_connection_will_be_replaced_now");
                    }

                    wsClient = wsClientConn;

                    // From here on Log sends its output to this connection, so the message below
                    // is the first one it sees through the bridge.
                    Log.setWSClient(wsClient);

                    Log.criticalMessage("****************** Hi!!! This is a Android-Native-World's Log MSG reached in NodeJs-World using NodeJsBridge!!! ****************");
                }
            }
        }

    }

    private void handleCmd(WSClientConn wsClientConn, InterFrameworkCommMsg interFrameworkCommMsg)
    {
        // The cmd checks below are separate ifs, not an else chain, and each one returns early
        // only when its own event entry is missing.
        String cmd = interFrameworkCommMsg.additionalInfoDict.get("cmd");

        if (cmd == null)
        {
            Log.error("handleCmd: Error BAD JSON Request! cmd param is missing");
            return;
        }

        if (cmd.equals("CPUSpeedInfo"))
        {
            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            if (event == null)
            {
                Log.error("handleCmd: Error BAD JSON Request! event param is missing for cmd: " + cmd);
                return;
            }

            if (event.equals("start"))
            {
                // This controller and the original request are handed to CPUFreq; events other
                // than start and stop are ignored.
                CPUFreq.startSendingAllCPUCoresSpeedStatus(this, interFrameworkCommMsg);
            } else if (event.equals("stop"))
            {
                CPUFreq.stopSendingAllCPUCoresSpeedStatus(this, interFrameworkCommMsg);
            }
        }

        if (cmd.equals("SignalInfo"))
        {
            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            if (event == null)
            {
                Log.error("handleCmd: Error BAD JSON Request! event param is missing for cmd: " + cmd);
                return;
            }

            if (event.equals("get"))
            {
                // get calls getSignalInfo once, while startListener registers the network callback
                // before starting the listener; other events are ignored.
                sigInfoRetriever.getSignalInfo(this);
            } else if (event.equals("startListener"))
            {
                sigInfoRetriever.registerNetworkCallback(this);
                sigInfoRetriever.startSignalInfoListener(this);
            }
        }

        // For CALL_DIAL the event entry holds the number to call, which becomes a tel: URI. The
        // match ignores case, so call_dial is also accepted.
        if (cmd.equalsIgnoreCase("CALL_DIAL"))
        {
            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            Log.debug("handling CALL_DIAL");

            if (event == null)
            {
                Log.error("handleCmd: Error BAD JSON Request! event param is missing for cmd: " + cmd);
                return;
            }

            Log.debug("starting CALL_DIAL intent");
            Intent callReceiverIntent = new Intent(context, CallReceiver.class);
            // The broadcast PendingIntent for CallReceiver is prepared here so that a later
            // CALL_END has something to fire.
            pi = PendingIntent.getBroadcast(context, 0, callReceiverIntent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent dialIntent = new Intent(Intent.ACTION_CALL);

            dialIntent.setData(Uri.parse("tel:" + event));
            // A Context outside an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            // ACTION_CALL places the call directly, which requires the CALL_PHONE permission.
            dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialIntent);

        }

        if (cmd.equalsIgnoreCase("CALL_END"))
        {
            try
            {
                // Schedules the CallReceiver broadcast about 100 ms from now with RTC_WAKEUP, so
                // it fires even while the device sleeps.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, pi);
            } catch (Exception e)
            {
                Log.debug(e.toString());
            }

        }

        if (cmd.equalsIgnoreCase("BATTERY_CURRENT"))
        {
            // The reply is built before the event check, but a missing event still returns without
            // sending anything.
            InterFrameworkCommMsg batteryIFMsg = new InterFrameworkCommMsg();
            batteryIFMsg.msgType = MsgType.SystemInfo;

            batteryIFMsg.additionalInfoDict.put("InfoType", "batteryInfo");

            String event = interFrameworkCommMsg.additionalInfoDict.get("event");
            if (event == null)
            {
                Log.error("handleCmd: Error BAD JSON Request! event param is missing for cmd: " + cmd);
                return;
            }

            if (event.equals("start"))
            {

                BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

                // Only level, curr and cap come from BatteryManager: capacity is a percentage,
                // while current and charge counter are passed on as the raw integers the service
                // reports.
                int curr = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                int soc = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                int chargeCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);

                // The remaining fields are sent with the constant values assigned here.
                int volts = 0, temp = 0;
                String tech = "UNKNOWN";
                String chg = "UNKNOWN";
                String pow = "USB_PORT";
                String health = "UNKNOWN";

                Log.debug("battery current info sent to server APP");

                batteryIFMsg.additionalInfoDict.put("volt", Integer.toString(volts));
                batteryIFMsg.additionalInfoDict.put("tech", tech);
                batteryIFMsg.additionalInfoDict.put("chg", chg);
                batteryIFMsg.additionalInfoDict.put("pow", pow);
                batteryIFMsg.additionalInfoDict.put("health", health);
                batteryIFMsg.additionalInfoDict.put("level", Integer.toString(soc));
                batteryIFMsg.additionalInfoDict.put("temp", Integer.toString(temp));
                batteryIFMsg.additionalInfoDict.put("curr", Integer.toString(curr));
                batteryIFMsg.additionalInfoDict.put("cap", Integer.toString(chargeCounter));

                // The reply goes to the selected log target, which need not be the connection that
                // asked. With no target, it is dropped and an error is logged.
                sendMsgToNodeJSBridge(batteryIFMsg);
            } else if (event.equals("stop"))
            {
                // stop only logs, because start sends a single reading rather than a repeating
                // one.
                Log.debug("Received stop sending Battery Info");
            }
        }
    }
}
