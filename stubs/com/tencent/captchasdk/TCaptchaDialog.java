// Stand-in for the Tencent captcha SDK's dialog (com.tencent.captchasdk), which is not served, nor
// its verification server: once shown, it closes and answers the listener, after show returns,
// with a JSON result whose ret is -1001 (an error) naming the app id, unless setNextResult has set
// the result it gives next. Cancelling it before then calls the cancel listener instead.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TCaptchaDialog extends Dialog {
    private static JSONObject nextResult;

    private final String appId;
    private final TCaptchaVerifyListener listener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String data) {
        super(context, cancelable, cancelListener);
        // The data argument is ignored here.
        this.appId = appId;
        this.listener = listener;
    }

    public static void setNextResult(JSONObject result) {
        nextResult = result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        JSONObject result = nextResult;
        nextResult = null;
        if (result == null) {
            Map<String, Object> error = new HashMap<>();
            error.put("ret", -1001);
            error.put("appid", appId);
            error.put("errorMessage", "no verification server can be reached");
            result = new JSONObject(error);
        }
        final JSONObject answer = result;
        // No captcha page is shown; Tencent's dialog answers only after the user has solved its
        // web captcha.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isShowing()) {
                dismiss();
                listener.onVerifyCallback(answer);
            }
        });
    }
}
