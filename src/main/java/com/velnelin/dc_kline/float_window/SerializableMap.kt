/*
 * A Serializable holder; WindowService reads back each element's map property.
 */
package com.velnelin.dc_kline.float_window

import java.io.Serializable

/**
 * Carries one float list entry through the intent extras to WindowService.
 */
class SerializableMap : Serializable {
    var map: Map<String, Any?> = HashMap()
}
