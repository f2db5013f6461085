/*
 * Small helpers: the Flutter loader's app bundle path, and an Activity's application as a
 * DcApplication, or null.
 */
package com.velnelin.dc_kline

import android.app.Activity
import io.flutter.FlutterInjector

fun findAppBundlePath(): String {
    val loader = FlutterInjector.instance().flutterLoader()
    return loader.findAppBundlePath()
}


val Activity.app: DcApplication?
    get() {
        return if (application is DcApplication) application as DcApplication else null
    }
