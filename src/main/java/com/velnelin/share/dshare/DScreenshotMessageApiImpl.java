/*
 * Forwards screenshot events to Flutter only while the app is in the foreground. The constructor
 * registers an app status listener that keeps isForeground current. watch() registers a callback
 * with the ScreenShotUtil singleton, and each detected path is sent through the static
 * DsharePlugin.dScreenShotCallBackApi. dispose() undoes both registrations, so each instance
 * expects one dispose() call after use.
 */
package com.velnelin.share.dshare;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.velnelin.share.ScreenShotUtil;

import java.util.List;

public class DScreenshotMessageApiImpl implements DeepScreenshotMessageApi.DScreenShotApi {

    /**
     * Starts true so shots are forwarded before the first status callback arrives; the listener
     * writes it and the screenshot callback reads it.
     */
    private boolean isForeground = true;

    /**
     * 前后台监听
     */
    Utils.OnAppStatusChangedListener activityLifecycleCallbacks =
            new Utils.OnAppStatusChangedListener() {
                @Override
                public void onForeground(Activity activity) {
                    isForeground = true;
                    // Each return to the foreground hands ScreenShotUtil the current time as its
                    // new listen start time.
                    ScreenShotUtil.getInstance().resetStartListenTime(System.currentTimeMillis());
                    Log.w("ScreenCaptureEvent", "activityLifecycleCallbacks================isForeground = true");
                }

                @Override
                public void onBackground(Activity activity) {
                    isForeground = false;
                    Log.w("ScreenCaptureEvent", "activityLifecycleCallbacks================isForeground = false");
                }
            };

    /**
     * Holds the path of the most recent forwarded screenshot; ignored shots leave it unchanged.
     */
    private String lastTakenPath;
    private final Context context;

    public DScreenshotMessageApiImpl(Context context) {
        this.context = context;
        // The listener is active from construction, before watch() is called.
        AppUtils.registerAppStatusChangedListener(activityLifecycleCallbacks);
    }


    @Override
    public void watch() {
        ScreenShotUtil.getInstance().register(context, new ScreenShotUtil.CallbackListener() {
            @Override
            public void onShot(String path) {
                Log.d("ScreenCaptureEvent", "ScreenShotUtil.CallbackListener================path:=" + path + "=====isForeground:" + isForeground + "dScreenShotCallBackApi !=null" + (DsharePlugin.dScreenShotCallBackApi != null));
                // Both conditions must hold: without the callback API there is no way to reach
                // Dart, and shots taken while backgrounded are only logged.
                if (DsharePlugin.dScreenShotCallBackApi != null && isForeground) {
                    lastTakenPath = path;
                    // The path is wrapped in a DScreenShotCallback message; the reply is only
                    // logged and does not change any state here.
                    DsharePlugin.dScreenShotCallBackApi.nativeScreenShotCallBack(new DeepScreenshotMessageApi.DScreenShotCallback.Builder().setPath(path).build(), new DeepScreenshotMessageApi.DScreenShotCallBackApi.Reply() {
                        @Override
                        public void reply(Object reply) {
                            Log.e("DScreenshotMsgApiImpl", " reply=================" + reply + "=====isForeground:" + isForeground);
                        }
                    });
                } else {
                    Log.e("DScreenshotMsgApiImpl", " ========DsharePlugin.dScreenShotCallBackApi ==null========path:=" + path + "=====isForeground:" + isForeground);
                }
            }
        });
    }

    /**
     * A path counts as usable only when BitmapFactory decodes it to a bitmap; a missing or
     * undecodable file yields null and so false, as does any exception.
     */
    private boolean isFileAvail(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return bitmap != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void dispose() {
        AppUtils.unregisterAppStatusChangedListener(activityLifecycleCallbacks);
        ScreenShotUtil.getInstance().unregister();
    }


    /**
     * Returns false only if a process with IMPORTANCE_FOREGROUND lists this app's package; if no
     * process matches, the result is true.
     */
    private boolean isAppAtBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        //If your app is the process in foreground, then it's not in running in background
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
