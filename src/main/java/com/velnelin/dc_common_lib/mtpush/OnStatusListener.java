/*
 * Declares callbacks that report the push connection state and whether notifications are enabled.
 */
package com.velnelin.dc_common_lib.mtpush;

public interface OnStatusListener {
    void onConnectStatus(boolean isConnected);

    void onNotificationStatus(boolean isEnabled);
}
