/*
 * Defines the app's Application class, which gets all its behaviour from DcApplication.
 */
package com.example.bbj_flutter

import com.velnelin.dc_kline.DcApplication

class MainApplication : DcApplication()
