/*
 * Receives telephony callbacks for signal strength and service state, turns each reading into a
 * number or label, logs it, and forwards it as a SystemInfo message through the NodeJS bridge when
 * a WebSocket client is available. The last readings are kept in fields, so an unknown or failed
 * reading reports the previous value.
 */
package com.velrerel.tput.ng.utilities;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;
import com.velrerel.tput.ng.websocket.server.NodeJSBridgeController;

class MyPhoneStateListener extends PhoneStateListener {

    /**
     * Must be set through setNodeJSBridge before the listener is registered, because both
     * callbacks call it without a null check.
     */
    public NodeJSBridgeController nodeJsBridgeCtrl;

    /**
     * Signal strength in dBm, which stays 0 until a known reading arrives.
     */
    int m_signalStrength = 0;
    /**
     * Holds the raw ServiceState code; if reading it throws, the previous code is mapped again.
     */
    int m_ServiceState = 0;

    public void setNodeJSBridge(NodeJSBridgeController nodeJsBridgeCtrl) {
        this.nodeJsBridgeCtrl = nodeJsBridgeCtrl;
    }

    public boolean checkNodeBridge() {
        return nodeJsBridgeCtrl.isWSClientAvailable();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        try {
            // GSM ASU to dBm: for example, ASU 15 gives 2*15-113 = -83 dBm. An ASU of 99 means
            // unknown and keeps the previous value.
            if (signalStrength.getGsmSignalStrength() != 99)
                m_signalStrength = (2 * signalStrength.getGsmSignalStrength()) - 113; // -> dBm
        } catch (Exception e) {
            Log.debug("exception while getting signal strength"+e.toString());
        }
        // Logged on every callback, even when the reading was 99 and the value was not updated.
        Log.info("Signal Strength" + m_signalStrength);

        //send signal strength through NodeJSBridge
        if (nodeJsBridgeCtrl.isWSClientAvailable()) {
            // The message carries InfoType SignalStrength and one array entry, the dBm value as a
            // string, such as "-83".
            InterFrameworkCommMsg interFrameworkCommMsg = new InterFrameworkCommMsg();
            interFrameworkCommMsg.msgType = MsgType.SystemInfo;
            interFrameworkCommMsg.additionalInfoDict.put("InfoType","SignalStrength");
            interFrameworkCommMsg.additionalInfoArray.add(String.valueOf(m_signalStrength));
            nodeJsBridgeCtrl.sendMsgToNodeJSBridge(interFrameworkCommMsg);
        } else {
            Log.debug("nodeJSBridge available: " + nodeJsBridgeCtrl.isWSClientAvailable());
        }
    }


    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        String serviceStateText = "";

        super.onServiceStateChanged(serviceState);
        try {
            m_ServiceState = serviceState.getState();
        } catch (Exception e) {
            Log.debug("Exception while getting Service State");
        }
        // Only the four standard states get a label; any other code is reported as "NA".
        switch (m_ServiceState) {
            case ServiceState.STATE_EMERGENCY_ONLY: {
                serviceStateText = "Emergency Only";
                Log.info("Service State: " + serviceStateText);
                break;
            }
            case ServiceState.STATE_IN_SERVICE: {
                serviceStateText = "In Service";
                Log.info("Service State: " + serviceStateText);
                break;
            }
            case ServiceState.STATE_OUT_OF_SERVICE: {
                serviceStateText = "Out of Service";
                Log.info("Service State: " + serviceStateText);
                break;
            }
            case ServiceState.STATE_POWER_OFF: {
                serviceStateText = "Power Off";
                Log.info("Service State: " + serviceStateText);
                break;
            }
            default: {
                serviceStateText = "NA";
                Log.info("Service State: " + serviceStateText);
            }

        }
        //send service state through NodeJSBridge
        if (nodeJsBridgeCtrl.isWSClientAvailable()) {
            // Unlike the signal callback, nothing is logged when no client is available; the label
            // chosen above is sent as the only array entry.
            InterFrameworkCommMsg interFrameworkCommMsg = new InterFrameworkCommMsg();

            interFrameworkCommMsg.msgType = MsgType.SystemInfo;
            interFrameworkCommMsg.additionalInfoDict.put("InfoType","ServiceState");
            interFrameworkCommMsg.additionalInfoArray.add(serviceStateText);
            nodeJsBridgeCtrl.sendMsgToNodeJSBridge(interFrameworkCommMsg);
        }
    }
}
