/*
 * Answers device queries from the shared message API: a hashed device id from DeviceInfo, whether
 * the JVM proxy properties are set, whether any network carries VPN transport, and the app-wide
 * night mode. Each query replies through the Result callback it is given, and nothing is kept
 * between calls.
 */
package com.velnelin.dc_common_lib.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.velnelin.dc_common_lib.CommonLibMessageApi;

public class DeviceApiImpl implements CommonLibMessageApi.DeviceApi {
    private final Context context;
    private static final String TAG = "DeviceApiImpl";
    public DeviceApiImpl(Context context){
        this.context = context;
    }

    @Override
    public void getDeviceId(CommonLibMessageApi.Result<String> result) {
        result.success(DeviceInfo.getDeviceId(context));
    }
    @Override
    public void isWifiProxy(CommonLibMessageApi.Result<Boolean> result) {
        // A proxy is reported only when the host is non-empty and a port property exists. A
        // missing port becomes -1, which reports no proxy.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        int port = Integer.parseInt(proxyPort!=null ? proxyPort:"-1");
        result.success(!TextUtils.isEmpty(proxyHost) && port != -1);
    }
    @Override
    public void checkVPN(CommonLibMessageApi.Result<Boolean> result) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks the loop never runs, and the reply is false.
        Network[] networks = cm.getAllNetworks();
        boolean isVPN = false;
        Log.i(TAG,"Network count: " + networks.length);
        for (int i = 0; i < networks.length; i++) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(networks[i]);
            // A network that went away meanwhile has no capabilities and is passed over.
            if (networkCapabilities == null) {
                continue;
            }
            Log.i(TAG,"Network " + i + ": " + networks[i].toString());
            // The loop stops at the first network with VPN transport. If none has it, isVPN keeps
            // the last inspected network's false value, so the reply is false.
            isVPN = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            Log.i(TAG,"VPN transport is: " + isVPN);
            Log.i(TAG,"NOT_VPN capability is: " + networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN));
            if (isVPN) {
                break;
            }
        }
        result.success(isVPN);
    }

    @Override
    public void setDefaultNightMode(Long mode) {
        // The Long from the message API is narrowed to the int mode that the delegate takes.
        AppCompatDelegate.setDefaultNightMode(mode.intValue());
    }
}
