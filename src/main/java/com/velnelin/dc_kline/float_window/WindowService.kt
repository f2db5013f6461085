/*
 * Owns one FlutterEngine for the service's whole life and publishes that engine's messenger on the
 * application until onDestroy clears it. The first start runs the Dart entrypoint and opens the
 * window, taking focus, size and position from the extras. Every start, the first included, then
 * sends the floatList extra to Dart through FloatWindowOpHandler. Configuration changes only
 * relayout the window that is already open.
 */
package com.velnelin.dc_kline.float_window

import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.os.IBinder
import android.view.WindowManager
import com.velnelin.dc_kline.DcApplication
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatWindowOpHandler
import com.velnelin.dc_kline.findAppBundlePath
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Runs the floating window: its own FlutterEngine on the entrypoint named by the "entry" extra,
 * shown through an AndroidWindow. Started by FloatWindowApiImpl.open; the window lasts until the
 * service stops.
 */
class WindowService : Service() {
    /**
     * Created in onCreate, before any start command, and destroyed in onDestroy.
     */
    private lateinit var engine: FlutterEngine
    private var window: AndroidWindow? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        engine = FlutterEngine(this)
        (application as? DcApplication)?.androidWindowMessenger = engine.dartExecutor.binaryMessenger
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without an intent there are no extras to act on, so nothing is shown or sent.
        intent ?: return START_NOT_STICKY
        // A second start keeps the running window and only hands over the new list.
        if (window == null) {
            engine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(findAppBundlePath(), intent.getStringExtra("entry") ?: "floatWindow")
            )
            // Missing width or height extras default to WRAP_CONTENT, and missing x or y extras
            // default to 0.
            val size = WindowManager.LayoutParams.WRAP_CONTENT
            window = AndroidWindow(
                this,
                intent.getBooleanExtra("focusable", false),
                intent.getIntExtra("width", size),
                intent.getIntExtra("height", size),
                intent.getIntExtra("x", 0),
                intent.getIntExtra("y", 0),
                engine
            ).apply { open() }
        }
        // A missing extra, or one that isn't a List, gives null, and Dart receives that null as
        // the floatList value; the elements are cast unchecked.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val floatList = (intent.getSerializableExtra("floatList") as? List<SerializableMap>)?.map { it.map }
        FloatWindowOpHandler(engine.dartExecutor.binaryMessenger)
            .handler(hashMapOf<Any?, Any?>("floatList" to floatList)) {}
        return START_NOT_STICKY
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        window?.updateLayout()
    }

    override fun onDestroy() {
        // The window is closed before the engine it renders is destroyed.
        window?.close()
        window = null
        engine.destroy()
        (application as? DcApplication)?.androidWindowMessenger = null
        super.onDestroy()
    }
}
