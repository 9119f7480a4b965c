/*
 * Stand-in of the IGAWorks SDK's install receiver (an outside SDK that no registry serves). It
 * sends nothing; it logs the broadcast it is handed.
 */
package com.igaworks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IgawReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("IgawReceiver", "IGAWorks stand-in: received " + intent);
    }
}
