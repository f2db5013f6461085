/*
 * Lets the host side show, close and message a floating window run by WindowService. open packs
 * the config and quote list into an Intent and starts the service at once when overlays are
 * allowed, or else after a trip to the system overlay settings screen. That trip keeps one pending
 * callback, which onActivityResult clears and runs, so the owning activity must forward its
 * results here. post hands messages to the app's window messenger.
 */
package com.velnelin.dc_kline.float_window

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatListData
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatWindowApi
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatWindowConfig
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatWindowOpHandler
import com.velnelin.dc_kline.FloatWindowMessageApi.Result
import com.velnelin.dc_kline.app
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class FloatWindowApiImpl(private val activity: Activity) : FloatWindowApi {

    private val LOG_TAG: String = "FloatWindowApiImpl"

    override fun open(
        config: FloatWindowConfig,
        floatList: MutableList<FloatListData>?,
        result: Result<Void?>?
    ) {
        val intent= Intent(activity, WindowService::class.java)
        intent.putExtra("entry", config.entry?:"floatWindow")
        intent.putExtra("width", config.width?.toInt())
        intent.putExtra("height", config.height?.toInt())
        intent.putExtra("x", config.x?.toInt())
        intent.putExtra("y", config.y?.toInt())
        intent.putExtra("focusable", config.focusable?:false)

        val bundle = Bundle()
        // Each entry becomes a map of its non-null fields only: an entry with instrumentId set but
        // lastPrice and percent null gives a one-key map, and a null floatList leaves a null
        // "floatList" extra.
        val floatDataList = floatList?.map { each ->
            SerializableMap().apply {
                val map = HashMap<String, Any?>()
                each.instrumentId?.let { map["instrumentId"] = it }
                each.lastPrice?.let { map["lastPrice"] = it }
                each.percent?.let { map["percent"] = it }
                this.map = map
            }
        }
        // The cast lets the mapped list go through putSerializable; a null list passes as null.
        bundle.putSerializable("floatList", floatDataList as Serializable?)
        intent.putExtras(bundle)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS")
        Log.i(
            LOG_TAG,
            "${sdf.format(Date())}=====startService==============="
        )
        if (canDrawOverlays()) {
            activity.startService(intent)
            Log.i(LOG_TAG, sdf.format(Date()) + "===================1111=")
            result?.success(null)
        } else {
            // Both branches answer success, so a denied permission is reported the same as a
            // started window; callers learn the difference from canDrawOverlays.
            requestPermission {
                if (canDrawOverlays()) {
                    activity.startService(intent)
                    Log.i(LOG_TAG, sdf.format(Date()) + "=================2222===")
                    result?.success(null)
                } else {
                    result?.success(null)
                }
            }
        }

    }

    override fun close(result: Result<Boolean?>?) {
        val intent= Intent(activity, WindowService::class.java)
        // stopService reports true only when a running WindowService was stopped.
        result?.success(activity.stopService(intent))
    }

    override fun canDrawOverlays(result: Result<Boolean?>) {
        result.success(this.canDrawOverlays())
    }

    override fun requestPermission(result: Result<Boolean?>) {
        requestPermission{
            // Reports, once the user returns from settings, whether access is granted now.
            result.success(canDrawOverlays())
        }
    }

    override fun post(message: MutableMap<Any?, Any?>, result: Result<MutableMap<Any?, Any?>>) {
        // Answers with an error when the app or its window messenger is unavailable.
        val androidWindowMessenger = activity.app?.androidWindowMessenger
            ?: return result.error(IllegalStateException("The float window is not open"))
        FloatWindowOpHandler(androidWindowMessenger).handler(message){
            result.success(it)
        }

    }

    private var onActivityResultCallback: (() -> Unit)? = null
    /**
     * The check runs only on API levels above M; on M and below the method returns true without
     * asking the system.
     */
    private fun canDrawOverlays(): Boolean {
        return if (SDK_INT > Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(activity)
        } else {
            true
        }
    }

    // The callback runs from onActivityResult once the user returns from the overlay settings
    // screen, or at once where no settings screen is needed.
    private fun requestPermission(callback: () -> Unit) {
        // A new request replaces any pending callback, so only the latest caller is answered.
        onActivityResultCallback = callback
        if (SDK_INT > Build.VERSION_CODES.M) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${activity.packageName}")
            )
            // The activity must pass its onActivityResult to this class's onActivityResult, or the
            // callback never runs.
            activity.startActivityForResult(intent, 1)
        } else {
            // With no settings screen to show, the callback runs at once, before requestPermission
            // returns.
            onActivityResult(1, Activity.RESULT_OK, null)
        }
    }

    /**
     * requestCode, resultCode and data are ignored, so any forwarded result runs the pending
     * callback; clearing the field before invoking means it runs at most once and a request made
     * inside it is kept.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = onActivityResultCallback
        onActivityResultCallback = null
        callback?.invoke()
    }
}
