/*
 * Receives one request's outcome: either the permission state read afterwards, or the reason no
 * request was sent.
 */
package com.velnelin.dc_common_lib.location.permission;

import androidx.annotation.NonNull;

/** Answer to DcLocationPermissionManager.requestLocationPermission: exactly one of the two. */
public interface DcLocationPermissionCallback {
    void onResult(@NonNull DcLocationPermission locationPermission);

    void onError(@NonNull DcErrorCodes dcErrorCodes);
}
