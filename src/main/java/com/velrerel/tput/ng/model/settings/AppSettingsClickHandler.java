/*
 * Handles the Save and Reset buttons of the settings screen. Both write the four values held by
 * the binding's AppSettings to shared preferences with a synchronous commit. They then send two
 * messages through the shared WebSocket client: one with the control host addresses, port and DNS
 * flag, and one with the log configuration. Reset first restores the string-resource defaults
 * through the model setters, so the form shows them too.
 */
package com.velrerel.tput.ng.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.velrerel.tput.ng.R;
import com.velrerel.tput.ng.databinding.SettingsFragmentBinding;
import com.velrerel.tput.ng.utilities.CommonUtil;
import com.velrerel.tput.ng.utilities.Log;
import com.velrerel.tput.ng.websocket.client.WebSocketClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsClickHandler {

    /**
     * Created once in the constructor and reused by every click. Each commit writes whatever was
     * put since the previous commit.
     */
    SharedPreferences.Editor editor;
    SettingsFragmentBinding settingsBinding;
    Context context;

    public AppSettingsClickHandler(Context context, SettingsFragmentBinding settingsBinding) {
        this.context = context;
        this.settingsBinding = settingsBinding;

        CommonUtil commonUtil = CommonUtil.getCommonUtilInstance();
        SharedPreferences prefs = commonUtil.getPrefs();
        this.editor = prefs.edit();
    }

    public void onSaveButtonClicked(View view) {
        Toast.makeText(context, "Save", Toast.LENGTH_SHORT).show();
        editor.putString(context.getString(R.string.prefs_dauIpv4), settingsBinding.getSettings().getDauIpv4());
        editor.putString(context.getString(R.string.prefs_dauIpv6), settingsBinding.getSettings().getDauIpv6());
        editor.putString(context.getString(R.string.prefs_logsCount), settingsBinding.getSettings().getLogsCount());
        editor.putBoolean(context.getString(R.string.prefs_dns), settingsBinding.getSettings().isDns());
        // commit writes synchronously and returns success. The result is ignored, so both messages
        // are sent either way.
        editor.commit();
        sendIpConnectivityMessage();
        sendLogsMessage();
    }

    public void onResetButtonClicked(View view) {
        // The setters fire property-change events, so the form shows the defaults before they are
        // stored.
        settingsBinding.getSettings().setDauIpv4(context.getString(R.string.default_dauIpv4));
        settingsBinding.getSettings().setDauIpv6(context.getString(R.string.default_dauIpv6));
        settingsBinding.getSettings().setLogsCount(context.getString(R.string.default_logsCount));
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other resource
        // text gives false.
        settingsBinding.getSettings().setDns(Boolean.parseBoolean(context.getString(R.string.default_dns)));

        // These read back from the model, which now holds the defaults just set.
        editor.putString(context.getString(R.string.prefs_dauIpv4), settingsBinding.getSettings().getDauIpv4());
        editor.putString(context.getString(R.string.prefs_dauIpv6), settingsBinding.getSettings().getDauIpv6());
        editor.putString(context.getString(R.string.prefs_logsCount), settingsBinding.getSettings().getLogsCount());
        editor.putBoolean(context.getString(R.string.prefs_dns), settingsBinding.getSettings().isDns());
        editor.commit();
        sendIpConnectivityMessage();
        sendLogsMessage();
    }

    private void sendIpConnectivityMessage() {
        try {
            JSONObject data = new JSONObject();
            data.put("ctrlHost", settingsBinding.getSettings().getDauIpv4());
            data.put("ctrlHostV6", settingsBinding.getSettings().getDauIpv6());
            // The port always comes from the default resource; neither the form nor the
            // preferences hold a port.
            data.put("ctrlPort", context.getString(R.string.default_ctrlPort));
            data.put("useDNS", settingsBinding.getSettings().isDns());

            WebSocketClient.getWebSocketClientInstance().sendMessage("CtrlHostSettingsReq", data.toString());
            Log.info("sendIpConnectivityMessage Sent message: " + data.toString());
        } catch (JSONException jsonObjCreateError) {
            Log.error("Error creating JSON object" + jsonObjCreateError.toString());
        }
    }

    private void sendLogsMessage() {
        try {
            JSONObject data = new JSONObject();
            // logsCount must hold an integer string; otherwise the error is logged and nothing is sent.
            data.put("latestLogFilesCount", Integer.parseInt(settingsBinding.getSettings().getLogsCount()));
            // The log levels and the enhancedReporting flag are fixed here and are not taken from
            // the settings.
            data.put("logLevel", "V");
            data.put("tputExeLogLevel", "E");
            data.put("enhancedReporting", false);

            JSONObject execConfig = new JSONObject();
            // The fields are nested under a "configuration" key, for example
            // {"configuration":{"latestLogFilesCount":5,"logLevel":"V",...}}.
            execConfig.put("configuration", data);

            WebSocketClient.getWebSocketClientInstance().sendMessage("AppPerfCommitReq", execConfig.toString());
            Log.info("sendLogsMessage Sent message: " + execConfig.toString());
        } catch (JSONException | NumberFormatException jsonObjCreateError) {
            Log.error("Error creating JSON object" + jsonObjCreateError.toString());
        }
    }
}
