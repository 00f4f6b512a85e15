/*
 * Gathers SIM state, subscriber id, battery temperature and default-network changes, and reports
 * them as SystemInfo messages through a NodeJSBridgeController. getSignalInfo sends one snapshot
 * on demand. startSignalInfoListener and registerNetworkCallback attach long-lived listeners that
 * keep reporting through the controller passed to them.
 */
package com.velrerel.tput.ng;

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

public class SignalInfoRetriever {
    /**
     * Static, so the last constructed instance decides the context every instance uses.
     */
    public static Context context;
    TelephonyManager mTelephonyManager;
    /**
     * Created once per retriever and reused by every startSignalInfoListener call.
     */
    MyPhoneStateListener mPhoneStatelistener;
    public NodeJSBridgeController nodeJsBridgeCtrl;
    private BatteryManager mBatteryManager = null;
    private ConnectivityManager connectivityManager;
    /**
     * Holds the latest callback; each registerNetworkCallback call registers a new one and
     * overwrites this field.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;




    public SignalInfoRetriever(Context applicationContext){
        context = applicationContext;
        mPhoneStatelistener = new MyPhoneStateListener();
    }

    /**
     * Each value falls back on failure so a message is still built: the subscriber id keeps its
     * placeholder text, the SIM state maps to NA and the temperature stays NA.
     */
    public  void getSignalInfo (NodeJSBridgeController nodeJsBridgeCtrl){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        String IMSI = "permission not available on the device";
        try {
            // If this throws, the placeholder above is kept; a null return is sent as it is.
            IMSI = telephonyManager.getSubscriberId();
        } catch (Exception e) {

        }

        Log.info("IMSI" + IMSI);
        int simState;
        try {
            simState = telephonyManager.getSimState();
        } catch (Exception e) {
            Log.debug("Exception while getting sim state" + e.toString());
            simState = 9; // reported as OTHER below
        }
        String simStatus = "NA";
        // Any SIM state not listed below, including the fallback value, is reported as NA.
        switch (simState) {
            case (TelephonyManager.SIM_STATE_ABSENT):
                simStatus = "Absent";
                Log.info("Sim State: Absent");
                break;
            case (TelephonyManager.SIM_STATE_NETWORK_LOCKED):
                simStatus = "Locked";
                Log.info("Sim State: Locked");
                break;
            case (TelephonyManager.SIM_STATE_PIN_REQUIRED):
                simStatus = "PIN Required";
                Log.info("Sim State: PIN");
                break;
            case (TelephonyManager.SIM_STATE_PUK_REQUIRED):
                simStatus = "PUK Required";
                Log.info("Sim State: PUK");
                break;
            case (TelephonyManager.SIM_STATE_READY):
                simStatus = "Ready";
                Log.info("Sim State: Ready");
                break;
            case (TelephonyManager.SIM_STATE_UNKNOWN):
                simStatus = "Unknown";
                Log.info("Sim State: Unknown");
                break;
            default:
                simStatus = "NA";
                Log.info("Sim State: OTHER");
        }
        String modemTemp = "NA";
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Null-receiver registration returns the last sticky battery broadcast; a null result
            // throws on the next line and leaves modemTemp at NA.
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
            // Tenths of a degree, so 312 gives 31.2, which is sent as the text 31.2.
            float temp = (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
            String battTemp = String.valueOf(temp);
            String battVal = "Battery Temperature: ";
            modemTemp = battTemp;
            Log.info(battVal + modemTemp);

        }
        catch(Exception e){
            Log.debug("Exception while getting battery temp" + e.toString());
        }
        // The snapshot is sent only while a bridge client is open; otherwise it is dropped with a
        // debug log.
        if (nodeJsBridgeCtrl.isNodeJsBridgeAvailable()) {
            InterFrameworkCommMsg msg = new InterFrameworkCommMsg();
            msg.msgType = MsgType.SystemInfo;
            msg.additionalInfoDict.put("InfoType", "SignalInfo1");
            // Receivers read the array by position: SIM status, subscriber id, then the
            // temperature.
            msg.additionalInfoArray.add(simStatus);
            msg.additionalInfoArray.add(IMSI);
            msg.additionalInfoArray.add(modemTemp);
            nodeJsBridgeCtrl.sendMsgToNodeJSBridge(msg);
        } else {
            Log.debug("nodeJSBridge available SignalInfo: " + nodeJsBridgeCtrl.isNodeJsBridgeAvailable());
        }


    }

    /**
     * Stores the controller and hands it to the phone state listener before listening starts, so
     * the listener has a controller from its first event.
     */
    public void startSignalInfoListener(NodeJSBridgeController nodeJsBridgeCtrl) {
        Log.debug("Starting Signal info Listener");
        this.nodeJsBridgeCtrl = nodeJsBridgeCtrl;
        mPhoneStatelistener.setNodeJSBridge(nodeJsBridgeCtrl);
        try {
            mTelephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // signal strength and service state, in one call: each listen call replaces the listener's events
            mTelephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        } catch (Exception e) {
            Log.debug("exception while trying to start signal info listener" + e.toString());
        }
    }

    /**
     * Follows the system default network: gaining one reports In Service and losing it reports Out
     * of Service, both only while the bridge is open. Capability and link changes are only logged,
     * and registration failures are logged rather than rethrown.
     */
    public void registerNetworkCallback(NodeJSBridgeController njsCtrl) {
        Log.debug(" registering for Network Callback");
        try {
            connectivityManager = context.getSystemService(ConnectivityManager.class);
            mNetworkCallback = new ConnectivityManager.NetworkCallback(){
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.debug(" Network is available onAvailable>>> "+ network.toString());
                    // Uses the controller passed to this method, not the nodeJsBridgeCtrl field.
                    if(njsCtrl.isNodeJsBridgeAvailable()) {

                        InterFrameworkCommMsg msg = new InterFrameworkCommMsg();
                        msg.msgType = MsgType.SystemInfo;

                        msg.additionalInfoDict.put("InfoType", "ServiceState");
                        msg.additionalInfoArray.add("In Service");
                        njsCtrl.sendMsgToNodeJSBridge(msg);
                        Log.debug("sent Service State through NodeJSBridge");
                    }
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network,networkCapabilities);
                    Log.debug("Network status - onCapabilitiesChanged>>>"+ networkCapabilities );
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Log.debug("Network status - onLost>>> [connection lost]");
                    if(njsCtrl.isNodeJsBridgeAvailable()) {


                        InterFrameworkCommMsg msg = new InterFrameworkCommMsg();
                        msg.msgType = MsgType.SystemInfo;

                        msg.additionalInfoDict.put("InfoType", "ServiceState");
                        msg.additionalInfoArray.add("Out of Service");
                        njsCtrl.sendMsgToNodeJSBridge(msg);
                        Log.debug("sent Service State through NodeJSBridge");
                    }
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    Log.debug("Network status - onLinkPropertiesChanged>>>"+ network.toString()  +"-"+linkProperties );
                }
            };
            connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        } catch(Exception e){
            Log.error("Exception in retrieving Network connection status " + e.toString());
        }
    }
}
