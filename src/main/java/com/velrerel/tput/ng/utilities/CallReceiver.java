/*
 * Tries to end the current phone call whenever any broadcast reaches this receiver. It
 * reflectively calls TelephonyManager's hidden getITelephony, then invokes endCall on the object
 * that call returns. Any exception from the lookups or invocations is caught and logged.
 */
package com.velrerel.tput.ng.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every delivered broadcast triggers the attempt.
        endCall(context);
    }

    public void endCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Log.info("starting call end procedure");
            // getDeclaredMethod finds only methods declared on that exact runtime class, not
            // inherited ones, so the lookup depends on the concrete class.
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(telephonyManager); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");
            m.setAccessible(true);

            Log.info("now trying to invoke call end after call dial");
            // The result of endCall is not read; only an exception marks failure.
            m.invoke(telephonyService); // Invoke endCall() method
            Log.info("invoked call end telephony after call dial");
        } catch (Exception e) {
            Log.debug("exception found while call end after call dial");
            Log.debug(e.toString());
            e.printStackTrace();
        }
    }
}
