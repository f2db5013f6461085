/*
 * Reads the app's location permission and runs the system request flow for it.
 * checkLocationPermission works out the state from the grants, the rationale flag and a stored
 * flag. requestLocationPermission asks only for declared foreground permissions that are not yet
 * granted, and keeps the activity and callback in fields until the answer comes. The hosting
 * activity must forward its onRequestPermissionsResult here; the manager then clears the fields,
 * records that an answer came, and replies with a fresh check. Until that forward arrives, every
 * further request fails with PERMISSION_REQUEST_IN_PROGRESS.
 */
package com.velnelin.dc_common_lib.location.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and asks for the location permission. One request runs at a time: its callback waits until
 * the activity hands the system's answer to onRequestPermissionsResult.
 */
public class DcLocationPermissionManager {
    /**
     * Passed to the system so that onRequestPermissionsResult can tell this manager's answer from
     * other requests made by the same activity.
     */
    private static final int REQUEST_CODE = 0x4C4F;
    private static final String PREFS = "dc_location_permission";
    /** Set once the system has answered a request, so a missing rationale then means "forever". */
    private static final String KEY_ANSWERED = "answered";

    /**
     * Non-null only while a request waits for its answer; requestLocationPermission sets both
     * together and onRequestPermissionsResult clears both together.
     */
    private Activity activity;
    private DcLocationPermissionCallback callback;

    /**
     * Fine or coarse counts as granted, and background access is checked only from Android 10 on;
     * e.g. fine granted without background on Android 10 gives WHILE_IN_USE.
     */
    public DcLocationPermission checkLocationPermission(@NonNull Activity activity) {
        if (granted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Before Android 10 a granted location permission also holds in the background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || granted(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                return DcLocationPermission.ALWAYS;
            }
            return DcLocationPermission.WHILE_IN_USE;
        }
        // The system shows no rationale both before the first request and once it stops asking,
        // so only after an answered request does a missing rationale mean denied forever.
        for (String permission : declared(activity)) {
            // If any declared permission would show a rationale, the system will still ask, so the
            // result is plain DENIED.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return DcLocationPermission.DENIED;
            }
        }
        // With no rationale shown, the stored flag decides; it is false until some request has
        // been answered, so a user who was never asked reads as DENIED.
        return prefs(activity).getBoolean(KEY_ANSWERED, false)
                ? DcLocationPermission.DENIED_FOREVER : DcLocationPermission.DENIED;
    }

    /**
     * The declaration check runs before the busy check, and neither refusal touches the fields, so
     * a request that is already waiting is not disturbed.
     */
    public void requestLocationPermission(@NonNull Activity activity, @NonNull DcLocationPermissionCallback callback) {
        List<String> declared = declared(activity);
        if (declared.isEmpty()) {
            callback.onError(DcErrorCodes.PERMISSION_DEFINITIONS_NOT_FOUND);
            return;
        }
        if (this.callback != null) {
            callback.onError(DcErrorCodes.PERMISSION_REQUEST_IN_PROGRESS);
            return;
        }
        // Only declared permissions that are not yet granted are requested; e.g. fine declared and
        // denied with coarse granted asks for fine alone.
        List<String> missing = new ArrayList<>();
        for (String permission : declared) {
            if (!granted(activity, permission)) {
                missing.add(permission);
            }
        }
        // When everything declared is granted, the answer comes at once and can still be
        // WHILE_IN_USE, because background location is never in the declared list.
        if (missing.isEmpty()) {
            callback.onResult(checkLocationPermission(activity));
            return;
        }
        // Stored before the system call, which answers later through onRequestPermissionsResult.
        this.activity = activity;
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Answers the waiting request; true when the result was the manager's own. */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A different request code, or no request waiting, leaves the result to other handlers.
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        // Fields are cleared before the callback runs, so the callback can start a new request
        // without getting PERMISSION_REQUEST_IN_PROGRESS.
        DcLocationPermissionCallback waiting = callback;
        Activity requester = activity;
        callback = null;
        activity = null;
        // Empty results mean the request was interrupted before the user answered.
        if (grantResults.length > 0) {
            prefs(requester).edit().putBoolean(KEY_ANSWERED, true).apply();
        }
        // The state is read again instead of taken from grantResults, so it also covers background
        // access and the answered flag just stored.
        waiting.onResult(checkLocationPermission(requester));
        return true;
    }

    /** The manager starts no activity for a result, so no result is its own. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Private preferences file holding only the answered flag.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The foreground location permissions that the manifest declares. */
    private static List<String> declared(Context context) {
        // Empty when the manifest requests neither fine nor coarse location, which makes
        // requestLocationPermission report PERMISSION_DEFINITIONS_NOT_FOUND.
        List<String> found = new ArrayList<>();
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                            || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                        found.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found; nothing is declared otherwise.
        }
        return found;
    }
}
