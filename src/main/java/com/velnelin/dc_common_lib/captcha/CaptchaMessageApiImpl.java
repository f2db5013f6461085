/*
 * Runs a slider captcha and answers through result.success, choosing one of two captcha clients by
 * type. Type TX goes through the shared TCaptChaDialogUtils instance, with its listener registered
 * before the dialog opens. Any other type builds a GTCaptcha4Client with a mapped language,
 * attaches success and failure listeners and then starts verification. Each answer is a
 * CaptchaResponse that carries the requested type and a result code of SUCCESS, FAIL or CANCEL.
 * When a JSON payload parses, the response also carries its top-level fields as strings from
 * JsonToMap. The held Activity is also used to open the device's biometric enrolment or security
 * settings screen.
 */
package com.velnelin.dc_common_lib.captcha;

import static android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.velnelin.dc_common_lib.CommonLibMessageApi;
import com.geetest.captcha.GTCaptcha4Client;
import com.geetest.captcha.GTCaptcha4Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaMessageApiImpl implements CommonLibMessageApi.CaptchaApi {
    private final String TAG = "CaptchaMessageApiImpl";
    /**
     * Passed to both captcha clients and used to start the settings Intent.
     */
    private final Activity context;

    public CaptchaMessageApiImpl(Activity context){
        this.context = context;
    }
    @Override
    public void openSliderVerify(CommonLibMessageApi.CaptchaType type, CommonLibMessageApi.DLanguage language, String appId, CommonLibMessageApi.Result<CommonLibMessageApi.CaptchaResponse> result) {
        Log.d(TAG,"openSliderVerify======type"+type);
        if (type==CommonLibMessageApi.CaptchaType.TX){
            // The listener is stored on a shared instance, so a later call replaces it, and
            // whichever listener is set when the dialog answers gets the outcome.
            TCaptChaDialogUtils.getInstance(context).setSliderVerifyTokenListener(new TCaptChaDialogUtils.SliderVerifyTokenListener() {
                @Override
                public void receiverticketListener(JSONObject jsonObject) {
                    Log.d(TAG,"openSliderVerify=TCaptChaDialogUtils====receiverticketListener=====jsonObject"+jsonObject);
                    try {
                        // The whole verdict JSON, including ret, becomes the code map. If
                        // JsonToMap throws, an answer is still sent, with FAIL and no code.
                        result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.SUCCESS)
                                .setCode(JsonToMap(jsonObject))
                                .build()

                        );
                    } catch (JSONException e) {
                        result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.FAIL)
                                .build()
                        );
                        e.printStackTrace();
                    }
                }

                @Override
                public void failCallBack(int ret,String message) {
                    Log.d(TAG,"openSliderVerify=TCaptChaDialogUtils====failCallBack=====ret"+ret+"message="+message);
                    // handleCallback passes only non-zero ret values here. -1001 is reported as
                    // FAIL and every other value as CANCEL; the message text is not passed on.
                    if (ret==-1001){
                        result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.FAIL)
                                .build()
                        );
                    }else{
                        result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.CANCEL)
                                .build()
                        );
                    }

                }
            });
            TCaptChaDialogUtils.getInstance(context).sliderVerify(appId);

        }else{
            // Debug is off, and the timeout is 10000. Touching outside the dialog cancels it. The
            // enum name is lowercased with Locale.ROOT, so matching in getGTLanguageString does
            // not depend on the device locale.
            GTCaptcha4Config config = new GTCaptcha4Config.Builder()
                    .setDebug(false)    
                    .setLanguage(getGTLanguageString(language.name().toLowerCase(java.util.Locale.ROOT)))  
                    .setTimeOut(10000)                                  
                    .setCanceledOnTouchOutside(true)                    
                    .build();
            // 初始化验证
            GTCaptcha4Client gtCaptcha4Client = GTCaptcha4Client.getClient(context).init(appId, config);

            // With status true and parsable JSON the answer is SUCCESS with its fields. Text that
            // is not valid JSON, or any other exception in this block, yields FAIL without a code.
            gtCaptcha4Client.addOnSuccessListener(new GTCaptcha4Client.OnSuccessListener() {
                @Override
                public void onSuccess(boolean status, String response) {
                    Log.d(TAG,"openSliderVerify=GTCaptcha4Client====onSuccess=====status"+status+"response="+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // When status is false, this listener sends nothing.
                        if (status) {
                            result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                    .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.SUCCESS)
                                    .setCode(JsonToMap(jsonObject))
                                    .build()

                            );
                        }
                    } catch (Exception e) {
                        result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.FAIL)
                                .build()
                        );
                        Log.e(TAG, e.toString());
                    }

                }
            });

            // The error text is parsed as JSON so that its fields can travel in the code map. A
            // non-JSON error still produces FAIL, only without a code.
            gtCaptcha4Client.addOnFailureListener(new GTCaptcha4Client.OnFailureListener() {
                @Override
                public void onFailure(String error) {
                    Log.d(TAG,"openSliderVerify=GTCaptcha4Client====onFailure=====error="+error);
                    try {
                        JSONObject jsonObject = new JSONObject(error);
                        result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.FAIL)
                                .setCode(JsonToMap(jsonObject))
                                .build()

                        );
                    }catch (JSONException e){
                        result.success(new CommonLibMessageApi.CaptchaResponse.Builder().setType(type)
                                .setCaptchaResultCode(CommonLibMessageApi.CaptchaResultCode.FAIL)
                                .build()
                        );
                        e.printStackTrace();
                    }
                }
            });
            // Verification starts only after both listeners are attached.
            gtCaptcha4Client.verifyWithCaptcha();
        }

    }

    /**
     * Picks the most specific enrolment screen the running API level offers. From API 30 that is
     * biometric enrolment accepting strong biometrics or a device credential; below API 28 it is
     * the general security settings.
     */
    @Override
    public void gotoBiometricSettingPage() {
        Intent enrollIntent=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28 and 29 have no biometric enrollment screen, only the fingerprint one.
            enrollIntent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            enrollIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        // Started from the held Activity, so the Intent needs no new-task flag.
        context.startActivity(enrollIntent);
    }

    // 语言本地化
    public String getGTLanguageString(String language){
        // Maps a lowercase two-letter code to the three-letter string given to setLanguage. For
        // example "pt" gives "pon", and a code with no case, such as "fr", falls back to "eng".
        String languageString = "";
        switch (language) {
            case "id": // 印度尼西亚语（半岛）
                languageString = "ind";
                break;
            case "ru": // 俄语
                languageString = "rus";
                break;
            case "pt": // 葡萄牙语
                languageString = "pon";
                break;
            case "tr": // 土耳其语
                languageString = "tor";
                break;
            case "ja": // 日语
                languageString = "jpn";
                break;
            case "zh": // 中文
                languageString = "zho";
                break;
            case "ko": // 韩语
                languageString = "kor";
                break;
            default:
                languageString = "eng";
                break;
        }
        return languageString;
    }

    /**
     * Copies each top-level key using optString, so every value becomes a string: a number 0
     * becomes "0", and nested objects or arrays become their JSON text. An empty object gives an
     * empty map, and key order is not kept because the result is a HashMap.
     */
    public Map<Object,Object> JsonToMap(JSONObject ticketObject) throws JSONException {
        Map<Object,Object> tk = new HashMap<>();
        Iterator<String> iterator=ticketObject.keys();
        while(iterator.hasNext()){
            String json_key=iterator.next();
            Object json_value=ticketObject.optString(json_key);
            tk.put(json_key,json_value);
        }
        return tk;
    }
}
