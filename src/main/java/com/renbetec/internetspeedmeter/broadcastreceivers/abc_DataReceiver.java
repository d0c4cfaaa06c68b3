/*
 * Starts the data service whenever this receiver gets a broadcast, but only if the service is not
 * already running and the stored START_BOOT preference is true.
 */
package com.renbetec.internetspeedmeter.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbetec.internetspeedmeter.helper.s_SecurePreferences;
import com.renbetec.internetspeedmeter.services.cb_DataService;

public class abc_DataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the service's own static running flag first, so the stored preference is only
        // read when a start is actually possible.
        if (!cb_DataService.service_status && s_SecurePreferences.getBooleanPreference(context, "START_BOOT")) {
            Intent service_i_start = new Intent(context, cb_DataService.class);
            context.startService(service_i_start);
        }
    }
}
