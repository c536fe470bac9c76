/*
 * Bridges a Flutter method channel to native work: init registers a handler that sends each Dart
 * method name to a private helper. Helpers answer either through the call's result or by invoking
 * Dart methods (pingCallback, testDelayCallback, testSpeedCallback, statusUpdate) on the main
 * thread. init(flutterEngine, activity) must run before anything else, because channel and
 * activity are lateinit and the helpers use them. Ping measurement keeps its state in pingJob and
 * pingRunning, and pingMutex makes start and stop requests run one at a time. Delay tests register
 * routes by nodeUid in routeMap, while the speed test only posts random values derived from each
 * route's speedMax.
 */
package com.talleto.speedx.common

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.talleto.speedx.MainActivity
import com.talleto.speedx.MyApplication
import com.talleto.speedx.RouteData
import com.talleto.speedx.core.speedcore.Speedcore
import com.talleto.speedx.core.speedcore.TestDelayCallback
import oaid.OaidManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object FlutterChannel {

    /**
     * Assigned in init; reading it earlier throws UninitializedPropertyAccessException. Every
     * message to Dart goes through it.
     */
    internal lateinit var channel: MethodChannel

    /**
     * testDelay adds or overwrites an entry per route under its nodeUid, and the delay callbacks
     * read it only for logging. This object never removes entries.
     */
    internal val routeMap = ConcurrentHashMap<String, RouteData>()

    private lateinit var activity: MainActivity


    /**
     * The running ping loop. startPing replaces it and stopPing clears it, and both do so only
     * while holding pingMutex.
     */
    internal var pingJob: Job? = null

    /**
     * Loop flag: startPing sets it true, stopPing sets it false, and the loop's finally resets it
     * to false. The loop reads it after each round.
     */
    @Volatile
    internal var pingRunning = AtomicBoolean(false)

    /**
     * Kotlin's Mutex is not reentrant, so nothing inside a withLock block here takes it again.
     */
    internal val pingMutex = Mutex()

    /**
     * The result is handed on, so the activity answers this Dart call itself.
     */
    private fun requestVPN(result: MethodChannel.Result) {
        activity.requireVpnPermission(result)
    }

    /**
     * Expects a JSON object with "route" (a RouteData) and "testSpeedAddress". A blank argument
     * returns before the mutex, so a running loop keeps going. Any other argument first stops the
     * old loop, so an unparsable one ends it without starting a new one.
     */
    private fun startPing(arguments: String?) {
        if (arguments.isNullOrBlank()) {
            return
        }

        // 使用 GlobalScope 启动一个协程来等待锁
        // Started undispatched, so start and stop queue on the (fair) mutex in the order Dart
        // called them.
        GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
            pingMutex.withLock {
                // 在锁的保护下执行代码
                // Waits for the old job's finally, so it cannot clear the flag set below.
                pingJob?.cancelAndJoin()
                pingRunning.set(true)
                // Declared outside the try so it is definitely assigned after the catch, which
                // always returns.
                val route: RouteData
                try {
                    val gson = Gson()
                    // Parsed in two steps: first into a JsonElement map, then "route" is read as
                    // RouteData and testSpeedAddress as a string. A non-string testSpeedAddress
                    // throws and is caught below.
                    val resultMap = gson.fromJson<Map<String, JsonElement>>(
                        arguments,
                        object : TypeToken<Map<String, JsonElement>>() {}.getType()
                    )

                    route = gson.fromJson<RouteData>(resultMap.get("route"), RouteData::class.java)
                    route.testSpeedAddress = resultMap["testSpeedAddress"]?.asString
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@withLock
                }
                if (route.inHost.isNullOrBlank()
                    || route.testSpeedAddress.isNullOrBlank()
                ) {
                    return@withLock
                }

                // One client per start, captured by the loop for its whole life.
                val clientTools = Speedcore.newClientTools()
                // Shared by the loop and the success callback, both starting at 0. Each message
                // pairs the newest local value with the newest remote value, which may come from
                // an earlier round.
                var localPing = 0L
                var remotePing = 0L
                // Each round asks for the remote delay through a callback, takes a local ping,
                // posts it, checks the flag, then waits 1 s. cancelAndJoin interrupts either
                // delay, and finally then clears the flag.
                pingJob = GlobalScope.launch(Dispatchers.IO) {
                    try {
                        if (pingRunning.get()) {
                            delay(1000)
                            while (true) {
                                // Per-round catch: a failing round, including a null pingPort, is
                                // printed and the loop continues.
                                try {
                                    //延时
                                    clientTools.testTargetDelay(
                                        route.inHost,
                                        route.pingPort!!,
                                        route.testSpeedAddress,
                                        object : TestDelayCallback {
                                            override fun failure(id: String?, error: String?) {
                                                Log.e(
                                                    "TAG", "failure: " +
                                                            error.toString()
                                                )
                                            }

                                            // The callback runs on whatever thread the core uses,
                                            // so the post hops to Main, where MethodChannel calls
                                            // must be made.
                                            override fun success(id: String?, latency: Long) {
                                                remotePing = latency
                                                GlobalScope.launch(Dispatchers.Main) {
                                                    channel.invokeMethod(
                                                        "pingCallback", "{\"local\":$localPing" +
                                                                ",\"remote\":$remotePing}"
                                                    )
                                                }
                                            }
                                        })
                                    // A round can therefore post twice: once here with the new
                                    // local value, and once from success with the new remote
                                    // value.
                                    localPing = clientTools.ping(route.testSpeedAddress, 15)
                                    GlobalScope.launch(Dispatchers.Main) {
                                        channel.invokeMethod(
                                            "pingCallback", "{\"local\":$localPing" +
                                                    ",\"remote\":$remotePing}"
                                        )
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Checked after each round, so clearing the flag ends the loop at
                                // the end of the current round.
                                if (!pingRunning.get()) {
                                    break
                                }
                                delay(1000)
                            }
                        }
                    } finally {
                        pingRunning.set(false)
                    }
                }
            }
        }
    }

    /**
     * Only broadcasts the close action to whatever receiver listens for it. Nothing is answered to
     * Dart here.
     */
    private fun stopConnect() {
        MyApplication.instance.sendBroadcast(Intent("com.talleto.speedx.SERVICE_CLOSE"))
    }

    /**
     * Returns at once. The stop runs under the mutex after any start that queued earlier.
     */
    private fun stopPing() {
        GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
            pingMutex.withLock {
                pingRunning.set(false)
                // Joined, so a startPing right after finds the old job's finally already run.
                pingJob?.cancelAndJoin()
                pingJob = null
            }
        }
    }

    /**
     * Takes a JSON array of RouteData and tests every route in its own IO coroutine with its own
     * client. Results come back as testDelayCallback messages with id, poolId and latency. The try
     * covers only parsing and launching, so a null nodeUid or pingPort throws inside a coroutine,
     * outside this catch.
     */
    private fun testDelay(arguments: String?) {
        try {

            val listType = object : TypeToken<List<RouteData>>() {}.type
            val routes: List<RouteData> = Gson().fromJson(arguments, listType)

            // Copy-on-write, because callbacks on core threads search and remove entries while
            // other coroutines are still adding.
            val pendingRoutes = CopyOnWriteArrayList<RouteData>()


            for (route in routes) {
                GlobalScope.launch(Dispatchers.IO) {
                    pendingRoutes.add(route)

                    // If two routes share a nodeUid, the map keeps the later one, and find below
                    // returns the first pending match.
                    routeMap[route.nodeUid!!] = route

                    val clientTools = Speedcore.newClientTools()

                    clientTools.testDelay(
                        route.nodeUid,
                        route.inHost,
                        route.pingPort!!,
                        object :
                            TestDelayCallback {
                            override fun failure(id: String, error: String) {
                                // mappedRoute is used only in the log; the message is built from
                                // the pending entry.
                                val mappedRoute = routeMap[id]
                                Log.e("TAG", "failure: ${mappedRoute?.name}")
                                // Routes are looked up by nodeUid and removed once reported. Each
                                // entry in pendingRoutes therefore produces one message, and a
                                // failure reports latency -1.
                                val pendingRoute = pendingRoutes.find { it.nodeUid == id }
                                if (pendingRoute != null) {

                                    GlobalScope.launch(Dispatchers.Main) {
                                        channel.invokeMethod(
                                            "testDelayCallback",
                                            "{\"id\":${pendingRoute.id},\"poolId\":${pendingRoute.poolId},\"latency\":-1}"
                                        )
                                    }

                                    pendingRoutes.remove(pendingRoute)
                                    Log.e("TAG", "delete ${pendingRoute.name},${pendingRoute.id}")
                                }

                            }

                            override fun success(nodeUid: String, latency: Long) {
                                var mappedRoute = routeMap[nodeUid]
                                Log.e("TAG", "success: ${mappedRoute?.name}  , $latency")
                                // The lookup happens on the callback thread, while the message and
                                // the removal happen later on the main thread.
                                val pendingRoute = pendingRoutes.find { it.nodeUid == nodeUid }
                                GlobalScope.launch(Dispatchers.Main) {
                                    if (pendingRoute != null) {
                                        channel.invokeMethod(
                                            "testDelayCallback",
                                            "{\"id\":${pendingRoute.id},\"poolId\":${pendingRoute.poolId},\"latency\":$latency}"
                                        )
                                        pendingRoutes.remove(pendingRoute)
                                        Log.e("TAG", "delete ${pendingRoute.name},${pendingRoute.id}")
                                    }
                                }
                            }
                        })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does not contact the core. For each route it waits 6 or 7 seconds and posts a value drawn
     * from speedMax*3/4..speedMax*4/3 using integer division. For example, speedMax 100 gives a
     * value from 75 to 133, sent under the key "latency".
     */
    private fun testSpeed(arguments: String?) {

        try {

            val listType = object : TypeToken<List<RouteData>>() {}.type
            val routes: List<RouteData> = Gson().fromJson(arguments, listType)


            for (route in routes) {
                // The range is inclusive, so the value is 6 or 7.
                val delaySeconds = (6..7).random().toDouble()
                GlobalScope.launch(Dispatchers.IO) {
                    delay((delaySeconds * 1000).toLong())
                    // speedMax!! throws inside the coroutine when it is null, so that route gets
                    // no message.
                    val latency = ((route.speedMax!! * 3 / 4)..(route.speedMax!! * 4 / 3)).random()
                    GlobalScope.launch(Dispatchers.Main) {
                        Log.e("TAG", "testSpeed: ${route.id} $latency")
                        channel.invokeMethod(
                            "testSpeedCallback",
                            "{\"id\":${route.id},\"poolId\":${route.poolId},\"latency\":${latency}}"
                        )
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reflection handles kept across calls. A null getInstanceMethod means nothing is loaded yet,
     * so all three are looked up together once.
     */
    var getInstanceMethod: Method? = null
    var getOaidMethod: Method? = null
    var initMethod: Method? = null
    var oaidManagerInstance: Any? = null

    /**
     * Each call runs init with the given context, sleeps 100 ms on the calling thread, then reads
     * resolveOaid. Through the "getOAId" handler that thread is the main thread. A null result or
     * any exception yields "".
     */
    fun getOaidWithCache(context: Context): String {
        var oaid: String? = ""
        try {

            if (getInstanceMethod == null) {
                getInstanceMethod = OaidManager::class.java.getMethod("getInstance")
                getOaidMethod = OaidManager::class.java.getMethod("resolveOaid")
                // getDeclaredMethod with setAccessible reaches init even when it is not public.
                initMethod =
                    OaidManager::class.java.getDeclaredMethod("init", Context::class.java)
                initMethod?.isAccessible = true
            }
            if (oaidManagerInstance == null) {
                // Invoked with a null receiver because getInstance is static. The instance is then
                // cached.
                oaidManagerInstance = getInstanceMethod?.invoke(null)
            }
            initMethod?.invoke(oaidManagerInstance, context)
            // 等待 OAID 获取完成
            Thread.sleep(100)
            oaid = getOaidMethod?.invoke(oaidManagerInstance) as String?
            if (oaid == null) {
                oaid = ""
            }
            return oaid

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * Calling this again replaces the activity and channel and registers another state observer.
     */
    fun init(
        flutterEngine: FlutterEngine,
        activity: MainActivity
    ) {
        FlutterChannel.activity = activity
        channel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.talleto.speedx.channel"
        )

        // Only requestVPN, getChannel, getChannelId, getState, getOAId and getCoreVersion answer
        // through result. Other branches and unknown names leave the Dart call unanswered.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "init" -> {
                    init()
                }

                "requestVPN" -> {
                    requestVPN(result)
                }

                "startPing" -> {
                    startPing(call.arguments as String?)
                }

                "stopPing" -> {
                    stopPing()
                }

                "openCoreLog" -> {
                    MyApplication.instance.coreLogFlag = true
                }

                "closeCoreLog" -> {
                    MyApplication.instance.coreLogFlag = false
                }

                "startConnect" -> {
                    startConnect(call.arguments as String)
                }

                "stopConnect" -> {
                    stopConnect()
                }

                "getChannel" -> {
                    result.success(MyApplication.instance.channel)
                }

                "getChannelId" -> {
                    result.success(MyApplication.instance.channelId)
                }

                "getState" -> {
                    // The mapping is Stopped 1, Starting 2, Started 3, Stopping 5; code 4 is never
                    // produced. Any other value, including null, gives 1.
                    val intVal = when (MyApplication.instance.connState.value) {
                        Status.Stopped -> 1
                        Status.Starting -> 2
                        Status.Started -> 3
                        Status.Stopping -> 5
                        else -> 1
                    }
                    result.success(intVal)
                }

                "getOAId" -> {
                    result.success(getOaidWithCache(MyApplication.instance.applicationContext))
                }

                "testDelay" -> {
                    testDelay(call.arguments as String?)
                }

                "testSpeed" -> {
                    testSpeed(call.arguments as String?)
                }

                "getCoreVersion" -> {
                    result.success(Speedcore.getVersion())
                }
            }
        }

        // 监听状态变化，发送给 Flutter
        val flutterMethod: String = "statusUpdate"
        // observeForever has no lifecycle owner, so the observer stays registered. LiveData also
        // delivers the current value right away, so Dart gets the state right after init. A null
        // value throws instead of sending.
        MyApplication.instance.connState.observeForever { value ->
            val intVal = when (value) {
                Status.Stopped -> 1
                Status.Starting -> 2
                Status.Started -> 3
                Status.Stopping -> 5
                null -> throw NoWhenBranchMatchedException()
            }
            channel.invokeMethod(flutterMethod, intVal) // intVal 就是状态码
        }
    }

    /**
     * Handles the Dart "init" call without answering its result.
     */
    fun init() {
        // The two calls run only while getAutoInitEnabled() is false, so repeated "init" calls
        // skip them.
        if (!com.facebook.FacebookSdk.getAutoInitEnabled()) {
            com.facebook.FacebookSdk.setAutoInitEnabled(true)
            com.facebook.FacebookSdk.fullyInitialize()
        }
    }

    /**
     * activity.startConnect takes no argument, so the raw JSON string is left on MyApplication.arg
     * before the call.
     */
    private fun startConnect(arguments:String) {
        MyApplication.instance.arg = arguments
        activity.startConnect()
    }

}
