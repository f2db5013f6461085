/*
 * These tests drive the captcha and biometric host API from a Robolectric-built MainActivity. They
 * send Pigeon-encoded calls on the Dart end of the activity's Flutter engine, so each request
 * takes the same channel path a Dart call would. send posts the argument list on
 * "dev.flutter.pigeon.CaptchaApi.<method>" and collects each reply map. verify also runs the main
 * looper and unwraps the single CaptchaResponse. Captcha outcomes are primed through static
 * setters on TCaptchaDialog and GTCaptcha4Client, and each setter must be called before the
 * request that consumes it.
 */
package com.velnelin.dc_common_lib.captcha;

import static android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.example.bbj_flutter.MainActivity;
import com.geetest.captcha.GTCaptcha4Client;
import com.tencent.captchasdk.TCaptchaDialog;
import com.velnelin.dc_common_lib.CommonLibMessageApi;
import com.velnelin.dc_common_lib.CommonLibMessageApi.CaptchaResponse;
import com.velnelin.dc_common_lib.CommonLibMessageApi.CaptchaResultCode;
import com.velnelin.dc_common_lib.CommonLibMessageApi.CaptchaType;
import com.velnelin.dc_common_lib.CommonLibMessageApi.DLanguage;
import com.velnelin.dc_common_lib.R;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptchaJobsTest {
    private MainActivity activity;
    /**
     * Messages sent on this end reach the handlers the app registered on its engine, as if they
     * came from Dart.
     */
    private BinaryMessenger dart;

    @Before
    public void startApp() {
        // setup() runs the activity through create, start and resume, so the engine and its
        // channels exist before any test sends.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getDartEnd();
    }

    /** Plays the Dart side: one call; the replies are collected as they come. */
    private List<Map<?, ?>> send(String method, Object... args) {
        // The list is returned while still possibly empty; callers read it only after idling the
        // looper, when late replies have been added.
        List<Map<?, ?>> replies = new ArrayList<>();
        // The channel name must match the host's registration, and the CaptchaApi codec is what
        // lets "result" decode as a CaptchaResponse instead of a raw list.
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.CaptchaApi." + method, CommonLibMessageApi.CaptchaApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(args)), r -> replies.add((Map<?, ?>) r));
        return replies;
    }

    /** openSliderVerify, answered once the main looper has run the captcha's answer. */
    private CaptchaResponse verify(CaptchaType type, DLanguage language, String appId) {
        // Enums cross the wire as their ordinals, so the host reads type and language back by
        // index.
        List<Map<?, ?>> replies = send("openSliderVerify", type.ordinal(), language.ordinal(), appId);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reply is required; a call answered twice, or never, fails here.
        assertEquals(1, replies.size());
        // A reply map carries the value under "result"; an error reply leaves it null, and the
        // getType call on the next line would then throw.
        CaptchaResponse response = (CaptchaResponse) replies.get(0).get("result");
        assertEquals(type, response.getType());
        return response;
    }

    /**
     * Builds a HashMap from alternating keys and values, for example map("ret", "0", "ticket",
     * "t-1") gives {ret=0, ticket=t-1}; an odd count throws on pairs[i + 1], and a repeated key
     * keeps its last value.
     */
    private static Map<Object, Object> map(Object... pairs) {
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void tencentDialogAnswersByRet() throws Exception {
        // The primed JSON is what the next dialog reports; ret 0 is expected to map to SUCCESS.
        TCaptchaDialog.setNextResult(new JSONObject("{\"ret\":0,\"ticket\":\"t-1\",\"randstr\":\"r-1\"}"));
        List<Map<?, ?>> replies = send("openSliderVerify", CaptchaType.TX.ordinal(), DLanguage.EN.ordinal(), "tx-app");
        // The dialog is already showing before the looper runs, so it is opened during the send
        // itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TCaptchaDialog && dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        CaptchaResponse passed = (CaptchaResponse) replies.get(0).get("result");
        assertEquals(CaptchaResultCode.SUCCESS, passed.getCaptchaResultCode());
        // The code map holds every field as a string, so the JSON number 0 comes back as "0".
        assertEquals(map("ret", "0", "ticket", "t-1", "randstr", "r-1"), passed.getCode());
        assertFalse(dialog.isShowing());

        // no server here: ret -1001
        CaptchaResponse failed = verify(CaptchaType.TX, DLanguage.EN, "tx-app");
        assertEquals(CaptchaResultCode.FAIL, failed.getCaptchaResultCode());
        assertNull(failed.getCode());
        // ret 2 is primed so the next verify maps it to CANCEL; with the unprimed -1001 giving
        // FAIL, the three ret values cover all result codes.
        TCaptchaDialog.setNextResult(new JSONObject("{\"ret\":2}"));
        assertEquals(CaptchaResultCode.CANCEL, verify(CaptchaType.TX, DLanguage.EN, "tx-app").getCaptchaResultCode());

        replies = send("openSliderVerify", CaptchaType.TX.ordinal(), DLanguage.EN.ordinal(), "tx-app");
        // Cancelling the dialog by hand, instead of letting it report a result, takes the toast
        // path.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast's text is read from its standard message TextView.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.new_verify_slider_error), toast.getText().toString());
        // A cancelled dialog leaves the call unanswered, so Dart gets no reply at all.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void geetestClientAnswersItsVerdict() {
        // no server here: the failure names the app id and the language the client was given
        CaptchaResponse failed = verify(CaptchaType.GT, DLanguage.ZH, "gt-app");
        assertEquals(CaptchaResultCode.FAIL, failed.getCaptchaResultCode());
        // The failure code carries the request's captcha_id and language, and DLanguage.ZH is
        // passed on to the client as "zho".
        assertEquals("gt-app", failed.getCode().get("captcha_id"));
        assertEquals("zho", failed.getCode().get("language"));

        // The verdict flag and JSON text are consumed by the next GT request, and the JSON fields
        // become the code map.
        GTCaptcha4Client.setNextVerdict(true, "{\"lot_number\":\"n-1\",\"pass_token\":\"p-1\"}");
        CaptchaResponse passed = verify(CaptchaType.GT, DLanguage.JA, "gt-app");
        assertEquals(CaptchaResultCode.SUCCESS, passed.getCaptchaResultCode());
        assertEquals(map("lot_number", "n-1", "pass_token", "p-1"), passed.getCode());

        // A false verdict whose text is not JSON still gives FAIL, but with no code map.
        GTCaptcha4Client.setNextVerdict(false, "timed out");
        CaptchaResponse unreadable = verify(CaptchaType.GT, DLanguage.JA, "gt-app");
        assertEquals(CaptchaResultCode.FAIL, unreadable.getCaptchaResultCode());
        assertNull(unreadable.getCode());
    }

    @Test
    public void biometricSettingsOpenForEnrolment() {
        // This call is answered during the send, without idling the looper.
        assertEquals(1, send("gotoBiometricSettingPage").size());
        Intent enrol = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enrol.getAction());
        // The extra holds the bitwise OR of both authenticator flags, so strong biometrics and
        // device credentials are both offered.
        assertEquals(BIOMETRIC_STRONG | DEVICE_CREDENTIAL, enrol.getIntExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, 0));
    }
}
