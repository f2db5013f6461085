/*
 * Binds the support chat API interface to an activity passed in at construction, stored in a final
 * field.
 */
package com.velnelin.dc_common_lib.udesk;

import android.app.Activity;

import com.velnelin.dc_common_lib.CommonLibMessageApi;

/**
 * Host side of the support chat API. Dart calls none of its methods, so it only holds the
 * activity it was built with.
 */
public class UdeskSDKApiImpl implements CommonLibMessageApi.UdeskSDKApi {
    private final Activity activity;

    public UdeskSDKApiImpl(Activity activity) {
        this.activity = activity;
    }
}
