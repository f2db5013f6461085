// Stand-in for the MT push SDK's core API (com.engagelab.privates), which is not served, nor its
// service and server: it keeps the app key, channel and settings it is given on the device, and
// answers the user id and registration id that MTPushPrivatesApi.init assigns.
package com.engagelab.privates.core.api;

import android.content.Context;
import android.content.SharedPreferences;

public final class MTCorePrivatesApi {
    private MTCorePrivatesApi() {
    }

    /** The device-side store of the SDK, shared with MTPushPrivatesApi. */
    public static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("engagelab_privates", Context.MODE_PRIVATE);
    }

    public static void configAppKey(Context context, String appKey) {
        store(context).edit().putString("app_key", appKey).apply();
    }

    public static void configAppChannel(Context context, String channel) {
        store(context).edit().putString("channel", channel).apply();
    }

    public static void configDebugMode(Context context, boolean enable) {
        store(context).edit().putBoolean("debug", enable).apply();
    }

    /**
     * The heartbeat interval, retry count and SM4 flag are only stored, and nothing here reads
     * them; the SDK's connection runs by them.
     */
    public static void configHeartbeatInterval(Context context, int interval) {
        store(context).edit().putInt("heartbeat_interval", interval).apply();
    }

    public static void configConnectRetryCount(Context context, int count) {
        store(context).edit().putInt("connect_retry_count", count).apply();
    }

    public static void configSM4(Context context) {
        store(context).edit().putBoolean("sm4", true).apply();
    }

    /** 0 until init has assigned one. */
    public static long getUserId(Context context) {
        return store(context).getLong("user_id", 0);
    }

    /** Empty until init has assigned one. */
    public static String getRegistrationId(Context context) {
        return store(context).getString("registration_id", "");
    }
}
