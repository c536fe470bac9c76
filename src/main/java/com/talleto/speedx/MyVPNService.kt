/*
 * Runs the app's VPN as an Android VpnService and acts as the platform layer that the speedcore
 * library calls back into through CoreServerHandler and PlatformInterface. onStartCommand moves
 * the shared connState from Stopped to Starting and shows a notification. It then configures the
 * core once, starts the core server, and has startService turn MyApplication.instance.arg into
 * core options and start a SpeedXService. The core then calls back for openTun, socket protection,
 * interface and connection-owner lookups, certificates, connected and disconnect. stopConnService
 * waits for the start job, then tears things down in reverse order and posts Stopped, while
 * connState guards against a second start or stop.
 */
package com.talleto.speedx

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.os.Process
import android.system.OsConstants
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.talleto.speedx.common.InterruptType
import com.talleto.speedx.common.Status
import com.talleto.speedx.core.speedcore.ConfigOptions
import com.talleto.speedx.core.speedcore.CoreServer
import com.talleto.speedx.core.speedcore.CoreServerHandler
import com.talleto.speedx.core.speedcore.GoNetwork
import com.talleto.speedx.core.speedcore.InterfaceUpdateListener
import com.talleto.speedx.core.speedcore.LocalDNSTransport
import com.talleto.speedx.core.speedcore.NetworkInterfaceIterator
import com.talleto.speedx.core.speedcore.PlatformInterface
import com.talleto.speedx.core.speedcore.RoutePrefix
import com.talleto.speedx.core.speedcore.SpeedXService
import com.talleto.speedx.core.speedcore.Speedcore
import com.talleto.speedx.core.speedcore.TunOptions
import com.talleto.speedx.core.speedcore.WIFIState

import go.Seq

import java.io.File
import java.io.FileWriter
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Enumeration
import java.util.Locale

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class MyVPNService : VpnService(), CoreServerHandler, PlatformInterface {
    /**
     * Created by startCoreServer and released with close plus Seq.destroyRef, either in
     * stopFailedStart or at the end of stopConnService.
     */
    private var coreService: CoreServer? = null
    /**
     * Set only after start() has returned, so a service that failed to start is never published
     * here or handed to coreService.
     */
    private var speedXService: SpeedXService? = null
    private val notification = ServiceNotification(this)
    /**
     * Holds the tunnel that openTun established. It is kept so that restart and stopConnService
     * can close it; the core only receives the raw fd number.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    /**
     * Both lists are read by openTun. A non-empty allow list takes precedence, and the disallow
     * list is used only when no allow list is given.
     */
    private var allowedPackage: JSONArray? = null
    private var disallowedPackage: JSONArray? = null
    /**
     * Pairs registerReceiver with unregisterReceiver, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false

    /**
     * When set, this address is excluded from the tunnel in openTun and given its own route rule
     * in startService.
     */
    private var testSpeedAddress : String? = null

    // The start that onStartCommand runs; a stop waits for it before tearing down.
    private var startJob: Job? = null

    /**
     * Handles the app's close broadcast and doze changes. It pauses the core while the device is
     * idle and wakes it on exit; both calls do nothing before a service exists.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e(TAG, "onReceive: " + intent.action)
            when (intent.action) {
                "com.talleto.speedx.SERVICE_CLOSE" -> {
                    stopConnService()
                }
                PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED-> {
                    if (MyApplication.powerManager.isDeviceIdleMode) {
                        speedXService?.pause()
                    } else {
                        speedXService?.wake()
                    }
                }
            }
        }
    }

    /**
     * Reacts only to Started. The other states leave the notification text as it is.
     */
    private val connectionChangeObserver = Observer<Status> { newState ->
        if (newState == Status.Started) {
            notification.setText(R.string.speeding_up)
        }
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private fun getFlags(ni: NetworkInterface): Int {
        return java.net.NetworkInterface::class.java.getDeclaredMethod("getFlags").invoke(ni) as Int
    }

    override fun localDNSTransport(): LocalDNSTransport {
        return LocalResolverImp
    }

    /**
     * A null listener leaves the current DefaultNetworkManager listener in place.
     */
    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        if (listener != null) {
            DefaultNetworkManager.listener = listener
        }
    }

    /**
     * Clears the listener whichever one is passed in.
     */
    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        DefaultNetworkManager.listener = null
    }

    /**
     * Returning true makes the core hand each outbound socket fd to autoDetectInterfaceControl.
     */
    override fun usePlatformAutoDetectInterfaceControl(): Boolean {
        return true
    }

    override fun autoDetectInterfaceControl(fd: Int) {
        // protect keeps the socket's traffic off the tunnel, so the core's own connections do not
        // loop back into it.
        protect(fd)
    }

    override fun openTun(options: TunOptions): Int {
        // prepare returns non-null while VPN consent is missing. error throws
        // IllegalStateException, which reaches the core as a failed openTun.
        if (prepare(this) != null) {
            error("android: missing vpn permission")
        }
        val builder = Builder().setSession("speedX").setMtu(options.mtu)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the VPN is marked unmetered, so the system does not treat all
            // traffic through it as metered.
            builder.setMetered(false)
        }
        val inet4Address = options.inet4Address
        while (inet4Address.hasNext()) {
            val address = inet4Address.next()
            builder.addAddress(address.address(), address.prefix())
        }
        val inet6Address = options.inet6Address
        while (inet6Address.hasNext()) {
            val address = inet6Address.next()
            builder.addAddress(address.address(), address.prefix())
        }
        if (options.autoRoute) {
            builder.addDnsServer(options.dnsServerAddress.value)
            builder.addRoute("0.0.0.0", 1)
            builder.addRoute("128.0.0.0", 1)

            // excludeRoute exists only from API 33. These prefixes keep private LAN, link-local,
            // carrier-grade NAT, documentation, benchmark, IPv6 unique-local and IPv6 link-local
            // traffic outside the tunnel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                builder.excludeRoute(IpPrefix(InetAddress.getByName("10.0.0.0"), 8))
                builder.excludeRoute(IpPrefix(InetAddress.getByName("172.16.0.0"), 12))
                builder.excludeRoute(IpPrefix(InetAddress.getByName("192.168.0.0"), 16))
                builder.excludeRoute(IpPrefix(InetAddress.getByName("169.254.0.0"), 16))

                builder.excludeRoute(IpPrefix(InetAddress.getByName("100.64.0.0"), 10))
                builder.excludeRoute(IpPrefix(InetAddress.getByName("192.0.0.0"), 24))
                builder.excludeRoute(IpPrefix(InetAddress.getByName("192.0.2.0"), 24))
                builder.excludeRoute(IpPrefix(InetAddress.getByName("198.18.0.0"), 15))

                builder.excludeRoute(IpPrefix(InetAddress.getByName("fc00::"), 7))
                builder.excludeRoute(IpPrefix(InetAddress.getByName("fe80::"), 10))
            }

            // In allow-list mode the app itself is added too, so its own traffic also enters the
            // tunnel.
            if ((allowedPackage?.length() ?: 0) > 0) {
                builder.addAllowedApplication(packageName)
            }

            // Builder rejects mixing allowed and disallowed apps, so only one list is applied.
            // Package names that are not installed throw NameNotFoundException and are skipped one
            // by one.
            if (allowedPackage != null && allowedPackage!!.length() > 0) {
                val size = allowedPackage!!.length()
                for (i in 0 until size) {
                    try {
                        builder.addAllowedApplication(allowedPackage!!.getString(i))
                    } catch (e: PackageManager.NameNotFoundException) {
                        //ignore
                    }
                }
            } else if (disallowedPackage != null && disallowedPackage!!.length() > 0) {
                val size = disallowedPackage!!.length()
                for (i in 0 until size) {
                    try {
                        builder.addDisallowedApplication(disallowedPackage!!.getString(i))
                    } catch (e: PackageManager.NameNotFoundException) {
                        //ignore
                    }
                }
                // In disallow mode the app itself always stays outside the tunnel.
                builder.addDisallowedApplication(packageName)
            }
        }
        // The test address is excluded as a single /32 host, and only on API 33 or later.
        if(this.testSpeedAddress != null && !this.testSpeedAddress!!.isBlank()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                builder.excludeRoute(IpPrefix(InetAddress.getByName(this.testSpeedAddress), 32))
            }
        }



        // establish returns null when consent was revoked or never given, and that becomes an
        // IllegalStateException for the core.
        val vpnInterface =
            builder.establish() ?: error("android: the application is not prepared or is revoked")
        fileDescriptor = vpnInterface
        // Every second while connState is still Starting, this sends a UDP "ping" to pingHost on
        // port 8080. The loop ends once the state becomes Started, Stopping or Stopped.
        GlobalScope.async(Dispatchers.IO) {
            while (MyApplication.instance.connState.value == Status.Starting) {
                delay(1000)
                Utils.INSTANCE.sendUdpMessage("ping", MyApplication.instance.pingHost, 8080)
            }
        }
        return vpnInterface.fd
    }

    /**
     * Requires arg to be a JSON object with "out", "dns" and "route" keys. A blank arg or any
     * missing key stops the start quietly. Malformed JSON or wrong types reach the outer catch,
     * which also calls stopFailedStart.
     */
    private suspend fun startService() {
        try {
            val arg = MyApplication.instance.arg
            if (arg == null || arg.isBlank()) {
                stopFailedStart()
                return
            }
            val jo = JSONObject(MyApplication.instance.arg!!)
            val hasOut = jo.has("out")
            val hasDns = jo.has("dns")
            val hasRoute = jo.has("route")
            if (!hasOut || !hasDns || !hasRoute) {
                stopFailedStart()
                return
            }
            val out = jo.getString("out")
            val dns = jo.getString("dns")
            val route = jo.getString("route")

            // Optional: a config without testSpeedAddress, or with null, gives null, which the
            // checks below and in openTun skip.
            this.testSpeedAddress = if (jo.isNull("testSpeedAddress")) null else jo.optString("testSpeedAddress")

            // Each connection brings its own lists; none given means none.
            this.allowedPackage = null
            this.disallowedPackage = null
            // isNull is true both for a missing key and for JSON null. A value that is not an
            // array makes getJSONArray throw, which the outer catch handles.
            if(!jo.isNull("allowedPackageName")) {
                this.allowedPackage = jo.getJSONArray("allowedPackageName")
            }

            if(!jo.isNull("disallowedPackageName")) {
                this.disallowedPackage = jo.getJSONArray("disallowedPackageName")
            }



            val optionWrap = Speedcore.newOptionWrap(false)
            optionWrap.configOut(out)
            optionWrap.setDNS(dns)
            optionWrap.setRoute(route)

            if(this.testSpeedAddress != null && !this.testSpeedAddress!!.isBlank()) {
                optionWrap.addRouteRule("{\"ip_cidr\": [\"${this.testSpeedAddress}/32\"]}")
            }

            // Network monitoring starts before the core service exists. Both failure paths and
            // stopConnService call DefaultNetworkManager.stop.
            DefaultNetworkManager.start()

            val speedXService: SpeedXService
            // A failed core service creation stops what the start began and returns to Stopped
            // without raising.
            try {
                speedXService = Speedcore.newSpeedService(this, optionWrap)
            } catch (e: Exception) {
                stopFailedStart()
                return
            }

            // If start throws, the outer catch runs stopFailedStart and this.speedXService stays
            // unset.
            speedXService.start()
            this.speedXService = speedXService
            coreService?.setService(speedXService)

            GlobalScope.async(Dispatchers.IO) {
            }
        } catch (e: Exception) {
            stopFailedStart()
            e.printStackTrace()
        }
    }

    // Stops what a start began before it failed (network monitoring, the core server, the
    // notification) and returns to Stopped.
    private fun stopFailedStart() {
        DefaultNetworkManager.stop()
        coreService?.let {
            it.close()
            Seq.destroyRef(it.refnum)
        }
        coreService = null
        // On the main thread, so it comes after onStartCommand's show.
        GlobalScope.launch(Dispatchers.Main) { notification.close() }
        MyApplication.instance.connState.postValue(Status.Stopped)
    }

    /**
     * Appends one timestamped line per call to speedCore.txt in the external files directory, only
     * while coreLogFlag is true. Write errors are printed and never passed back to the core.
     */
    override fun writeLog(message: String?) {
        if(MyApplication.instance.coreLogFlag == true) {
            val logFile = File(getExternalFilesDir(null), SPEED_CORE_LOG_FILE)
            try {
                FileWriter(logFile, true).use { writer ->
                    val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(System.currentTimeMillis())
                    writer.write("[$timestamp] $message\n")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun writeSpeed(upSpeed: String?, downSpeed: String?) {
        notification.updateSpeed(upSpeed, downSpeed)
    }

    override fun readWIFIState(): WIFIState {
        return WIFIState("", "");
    }

    /**
     * When several packages share a uid, the first one listed is returned. An unknown uid throws.
     */
    override fun packageNameByUid(uid: Int): String {
        val packagesForUid = packageManager.getPackagesForUid(uid)
        if (packagesForUid == null || packagesForUid.isEmpty()) {
            error("package not found.")
        }
        return packagesForUid[0]
    }

    /**
     * Available from Android 10. An INVALID_UID answer becomes an exception, and every failure is
     * printed and rethrown to the core.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String?,
        sourcePort: Int,
        destinationAddress: String?,
        destinationPort: Int
    ): Int {
        try {
            val uid = MyApplication.connectivityManager.getConnectionOwnerUid(
                ipProtocol,
                InetSocketAddress(sourceAddress, sourcePort),
                InetSocketAddress(destinationAddress, destinationPort)
            )
            if (uid == Process.INVALID_UID) {
                error("android: connection owner not found")
            }
            return uid
        } catch (e: Exception) {
            e.printStackTrace(System.err)
            throw e
        }
    }

    /**
     * Below Android 10, getConnectionOwnerUid is unavailable, so the core is told to use procfs
     * instead of findConnectionOwner.
     */
    override fun useProcFS(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    /**
     * Loads AndroidCAStore and wraps each certificate's DER bytes in PEM markers. Base64.Default
     * adds no line breaks, so each body is a single base64 line.
     */
    @OptIn(ExperimentalEncodingApi::class)
    override fun systemCertificates(): GoStringIteratorImp {
        val certificates = mutableListOf<String>()
        val keyStore = KeyStore.getInstance("AndroidCAStore")
        if (keyStore != null) {
            keyStore.load(null, null)
            val aliases: Enumeration<String> = keyStore.aliases()
            while (aliases.hasMoreElements()) {
                val cert = keyStore.getCertificate(aliases.nextElement())
                certificates += "-----BEGIN CERTIFICATE-----\n${Base64.Default.encode(cert.encoded)}\n-----END CERTIFICATE-----"
            }
        }
        return GoStringIteratorImp(certificates.iterator())
    }

    override fun underNetworkExtension(): Boolean {
        return false
    }

    override fun includeAllNetworks(): Boolean {
        return false
    }

    override fun clearDNSCache() {
    }

    /**
     * Any exception from CoreServer propagates to onStartCommand's catch, which posts Stopped and
     * skips startService.
     */
    private fun startCoreServer() {
        val service = CoreServer(this)
        service.start()
        this.coreService = service
    }

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    /**
     * stopConnService acts only from Starting or Started, so destroying an idle service only
     * removes the observer and the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopConnService()
        MyApplication.instance.connState.removeObserver(connectionChangeObserver)

        if (receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    /**
     * The value is set synchronously on the main thread, so a second start command sees Starting
     * and returns before launching anything.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // One observer per service: adding the same one again does nothing.
        MyApplication.instance.connState.observeForever (connectionChangeObserver)

        if (MyApplication.instance.connState.value != Status.Stopped) {
            return START_NOT_STICKY
        }
        MyApplication.instance.connState.value = Status.Starting
        GlobalScope.launch(Dispatchers.Main) {
            notification.show(R.string.starting)
        }

        // Registration runs on a background coroutine, so receiverRegistered is written off the
        // main thread.
        GlobalScope.launch {
            if(!receiverRegistered) {
                val filter = IntentFilter().apply {
                    addAction("com.talleto.speedx.SERVICE_CLOSE")
                    addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
                }
                ContextCompat.registerReceiver(this@MyVPNService, this@MyVPNService.receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                receiverRegistered = true
            }
        }

        // Runs init, startCoreServer and startService in that order. stopConnService joins this
        // job before releasing anything.
        startJob = GlobalScope.launch(Dispatchers.IO) {
            init()
            try {
                startCoreServer()
            } catch (e: Exception) {
                e.printStackTrace()
                MyApplication.instance.connState.postValue(Status.Stopped)
                return@launch
            }
            startService()
        }
        return START_NOT_STICKY
    }

    /**
     * These do the same as the receiver's doze handling, for callers outside it, and do nothing
     * before a service exists.
     */
    fun onwake() {
        speedXService?.wake()
    }

    fun onsleep() {
        speedXService?.pause()
    }

    /**
     * Keeps the core server and network monitor. It closes the tunnel and service, then rebuilds
     * the service from the current arg, which opens a new tunnel through openTun. runBlocking
     * blocks the calling thread until startService returns.
     */
    fun restart() {
        MyApplication.instance.connState.postValue(Status.Starting)

        fileDescriptor?.let {
            it.close()
            fileDescriptor = null
        }

        speedXService?.let {
            try {
                it.close()
            } catch (e: Throwable) {
                writeLog("service: error when closing: $e")
            }
            Seq.destroyRef(it.refnum)
        }
        coreService?.setService(null)
        speedXService = null

        runBlocking {
            startService()
        }
    }

    /**
     * Pairs each Android network with the java.net interface of the same name. Networks without
     * link properties, capabilities or a matching interface are skipped.
     */
    override fun getInterfaces(): NetworkInterfaceIterator {
        val networks = MyApplication.connectivityManager.getAllNetworks()
        val networkInterfaces = java.net.NetworkInterface.getNetworkInterfaces()
        val interfaces = Collections.list(networkInterfaces)
        val networkList = mutableListOf<GoNetwork>()
        for (network in networks) {
            val networkInterface = GoNetwork()
            val linkProperties: LinkProperties =
                MyApplication.connectivityManager.getLinkProperties(network) ?: continue
            val networkCapabilities: NetworkCapabilities = MyApplication.connectivityManager.getNetworkCapabilities(network) ?: continue
            networkInterface.name = linkProperties.interfaceName
            val ni =
                interfaces.find { it.name == networkInterface.name }
                    ?: continue
            networkInterface.dnsServer =
                GoStringIteratorImp(linkProperties.dnsServers.mapNotNull { it.hostAddress }.iterator())
            // The first matching transport wins, so a network that is both Wi-Fi and cellular
            // reports 0.
            networkInterface.type = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 0
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 1
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 2
                else -> 3
            }
            networkInterface.index = ni.index
            try {
                // If the mtu cannot be read, the error is logged and the field keeps its default.
                networkInterface.mtu = ni.mtu
            } catch (e: Throwable) {
                Log.e(
                    "PlatformInterface",
                    "failed to get mtu for interface " + networkInterface.name,
                    e
                )
            }
            networkInterface.addresses = GoStringIteratorImp(
                ni.interfaceAddresses
                    .map { it -> toPrefix(it) }
                    .iterator()
            )
            var flags = 0
            // Up and running are reported only for networks with the INTERNET capability, not from
            // the interface's own state.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                flags = flags or OsConstants.IFF_UP or OsConstants.IFF_RUNNING
            }
            if (ni.isLoopback) {
                flags = flags or OsConstants.IFF_LOOPBACK
            }
            if (ni.isPointToPoint) {
                flags = flags or OsConstants.IFF_POINTOPOINT
            }
            if (ni.supportsMulticast()) {
                flags = flags or OsConstants.IFF_MULTICAST
            }
            networkInterface.flags = flags
            networkInterface.metered =
                !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            networkList.add(networkInterface)
        }
        return InterfaceArray(networkList.iterator())
    }

    private fun toPrefix(address: InterfaceAddress): String {
        return if (address.address is Inet6Address) {
            InetAddress.getByAddress(address.address.address)
                .hostAddress + "/" + address.networkPrefixLength
        } else {
            address.address.hostAddress + "/" + address.networkPrefixLength
        }
    }

    /**
     * Adapts a Kotlin iterator to the core's NetworkInterfaceIterator.
     */
    class InterfaceArray(private val iterator: Iterator<GoNetwork>) :
        NetworkInterfaceIterator {
        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }

        override fun next(): GoNetwork {
            return iterator.next()
        }
    }

    override fun connected() {
        // posts Started, which connectionChangeObserver (added in onStartCommand) turns into the
        // speeding-up notification text.
        GlobalScope.launch(Dispatchers.Main) {
            MyApplication.instance.connState.postValue(Status.Started)
        }
    }

    /**
     * stopConnService reads and sets connState.value, which LiveData allows only on the main
     * thread, so the core's callback thread hands the call over.
     */
    override fun disconnect(reason: Int) {
        Log.e(TAG, "disconnect: $reason")
        GlobalScope.launch(Dispatchers.Main) {
            stopConnService()
        }
    }

    /**
     * Converts a core RoutePrefix into an IpPrefix. It needs API 33, like the excludeRoute calls
     * that take one.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun RoutePrefix.toIpPrefix(): IpPrefix {
        return IpPrefix(InetAddress.getByName(address()), prefix())

    }

    /**
     * Must run on the main thread because of setValue. Setting Stopping right away blocks a second
     * stop and any new start until the coroutine posts Stopped.
     */
    private fun stopConnService() {
        if (MyApplication.instance.connState.value == Status.Starting || MyApplication.instance.connState.value == Status.Started) {
            MyApplication.instance.connState.value = Status.Stopping

            if (receiverRegistered) {
                unregisterReceiver(receiver)
                receiverRegistered = false
            }

            GlobalScope.launch(Dispatchers.IO) {
                // A start still running would otherwise open what is closed here.
                startJob?.join()
                fileDescriptor?.let {
                    it.close()
                    fileDescriptor = null
                }

                // The service is closed and detached from the core server before the server itself
                // is closed. A close error is only logged, so teardown continues.
                speedXService?.let {
                    try {
                        it.close()
                    } catch (e: Throwable) {
                        writeLog("service: error when closing: $e")
                    }
                    Seq.destroyRef(it.refnum)
                }
                coreService?.setService(null)
                speedXService = null

                DefaultNetworkManager.stop()

                coreService?.let {
                    it.close()
                    Seq.destroyRef(it.refnum)
                }
                coreService = null

                notification.close()
                withContext(Dispatchers.Main) {
                    MyApplication.instance.connState.postValue(Status.Stopped)
                }

            }
        }
    }

    companion object {
        const val TAG = "MyVPNService"
        private const val SPEED_CORE_LOG_FILE = "speedCore.txt"
        /**
         * A process-wide flag, so Speedcore.config runs once per process rather than once per
         * start.
         */
        private var initializeOnce = false

        private fun init() {
            if(initializeOnce) {
                return
            }
            val baseDir = MyApplication.instance.filesDir
            baseDir.mkdirs()
            // Without external storage, init returns before setting the flag, so the next start
            // tries the configuration again.
            val workingDir = MyApplication.instance.getExternalFilesDir(null) ?: return
            workingDir.mkdirs()
            val tempDir = MyApplication.instance.cacheDir
            tempDir.mkdirs()

            val options = ConfigOptions()
            options.mainPath = baseDir.path
            options.cachePath = tempDir.path
            options.workPath = workingDir.path


            Speedcore.config(options)
            Speedcore.setStdErrorPath(File(workingDir, "stderr.log").path)

            initializeOnce = true
        }
    }

    /**
     * Posts Stopped from the main thread without tearing anything down.
     */
    private fun interrupt(type: InterruptType?, message: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            Log.e(TAG, "interrupt: " + message)
            MyApplication.instance.connState.postValue(Status.Stopped)
        }
    }
}
