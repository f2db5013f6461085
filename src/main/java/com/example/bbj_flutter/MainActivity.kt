/*
 * Reads the launch intent when the activity is created. It takes a URI from the intent data or
 * from a parcelable extra, and an action from an extra or from the URI's query string. It then
 * compares the action and an "index" extra with fixed values. For data URIs whose scheme contains
 * "velnelin", it builds a JSON object with the URI moved to the flutterApp scheme and needRoot
 * set.
 */
package com.example.bbj_flutter

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.velnelin.dc_kline.float_window.FloatWindowActivity
import org.json.JSONObject

const val EXTRA_KEY_BASE_MAIN_ACTION = "action"
const val EXTRA_SCHEME_URI = "scheme_uri"

class MainActivity : FloatWindowActivity() {
    private val TAG = "MainActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("MainActivity", "onCreate ")
        // Intent data wins, and the scheme_uri extra is read only when data is null.
        val uri = intent?.data ?: intent?.getParcelableExtra<Uri>(EXTRA_SCHEME_URI)
        val index = intent?.getIntExtra("index", -1)
        // A null or empty extra falls back to the URI's "action" query parameter, so
        // "?action=home" gives "home". With no URI, the action is null.
        val action = intent?.getStringExtra(EXTRA_KEY_BASE_MAIN_ACTION).let {
            if (TextUtils.isEmpty(it)) {
                uri?.getQueryParameter(EXTRA_KEY_BASE_MAIN_ACTION)
            } else {
                it
            }
        }
        // The branches below are evaluated but have no handling
        // 首页icon
        if (index == 0) {
        }
        if (action == "jpush") {
            val isFromPush = uri != null && uri.toString().isNotEmpty()
            if (isFromPush) {
            }
        }

        if (action == "atMeMsg") {
        }
        if (action == "home") {
        }
        if (action == "community") {
        }
        if (action == "taskCenter") {
        }
        if (intent != null && intent.data != null) {
            val url = intent.data
            Log.d("$TAG:", "onCreate--$url")
            if (url != null) {
                val scheme = url.scheme
                if (scheme != null) {
                    if (scheme.contains("velnelin")) {
                        val jo = JSONObject()
                        jo.put("url", url.toString().replaceFirst("velnelin://", "flutterApp://"))
                        jo.put("needRoot", true)
                    }
                }

            }
        }
    }
}
