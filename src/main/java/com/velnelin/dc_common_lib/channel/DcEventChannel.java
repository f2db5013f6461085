/*
 * Package of the event-type enum; each new constant becomes both a new event type string and its
 * data key.
 */
package com.velnelin.dc_common_lib.channel;

/**
 * The event types sent on com.velnelin.dc_common_lib/dcEventChannel. Each event is a map
 * {"type": name(), "data": {name(): value}}, so the constant names are part of the wire.
 */
public enum DcEventChannel {
    location,
    gps,
    locationPermission
}
