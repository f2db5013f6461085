/*
 * Builds device identifiers: a repeatable id made by hashing the Android ID joined with the build
 * serial into an MD5 hex string, a random UUID, and an OS label. Only getDeviceId uses the private
 * hashing helper.
 */
package com.velnelin.dc_common_lib.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceInfo {
    /**
     * 获取设备唯一的识别码
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String serial = android.os.Build.SERIAL;
            // Any failure while reading or hashing is printed, and the method then returns null.
            deviceId = androidId + serial;
            deviceId = toMD5(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }


    private static String toMD5(String text) throws NoSuchAlgorithmException {
        //获取摘要器 MessageDigest
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        //通过摘要器对字符串的二进制字节数组进行hash计算
        byte[] digest = messageDigest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        // Each of the 16 digest bytes gives two lowercase hex digits, so the id is 32 characters
        // long. Byte -1 masks to 255 and gives "ff"; byte 10 gives "a", which is padded to "0a".
        for (int i = 0; i < digest.length; i++) {
            //循环每个字符 将计算结果转化为正整数;
            int digestInt = digest[i] & 0xff;
            //将10进制转化为较短的16进制
            String hexString = Integer.toHexString(digestInt);
            //转化结果如果是个位数会省略0,因此判断并补0
            if (hexString.length() < 2) {
                sb.append(0);
            }
            //将循环结果添加到缓冲区
            sb.append(hexString);
        }
        //返回整个结果
        return sb.toString();
    }

    public static String getUniqueId() {
        // A new value is made on every call, so it cannot identify the device across calls.
        return UUID.randomUUID().toString();
    }
    public static String getOSVersion() {
        // No separators are added, so SDK "29" and release "10" give "Android2910".
        return "Android" + android.os.Build.VERSION.SDK + android.os.Build.VERSION.RELEASE;
    }

}
