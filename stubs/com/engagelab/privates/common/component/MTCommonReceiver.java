// Stand-in for the MT push SDK's receiver base (com.engagelab.privates), which is not served: the
// app's receiver for USER_RECEIVER extends it; it reads what the stand-in SDK broadcasts to the app
// and hands it to the callbacks below.
package com.engagelab.privates.common.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.TagMessage;

public class MTCommonReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.engagelab.privates.intent.USER_RECEIVER";
    public static final String EXTRA_KIND = "mt_kind";
    public static final String EXTRA_SEQUENCE = "mt_sequence";
    public static final String EXTRA_TAGS = "mt_tags";
    public static final String EXTRA_ALIAS = "mt_alias";
    public static final String EXTRA_CONNECTED = "mt_connected";
    public static final String EXTRA_NOTIFICATION = "mt_notification";

    @Override
    public final void onReceive(Context context, Intent intent) {
        int sequence = intent.getIntExtra(EXTRA_SEQUENCE, 0);
        String kind = String.valueOf(intent.getStringExtra(EXTRA_KIND));
        if (kind.equals("tag")) {
            onTagMessage(context, new TagMessage(sequence, intent.getStringArrayExtra(EXTRA_TAGS)));
        } else if (kind.equals("alias")) {
            onAliasMessage(context, new AliasMessage(sequence, intent.getStringExtra(EXTRA_ALIAS)));
        } else if (kind.equals("state")) {
            onConnectStatus(context, intent.getBooleanExtra(EXTRA_CONNECTED, false));
            onNotificationStatus(context, intent.getBooleanExtra(EXTRA_NOTIFICATION, false));
        }
    }

    public void onTagMessage(Context context, TagMessage tagMessage) {
    }

    public void onAliasMessage(Context context, AliasMessage aliasMessage) {
    }

    public void onConnectStatus(Context context, boolean enable) {
    }

    public void onNotificationStatus(Context context, boolean enable) {
    }
}
