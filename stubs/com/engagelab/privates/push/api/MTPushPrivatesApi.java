// Stand-in for the MT push SDK's push API (com.engagelab.privates), which is not served, nor its
// service and server: it does the device's side for real. init assigns the ids from the app key,
// channel and package; the tag set, alias, notification count and badge are kept on the device;
// every tag and alias request, init and turning push on or off are answered after the call returns,
// by a broadcast to the app's receiver for USER_RECEIVER (see MTCommonReceiver).
package com.engagelab.privates.push.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.core.api.MTCorePrivatesApi;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class MTPushPrivatesApi {
    private static final String TAG = "MTPushPrivatesApi";

    private MTPushPrivatesApi() {
    }

    public static void init(Context context) {
        SharedPreferences store = MTCorePrivatesApi.store(context);
        String appKey = store.getString("app_key", null);
        if (TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "init without an app key");
            return;
        }
        String seed = appKey + "/" + store.getString("channel", "") + "/" + context.getPackageName();
        // The ids are a name-based UUID of the app key, channel and package, so every device
        // running the same app gets the same user id and registration id; the SDK's server gives
        // each device its own.
        UUID id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
        store.edit().putLong("user_id", id.getMostSignificantBits() >>> 1)
                .putString("registration_id", Long.toHexString(id.getLeastSignificantBits())).apply();
        setPush(context, true);
    }

    public static void turnOnPush(Context context) {
        setPush(context, true);
    }

    public static void turnOffPush(Context context) {
        setPush(context, false);
    }

    public static void turnOffGeofenceSwitch(Context context) {
        MTCorePrivatesApi.store(context).edit().putBoolean("geofence", false).apply();
    }

    public static void goToAppNotificationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setNotificationCount(Context context, int count) {
        MTCorePrivatesApi.store(context).edit().putInt("notification_count", count).apply();
    }

    public static void resetNotificationCount(Context context) {
        MTCorePrivatesApi.store(context).edit().remove("notification_count").apply();
    }

    public static void setNotificationBadge(Context context, int count) {
        // The count is only stored here; the SDK shows it as a badge on the launcher icon of
        // phones that support one.
        MTCorePrivatesApi.store(context).edit().putInt("badge", count).apply();
    }

    public static void clearNotification(Context context, int notificationId) {
        context.getSystemService(NotificationManager.class).cancel(notificationId);
    }

    public static void clearNotification(Context context) {
        context.getSystemService(NotificationManager.class).cancelAll();
    }

    public static void addTag(Context context, int sequence, String... tags) {
        Set<String> all = tags(context);
        all.addAll(Arrays.asList(tags));
        saveTags(context, sequence, all);
    }

    public static void deleteTag(Context context, int sequence, String... tags) {
        Set<String> all = tags(context);
        all.removeAll(Arrays.asList(tags));
        saveTags(context, sequence, all);
    }

    public static void deleteAllTag(Context context, int sequence) {
        saveTags(context, sequence, new TreeSet<>());
    }

    public static void queryAllTag(Context context, int sequence) {
        saveTags(context, sequence, tags(context));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        MTCorePrivatesApi.store(context).edit().putString("alias", alias).apply();
        getAlias(context, sequence);
    }

    public static void getAlias(Context context, int sequence) {
        deliver(context, new Intent().putExtra(MTCommonReceiver.EXTRA_KIND, "alias")
                .putExtra(MTCommonReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(MTCommonReceiver.EXTRA_ALIAS, MTCorePrivatesApi.store(context).getString("alias", null)));
    }

    public static void clearAlias(Context context, int sequence) {
        MTCorePrivatesApi.store(context).edit().remove("alias").apply();
        getAlias(context, sequence);
    }

    private static Set<String> tags(Context context) {
        return new TreeSet<>(MTCorePrivatesApi.store(context).getStringSet("tags", Collections.emptySet()));
    }

    private static void saveTags(Context context, int sequence, Set<String> tags) {
        MTCorePrivatesApi.store(context).edit().putStringSet("tags", tags).apply();
        deliver(context, new Intent().putExtra(MTCommonReceiver.EXTRA_KIND, "tag")
                .putExtra(MTCommonReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(MTCommonReceiver.EXTRA_TAGS, tags.toArray(new String[0])));
    }

    /** The connection follows the push switch; the notification state is the system's. */
    private static void setPush(Context context, boolean on) {
        MTCorePrivatesApi.store(context).edit().putBoolean("push_on", on).apply();
        boolean notification = context.getSystemService(NotificationManager.class).areNotificationsEnabled();
        deliver(context, new Intent().putExtra(MTCommonReceiver.EXTRA_KIND, "state")
                .putExtra(MTCommonReceiver.EXTRA_CONNECTED, on)
                .putExtra(MTCommonReceiver.EXTRA_NOTIFICATION, notification));
    }

    /** A broadcast is delivered after the call returns, on the receiver's main thread. */
    private static void deliver(Context context, Intent extras) {
        context.sendBroadcast(new Intent(MTCommonReceiver.ACTION).setPackage(context.getPackageName()).putExtras(extras));
    }
}
