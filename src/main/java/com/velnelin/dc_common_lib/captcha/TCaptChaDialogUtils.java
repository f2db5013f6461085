/*
 * Keeps one shared instance that shows a captcha dialog over the current top activity and hands
 * its verdict to whichever SliderVerifyTokenListener is registered at that moment. Callers
 * register a listener and then call sliderVerify. The dialog's verify callback goes through
 * handleCallback, which sends ret 0 to receiverticketListener and any other ret to failCallBack. A
 * manual cancel only shows a toast and does not notify the listener.
 */
package com.velnelin.dc_common_lib.captcha;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velnelin.dc_common_lib.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TCaptChaDialogUtils {
    private static TCaptChaDialogUtils single = null;
    // Fallback captcha app id used when none is passed in
    private final String APPID = "YOUR_TCAPTCHA_APP_ID";
    /**
     * Holds the last dialog shown, so the next sliderVerify can dismiss it before opening another.
     */
    private TCaptchaDialog dialog;

    private TCaptChaDialogUtils() {
    }

    // 单例模式
    public static TCaptChaDialogUtils getInstance(Context context) {
        // Created on the first call and reused afterwards; the context argument is not read.
        if (single == null) {
            single = new TCaptChaDialogUtils();
        }
        return single;
    }

    SliderVerifyTokenListener sliderVerifyTokenListener;
    public void setSliderVerifyTokenListener(SliderVerifyTokenListener sliderVerifyTokenListener){
        this.sliderVerifyTokenListener=sliderVerifyTokenListener;
    }

    public void sliderVerify(String appId){
        try {

            if (TextUtils.isEmpty(appId)){
                appId=APPID;
            }

            if (dialog != null) {
                dialog.dismiss();
            }
            // The payload is a JSON object, serialized and URL-encoded as UTF-8, then passed as
            // the dialog's last constructor argument.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uin", "1");
            String data = jsonObject.toString();
            data = URLEncoder.encode(data, "utf-8");

            // The dialog is attached to the current top activity, not to a stored context.
            // cancelListener and captchaVerifyListener receive its outcomes.
            dialog = new TCaptchaDialog(ActivityUtils.getTopActivity(), true, cancelListener, appId, captchaVerifyListener, data);
            dialog.show();
            // Once the dialog is showing, its window width is widened to match the parent.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 各种回调的处理
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {            //手动取消验证码的回调
            ToastUtils.showShort(ActivityUtils.getTopActivity().getString(R.string.new_verify_slider_error));
        }
    };

    /**
     * The lambda reads the sliderVerifyTokenListener field when the dialog answers, not when this
     * field is initialised, so a listener set later is still used.
     */
    private TCaptchaVerifyListener captchaVerifyListener = jsonObject -> handleCallback(jsonObject,sliderVerifyTokenListener);


    /**
     * 当验证码有结果的时候会回调此处
     * 如果ret=0，则验证通过
     */

    private void handleCallback(JSONObject jsonObject,SliderVerifyTokenListener sliderVerifyTokenListener) {
        try {
            // A missing or non-integer ret makes getInt throw; the catch below logs it and no
            // listener is called.
            int ret = jsonObject.getInt("ret");
            Log.d("xyz,,,",jsonObject.toString());
            if (ret == 0) {
                //验证成功
                //返回给调用方的ticket
                if (sliderVerifyTokenListener!=null){
                    sliderVerifyTokenListener.receiverticketListener(jsonObject);
                }
            } else if (ret == -1001) {
                if (sliderVerifyTokenListener!=null){
                    sliderVerifyTokenListener.failCallBack(ret,jsonObject.toString());
                }
            } else {
                //验证失败
                if (sliderVerifyTokenListener!=null){
                    sliderVerifyTokenListener.failCallBack(ret,jsonObject.toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface SliderVerifyTokenListener {
        public void receiverticketListener(JSONObject jsonObject);
        public void failCallBack(int ret,String message);
    }
}
