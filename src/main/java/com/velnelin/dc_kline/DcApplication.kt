/*
 * Holds links shared across the process on the application object: the main plugin API and
 * messenger, written by the plugin, and the latest started activity.
 */
package com.velnelin.dc_kline

import android.app.Activity
import com.velnelin.dc_kline.float_window.FloatWindowApiImpl
import io.flutter.app.FlutterApplication
import io.flutter.plugin.common.BinaryMessenger

open class DcApplication : FlutterApplication() {
    var mainMessenger: BinaryMessenger? = null
    var androidWindowMessenger: BinaryMessenger? = null
    var mainApi: FloatWindowApiImpl? = null
    var activity: Activity? = null
}
