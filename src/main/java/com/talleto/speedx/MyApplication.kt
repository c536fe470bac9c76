package com.talleto.speedx

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.PowerManager
import androidx.lifecycle.MutableLiveData
import com.talleto.speedx.common.Status

class MyApplication : Application() {

    /** The VPN connection's state; FlutterChannel reports it to Dart and MyVPNService drives it. */
    val connState = MutableLiveData(Status.Stopped)

    /** The JSON of the last startConnect, read by MyVPNService when it starts the core. */
    var arg: String? = null

    /** While true, MyVPNService appends the core's log lines to its log file. */
    var coreLogFlag: Boolean = false

    var channel: String? = null
    var channelId: String? = null

    /** Host of the UDP ping MyVPNService sends while a connection starts. */
    var pingHost: String = "223.5.5.5"

    override fun onCreate() {
        super.onCreate()
        instance = this
        notification = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager

        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        if (metaData != null) {
            channel = metaData.get("channel")?.toString()
            channelId = metaData.get("channelId")?.toString()
            metaData.getString("pingHost")?.let { pingHost = it }
        }
    }

    companion object {
        lateinit var instance: MyApplication
        lateinit var notification: NotificationManager
        lateinit var connectivityManager: ConnectivityManager
        lateinit var powerManager: PowerManager
    }
}
