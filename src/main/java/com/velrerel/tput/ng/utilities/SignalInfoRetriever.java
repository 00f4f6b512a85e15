/*
 * Gathers device status for the NodeJS bridge in three ways: a one-off snapshot of SIM state and
 * battery temperature, a phone state listener for signal strength and service state, and a
 * default-network callback that reports connectivity changes. All three send SystemInfo messages
 * whose InfoType tells the receiver how to read the array entries. The network callback reuses the
 * ServiceState type with labels the phone listener also sends. Each entry point catches and logs
 * its own exceptions, so a failing service leaves that report out without stopping the others.
 */
package com.velrerel.tput.ng.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;
import com.velrerel.tput.ng.websocket.server.NodeJSBridgeController;

public class SignalInfoRetriever {

    /**
     * Static, so the context passed to the latest constructor call is shared by every instance;
     * each method below reads system services through it.
     */
    public static Context context;
    /**
     * Created once in the constructor and reused, so repeated startSignalInfoListener calls
     * register the same listener object.
     */
    MyPhoneStateListener mPhoneStatelistener;
    public NodeJSBridgeController nodeJsBridgeCtrl;
    TelephonyManager mTelephonyManager;
    private ConnectivityManager connectivityManager;

    private BatteryManager mBatteryManager = null;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    public SignalInfoRetriever(Context appContext) {
        context = appContext;
        mPhoneStatelistener = new MyPhoneStateListener();
    }

    /**
     * Uses its parameter rather than the field, so it does not depend on startSignalInfoListener
     * having run. It sends one SignalInfo1 message with three string entries in order: the SIM
     * state label, a constant "0", and the battery temperature.
     */
    public void getSignalInfo(NodeJSBridgeController nodeJsBridgeCtrl) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simStateText ="NA";
        Log.info("IMSI0");

        int simState;
        //Sim State
        try {
            // If the SIM state cannot be read, a fixed fallback code is used instead and goes
            // through the same switch.
            simState = telephonyManager.getSimState();
        } catch (Exception e) {
            simState = 9;
            Log.debug("Exception while getting sim state"+e.toString());
        }
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT: {
                simStateText = "Absent";
                Log.info("Sim State: " + simStateText);
                break;
            }
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: {
                simStateText = "Locked";
                Log.info("Sim State: " + simStateText);
                break;
            }
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: {
                simStateText = "PIN Required";
                Log.info("Sim State: PIN");
                break;
            }
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: {
                simStateText = "PUK Required";
                Log.info("Sim State: PUK");
                break;
            }
            case TelephonyManager.SIM_STATE_READY: {
                simStateText = "Ready";
                Log.info("Sim State: " + simStateText);
                break;
            }
            case TelephonyManager.SIM_STATE_UNKNOWN: {
                simStateText = "Unknown";
                Log.info("Sim State: " + simStateText);
                break;
            }
            default: {
                simStateText = "NA";
                Log.info("Sim State: OTHER");
            }
        }

        String battTemp = "NA";
        //Battery Temperature
        try{
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast
            // registers nothing and just returns the last battery intent, so nothing has to be
            // unregistered later.
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // The extra is in tenths of a degree Celsius, so 312 means 31.2 degrees; it reads 0
            // when the extra is absent, and the raw integer is sent unscaled.
            int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            battTemp = String.valueOf(temp);
            Log.info("Battery Temperature: "+ battTemp);
        } catch (Exception e){
            Log.debug("Exception while getting battery temp"+e.toString());
        }

        // Nothing is sent and nothing is retried when the bridge has no client.
        if (nodeJsBridgeCtrl.isWSClientAvailable()) {

            InterFrameworkCommMsg interFrameworkCommMsg = new InterFrameworkCommMsg();
            interFrameworkCommMsg.msgType = MsgType.SystemInfo;
            interFrameworkCommMsg.additionalInfoDict.put("InfoType","SignalInfo1");
            interFrameworkCommMsg.additionalInfoArray.add(simStateText);
            interFrameworkCommMsg.additionalInfoArray.add("0");
            interFrameworkCommMsg.additionalInfoArray.add(battTemp);
            nodeJsBridgeCtrl.sendMsgToNodeJSBridge(interFrameworkCommMsg);


        } else{
            Log.debug("nodeJSBridge available SignalInfo: " + nodeJsBridgeCtrl.isWSClientAvailable());}

    }

    public void startSignalInfoListener(NodeJSBridgeController nodeJSBridge) {
        Log.debug("Starting Signal info Listener");
        // The listener gets the bridge before listen is called, because the telephony service can
        // deliver the current state right after registration and the listener needs the bridge to
        // send it.
        nodeJsBridgeCtrl = nodeJSBridge;
        mPhoneStatelistener.setNodeJSBridge(nodeJSBridge);
        try {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //signal strength and Service State, in one call: each listen call replaces the listener's events
            mTelephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        } catch (Exception e) {
            Log.debug("exception while trying to start signal info listener"+e.toString());
        }
    }

    public void registerNetworkCallback(NodeJSBridgeController njsCtrl ){
        Log.debug(" registering for Network Callback");
        try{
            connectivityManager = context.getSystemService(ConnectivityManager.class);
            // Tracks whichever network is the system default rather than one transport.
            mNetworkCallback = new ConnectivityManager.NetworkCallback(){
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.debug(" Network is available onAvailable>>> "+network.toString());
                    // Uses the njsCtrl captured from this call, not the nodeJsBridgeCtrl field, so
                    // these callbacks report to the bridge passed here for as long as they stay
                    // registered.
                    if (njsCtrl.isWSClientAvailable()) {
                        //send service state through NodeJSBridge
                        InterFrameworkCommMsg interFrameworkCommMsg = new InterFrameworkCommMsg();
                        interFrameworkCommMsg.msgType = MsgType.SystemInfo;
                        interFrameworkCommMsg.additionalInfoDict.put("InfoType","ServiceState");
                        // Any default network counts as "In Service", whatever its transport, so
                        // this message arrives with the same InfoType as the phone listener's
                        // cellular service state reports.
                        interFrameworkCommMsg.additionalInfoArray.add("In Service");
                        njsCtrl.sendMsgToNodeJSBridge(interFrameworkCommMsg);
                        Log.debug("sent Service State through NodeJSBridge");
                    }
                }
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    Log.debug("Network status - onCapabilitiesChanged>>>"+ networkCapabilities);
                }
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Log.debug("Network status - onLost>>> [connection lost]");
                    if (njsCtrl.isWSClientAvailable()) {
                        //send service state through NodeJSBridge
                        InterFrameworkCommMsg interFrameworkCommMsg = new InterFrameworkCommMsg();
                        interFrameworkCommMsg.msgType = MsgType.SystemInfo;
                        interFrameworkCommMsg.additionalInfoDict.put("InfoType","ServiceState");
                        // The receiver gets the same label the phone listener sends for an
                        // out-of-service radio.
                        interFrameworkCommMsg.additionalInfoArray.add("Out of Service");
                        njsCtrl.sendMsgToNodeJSBridge(interFrameworkCommMsg);
                        Log.debug("sent Service State through NodeJSBridge");
                    }
                }
                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    Log.debug("Network status - onLinkPropertiesChanged>>>"+
                            network.toString() + "-" + linkProperties);
                }

            };
            connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        }catch(Exception ex){
            Log.error("Exception in retrieving Network connection status "+ex.toString());
        }
    }
}
