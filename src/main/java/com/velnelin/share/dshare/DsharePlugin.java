/*
 * Connects the share and screenshot APIs to Flutter across engine and Activity lifecycles. Every
 * API object lives in a static field, so all plugin instances share them, and other classes read
 * dScreenShotCallBackApi directly. onAttachedToEngine stores the binding and sets attachedAgain.
 * The Activity callbacks then call initApi, which builds the APIs on the current Activity.
 * onDetachedFromEngine hands off to handleOnDetached, which uses attachedAgain to decide whether
 * to unregister them.
 */
package com.velnelin.share.dshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

/**
 * DsharePlugin
 */
public class DsharePlugin implements FlutterPlugin, ActivityAware, PluginRegistry.ActivityResultListener {
    public static DeepShareMessageApi.DShareApi dShareApi;
    public static DeepShareMessageApi.DShareAsyApi dShareAsyApi;

    public static DeepScreenshotMessageApi.DScreenShotCallBackApi dScreenShotCallBackApi;
    private static DeepShareMessageApi.DShareDialogApi dShareDialogApi;
    private static FlutterPlugin.FlutterPluginBinding _flutterBinding;
    private static ActivityPluginBinding _activityBinding;
    private static DeepScreenshotMessageApi.DScreenShotApi dScreenShotApi;
    /**
     * Set on each engine attach; while it is true, initApi recreates every API and the next detach
     * skips teardown.
     */
    private static boolean attachedAgain;

    private Activity activity;

    /**
     * A null Activity makes this a no-op. Each API is created when its field is null or
     * attachedAgain is set. The three implemented locally are also bound through setup so incoming
     * calls reach them; the dialog and callback APIs are only constructed on the messenger.
     */
    private static void initApi(BinaryMessenger messenger, Activity context) {
        if (context == null)
            return;
        Log.i("DsharePlugin", "initApi====================");
        if (null == dShareApi || attachedAgain) {
            dShareApi = new DShareApiImpl(context);
            DeepShareMessageApi.DShareApi.setup(messenger, dShareApi);
        }
        if (dShareDialogApi == null || attachedAgain) {
            dShareDialogApi = new DeepShareMessageApi.DShareDialogApi(messenger);
        }
        if (null == dShareAsyApi || attachedAgain) {
            dShareAsyApi = new DShareAsyApiImpl(context);
            DeepShareMessageApi.DShareAsyApi.setup(messenger, dShareAsyApi);
        }
        if (dScreenShotApi == null || attachedAgain) {
            dScreenShotApi = new DScreenshotMessageApiImpl(context);
            DeepScreenshotMessageApi.DScreenShotApi.setup(messenger, dScreenShotApi);
        }
        if (dScreenShotCallBackApi == null || attachedAgain) {
            dScreenShotCallBackApi = new DeepScreenshotMessageApi.DScreenShotCallBackApi(messenger);
        }
    }

    private static void handleOnDetached(FlutterPluginBinding binding) {
        Log.i("DsharePlugin", "handleOnDetached====================attachedAgain:" + attachedAgain);
        // When attachedAgain is set, a detach only clears the flag and keeps every API registered,
        // so a single attach followed by a detach takes this path. Teardown runs only when the
        // flag is already false.
        if (attachedAgain) {
            attachedAgain = false;
            Log.i("DsharePlugin", "skip handleOnDetached====================attachedAgain:" + attachedAgain);
            return;
        }
        // Passing null to setup removes the handlers from the messenger before the fields are
        // cleared.
        DeepShareMessageApi.DShareApi.setup(binding.getBinaryMessenger(), null);
        DeepShareMessageApi.DShareAsyApi.setup(binding.getBinaryMessenger(), null);
        DeepScreenshotMessageApi.DScreenShotApi.setup(binding.getBinaryMessenger(), null);
        _flutterBinding = null;
        dShareDialogApi = null;
        dShareApi = null;
        dShareAsyApi = null;
        dScreenShotApi = null;
    }


    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Log.i("DsharePlugin", "onAttachedToEngine========attachedAgain============" + attachedAgain);
        if (!attachedAgain) {
            attachedAgain = true;
        }
        // Stored statically so the Activity callbacks can reach the messenger; they need this to
        // have run first.
        _flutterBinding = flutterPluginBinding;
        dShareDialogApi = new DeepShareMessageApi.DShareDialogApi(flutterPluginBinding.getBinaryMessenger());
        dScreenShotCallBackApi = new DeepScreenshotMessageApi.DScreenShotCallBackApi(flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        handleOnDetached(binding);
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Log.i("DsharePlugin", "onAttachedToActivity====================");
        _activityBinding = binding;
        activity = _activityBinding.getActivity();
        // Relies on _flutterBinding having been set by onAttachedToEngine; the APIs receive the
        // Activity as their context.
        DsharePlugin.initApi(_flutterBinding.getBinaryMessenger(), activity);
    }

    @Override
    public void onDetachedFromActivity() {
        // Only the Activity references are dropped; the APIs keep the Activity they were built
        // with until initApi replaces them.
        _activityBinding = null;
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        _activityBinding = binding;
        // As in onAttachedToActivity, the APIs are rebuilt on the new Activity.
        activity = _activityBinding.getActivity();
        DsharePlugin.initApi(_flutterBinding.getBinaryMessenger(), activity);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        _activityBinding = null;
        activity = null;
    }

    public Context getApplicationContext() {
        return _flutterBinding != null ? _flutterBinding.getApplicationContext() : null;
    }

    public Activity getActivity() {
        return _activityBinding != null ? _activityBinding.getActivity() : null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles no request and returns false, so the result goes to other listeners.
        return false;
    }
}
