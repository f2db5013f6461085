/*
 * These tests exercise the push host API end to end under Robolectric. Each call goes on
 * "dev.flutter.pigeon.MTPushHostApi.<method>" from the Dart end of MainActivity's engine, and the
 * main looper is idled so replies posted as tasks are included. Effects are checked in the store
 * returned by MTCorePrivatesApi.store, in the static flags on PushApiImpl, or through
 * Robolectric's notification manager and started-activity shadows. call requires exactly one reply
 * with no error and returns its result, which is null for calls that return nothing.
 */
package com.velnelin.dc_common_lib.mtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.example.bbj_flutter.MainActivity;
import com.velnelin.dc_common_lib.CommonLibMessageApi;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private MainActivity activity;
    private BinaryMessenger dart;

    @Before
    public void startApp() {
        // a fresh process: the states are statics that only UserReceiver sets
        PushApiImpl.isConnectEnable = false;
        PushApiImpl.isNotificationEnable = false;
        // The flags are reset before the activity is built, because building it may already
        // register receivers and start the plugin.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getDartEnd();
    }

    /** Plays the Dart side: one call; every reply that comes until the main looper is idle. */
    private List<Map<?, ?>> send(String method, Object... args) {
        List<Map<?, ?>> replies = new ArrayList<>();
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.MTPushHostApi." + method, CommonLibMessageApi.MTPushHostApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(args)), r -> replies.add((Map<?, ?>) r));
        // Replies posted to the main thread are delivered here, so the list is complete when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    /** The one reply's result. */
    private Object call(String method, Object... args) {
        List<Map<?, ?>> replies = send(method, args);
        assertEquals(1, replies.size());
        // An error reply carries "error"; call rejects it, so tests expecting an error use send
        // directly.
        assertNull(replies.get(0).get("error"));
        return replies.get(0).get("result");
    }

    private SharedPreferences sdk() {
        // The same store the SDK writes its settings to; tests read heartbeat, sm4, count and
        // badge from it.
        return MTCorePrivatesApi.store(activity);
    }

    @Test
    public void initAssignsTheIds() {
        // Before initPush the user id is "0".
        assertEquals("0", call("getUserId"));
        call("configMTPush", true, 4.9, 3);
        call("configSM4");
        call("initPush", "app-key", false, "store", true, false);
        // configMTPush and configSM4 only record settings, and initPush carries them into the
        // store as heartbeat_interval 4 and sm4 true.
        assertEquals(4, sdk().getInt("heartbeat_interval", 0));
        assertTrue(sdk().getBoolean("sm4", false));
        assertTrue(PushApiImpl.isConnectEnable);
        // After init the user id is a positive decimal with no leading zero.
        assertTrue(((String) call("getUserId")).matches("[1-9][0-9]*"));
        assertFalse(((String) call("getRegistrationId")).isEmpty());
    }

    @Test
    public void tagsAreChangedAndListed() {
        // This seeds a tag that setTags must remove.
        call("addTags", Collections.singletonList("old"));
        // setTags is answered once, for its add, after the delete-all that comes first
        assertEquals(Arrays.asList("a", "b"), ((Map<?, ?>) call("setTags", Arrays.asList("b", "a"))).get("tags"));
        assertEquals(Arrays.asList("a", "b", "c"), ((Map<?, ?>) call("addTags", Collections.singletonList("c"))).get("tags"));
        assertEquals(Arrays.asList("b", "c"), ((Map<?, ?>) call("deleteTags", Collections.singletonList("a"))).get("tags"));
        assertEquals(Arrays.asList("b", "c"), ((Map<?, ?>) call("getAllTags")).get("tags"));
        assertEquals(Collections.emptyList(), ((Map<?, ?>) call("cleanTags")).get("tags"));
    }

    @Test
    public void aliasIsSetReadAndDeleted() {
        assertEquals("user-1", ((Map<?, ?>) call("setAlias", "user-1")).get("alias"));
        assertEquals("user-1", ((Map<?, ?>) call("getAlias")).get("alias"));
        Map<?, ?> deleted = (Map<?, ?>) call("deleteAlias");
        // Deleting leaves the "alias" key present with a null value, rather than removing it.
        assertTrue(deleted.containsKey("alias"));
        assertNull(deleted.get("alias"));
    }

    @Test
    public void switchesAndNotificationsReachTheSdk() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The system-level switch is off here, so isNotificationEnabled is expected to report the
        // notification manager's state, independent of the push connection.
        notifications.setNotificationsEnabled(false);
        // A void call replies with a null result; turnOffPush also clears isConnectEnable.
        assertNull(call("turnOffPush"));
        assertFalse(PushApiImpl.isConnectEnable);
        assertEquals(false, call("isNotificationEnabled"));
        notifications.setNotificationsEnabled(true);
        assertNull(call("turnOnPush"));
        assertTrue(PushApiImpl.isConnectEnable);
        assertEquals(true, call("isNotificationEnabled"));

        assertNull(call("setNotificationCount", 5));
        assertEquals(5, sdk().getInt("notification_count", 0));
        assertNull(call("resetNotificationCount"));
        // Resetting removes the key instead of storing zero.
        assertFalse(sdk().contains("notification_count"));
        // 3000000000 is past the int range, so the host answers with an error whose code is
        // ArithmeticException instead of storing a wrapped count.
        assertEquals("ArithmeticException", ((Map<?, ?>) send("setNotificationCount", 3000000000L).get(0).get("error")).get("code"));
        assertNull(call("setBadge", 7));
        assertEquals(7, sdk().getInt("badge", 0));

        Notification notification = new Notification.Builder(activity, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        manager.notify(1, notification);
        manager.notify(2, notification);
        // Only notification 1 is cancelled, so one of the two remains until clearAllNotifications.
        assertNull(call("clearNotification", 1));
        assertNull(notifications.getNotification(1));
        assertEquals(1, notifications.size());
        assertNull(call("clearAllNotifications"));
        assertEquals(0, notifications.size());

        assertNull(call("goToAppNotificationSettings"));
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's package through EXTRA_APP_PACKAGE.
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // In a plain launch, with no notification intent, the result is null.
        assertNull(call("getLaunchAppNotification"));
    }
}
