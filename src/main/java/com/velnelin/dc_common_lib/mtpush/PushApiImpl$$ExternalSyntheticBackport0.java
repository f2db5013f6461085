/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.velnelin.dc_common_lib.mtpush;

public final class PushApiImpl$$ExternalSyntheticBackport0 {
}
