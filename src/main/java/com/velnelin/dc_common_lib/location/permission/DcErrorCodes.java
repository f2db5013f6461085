/*
 * Pairs each reason a permission request is refused with a fixed text that callers can show.
 * DcLocationPermissionManager passes the constant itself to onError, not the text.
 */
package com.velnelin.dc_common_lib.location.permission;

/** Why DcLocationPermissionManager could not ask for the location permission. */
public enum DcErrorCodes {
    PERMISSION_DEFINITIONS_NOT_FOUND("No location permission is declared in the AndroidManifest.xml."),
    PERMISSION_REQUEST_IN_PROGRESS("A location permission request is already running; wait for it to finish.");

    private final String message;

    DcErrorCodes(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }
}
