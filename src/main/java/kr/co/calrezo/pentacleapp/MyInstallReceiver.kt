/*
 * Receives a broadcast and passes the same, possibly null, context and intent to a JalvaTo
 * DeferredLinkReceiver and an IgawReceiver, each created with this receiver instance.
 */
package kr.co.calrezo.pentacleapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.igaworks.IgawReceiver

import io.jalvato.DeferredLinkReceiver

class MyInstallReceiver : BroadcastReceiver() {
    var adbrixReceiver: IgawReceiver = IgawReceiver()
    var jalvatoReceiver : DeferredLinkReceiver = DeferredLinkReceiver()

    // Forwards the install broadcast to both attribution SDKs
    override fun onReceive(context: Context?, intent: Intent?) {

        // JalvaTo's receiver handles the intent first, then the IgawReceiver.
        jalvatoReceiver.onReceive(context, intent)
        adbrixReceiver.onReceive(context, intent)
    }

}
