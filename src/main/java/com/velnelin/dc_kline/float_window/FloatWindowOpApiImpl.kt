/*
 * Carries out the operations the floating window asks of the AndroidWindow that hosts it. Size,
 * position, drag and background calls pass straight through, with Long and Double arguments
 * narrowed to Int and Float. close stops the owning service, launchApp starts the main activity's
 * class from that service, and post relays a message to the main side through the app's main
 * messenger.
 */
package com.velnelin.dc_kline.float_window

import android.content.Intent
import android.util.Log
import com.velnelin.dc_kline.FloatWindowMessageApi.DragEndPosition
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatWindowHandler
import com.velnelin.dc_kline.FloatWindowMessageApi.FloatWindowOpApi
import com.velnelin.dc_kline.FloatWindowMessageApi.Result

class FloatWindowOpApiImpl(private val window: AndroidWindow) : FloatWindowOpApi {

    override fun resize(width: Long, height: Long) {
        // toInt keeps the low 32 bits, so values outside Int range wrap.
        window.setLayout(width.toInt(), height.toInt())
    }

    override fun setPosition(x: Long, y: Long) {
        window.setPosition(x.toInt(), y.toInt())
    }

    override fun dragStart() {
        window.dragStart()
    }

    override fun dragEnd(): DragEndPosition {
        return window.dragEnd()
    }

    override fun setAnimalSlideEnable(enable: Boolean) {
        window.setAnimalSlideEnable(enable)
    }

    override fun setBackgroundDrawable(alpha: String?, color: String?, radius: Double?) {
        window.setBackgroundDrawable(alpha, color, radius?.toFloat())
    }

    override fun close() {
        window.service.stopSelf()
    }

    override fun launchApp() {
        // Returns quietly when no app or activity is recorded.
        val activity = window.app?.activity?: return
        Log.e("FloatWindowOpApiImpl", "launchApp==========${activity.javaClass}===")
        Intent(window.service, activity.javaClass).also {
            // A Service has no task of its own, so the activity is started with NEW_TASK.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            window.service.startActivity(it)
        }
    }

    override fun post(data: MutableMap<Any?, Any?>, result: Result<MutableMap<Any?, Any?>>) {
        // Answers with an error when the app or main messenger is unavailable.
        val mainMessenger = window.app?.mainMessenger
            ?: return result.error(IllegalStateException("The app is not running"))
        FloatWindowHandler(mainMessenger).handler(data){ result.success(it)}
    }
}
