/*
 * Activity base that forwards activity results to the application's mainApi and, on each start,
 * records itself as the application's current activity; both steps do nothing when the application
 * is not a DcApplication.
 */
package com.velnelin.dc_kline.float_window

import android.content.Intent
import com.velnelin.dc_kline.app
import io.flutter.embedding.android.FlutterFragmentActivity

open class FloatWindowActivity : FlutterFragmentActivity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.app?.mainApi?.onActivityResult(requestCode, resultCode, data);
    }

    override fun onStart() {
        super.onStart()
        this.app?.activity = this
    }

}
