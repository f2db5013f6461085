/*
 * Adds three plugins to the engine's plugin registry in a fixed order, each inside its own try
 * block. An exception while constructing or attaching one plugin therefore does not keep the later
 * ones from registering.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins on an engine, as the Flutter tool generates it. A plugin that fails
 * to register is logged and skipped.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Exception is caught per plugin, so a plugin's Exception never reaches the caller and shows
   * only in the log.
   */
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.velnelin.dc_common_lib.DcCommonLibPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.velnelin.dc_common_lib.DcCommonLibPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.velnelin.dc_kline.DcKlinePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.velnelin.dc_kline.DcKlinePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.velnelin.share.dshare.DsharePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin com.velnelin.share.dshare.DsharePlugin", e);
    }
  }
}
