/*
 * Hosts the Flutter UI, hands this activity to FlutterChannel, and registers three plugins by
 * hand. It offers requireVpnPermission and startConnect as public entry points. The permission
 * flow keeps the waiting MethodChannel.Result in a field between requireVpnPermission and
 * onActivityResult, so one request is tracked at a time. A second call made before the answer
 * replaces the stored result.
 */
package com.talleto.speedx

import android.content.Intent
import android.net.VpnService
import androidx.core.content.ContextCompat
import app.network.NetworkPlugin
import com.talleto.speedx.common.Action
import com.talleto.speedx.common.FlutterChannel
import flutter.fireauth.FireAuthQuickPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import sdk.flutter.remoteconfig.RemoteConfigFlutterPlugin

class MainActivity : FlutterActivity() {

    /** The requestVPN call waiting for the user's answer to the system's VPN dialog. */
    private var vpnPermissionResult: MethodChannel.Result? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        FlutterChannel.init(flutterEngine, this)
        // The app's plugins, registered as Flutter's generated registrant would.
        flutterEngine.plugins.add(FireAuthQuickPlugin())
        flutterEngine.plugins.add(NetworkPlugin())
        flutterEngine.plugins.add(RemoteConfigFlutterPlugin())
    }

    /**
     * Answers true at once when the app may already run a VPN; otherwise asks the user through the
     * system's dialog and answers with the user's choice.
     */
    fun requireVpnPermission(result: MethodChannel.Result) {
        // VpnService.prepare returns null when this app is already allowed to run a VPN; otherwise
        // it returns the intent for the system's consent dialog.
        val intent = VpnService.prepare(this)
        if (intent == null) {
            result.success(true)
            return
        }
        vpnPermissionResult = result
        // The stored result is answered later in onActivityResult.
        startActivityForResult(intent, REQUEST_VPN_PERMISSION)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN_PERMISSION) {
            // RESULT_OK gives true and a cancelled dialog gives false. Clearing the field
            // afterwards stops a later result with the same code from answering twice.
            vpnPermissionResult?.success(resultCode == RESULT_OK)
            vpnPermissionResult = null
        }
    }

    /**
     * Starts MyVPNService, which reads the connection's settings from MyApplication.arg.
     */
    fun startConnect() {
        // ContextCompat uses startForegroundService where the platform requires it and plain
        // startService on older versions.
        ContextCompat.startForegroundService(this, Intent(this, MyVPNService::class.java).setAction(Action.SERVICE))
    }

    companion object {
        /**
         * Only needs to differ from the other request codes this activity uses.
         */
        private const val REQUEST_VPN_PERMISSION = 1
    }
}
