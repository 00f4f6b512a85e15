/*
 * Shared string constants: the local WebSocket address, the keys and values of inter-framework
 * message dictionaries, and log level names.
 */
package com.velrerel.tput.ng.utilities;

public class Constants {

    /**
     * The loopback address and port that InfoFragment connects to after its delay.
     */
    public static final String WEBSOCKET_CLIENT_URI = "http://127.0.0.1:42424";

    /**
     * CMD and EVENT are the dictionary keys whose request values CPUFreq copies into its
     * acknowledgements; the entries after each key are values or further keys in the same
     * messages.
     */
    public static final String IFC_ADD_INFO_CMD = "cmd";
    public static final String IFC_ADD_INFO_CMD_CALLDIAL = "CALL_DIAL";
    public static final String IFC_ADD_INFO_CMD_CALLEND = "CALL_END";
    public static final String IFC_ADD_INFO_CMD_CPUSPEEDINFO = "CPUSpeedInfo";
    public static final String IFC_ADD_INFO_CMD_SIGNALINFO = "SignalInfo";
    public static final String IFC_ADD_INFO_CMD_BATTERYCURRENT = "BATTERY_CURRENT";

    public static final String IFC_ADD_INFO_EVENT = "event";
    public static final String IFC_ADD_INFO_EVENTTYPE = "eventType";
    public static final String IFC_ADD_INFO_LOGREDIRECTSTART = "logRedirectStart";
    public static final String IFC_ADD_INFO_EVENT_GET = "get";
    public static final String IFC_ADD_INFO_EVENT_START = "start";
    public static final String IFC_ADD_INFO_EVENT_STARTLISTENER = "startListener";
    public static final String IFC_ADD_INFO_EVENT_STOP = "stop";
    public static final String IFC_ADD_INFO_CONNID="connId";
    public static final String IFC_ADD_INFO_CONNECTED="connected";
    public static final String IFC_ADD_INFO_LEVEL="level";
    public static final String IFC_ADD_INFO_MESSAGE="message";

    public static final String IFC_ADD_INFO_SETCONFIG="setConfig";

    /**
     * Level names matched against log requests; the trailing comments give each level's meaning.
     */
    public static final String LOG_CM = "cm";
    public static final String LOG_DEBUG = "debug";         //Debug level
    public static final String LOG_INFO = "info";          //Information level
    public static final String LOG_WARNING = "warning";            //Warning level
    public static final String LOG_ERROR = "error";    //Error Level
}
