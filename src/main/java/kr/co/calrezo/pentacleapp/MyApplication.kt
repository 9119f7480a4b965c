/*
 * Sets up IgawCommon automatic session tracking and JalvaTo, once each, when the Application
 * object is created at process start.
 */
package kr.co.calrezo.pentacleapp

import android.app.Application

import com.igaworks.IgawCommon

import io.jalvato.JalvaTo

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        IgawCommon.autoSessionTracking(this)

        JalvaTo.init(
            this,
            "YOUR_APP_NAME", //Enter your app name
            "YOUR_APP_TOKEN"
        )//Enter your token
    }

}
