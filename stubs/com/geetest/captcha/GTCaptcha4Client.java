// Stand-in for the GeeTest captcha v4 SDK's client (com.geetest.captcha), which is not served, nor
// its verification server: no server can tell a person here, so verifyWithCaptcha answers the
// failure listener, after the call returns, with a JSON error naming the app id and language it
// was given, unless setNextVerdict has set the verdict that it gives next.
package com.geetest.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GTCaptcha4Client {
    private static Boolean nextPassed;
    private static String nextResponse;

    private final Context context;
    private String appId;
    private GTCaptcha4Config config;
    private OnSuccessListener onSuccessListener;
    private OnFailureListener onFailureListener;

    private GTCaptcha4Client(Context context) {
        this.context = context;
    }

    /** The next verifyWithCaptcha answers onSuccess(true, response) if passed, else onFailure(response). */
    public static void setNextVerdict(boolean passed, String response) {
        nextPassed = passed;
        nextResponse = response;
    }

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client(context);
    }

    public GTCaptcha4Client init(String appId, GTCaptcha4Config config) {
        this.appId = appId;
        this.config = config;
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        onSuccessListener = listener;
        return this;
    }

    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        onFailureListener = listener;
        return this;
    }

    public void verifyWithCaptcha() {
        final boolean passed = Boolean.TRUE.equals(nextPassed);
        String response = nextResponse;
        if (nextPassed == null) {
            Map<String, Object> error = new HashMap<>();
            error.put("code", "-1");
            error.put("msg", "no verification server can be reached");
            error.put("captcha_id", appId);
            error.put("language", config == null ? null : config.language);
            response = new JSONObject(error).toString();
        }
        nextPassed = null;
        nextResponse = null;
        final String answer = response;
        // Nothing is shown: the answer comes on the next main-loop turn, where the GeeTest SDK
        // opens its captcha view and waits for the user.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A failed verdict goes to onFailure here; the GeeTest SDK reports a failed try
            // through onSuccess with status false.
            if (passed && onSuccessListener != null) {
                onSuccessListener.onSuccess(true, answer);
            } else if (!passed && onFailureListener != null) {
                onFailureListener.onFailure(answer);
            }
        });
    }

    public interface OnSuccessListener {
        void onSuccess(boolean status, String response);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }
}
