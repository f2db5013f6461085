// Stand-in for the Tencent captcha SDK's listener (com.tencent.captchasdk), which is not served:
// it receives the dialog's JSON result.
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}
