/*
 * Shows a device info screen with a version text, the logs path, a list of the device's IP
 * addresses and a lock or unlock image. onCreateView fills the static texts and sets the IP text
 * once from the current active network. It then registers a default-network callback that rewrites
 * the same text on the UI thread as networks appear and vanish, and onDestroyView unregisters that
 * callback. The fragment is the shared WebSocket client's receiver, so state strings pushed
 * through pushData switch the image. A connection to the local WebSocket URI is started five
 * seconds after each view creation.
 */
package com.velrerel.tput.ng.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velrerel.tput.ng.R;
import com.velrerel.tput.ng.databinding.InfoFragmentBinding;
import com.velrerel.tput.ng.utilities.CommonUtil;
import com.velrerel.tput.ng.utilities.Constants;
import com.velrerel.tput.ng.utilities.IPAddress;
import com.velrerel.tput.ng.utilities.Log;
import com.velrerel.tput.ng.websocket.client.WebSocketClient;
import com.velrerel.tput.ng.websocket.client.WebSocketClientEvents;

import java.util.ArrayList;

public class InfoFragment extends Fragment  implements WebSocketClientEvents {

    private InfoFragmentBinding binding;
    private WebSocketClient webSocketClient;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same shared client gets this fragment as receiver again in onCreateView.
        WebSocketClient.getWebSocketClientInstance().setReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InfoFragmentBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        CommonUtil commonUtil = CommonUtil.getCommonUtilInstance();
        binding.appInfoText.setText(commonUtil.getWearOsVersion());
        binding.appLogsText.setText("Logs Path: " + commonUtil.getLogsPath());

        // networkState gives the starting text. The callback registered next only rewrites it on
        // later availability changes.
        networkState();
        registerNetworkCallback();

        webSocketClient = WebSocketClient.getWebSocketClientInstance();
        webSocketClient.setReceiver(this);

        // A Handler built without a looper uses the calling thread's looper, which here is the
        // main thread, so the connect call runs there after 5000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.debug("Task performed after 5 seconds!");
                webSocketClient.connectToWebSocket(Constants.WEBSOCKET_CLIENT_URI);
            }
        }, 5000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the callback from writing into this view's binding once the view is
        // gone.
        if (networkCallback != null) connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /**
     * Any one of cellular, Wi-Fi, Ethernet or Bluetooth transport counts as connected. No active
     * network gives null capabilities and so the "No IP assigned" text. If the service is null,
     * the text keeps its layout value.
     */
    private void networkState() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkCapabilities activeNw = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (activeNw != null && (activeNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    activeNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    activeNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    activeNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) {
                binding.appIpText.setText(getDynamicInfo(true));
            } else {
                binding.appIpText.setText(getDynamicInfo(false));
            }
        }
    }

    private void registerNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The assignment inside the argument stores the callback in the field that
            // onDestroyView checks.
            connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network n) {
                    super.onAvailable(n);
                    // Network callbacks arrive off the main thread, so the text update is posted
                    // to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.appIpText.setText(getDynamicInfo(true));
                        }
                    });
                }

                // Capability changes go to the base class only and do not refresh the text.
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLost(Network n) {
                    super.onLost(n);
                    // Losing the default network always shows the "No IP assigned" text.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.appIpText.setText(getDynamicInfo(false));
                        }
                    });
                }
            });
        } catch (Exception e) {
            // If registration fails, only the text set by networkState remains.
            e.printStackTrace();
        }
    }

    /**
     * Each address from displayInterface is followed by a newline and two spaces so entries line
     * up under the header. For example, ["a","b"] gives "UE IP Configuration:\n  a\n  b\n  ". A
     * false flag or an empty list falls through to the "No IP assigned" text.
     */
    public String getDynamicInfo(boolean isTransportAvailable) {
        if(isTransportAvailable) {
            IPAddress ipAddress = new IPAddress();
            ArrayList<String> ipList = ipAddress.displayInterface();
            String ipListString = "";
            for (int i = 0; i < ipList.size(); i++) {
                ipListString = ipListString + ipList.get(i) + "\n  ";
            }

            if(!ipListString.isEmpty()) {
                return "UE IP Configuration:\n  " + ipListString;
            }
        }

        return "UE IP Configuration:\n  No IP assigned\n";
    }

    @Override
    public void pushData(String state) {
        // "Passed" in any letter case shows the unlock image, and every other string shows the
        // lock image.
        if(state.equalsIgnoreCase("Passed")) {
            binding.appState.setImageResource(R.drawable.unlock);
        } else {
            binding.appState.setImageResource(R.drawable.lock);
        }
    }
}
