/*
 * Application class that puts system services into companion fields when the process starts and
 * reads build settings from the manifest's meta-data. The companion lateinit fields are filled in
 * onCreate, so they must not be read before it runs. Instance fields hold connection state shared
 * by the activity, the VPN service and the Flutter bridge. When the manifest holds an app key,
 * onCreate also starts the analytics SDK.
 */
package com.talleto.speedx

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.sdk.SolarEngine
import app.sdk.SolarEngineConfig
import com.talleto.speedx.common.Status
import config.ConfigResult
import config.UrlConfig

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
            // get plus toString also accepts numeric meta-data; a value stored as the integer 123
            // reads as "123".
            channel = metaData.get("channel")?.toString()
            channelId = metaData.get("channelId")?.toString()
            // getString returns null for a non-string entry, so pingHost then keeps its default.
            metaData.getString("pingHost")?.let { pingHost = it }
            // The SDK starts only when an app key is present; the custom domain is optional.
            metaData.getString("solarEngineAppKey")?.let { startSolarEngine(it, metaData.getString("solarEngineCustomDomain")) }
        }
    }

    /** Starts the embedded SDK with remote config on, its servers at the custom domain when one is given. */
    private fun startSolarEngine(appKey: String, customDomain: String?) {
        val config = SolarEngineConfig.SolarEngineConfigBuilder()
        config.setRemoteConfig(ConfigResult().apply { success = true })
        if (customDomain != null) {
            config.setCustomDomain(UrlConfig(true, customDomain, customDomain, null, null, null))
        }
        // The same app key goes to both calls; the init callback only logs the status.
        SolarEngine.getInstance().startSdk(this, appKey)
        SolarEngine.getInstance().initializeWithConfigAndCallback(this, appKey, config.build()) { status ->
            Log.d("MyApplication", "SolarEngine initialized with status $status")
        }
    }

    companion object {
        /**
         * Reading any of these before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
        lateinit var notification: NotificationManager
        lateinit var connectivityManager: ConnectivityManager
        lateinit var powerManager: PowerManager
    }
}
