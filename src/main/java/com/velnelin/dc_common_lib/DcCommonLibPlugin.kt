/*
 * Connects the app's Dart side to native API objects for push, location, device, captcha and
 * Udesk, and gives it one event channel. onAttachedToEngine stores the engine binding, opens the
 * event channel and creates the Udesk callback API. onAttachedToActivity then calls initApi, which
 * builds the API objects with the activity and registers them on the engine's messenger. It also
 * adds listeners that pass permission and activity results to the shared permission manager. All
 * of these objects live in the companion object, so they are shared by every plugin instance and
 * reachable from other code. Engine detach unregisters the handlers and drops the API objects.
 */
package com.velnelin.dc_common_lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.velnelin.dc_common_lib.captcha.CaptchaMessageApiImpl
import com.velnelin.dc_common_lib.device.DeviceApiImpl
import com.velnelin.dc_common_lib.location.LocationApiImpl
import com.velnelin.dc_common_lib.location.permission.DcLocationPermissionManager
import com.velnelin.dc_common_lib.mtpush.PushApiImpl
import com.velnelin.dc_common_lib.udesk.UdeskSDKApiImpl

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

/** DcCommonLibPlugin */
class DcCommonLibPlugin: FlutterPlugin, ActivityAware, EventChannel.StreamHandler {

  /**
   * JvmField makes these plain static fields. Engine detach nulls the five API objects but keeps
   * udeskCallBackApi, permissionManager and dcEventChannelSink.
   */
  companion object {
    @JvmField var mtPushApiImpl: CommonLibMessageApi.MTPushHostApi? = null
    @JvmField var locationApiImpl: CommonLibMessageApi.LocationHostApi? = null
    @JvmField var deviceApiImpl: CommonLibMessageApi.DeviceApi? = null
    @JvmField var dCaptchaApi: CommonLibMessageApi.CaptchaApi? = null

    @JvmField var udeskSDKApiImpl: CommonLibMessageApi.UdeskSDKApi? = null;
    @JvmField var udeskCallBackApi: CommonLibMessageApi.UdeskSDKCallBackApi? = null

    const val TAG = "DcCommonLibPlugin"

    @JvmField var permissionManager: DcLocationPermissionManager? = null
    /**
     * Holds only the latest listener's sink and is null while Dart is not listening; other code
     * must null-check it before sending events.
     */
    @JvmField var dcEventChannelSink: EventChannel.EventSink? = null
  }

  private var dcEventChannel: EventChannel? = null
  /**
   * Set on engine attach; a detach from an earlier engine clears it. While it is true, initApi
   * rebuilds every API against the current messenger.
   */
  private var attachedAgain: Boolean = false

  private var _activityBinding: ActivityPluginBinding? = null
  /**
   * Cleared only on the current engine's detach; handleOnDetached compares against it by identity
   * to tell engines apart.
   */
  private var _flutterBinding: FlutterPlugin.FlutterPluginBinding? = null

  private var activity: Activity? = null

  init {
    // Every plugin instance replaces the shared permission manager
    permissionManager = DcLocationPermissionManager()
  }

  /**
   * Each API object is created and registered when it is missing or when attachedAgain is true.
   * After an engine attach the flag stays true, so every activity attach, including one after
   * rotation, rebuilds all five objects with the new activity.
   */
  private fun initApi(binaryMessenger: BinaryMessenger, activity: Activity) {
    Log.i(TAG, "initApi====================")
    if (mtPushApiImpl == null || attachedAgain) {
      mtPushApiImpl = PushApiImpl(activity)
      CommonLibMessageApi.MTPushHostApi.setup(binaryMessenger, mtPushApiImpl)
    }
    if (locationApiImpl == null || attachedAgain) {
      locationApiImpl = LocationApiImpl(activity)
      CommonLibMessageApi.LocationHostApi.setup(binaryMessenger, locationApiImpl)
    }
    if (deviceApiImpl == null || attachedAgain) {
      deviceApiImpl = DeviceApiImpl(activity)
      CommonLibMessageApi.DeviceApi.setup(binaryMessenger, deviceApiImpl)
    }
    if (dCaptchaApi == null || attachedAgain) {
      dCaptchaApi = CaptchaMessageApiImpl(activity)
      CommonLibMessageApi.CaptchaApi.setup(binaryMessenger, dCaptchaApi)
    }

    if (udeskSDKApiImpl == null || attachedAgain) {
      udeskSDKApiImpl = UdeskSDKApiImpl(activity)
      CommonLibMessageApi.UdeskSDKApi.setup(binaryMessenger, udeskSDKApiImpl)
    }

    // onAttachedToEngine already replaces this object on every attach, so this branch only fills a
    // gap. attachedAgain never forces a rebuild here.
    if (udeskCallBackApi == null) {
      udeskCallBackApi = CommonLibMessageApi.UdeskSDKCallBackApi(binaryMessenger);
    }
  }

  /**
   * Example: engine A attaches, then engine B attaches, then A detaches. A's binding is not
   * _flutterBinding, so only the flag is cleared and B's handlers stay registered.
   */
  private fun handleOnDetached(binding: FlutterPlugin.FlutterPluginBinding) {
    // A detach from an earlier engine, after an attach to another, only clears the flag. The
    // teardown below runs on the detach from the current engine.
    if (attachedAgain && binding !== _flutterBinding) {
      attachedAgain = false
      Log.i(TAG, "skip handleOnDetached====================attachedAgain:${attachedAgain}")
      return
    }
    // Passing null removes each channel's handler from the detaching engine's messenger.
    CommonLibMessageApi.UdeskSDKApi.setup(binding.binaryMessenger, null)
    CommonLibMessageApi.DeviceApi.setup(binding.binaryMessenger, null)
    CommonLibMessageApi.CaptchaApi.setup(binding.binaryMessenger, null)
    CommonLibMessageApi.LocationHostApi.setup(binding.binaryMessenger, null)
    CommonLibMessageApi.MTPushHostApi.setup(binding.binaryMessenger, null)

    _flutterBinding = null

    // Nulling these makes the null checks in initApi true, so the next activity attach rebuilds
    // them.
    udeskSDKApiImpl = null
    deviceApiImpl = null
    dCaptchaApi = null
    locationApiImpl = null
    mtPushApiImpl = null
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    Log.i(TAG, "onAttachedToEngine========attachedAgain============${attachedAgain}")
    // This sets the flag to true in every case.
    if (!attachedAgain) {
      attachedAgain = true
    }
    _flutterBinding = flutterPluginBinding
    // The channel name must match the one the Dart side listens on.
    dcEventChannel = EventChannel(flutterPluginBinding.binaryMessenger,"com.velnelin.dc_common_lib/dcEventChannel")
    dcEventChannel?.setStreamHandler(this)

    // Unlike initApi, this replaces the callback API unconditionally, so it always targets the
    // newest engine's messenger.
    udeskCallBackApi = CommonLibMessageApi.UdeskSDKCallBackApi(flutterPluginBinding.binaryMessenger);
  }

  override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
    Log.i(TAG, "onListen=====dcEventChannelSink=======arguments:${arguments}========")
    dcEventChannelSink = sink
  }

  override fun onCancel(arguments: Any?) {
    Log.i(TAG, "onCancel=====dcEventChannelSink============arguments:${arguments}==========" )
    dcEventChannelSink = null

  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    Log.i(TAG, "onDetachedFromEngine====================")
    handleOnDetached(binding)
  }
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    Log.i(TAG, "onAttachedToActivity====================")
    // 持有 Activity Binding 的引用，当应用运行期间状态屏幕的方向改变时，
    // Activity 实例会销毁，并创建一个新的 Activity 实例，新的实例化 activity 将以相同的 Activity Binding 对象重新连接到插件
    _activityBinding = binding
    activity = binding.activity
    // initApi runs only if the engine binding is already set. The !! holds because activity was
    // assigned from the binding just above.
    _flutterBinding?.let {
      initApi(it.binaryMessenger, this.activity!!)
    }
    // Each attach, including each reattach after a config change, adds a new pair of listeners to
    // the binding.
    onRequestPermissionsResultListener(binding);
    onActivityResultListener(binding);
  }

  override fun onDetachedFromActivityForConfigChanges() {
    Log.i(TAG, "onDetachedFromActivityForConfigChanges====================")
    _activityBinding = null
    // API objects built by initApi keep the old activity until the next attach rebuilds them.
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
  /**
   * Returns null before the engine attaches and after the current engine detaches.
   */
  fun getApplicationContext():Context? {
    return this._flutterBinding?.applicationContext
  }
  fun getActivity():Activity? {
    // Reads from the binding rather than the activity field; both are cleared together.
    return this._activityBinding?.activity
  }

  private fun onRequestPermissionsResultListener(binding: ActivityPluginBinding){
     binding.addRequestPermissionsResultListener { requestCode, permissions, grantResults ->
       Log.i(TAG, "onRequestPermissionsResultListener======requestCode:${requestCode}=======permissions:${permissions}====grantResults:${grantResults}===")
       // Returning false tells the binding that this listener did not handle the result, so it
       // goes on to other listeners.
       if (permissions != null && grantResults != null) {
         permissionManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
       } else false
     }
  }
  private fun onActivityResultListener(binding: ActivityPluginBinding){
    binding.addActivityResultListener {requestCode: Int, resultCode: Int, data ->
      Log.i(TAG, "onActivityResultListener======requestCode:${requestCode}=======resultCode:${resultCode}====data:${data}===")
      // Only successful results that carry data reach the manager. Cancelled or data-less results
      // return false.
      if (resultCode == Activity.RESULT_OK && data != null) {
        permissionManager!!.onActivityResult(requestCode, resultCode, data)
      } else false
    }
  }
}
