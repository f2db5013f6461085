/*
 * Passes push SDK events from the receiver to the rest of the library. Tag and alias replies go to
 * static callbacks, so only one listener of each kind is held at a time and setting a new one
 * replaces the old; an event that arrives while no callback is set is dropped. Connection and
 * notification switches are written into static fields of PushApiImpl, to be read later.
 */
package com.velnelin.dc_common_lib.mtpush;

import android.content.Context;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.TagMessage;

/**
 * The app's receiver for the push SDK (action com.engagelab.privates.intent.USER_RECEIVER). Tag
 * and alias messages go to the callback set last; the connection and notification states are
 * stored in PushApiImpl.
 */
public class UserReceiver extends MTCommonReceiver {

    /**
     * Static, so a callback set once is seen by every instance of the receiver.
     */
    private static MTTagMessageCallback mtTagMessageCallback;
    private static MTAliasCallback mtAliasCallback;

    public static void setMTTagMessageCallback(MTTagMessageCallback callback) {
        mtTagMessageCallback = callback;
    }

    public static void setMtAliasCallback(MTAliasCallback callback) {
        mtAliasCallback = callback;
    }

    @Override
    public void onTagMessage(Context context, TagMessage tagMessage) {
        if (mtTagMessageCallback != null) {
            mtTagMessageCallback.onTagMessage(tagMessage);
        }
    }

    @Override
    public void onAliasMessage(Context context, AliasMessage aliasMessage) {
        if (mtAliasCallback != null) {
            mtAliasCallback.onAliasMessage(aliasMessage);
        }
    }

    @Override
    public void onConnectStatus(Context context, boolean enable) {
        // Only the latest value is kept, and nothing is told of the change.
        PushApiImpl.isConnectEnable = enable;
    }

    @Override
    public void onNotificationStatus(Context context, boolean enable) {
        PushApiImpl.isNotificationEnable = enable;
    }

    public interface MTTagMessageCallback {
        void onTagMessage(TagMessage tagMessage);
    }

    public interface MTAliasCallback {
        void onAliasMessage(AliasMessage aliasMessage);
    }
}
