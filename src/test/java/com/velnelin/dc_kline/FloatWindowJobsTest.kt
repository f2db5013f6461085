/*
 * These tests run the float-window plugin across two Flutter engines: MainActivity's main engine
 * and the window engine the app keeps in androidWindowMessenger, each reached through its Dart
 * end. Pigeon calls go to "FloatWindowApi" from main and to "FloatWindowOpApi" from the window.
 * answer installs fake Dart handlers on the "…Handler" channels to capture what the host forwards.
 * open grants overlay permission, asks main to open, then builds WindowService from the intent the
 * app started and attaches the window handler before startCommand. Geometry is read back from the
 * WindowManager.LayoutParams of the one view that contains R.id.floating_window.
 */
package com.velnelin.dc_kline

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.example.bbj_flutter.MainActivity
import com.velnelin.dc_kline.FloatWindowMessageApi.DragEndPosition
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatListData
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatWindowConfig
import com.velnelin.dc_kline.float_window.WindowService
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatWindowJobsTest {
    private lateinit var activity: MainActivity
    private val app get() = activity.application as DcApplication
    private val main get() = activity.flutterEngine!!.dartExecutor.dartEnd
    /**
     * This is read on every use because the messenger is replaced by each open and becomes null
     * once the service is destroyed.
     */
    private val windowEnd get() = (app.androidWindowMessenger as DartExecutor).dartEnd
    private val item = FloatListData().apply { instrumentId = "BTC"; lastPrice = "9.5"; percent = "1.2" }

    private fun start(granted: Boolean) {
        // The overlay grant is set before the activity is built, so Settings.canDrawOverlays
        // reports it from the first call.
        ShadowSettings.setCanDrawOverlays(granted)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Plays a Dart call on a Pigeon channel; gives its reply list, or null while unanswered. */
    @Suppress("UNCHECKED_CAST")
    private fun send(end: BinaryMessenger, method: String, vararg args: Any?): () -> List<Any?>? {
        // out is written by the reply callback; the returned function reads it lazily, so a test
        // can check before and after an answer arrives.
        var out: Any? = null
        BasicMessageChannel(end, "dev.flutter.pigeon.$method", FloatWindowMessageApi.FloatWindowApi.getCodec())
            .send(arrayListOf(*args)) { out = it }
        return { out as List<Any?>? }
    }

    /**
     * The reply is read straight after sending, so only calls answered during the send give a
     * list; deferred ones give null.
     */
    private fun call(end: BinaryMessenger, method: String, vararg args: Any?) = send(end, method, *args)()

    /** Sets the Dart handler of a Flutter API on [end]; received messages go into the returned list. */
    private fun answer(end: BinaryMessenger, api: String, reply: Map<String, Any>?): MutableList<Any?> {
        val got = mutableListOf<Any?>()
        // Handler channels use the plain StandardMessageCodec, so received messages are raw
        // argument lists of maps, not typed objects; setting a handler again replaces the earlier
        // one.
        BasicMessageChannel(end, "dev.flutter.pigeon.$api.handler", StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, r -> got.add(message); r.reply(reply) }
        return got
    }

    private fun sendOpen(list: List<FloatListData>? = listOf(item)): () -> List<Any?>? {
        // These values reappear as the window's layout params: x 50, y 60, width 100, height 80.
        val config = FloatWindowConfig().apply { entry = "floatWindow"; width = 100L; height = 80L; x = 50L; y = 60L }
        return send(main, "FloatWindowApi.open", config, list)
    }

    /**
     * Holds what the window's handler received; each open replaces it.
     */
    private var windowGot = mutableListOf<Any?>()

    /** Job 1's path with the permission: open, then run the service that the app started. */
    private fun open(list: List<FloatListData>? = listOf(item)): ServiceController<WindowService> {
        start(true)
        // With permission granted, open is answered at once with [null].
        assertEquals(listOf(null), sendOpen(list)())
        // peek leaves the intent in place; the window service is built from exactly the intent the
        // app started.
        val intent = shadowOf(app).peekNextStartedService()
        val controller = Robolectric.buildService(WindowService::class.java, intent).create()
        // The window messenger exists only after create, and the handler must be in place before
        // startCommand so the list the service forwards is captured.
        windowGot = answer(windowEnd, "FloatWindowOpHandler", null)
        return controller.startCommand(0, 1)
    }

    /** The float window's views in the WindowManager (the activity's window left out). */
    private fun windowViews(service: WindowService): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views
            .filter { it.findViewById<View>(R.id.floating_window) != null }

    /**
     * single() fails if there is no float window or more than one.
     */
    private fun params(service: WindowService) = windowViews(service).single().layoutParams as WindowManager.LayoutParams

    /**
     * Idling for a second also runs delayed tasks such as the edge slide.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun openWithPermissionStartsTheWindowAndHandsItTheList() {
        val service = open().get()
        // Each message is an argument list holding one map, and the list item becomes a map of its
        // three fields.
        assertEquals(listOf(listOf(mapOf("floatList" to listOf(mapOf("instrumentId" to "BTC", "lastPrice" to "9.5", "percent" to "1.2"))))), windowGot)
        assertEquals("floatWindow", (app.androidWindowMessenger as DartExecutor).entrypoint!!.dartEntrypointFunctionName)
        val p = params(service)
        assertEquals(listOf(50, 60, 100, 80), listOf(p.x, p.y, p.width, p.height))
        // The window must not take focus, so input stays with the app underneath.
        assertTrue(p.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)

        // A null list passes through: the window opens with none.
        shadowOf(app).clearStartedServices()
        open(null)
        assertEquals(listOf(listOf(mapOf("floatList" to null))), windowGot)
    }

    @Test
    fun openWithoutPermissionAsksAndStartsOnlyOnceGranted() {
        start(false)
        for (granted in listOf(false, true)) {
            val reply = sendOpen()
            // Without permission the call stays unanswered while the overlay settings screen is
            // open.
            assertNull(reply())
            val asked = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
            ShadowSettings.setCanDrawOverlays(granted)
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
            // The call is answered with [null] once the settings result arrives, whether or not
            // access was given; only a grant starts the service.
            assertEquals(listOf(null), reply())
            assertEquals(granted, shadowOf(app).nextStartedService?.component?.className == WindowService::class.java.name)
        }
        // A later result, for another screen, neither starts the window nor answers the call again.
        val other = Intent("other")
        // Request code 7 stands for a screen unrelated to the permission request.
        activity.startActivityForResult(other, 7)
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun closeFromMainAndFromWindow() {
        start(true)
        // With no window open, close answers false; with one open it answers true.
        assertEquals(listOf(false), call(main, "FloatWindowApi.close"))
        val controller = open()
        assertEquals(listOf(true), call(main, "FloatWindowApi.close"))

        val service = controller.get()
        assertEquals(listOf(null), call(windowEnd, "FloatWindowOpApi.close"))
        // A close from the window side stops the service from inside; destroying it then removes
        // its views and clears the window messenger.
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertTrue(windowViews(service).isEmpty())
        assertNull(app.androidWindowMessenger)
    }

    @Test
    fun canDrawOverlaysAndRequestPermissionAnswerTheState() {
        start(false)
        // The first check reports no permission before anything is asked.
        assertEquals(listOf(false), call(main, "FloatWindowApi.canDrawOverlays"))
        for (granted in listOf(false, true)) {
            val reply = send(main, "FloatWindowApi.requestPermission")
            assertNull(reply())
            val asked = shadowOf(activity).nextStartedActivityForResult
            ShadowSettings.setCanDrawOverlays(granted)
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
            // requestPermission answers with the overlay state read after the settings screen
            // returns.
            assertEquals(listOf(granted), reply())
        }
        assertEquals(listOf(true), call(main, "FloatWindowApi.canDrawOverlays"))
    }

    @Test
    fun postBothWays() {
        open()
        // This replaces the null-answering handler that open installed.
        val toWindow = answer(windowEnd, "FloatWindowOpHandler", mapOf("from" to "window"))
        // A post from main is forwarded to the window's handler, and the window's reply becomes
        // main's result.
        assertEquals(listOf(mapOf("from" to "window")), call(main, "FloatWindowApi.post", mapOf("to" to "window")))
        assertEquals(listOf(mapOf("to" to "window")), toWindow.last())

        val toMain = answer(main, "FloatWindowHandler", mapOf("from" to "main"))
        assertEquals(listOf(mapOf("from" to "main")), call(windowEnd, "FloatWindowOpApi.post", mapOf("to" to "main")))
        assertEquals(listOf(listOf(mapOf("to" to "main"))), toMain)
    }

    @Test
    fun geometryFromTheWindowDartSide() {
        val controller = open()
        val service = controller.get()
        // This is the screen width in pixels, the bound for clamping x.
        val screen = service.resources.displayMetrics.widthPixels
        assertEquals(listOf(null), call(windowEnd, "FloatWindowOpApi.resize", 150, 120))
        assertEquals(listOf(150, 120), params(service).let { listOf(it.width, it.height) })
        // An argument missing on the wire comes back as [message, code, details].
        assertEquals("NullPointerException", call(windowEnd, "FloatWindowOpApi.resize", null, 1)!![1])

        // Positions are clamped into the screen: x at most the screen width minus the 150 width, y
        // at least 0.
        call(windowEnd, "FloatWindowOpApi.setPosition", 100000, -5)
        assertEquals(listOf(screen - 150, 0), params(service).let { listOf(it.x, it.y) })
        call(windowEnd, "FloatWindowOpApi.setPosition", 10, 20)

        val root = windowViews(service).single() as ViewGroup
        val flutterView = (root.findViewById<ViewGroup>(R.id.floating_window)).getChildAt(0) as FlutterView
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        fun touch(action: Int, x: Float, y: Float) = flutterView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 5f, 5f)
        // Before dragStart, moves do not shift the window.
        touch(MotionEvent.ACTION_MOVE, 5f, 5f)
        call(windowEnd, "FloatWindowOpApi.dragStart")
        touch(MotionEvent.ACTION_MOVE, 35f, 45f)
        // After dragStart the move from (5,5) to (35,45) adds (30,40) to (10,20), giving (40,60).
        assertEquals(listOf(40, 60), params(service).let { listOf(it.x, it.y) })
        val end = call(windowEnd, "FloatWindowOpApi.dragEnd")!![0] as DragEndPosition
        assertEquals(listOf(40L, 60L), listOf(end.x, end.y))

        // Release without the slide keeps the place; with it, the window goes to the nearer edge.
        touch(MotionEvent.ACTION_UP, 35f, 45f)
        idle()
        assertEquals(40, params(service).x)
        call(windowEnd, "FloatWindowOpApi.setAnimalSlideEnable", true)
        touch(MotionEvent.ACTION_UP, 35f, 45f)
        idle()
        // With the slide on, x 40 is nearer the left edge than the right, so the window goes to 0.
        assertEquals(0, params(service).x)
        call(windowEnd, "FloatWindowOpApi.setPosition", screen, 0)
        touch(MotionEvent.ACTION_UP, 0f, 0f)
        idle()
        // Set at the screen width, x clamps to screen - 150, and release keeps it at the right
        // edge.
        assertEquals(screen - 150, params(service).x)

        RuntimeEnvironment.setQualifiers("w200dp-h300dp")
        service.onConfigurationChanged(service.resources.configuration)
        // Under the default density, 200dp is 200 pixels, so a configuration change re-clamps x to
        // 200 - 150.
        assertEquals(200 - 150, params(service).x)
    }

    @Test
    fun setBackgroundDrawable() {
        val service = open().get()
        // The colour and corner radius of this GradientDrawable are checked after each call.
        val shape = windowViews(service).single().findViewById<View>(R.id.floating_window).background as GradientDrawable
        // The arguments are alpha, colour and corner radius: a null alpha gives 0xCC unless the
        // colour has its own alpha, a null colour gives black, and a null radius gives 6, so
        // "0x80" with "0x112233" gives 0x80112233.
        for ((args, color) in listOf(
            listOf("0x80", "0x112233", 10.0) to 0x80112233.toInt(),
            listOf(null, "0x112233", null) to 0xCC112233.toInt(),
            listOf(null, "0xFF445566", null) to 0xFF445566.toInt(),
            listOf("0x80", null, null) to 0x80000000.toInt(),
            listOf(null, null, null) to 0xCC000000.toInt()
        )) {
            assertEquals(listOf(null), call(windowEnd, "FloatWindowOpApi.setBackgroundDrawable", *args.toTypedArray()))
            assertEquals(color, shape.color!!.defaultColor)
            assertEquals((args[2] as Double?)?.toFloat() ?: 6f, shape.cornerRadius)
        }
    }

    @Test
    fun launchAppStartsTheLastActivityInANewTask() {
        open()
        assertEquals(listOf(null), call(windowEnd, "FloatWindowOpApi.launchApp"))
        val launched = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, launched.component!!.className)
        // NEW_TASK is needed because the launch comes from outside an activity, here the
        // application context the window uses.
        assertTrue(launched.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
