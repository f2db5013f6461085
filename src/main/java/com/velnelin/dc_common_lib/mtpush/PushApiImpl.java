/*
 * Implements the host side of a push messaging API by forwarding each call to the
 * MTCorePrivatesApi and MTPushPrivatesApi SDK classes, with the held Activity as context. The
 * simple calls invoke the SDK and answer the Result at once. Tag and alias calls work differently:
 * each registers a callback with UserReceiver, sends the request with a sequence number, and
 * answers only when a reply with that same sequence arrives. Before configuring and starting the
 * SDK, initPush looks up the app's own MTCommonReceiver and MTCommonService subclasses through
 * PackageManager and caches their class names in static fields. Connection and notification state
 * sit in public static flags shared by all instances.
 */
package com.velnelin.dc_common_lib.mtpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import com.velnelin.dc_common_lib.CommonLibMessageApi;
import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.common.component.MTCommonService;
import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.MTPushPrivatesApi;
import com.engagelab.privates.push.api.TagMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushApiImpl implements CommonLibMessageApi.MTPushHostApi {

    private static final String TAG = "PushApiImpl";
    /**
     * Cached class name of the app's MTCommonService subclass; while it is null or empty,
     * getCommonServiceName scans the package again.
     */
    private static String commonServiceName;
    /**
     * Cached receiver class name, kept under the same rule as commonServiceName.
     */
    private static String commonReceiverName;

    /**
     * Sequence numbers sent with each tag or alias request; each callback compares them with
     * msg.getSequence() to pick the reply that belongs to its own request, so setAlias, for
     * example, waits for 1007.
     */
    public static final int TAG_ADD = 1001;
    public static final int TAG_DELETE = 1002;
    public static final int TAG_UPDATE = 1003;
    public static final int TAG_QUERY = 1004;
    public static final int TAG_DELETE_ALL = 1005;
    public static final int TAG_QUERY_ALL = 1006;
    public static final int ALIAS_SET = 1007;
    public static final int ALIAS_GET = 1008;
    public static final int ALIAS_CLEAR = 1009;

    static List<Map<String, Object>> openNotificationCache = new ArrayList<>();

    /**
     * Intent actions that the app's own components declare; the lookups below resolve only
     * components registered for them in this package.
     */
    private static final String INTENT_COMMON_SERVICE = "com.engagelab.privates.intent.USER_SERVICE";
    private static final String INTENT_COMMON_RECEIVER = "com.engagelab.privates.intent.USER_RECEIVER";
    /**
     * Context passed to every SDK call, and the source of the application context used for the
     * component lookups.
     */
    private final Activity activity;
    /**
     * Shared static flags; within this class isConnectEnable is only logged, and
     * isNotificationEnable is only read by isNotificationEnabled.
     */
    public static boolean isConnectEnable = false;
    public static boolean isNotificationEnable = false;

    public PushApiImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Applies optional core settings: a null enableDebug counts as false, and a null heartbeat or
     * retry count leaves that setting untouched.
     */
    @Override
    public void configMTPush(Boolean enableDebug, Double heartbeatInterval, Long connectRetryCount) {
        Log.i(TAG, "configMTPush====enableDebug：" + enableDebug + " heartbeatInterval：" + heartbeatInterval + " connectRetryCount：" + connectRetryCount);
        MTCorePrivatesApi.configDebugMode(activity, Boolean.TRUE.equals(enableDebug));
        if (heartbeatInterval != null) {
            // intValue drops the fraction, so 4.9 becomes 4.
            MTCorePrivatesApi.configHeartbeatInterval(activity, heartbeatInterval.intValue());
        }
        if (connectRetryCount != null) {
            // toIntExact throws ArithmeticException for values outside int range, such as
            // 3000000000, instead of wrapping.
            MTCorePrivatesApi.configConnectRetryCount(activity, Math.toIntExact(connectRetryCount));
        }
    }

    @Override
    public void configSM4() {
        MTCorePrivatesApi.configSM4(activity);
    }

    /**
     * Answers synchronously; concatenating with an empty string turns the returned id into its
     * String form before it is sent back.
     */
    @Override
    public void getUserId(CommonLibMessageApi.Result<String> result) {
        Log.i(TAG, "getUserId====isConnectEnable：" + isConnectEnable);
        result.success(MTCorePrivatesApi.getUserId(activity) + "");
    }

    @Override
    public void getRegistrationId(CommonLibMessageApi.Result<String> result) {
        Log.i(TAG, "getRegistrationId====isConnectEnable：" + isConnectEnable);
        result.success(MTCorePrivatesApi.getRegistrationId(activity));
    }

    @Override
    public void initPush(String appKey, Boolean production, String channel, Boolean enableDebug, Boolean enableGeofenceSwitch) {
        // Both component names are resolved and cached before the SDK is configured and started;
        // each getter returns an earlier cached value if one exists, or an empty string if no
        // component matches.
        commonReceiverName = getCommonReceiverName(activity.getApplicationContext());
        commonServiceName = getCommonServiceName(activity.getApplicationContext());
        Log.i(TAG, "initPush====appKey：" + appKey + "============channel:" + channel + "===commonServiceName:" + commonServiceName + "====commonReceiverName:" + commonReceiverName);
        // App key, channel and debug mode are all set before init is called.
        MTCorePrivatesApi.configAppKey(activity, appKey);
        MTCorePrivatesApi.configAppChannel(activity, channel);
        MTCorePrivatesApi.configDebugMode(activity, enableDebug);
        MTPushPrivatesApi.init(activity);
        // The geofence switch is turned off unless the caller enables it.
        if (!Boolean.TRUE.equals(enableGeofenceSwitch)) {
            MTPushPrivatesApi.turnOffGeofenceSwitch(activity);
        }
    }

    /**
     * Answers from the static flag instead of asking the SDK; this class never writes the flag, so
     * it holds whatever other code last stored, or false by default.
     */
    @Override
    public void isNotificationEnabled(CommonLibMessageApi.Result<Boolean> result) {
        result.success(isNotificationEnable);
    }

    @Override
    public void goToAppNotificationSettings(CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.goToAppNotificationSettings(activity);
        result.success(null);
    }

    @Override
    public void turnOnPush(CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.turnOnPush(activity);
        result.success(null);
    }

    @Override
    public void turnOffPush(CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.turnOffPush(activity);
        result.success(null);
    }

    /**
     * Math.toIntExact throws for counts outside int range, and a null count throws
     * NullPointerException on unboxing; either way result is never answered.
     */
    @Override
    public void setNotificationCount(Long count, CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.setNotificationCount(activity, Math.toIntExact(count));
        result.success(null);
    }

    @Override
    public void resetNotificationCount(CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.resetNotificationCount(activity);
        result.success(null);
    }

    /**
     * Uses the same conversion as setNotificationCount, so an id outside int range or a null id
     * throws before the result is answered.
     */
    @Override
    public void clearNotification(Long notificationId, CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.clearNotification(activity, Math.toIntExact(notificationId));
        result.success(null);
    }

    /**
     * Uses the clearNotification overload without an id to clear every notification.
     */
    @Override
    public void clearAllNotifications(CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.clearNotification(activity);
        result.success(null);
    }

    /**
     * Replaces the whole tag set: all tags are deleted first, then the given ones are added, and
     * only the add reply completes the result.
     */
    @Override
    public void setTags(List<String> tags, CommonLibMessageApi.Result<Map<String, Object>> result) {
        // A one-element array lets the anonymous callback change a flag captured from this method;
        // the flag keeps result.success to at most one call even if more matching replies arrive.
        final boolean[] hasReceived = {false};
        UserReceiver.setMTTagMessageCallback(new UserReceiver.MTTagMessageCallback() {
            @Override
            public void onTagMessage(TagMessage msg) {
                Log.i(TAG, "setTags====" + tags + "=onTagMessage===========" + Arrays.toString(msg.getTags()));
                if (!hasReceived[0]) {
                    // The delete-all reply carries sequence 1005 and is skipped here; only the
                    // 1001 add reply is answered.
                    if (TAG_ADD == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        // The map holds the tags listed in the SDK reply under the key tags, not
                        // the list that was sent.
                        resultData.put("tags", Arrays.asList(msg.getTags()));
                        result.success(resultData);
                    }
                }
            }
        });
        // The callback is registered before either request goes out, so it is already in place
        // when the replies come back.
        MTPushPrivatesApi.deleteAllTag(activity, TAG_DELETE_ALL);
        // The list is copied into a String array; if tags is null, toArray throws here, after the
        // delete-all request was already sent.
        MTPushPrivatesApi.addTag(activity, TAG_ADD, tags.toArray(new String[tags.size()]));
    }

    /**
     * Adds tags without touching the existing ones, and answers with the tags from the reply whose
     * sequence is 1001.
     */
    @Override
    public void addTags(List<String> tags, CommonLibMessageApi.Result<Map<String, Object>> result) {
        final boolean[] hasReceived = {false};
        UserReceiver.setMTTagMessageCallback(new UserReceiver.MTTagMessageCallback() {
            @Override
            public void onTagMessage(TagMessage msg) {
                Log.i(TAG, "addTags====" + tags + "=onTagMessage===========" + Arrays.toString(msg.getTags()));
                if (!hasReceived[0]) {
                    if (TAG_ADD == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("tags", Arrays.asList(msg.getTags()));
                        result.success(resultData);
                    }
                }
            }
        });
        MTPushPrivatesApi.addTag(activity, TAG_ADD, tags.toArray(new String[tags.size()]));
    }

    /**
     * Deletes every tag and answers when the 1005 reply arrives.
     */
    @Override
    public void cleanTags(CommonLibMessageApi.Result<Map<String, Object>> result) {
        final boolean[] hasReceived = {false};
        UserReceiver.setMTTagMessageCallback(new UserReceiver.MTTagMessageCallback() {
            @Override
            public void onTagMessage(TagMessage msg) {
                Log.i(TAG, "cleanTags=====onTagMessage===========" + Arrays.toString(msg.getTags()));
                if (!hasReceived[0]) {
                    if (TAG_DELETE_ALL == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("tags", Arrays.asList(msg.getTags()));
                        result.success(resultData);
                    }
                }
            }
        });
        MTPushPrivatesApi.deleteAllTag(activity, TAG_DELETE_ALL);
    }

    /**
     * Removes only the given tags and answers from the reply with sequence 1002.
     */
    @Override
    public void deleteTags(List<String> tags, CommonLibMessageApi.Result<Map<String, Object>> result) {
        final boolean[] hasReceived = {false};
        UserReceiver.setMTTagMessageCallback(new UserReceiver.MTTagMessageCallback() {
            @Override
            public void onTagMessage(TagMessage msg) {
                Log.i(TAG, "deleteTags====" + tags + "=onTagMessage===========" + Arrays.toString(msg.getTags()));
                if (!hasReceived[0]) {
                    if (TAG_DELETE == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("tags", Arrays.asList(msg.getTags()));
                        result.success(resultData);
                    }
                }
            }
        });
        MTPushPrivatesApi.deleteTag(activity, TAG_DELETE, tags.toArray(new String[tags.size()]));
    }

    /**
     * The query is sent with TAG_QUERY (1004), so the callback waits for 1004, not for
     * TAG_QUERY_ALL.
     */
    @Override
    public void getAllTags(CommonLibMessageApi.Result<Map<String, Object>> result) {
        final boolean[] hasReceived = {false};
        UserReceiver.setMTTagMessageCallback(new UserReceiver.MTTagMessageCallback() {
            @Override
            public void onTagMessage(TagMessage msg) {
                Log.i(TAG, "getAllTags=====onTagMessage===========" + Arrays.toString(msg.getTags()));
                if (!hasReceived[0]) {
                    if (TAG_QUERY == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("tags", Arrays.asList(msg.getTags()));
                        result.success(resultData);
                    }
                }
            }
        });
        MTPushPrivatesApi.queryAllTag(activity, TAG_QUERY);
    }

    /**
     * Alias calls follow the same pattern as the tag calls but go through the alias callback; the
     * map carries the alias from the reply under the key alias.
     */
    @Override
    public void getAlias(CommonLibMessageApi.Result<Map<String, Object>> result) {
        final boolean[] hasReceived = {false};
        UserReceiver.setMtAliasCallback(new UserReceiver.MTAliasCallback() {
            @Override
            public void onAliasMessage(AliasMessage msg) {
                Log.i(TAG, "getAlias=====onAliasMessage===========" + msg.getAlias());
                if (!hasReceived[0]) {
                    if (ALIAS_GET == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("alias", msg.getAlias());
                        result.success(resultData);
                    }
                }
            }
        });
        MTPushPrivatesApi.getAlias(activity, ALIAS_GET);
    }

    @Override
    public void setAlias(String alias, CommonLibMessageApi.Result<Map<String, Object>> result) {
        final boolean[] hasReceived = {false};
        UserReceiver.setMtAliasCallback(new UserReceiver.MTAliasCallback() {
            @Override
            public void onAliasMessage(AliasMessage msg) {
                Log.i(TAG, "setAlias==" + alias + "===onAliasMessage===========" + msg.getAlias());
                if (!hasReceived[0]) {
                    if (ALIAS_SET == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("alias", msg.getAlias());
                        result.success(resultData);
                    }
                }
            }
        });
        // The alias is sent with sequence 1007, and the answer comes from the reply, not from the
        // argument.
        MTPushPrivatesApi.setAlias(activity, ALIAS_SET, alias);
    }

    @Override
    public void deleteAlias(CommonLibMessageApi.Result<Map<String, Object>> result) {
        final boolean[] hasReceived = {false};
        UserReceiver.setMtAliasCallback(new UserReceiver.MTAliasCallback() {
            @Override
            public void onAliasMessage(AliasMessage msg) {
                Log.i(TAG, "deleteAlias=====onAliasMessage===========" + msg.getAlias());
                if (!hasReceived[0]) {
                    if (ALIAS_CLEAR == msg.getSequence()) {
                        hasReceived[0] = true;
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("alias", msg.getAlias());
                        result.success(resultData);
                    }
                }
            }
        });
        // Clearing uses sequence 1009, and the answer holds whatever alias the reply reports.
        MTPushPrivatesApi.clearAlias(activity, ALIAS_CLEAR);
    }

    /**
     * The badge count goes through the same toIntExact conversion, so a value beyond int range
     * throws before the result is answered.
     */
    @Override
    public void setBadge(Long badgeCount, CommonLibMessageApi.Result<Void> result) {
        MTPushPrivatesApi.setNotificationBadge(activity, Math.toIntExact(badgeCount));
        result.success(null);
    }

    /**
     * Takes iOS settings and does nothing with them; the method has no Result to answer.
     */
    @Override
    public void applyPushAuthority(CommonLibMessageApi.NotificationSettingsIOS iosSettings) {
        // nothing to do
    }

    /**
     * Always answers with null, so the caller receives no launch notification data.
     */
    @Override
    public void getLaunchAppNotification(CommonLibMessageApi.Result<Map<String, Object>> result) {
        // nothing to do
        result.success(null);
    }

    /**
     * get Common Receiver by intent
     *
     * @param context any
     * @return receiver class name
     */
    public static String getCommonReceiverName(Context context) {
        // Returns the cached name if one was found earlier; an empty result is never cached, so a
        // failed lookup is retried on every call.
        if (!TextUtils.isEmpty(commonReceiverName)) {
            return commonReceiverName;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(INTENT_COMMON_RECEIVER);
            // Limiting the intent to this app's package keeps the query to its own receivers.
            intent.setPackage(context.getPackageName());
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resolve : receivers) {
                // Entries without activityInfo, or with an empty class name, are skipped instead
                // of stopping the scan.
                if (resolve.activityInfo == null) {
                    continue;
                }
                String className = resolve.activityInfo.name;
                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                // If the declared class cannot be loaded, the exception ends the whole scan and
                // the method returns an empty string.
                Class<?> clazz = Class.forName(className);
                // check that the class extends MTCommonReceiver
                if (MTCommonReceiver.class.isAssignableFrom(clazz)) {
                    // The receiver is instantiated only to read its class name; this needs an
                    // accessible no-argument constructor, and any failure is caught below and
                    // yields an empty string.
                    MTCommonReceiver receiver = (MTCommonReceiver) clazz.newInstance();
                    // The first matching receiver wins; any later matches are ignored.
                    commonReceiverName = receiver.getClass().getCanonicalName();
                    return commonReceiverName;
                }
            }
        } catch (Throwable e) {
            // Catching Throwable means class-loading errors, as well as exceptions, end in this
            // warning and the empty return.
            Log.w(TAG, "getCommonReceiver failed " + e.getMessage());
        }
        // Reached when no MTCommonReceiver subclass is registered for the action, or when the scan
        // failed.
        return "";
    }

    /**
     * get Common Service by intent
     *
     * @param context any
     * @return service class name
     */
    public static String getCommonServiceName(Context context) {
        // Follows the same caching rule as the receiver lookup.
        if (!TextUtils.isEmpty(commonServiceName)) {
            return commonServiceName;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(INTENT_COMMON_SERVICE);
            intent.setPackage(context.getPackageName());
            PackageManager pm = context.getPackageManager();
            // queryIntentServices returns service matches, whose class name sits in serviceInfo
            // rather than activityInfo.
            List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
            for (ResolveInfo resolve : services) {
                ServiceInfo serviceInfo = resolve.serviceInfo;
                if (serviceInfo == null) {
                    continue;
                }
                String className = serviceInfo.name;
                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                Class<?> clazz = Class.forName(className);
                // check that the class extends MTCommonService
                if (MTCommonService.class.isAssignableFrom(clazz)) {
                    // Unlike the receiver lookup, the service class is checked but never
                    // instantiated; the canonical name of the first match is cached and returned.
                    commonServiceName = clazz.getCanonicalName();
                    return commonServiceName;
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "getCommonService failed " + e.getMessage());
        }
        // An empty string means no MTCommonService subclass is registered for the action, or the
        // lookup threw.
        return "";
    }

}
