/*
 * Receives broadcasts and only logs their extras bundle at verbose level; nothing else is done
 * with the intent.
 */
package com.solderex.cleanmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solderex.cleanmobile.utils.Log;

public class BarcodeBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = "BarcodeBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Received broadcast message! " + String.valueOf(intent.getExtras()));
    }
}
