/*
 * Robolectric tests of the DeviceApi host calls, each sent to a fresh MainActivity's engine as a
 * Pigeon message from its Dart end. The call helper wraps the arguments in a list, expects an
 * immediate reply map without an error and returns that map's result. The tests pin down four
 * behaviours: the device id as an MD5 of two values, the proxy check on system properties, the VPN
 * check on network capabilities, and night mode on AppCompat's static default.
 */
package com.velnelin.dc_common_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;

import com.example.bbj_flutter.MainActivity;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private MainActivity activity;
    private BinaryMessenger dart;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getDartEnd();
    }

    /** Plays the Dart side: one DeviceApi call, answered at once. */
    private Object call(String method, Object... args) {
        Map<?, ?>[] reply = {null};
        // Arguments go as one ArrayList; for example, call("setDefaultNightMode", MODE_NIGHT_YES)
        // sends a one-item list, and no arguments send an empty one.
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.DeviceApi." + method, CommonLibMessageApi.DeviceApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(args)), r -> reply[0] = (Map<?, ?>) r);
        // A call that never answers leaves null here, so the test fails with an exception.
        assertNull(reply[0].get("error"));
        return reply[0].get("result");
    }

    @Test
    public void getDeviceId_isTheMd5OfAndroidIdAndSerial() throws Exception {
        // The expected id is the MD5 of this value with the serial appended, with no separator
        // between them.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Since Android 8 an app reads Build.SERIAL as "unknown".
        assertEquals("unknown", Build.SERIAL);
        byte[] md5 = MessageDigest.getInstance("MD5").digest("9774d56d682e549cunknown".getBytes());
        // %032x over a positive BigInteger keeps leading zeros, giving 32 lowercase hex digits in
        // the same form as the reply.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), call("getDeviceId"));
    }

    @Test
    public void isWifiProxy_needsHostAndPort() {
        try {
            assertEquals(false, call("isWifiProxy"));
            System.setProperty("http.proxyHost", "proxy.example.org");
            // A host alone still gives false; only host and port together give true.
            assertEquals(false, call("isWifiProxy"));
            System.setProperty("http.proxyPort", "8080");
            assertEquals(true, call("isWifiProxy"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void checkVPN_findsAVpnNetwork() {
        assertEquals(false, call("checkVPN"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network vpn = ShadowNetwork.newInstance(42);
        // A connected network of type VPN, whose capabilities carry the VPN transport, turns the
        // answer true.
        shadowOf(connectivity).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(vpn, capabilities);
        assertEquals(true, call("checkVPN"));
    }

    @Test
    public void setDefaultNightMode_setsAppCompatsDefault() {
        try {
            call("setDefaultNightMode", AppCompatDelegate.MODE_NIGHT_YES);
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            // AppCompat keeps the default in a static, so it is reset to follow-system for later
            // tests.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
