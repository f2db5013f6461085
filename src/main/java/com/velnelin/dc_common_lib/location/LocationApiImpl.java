/*
 * Bridges location calls from the message API to DcLocationUtils and the Play services settings
 * client. Replies go through Result callbacks, or through the plugin's static event sink for
 * streamed fixes. One-shot requests (getLocation, getAddress) register a callback with
 * addAddressCallback and then start the lookup. Streaming installs a callback with
 * setAddressCallback, and closing sets it to null. Permission and GPS states found here are pushed
 * back into DcLocationUtils through handleLocationPermission and handleGps. The activity given at
 * construction serves as context, as listener scope and as host for the settings screens.
 */
package com.velnelin.dc_common_lib.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnelin.dc_common_lib.CommonLibMessageApi;
import com.velnelin.dc_common_lib.DcCommonLibPlugin;
import com.velnelin.dc_common_lib.channel.DcEventChannel;
import com.velnelin.dc_common_lib.location.permission.DcErrorCodes;
import com.velnelin.dc_common_lib.location.permission.DcLocationPermission;
import com.velnelin.dc_common_lib.location.permission.DcLocationPermissionCallback;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LocationApiImpl implements CommonLibMessageApi.LocationHostApi {

    private final Activity activity;
    private static final String TAG = "LocationApiImpl";
    /**
     * Request code passed to startResolutionForResult. The user's choice in the settings dialog
     * comes back to the activity's onActivityResult under this code, not to this class.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * Kept between getLocation calls: a call without settings reuses the last language given, and
     * EN is used while none has been given.
     */
    private CommonLibMessageApi.DLanguage language;
    /**
     * Bound to the main looper, so stream events reach the event sink on the UI thread whatever
     * thread produced the fix.
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    public LocationApiImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks Play services whether the current settings satisfy a high-accuracy request (10 s
     * interval, 5 s fastest) and answers through result. Success answers true. A resolvable
     * failure opens the system dialog and answers true as soon as it is launched, before the user
     * chooses. Any other failure falls back to toggleGPS and answers false.
     */
    @SuppressLint("MissingPermission")
    public void SwitchGPS_ON(CommonLibMessageApi.Result<Boolean> result) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).
                checkLocationSettings(builder.build());


        // Both listeners are registered with the activity as scope, so they are removed when that
        // activity stops.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.d(TAG, "Location settings (GPS) is ON.");
                result.success(true);
                DcLocationUtils.Companion.getInstance(activity).handleGps(true);

            }
        });

        task.addOnFailureListener(activity, new OnFailureListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "Location settings (GPS) is OFF.");
                // GPS is first reported off, then reported on or off again below, depending on
                // which branch runs.
                DcLocationUtils.Companion.getInstance(activity).handleGps(false);
                // Only a ResolvableApiException carries a dialog the user can act on; any other
                // failure goes straight to toggleGPS.
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Passing the activity means the user's answer arrives in its
                        // onActivityResult; the result here does not wait for it.
                        resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        result.success(true);
                        DcLocationUtils.Companion.getInstance(activity).handleGps(true);
                    } catch (IntentSender.SendIntentException sendEx) {
                        result.success(false);
                        DcLocationUtils.Companion.getInstance(activity).handleGps(false);
                        // When the dialog cannot be launched, toggleGPS is tried after the result
                        // has already been answered false.
                        toggleGPS();
                        sendEx.printStackTrace();
                    }
                } else {
                    toggleGPS();
                    Log.d(TAG, "Location settings (GPS) is OFF no ResolvableApiException");
                    result.success(false);
                }
            }
        });
    }

    /**
     * From Android 10 on, this opens the location settings screen. Below that, it writes
     * high-accuracy mode straight into the secure settings, with the caller identity cleared and
     * restored in finally. If that write throws, GPS is reported off.
     */
    private void toggleGPS() {
        Log.d(TAG, "toggleGPS==============");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // for android 10 + or above, using openLocationSettings
            openLocationSettings(activity);
        } else {
            long callingIdentity = Binder.clearCallingIdentity();
            try {
                Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            } catch (Exception e) {
                DcLocationUtils.Companion.getInstance(activity).handleGps(false);
            } finally {
                Binder.restoreCallingIdentity(callingIdentity);
            }
        }
    }

    /**
     * Sets the language, registers a one-shot callback and starts reverse geocoding of the
     * coordinates. Only onGetAddress and addressFail answer the result; onGetLocation and
     * locationFail only log.
     */
    @Override
    public void getAddress(Double latitude, Double longitude, CommonLibMessageApi.DLanguage language, CommonLibMessageApi.Result<CommonLibMessageApi.Address> result) {
        DcLocationUtils.Companion.getInstance(activity).setLanguage(language);
        DcLocationUtils.AddressCallback addressCallback = new DcLocationUtils.AddressCallback() {
            @Override
            public void onGetAddress(@Nullable Address address) {
                if (address == null) {
                    Log.d(TAG, "getAddress==============onGetAddress: null");
                    result.success(null);
                } else {
                    // Address lines are keyed by their index as a Long, from 0 up to the max index
                    // inclusive. A max index of 2 gives keys 0, 1 and 2. A max index of -1,
                    // returned when there are no lines, leaves the map empty.
                    int maxAddressLineIndex = address.getMaxAddressLineIndex();
                    Map<Long, String> map = new HashMap<>();
                    for (int i = 0; i <= maxAddressLineIndex; i++) {
                        map.put((long) i, address.getAddressLine(i));
                    }
                    // Fields are copied one to one from the platform Address, and the has-latitude
                    // and has-longitude flags are always sent as true.
                    result.success(new CommonLibMessageApi.Address.Builder()
                            .setMCountryName(address.getCountryName())
                            .setMCountryCode(address.getCountryCode())
                            .setMAdminArea(address.getAdminArea())
                            .setMLocality(address.getLocality())
                            .setMSubLocality(address.getSubLocality())
                            .setMFeatureName(address.getFeatureName())
                            .setMAddressLines(map)
                            .setMSubAdminArea(address.getSubAdminArea())
                            .setMPostalCode(address.getPostalCode())
                            .setMHasLatitude(true)
                            .setMHasLongitude(true)
                            .setMLongitude(address.getLongitude())
                            .setMLatitude(address.getLatitude())
                            .setMPhone(address.getPhone())
                            .setMUrl(address.getUrl())
                            .setMThoroughfare(address.getThoroughfare())
                            .setMSubThoroughfare(address.getSubThoroughfare())
                            .build());
                    Log.d(TAG, "getAddress==============onGetAddress:" + address.toString());
                }
            }

            @Override
            public void onGetLocation(Location location) {
                Log.d(TAG, "getAddress==============onGetLocation ");
            }

            @Override
            public void locationFail() {
                Log.d(TAG, "getAddress==============locationFail: null");

            }

            @Override
            public void addressFail() {
                Log.d(TAG, "getAddress==============addressFail: null");
                result.success(null);
            }
        };
        // The callback is registered before getAddress starts the lookup, so it is in place when
        // the lookup replies.
        DcLocationUtils.Companion.getInstance(activity).addAddressCallback(addressCallback);
        DcLocationUtils.Companion.getInstance(activity).getAddress(latitude, longitude, language);

    }

    @Override
    public void openLocationSettings() {
        Log.d(TAG, "openLocationSettings==============");
        openLocationSettings(activity);
    }

    @Override
    public void openAppSettings() {
        Log.d(TAG, "openAppSettings==============");
        openAppSettings(activity);
    }

    /**
     * Installs a single callback with setAddressCallback that forwards each non-null fix to the
     * event stream, then calls getLocation. Address and failure calls only log.
     * closeStreamLocationUpdate undoes this by setting the callback to null.
     */
    @Override
    public void openStreamLocationUpdate() {
        Log.d(TAG, "openStreamLocationUpdate==============");
        DcLocationUtils.AddressCallback addressCallback = new DcLocationUtils.AddressCallback() {
            @Override
            public void onGetAddress(@Nullable Address address) {
                Log.d(TAG, "openStreamLocationUpdate==============onGetAddress" + (address == null ? "null" : address.toString()));
            }

            @Override
            public void onGetLocation(Location location) {
                Log.d(TAG, "openStreamLocationUpdate==============onGetLocation  " + (location == null ? "null" : location.toString()));
                if (location != null) {
                    // The event has the shape {"type": "location", "data": {"location":
                    // encodeLocation(fix)}}, with both "location" strings taken from the name of
                    // the DcEventChannel.location constant.
                    Map<String, Object> data = new HashMap<>();
                    data.put("type", DcEventChannel.location.name());
                    Map<String, Object> sData = new HashMap<>();
                    sData.put((DcEventChannel.location.name()),
                            encodeLocation(location));
                    data.put("data", sData);
                    sendEventToStream(data);
                }
            }

            @Override
            public void locationFail() {
                Log.d(TAG, "openStreamLocationUpdate==============locationFail: null");
            }

            @Override
            public void addressFail() {
                Log.d(TAG, "openStreamLocationUpdate==============addressFail: null");
            }
        };
        DcLocationUtils.Companion.getInstance(activity).setAddressCallback(addressCallback);
        DcLocationUtils.Companion.getInstance(activity).getLocation();
    }

    /**
     * Flattens a Location into a map of boxed numbers and a mock flag for the event stream. The
     * elapsed-realtime nanoseconds and the millisecond time are cast to double. Fields added in
     * Android 8 and Android 10 are put only on those versions, so older devices send fewer keys.
     */
    Map<String, Object> encodeLocation(Location location) {
        Map<String, Object> data = new HashMap<>();
        data.put("latitude", location.getLatitude());
        data.put("longitude", location.getLongitude());
        data.put("accuracy", location.getAccuracy());
        data.put("altitude", location.getAltitude());
        data.put("bearing", location.getBearing());
        data.put("elaspedRealTimeNanos", (double) location.getElapsedRealtimeNanos());
        data.put("speed", location.getSpeed());
        data.put("time", (double) location.getTime());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            data.put("speedAccuracy", location.getSpeedAccuracyMetersPerSecond());
            data.put("bearingAccuracyDegrees", location.getBearingAccuracyDegrees());
            data.put("verticalAccuracy", location.getVerticalAccuracyMeters());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            data.put("elaspedRealTimeUncertaintyNanos",
                    location.getElapsedRealtimeUncertaintyNanos());
        }
        data.put("isMock", DcLocationUtils.Companion.getInstance(activity).isOpenMockLocation(location));
        return data;
    }

    /**
     * Runs 100 ms later on the main thread. Null or empty data is dropped, and when the plugin has
     * no sink the event is only logged, not queued.
     */
    void sendEventToStream(final Map<String, Object> data) {
        uiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if (data != null && !data.isEmpty()) {
                    if (DcCommonLibPlugin.dcEventChannelSink != null) {
                        DcCommonLibPlugin.dcEventChannelSink.success(data);
                        Log.d(TAG, "sendEventToStream===data" + data + "========current：" + currentTime);
                    } else {
                        Log.d(TAG, "udeskCallBackApi===data ==null ========current：" + currentTime);
                    }
                }
            }
        }, 100);

    }

    @Override
    public void closeStreamLocationUpdate() {
        Log.d(TAG, "closeStreamLocationUpdate==============");
        // Clears the callback that openStreamLocationUpdate installed through setAddressCallback.
        DcLocationUtils.Companion.getInstance(activity).setAddressCallback(null);
    }

    /**
     * Answers null at once when the location service is off. Otherwise it adds a one-shot callback
     * and asks DcLocationUtils for a current fix, passing 500 as the second argument. A non-null
     * fix, a null fix or locationFail answers the result; onGetAddress and addressFail only log.
     */
    @Override
    public void getLocation(CommonLibMessageApi.PigeonLocationSettings settings, CommonLibMessageApi.Result<CommonLibMessageApi.LocationData> result) {

        if (settings != null) {
            language = settings.getLanguage();
        }
        DcLocationUtils.Companion.getInstance(activity).setLanguage(language == null ? CommonLibMessageApi.DLanguage.EN : language);
        boolean gpsConnect = DcLocationUtils.Companion.getInstance(activity).isLocServiceEnable(activity);
        Log.d(TAG, "getLocation==============gpsConnect：" + gpsConnect);
        if (!gpsConnect) {
            Log.d(TAG, "getLocation==============gpsConnect:" + gpsConnect);
            result.success(null);
            return;
        }

        DcLocationUtils.AddressCallback addressCallback = new DcLocationUtils.AddressCallback() {
            @Override
            public void onGetAddress(@Nullable Address address) {
                Log.d(TAG, "getLocation==============onGetAddress" + (address == null ? "null" : address.toString()));
            }

            @Override
            public void onGetLocation(Location location) {
                Log.d(TAG, "getLocation==============onGetLocation" + (location == null ? "null" : location.toString()));
               if (location != null) {
                    // Float accuracy, bearing and speed, and the long time, are widened to double
                    // for the message type. The mock flag comes from DcLocationUtils for this fix.
                    result.success(new CommonLibMessageApi.LocationData.Builder()
                            .setAccuracy((double) location.getAccuracy())
                            .setAltitude(location.getAltitude())
                            .setBearing((double) location.getBearing())
                            .setLatitude(location.getLatitude())
                            .setLongitude(location.getLongitude())
                            .setIsMock(DcLocationUtils.Companion.getInstance(activity).isOpenMockLocation(location))
                            .setSpeed((double) location.getSpeed())
                            .setTime((double)location.getTime())
                            .build());
                } else {
                    Log.d(TAG, "getLocation==============onGetLocation: null");
                    result.success(null);
                }
            }

            @Override
            public void locationFail() {
                Log.d(TAG, "getLocation==============locationFail: null");
                result.success(null);
            }

            @Override
            public void addressFail() {
                Log.d(TAG, "getLocation==============addressFail: null");
            }
        };
        DcLocationUtils.Companion.getInstance(activity).addAddressCallback(addressCallback);
        DcLocationUtils.Companion.getInstance(activity).getCurrentLocation(activity, 500);
    }


    /**
     * Maps the checked permission to a code (1 while in use, 3 denied forever, 2 denied, 0
     * otherwise), passes the same code to DcLocationUtils and returns it. Without a permission
     * manager it returns 2, the denied code, and does not call DcLocationUtils.
     */
    @Override
    public Long getPermissionStatus() {
        if (DcCommonLibPlugin.permissionManager != null) {
            DcLocationPermission locationPermission = DcCommonLibPlugin.permissionManager.checkLocationPermission(activity);

            if (locationPermission == DcLocationPermission.WHILE_IN_USE) {
                DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(1);
                return 1L;
            } else if (locationPermission == DcLocationPermission.DENIED_FOREVER) {
                DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(3);
                return 3L;
            } else if (locationPermission == DcLocationPermission.DENIED) {
                DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(2);
                return 2L;
            } else {
                DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(0);
                return 0L;
            }
        }
        Log.d(TAG, "getPermissionStatus==============DcCommonLibPlugin.permissionManager == null");
        return 2L;
    }

    @Override
    public void requestPermission(CommonLibMessageApi.Result<Long> result) {
        // A one-element array is used because the anonymous callback can capture only effectively
        // final locals. Whichever of onError or onResult runs first answers; later calls return at
        // once, so the result is answered at most once.
        final boolean[] hasReplied = {false};
        DcLocationPermissionCallback dcLocationPermissionCallback = new DcLocationPermissionCallback() {
            @Override
            public void onError(@NonNull DcErrorCodes dcErrorCodes) {
                if (hasReplied[0]) {
                    return;
                } else {
                    hasReplied[0] = true;
                }
                Log.d(TAG, "requestPermission========onError:" + dcErrorCodes.name() + dcErrorCodes.message());
                // The error text is the code's name with its message appended, with no separator.
                result.error(new Exception(dcErrorCodes.name() + dcErrorCodes.message()));
            }

            @Override
            public void onResult(@NonNull DcLocationPermission locationPermission) {
                if (hasReplied[0]) {
                    return;
                } else {
                    hasReplied[0] = true;
                }
                Log.d(TAG, "requestPermission========onResult:$locationPermission===" + locationPermission);
                // Same codes as getPermissionStatus: 1 while in use, 2 denied, 3 denied forever, 0
                // for any other state.
                if (locationPermission == DcLocationPermission.WHILE_IN_USE) {
                    DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(1);
                    result.success(1L);
                } else if (locationPermission == DcLocationPermission.DENIED_FOREVER) {
                    DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(3);
                    result.success(3L);
                } else if (locationPermission == DcLocationPermission.DENIED) {
                    DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(2);
                    result.success(2L);
                } else {
                    DcLocationUtils.Companion.getInstance(activity).handleLocationPermission(0);
                    result.success(0L);
                }
            }
        };
        Log.d(TAG, "requestPermission===========permissionManager:" + (DcCommonLibPlugin.permissionManager != null));
        // No request is made when the plugin has no permission manager.
        if (DcCommonLibPlugin.permissionManager != null) {
            DcCommonLibPlugin.permissionManager.requestLocationPermission(activity, dcLocationPermissionCallback);
        }
    }

    @Override
    public Boolean isGPSEnabled() {
        boolean isGPSEnabled = DcLocationUtils.Companion.getInstance(activity).isLocServiceEnable(activity);
        Log.d(TAG, "isGPSEnabled==============isGPSEnabled:" + isGPSEnabled);
        return isGPSEnabled;
    }

    @Override
    public Boolean isNetworkEnabled() {
        boolean netWorkEnable = DcLocationUtils.Companion.getInstance(activity).isNetWorkEnable(activity);
        Log.d(TAG, "isNetworkEnabled==============:" + netWorkEnable);

        return netWorkEnable;
    }

    @Override
    public Boolean isOpenMockLocation() {
        // Reads the last fix kept on the DcLocationUtils companion, which can be null; the log
        // records whether it was.
        Location location = DcLocationUtils.Companion.getLocation();
        boolean isOpenMock = DcLocationUtils.Companion.getInstance(activity).isOpenMockLocation(location);
        Log.d(TAG, "isOpenMockLocation==============isOpenMock:" + isOpenMock + " location ==null :" + (location == null));
        return isOpenMock;
    }

    /**
     * If the location service is already on, this reports GPS on and answers true. Otherwise it
     * reports GPS off and hands the same result to SwitchGPS_ON, which answers it later.
     */
    @Override
    public void requestService(CommonLibMessageApi.Result<Boolean> result) {
        Log.d(TAG, "requestService==============");
        boolean gpsConnect = DcLocationUtils.Companion.getInstance(activity).isLocServiceEnable(activity);
        if (gpsConnect) {
            DcLocationUtils.Companion.getInstance(activity).handleGps(true);
            result.success(true);
        } else {
            DcLocationUtils.Companion.getInstance(activity).handleGps(false);
            SwitchGPS_ON(result);
        }
    }

    /**
     * This setter and the two below only log and return null to the caller.
     */
    @Override
    public Boolean setLocationSettings(CommonLibMessageApi.PigeonLocationSettings settings) {
        Log.d(TAG, "setLocationSettings==============not impl:");
        return null;
    }

    @Override
    public Boolean changeNotificationSettings(CommonLibMessageApi.LocationNotificationSettings settings) {
        Log.d(TAG, "changeNotificationSettings==============not impl:");
        return null;
    }

    @Override
    public Boolean setBackgroundActivated(Boolean activated) {
        Log.d(TAG, "setBackgroundActivated==============not impl:");
        return null;
    }


    /**
     * 启动设置权限
     */
    public static boolean openAppSettings(Context mContext) {
        // Opens this app's details page in system settings as a new task, kept out of history and
        // recents; NEW_TASK lets a non-Activity context start it. Returns true when the activity
        // was started and false when startActivity threw.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 启动设置gps开关
     *
     * @param context 上下文
     */
    public boolean openLocationSettings(Context context) {
        // Uses the same launch pattern for the location source screen. A failure here also reports
        // GPS off, using the activity field rather than the context argument.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DcLocationUtils.Companion.getInstance(activity).handleGps(false);
            return false;
        }
    }
}
