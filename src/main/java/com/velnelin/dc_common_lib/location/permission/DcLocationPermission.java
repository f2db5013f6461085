package com.velnelin.dc_common_lib.location.permission;

/** The app's location permission state, as DcLocationPermissionManager reads it. */
public enum DcLocationPermission {
    /** Not granted; asking again may show the system dialog. */
    DENIED,
    /** Not granted, and the system no longer shows the dialog. */
    DENIED_FOREVER,
    /** Granted while the app is in use. */
    WHILE_IN_USE,
    /** Granted in the background as well. */
    ALWAYS
}
