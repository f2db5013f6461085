/*
 * Flutter plugin that registers a FloatWindowApiImpl as the FloatWindowApi handler on the engine's
 * messenger once both an engine and an activity are attached, and unregisters it on engine detach.
 * The engine binding is stored on attach, and the handler is built when an activity arrives. The
 * attachedAgain flag decides both whether a detach is skipped and whether initApi rebuilds. The
 * built API and messenger are also stored on the DcApplication when the app's application is one.
 */
package com.velnelin.dc_kline

import android.app.Activity
import android.util.Log
import com.velnelin.dc_kline.float_window.FloatWindowApiImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

/** DcKlinePlugin */
class DcKlinePlugin : FlutterPlugin, ActivityAware {
    companion object {
        const val TAG = "DcKlinePlugin"
    }

    /**
     * Saved by onAttachedToEngine; onAttachedToActivity needs it to reach the messenger and sets
     * nothing up while it is still null.
     */
    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    private var activity: Activity? = null
    private var _activityBinding: ActivityPluginBinding? = null

    // Set on engine attach; a detach from an earlier engine is skipped once and clears it
    private var attachedAgain = false;
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.i(TAG, "onDetachedFromEngine====================")
        handleOnDetached(binding)
    }

    private fun handleOnDetached(binding: FlutterPlugin.FlutterPluginBinding) {
        // A detach from an earlier engine, after an attach to another, keeps the handlers
        // registered; the detach from the current engine unregisters them.
        if (attachedAgain && binding !== pluginBinding) {
            attachedAgain = false;
            Log.i(
                TAG, "skip handleOnDetached====================" +
                        "attachedAgain:$attachedAgain"
            )
            return
        }
        FloatWindowMessageApi.FloatWindowApi.setup(binding.binaryMessenger, null)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.i(TAG, "onDetachedFromActivityForConfigChanges====================")
        _activityBinding = null
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.i(TAG, "onReattachedToActivityForConfigChanges====================")
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        Log.i(TAG, "onDetachedFromActivity====================")
        _activityBinding = null
        activity = null
    }


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.i(TAG, "onAttachedToEngine========attachedAgain============$attachedAgain")
        // The flag is only ever raised here; only a skipped detach in handleOnDetached clears it
        // again.
        if(attachedAgain == false){
            attachedAgain = true;
        }
        this.pluginBinding = binding

    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.e(
            TAG,
            "onAttachedToActivity===============FloatWindowMessageApi.FloatWindowApi.setup======="
        )
        _activityBinding = binding
        activity = binding.activity
        // Without an engine binding no API is set up; activity!! holds because it was just taken
        // from the binding.
        pluginBinding?.apply {
            initApi(binaryMessenger, activity!!)
        }
    }

    private fun initApi(binaryMessenger: BinaryMessenger, activity: Activity){

        Log.i(TAG, "initApi====================")
        val app = activity.app
        // Rebuilds when the application has no mainApi yet or attachedAgain is set. Every engine
        // attach sets the flag, so each activity attach after an engine attach makes a new API and
        // re-registers it, unless a skipped detach has cleared the flag.
        if (app?.mainApi == null || attachedAgain) {
            val api = FloatWindowApiImpl(activity)
            activity.app?.apply {
                mainApi = api
                mainMessenger = binaryMessenger
            }
            FloatWindowMessageApi.FloatWindowApi.setup(binaryMessenger, api)
        }
    }
}
