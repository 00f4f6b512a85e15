/*
 * Listens for the boot-completed broadcast and starts MainActivity in a new task; any other action
 * is ignored.
 */
package com.velrerel.tput.ng.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velrerel.tput.ng.MainActivity;

public class BootStart extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            try {
                Intent execIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                execIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(execIntent);
                Log.debug("BootStart onReceive - Now Starting App's GUI");
            } catch (Exception e) {
                // A launch failure is shown to the user as a long toast with the exception
                // message.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
