// Stand-in for the Flutter embedding, which is not served: the application base of a Flutter app;
// it adds nothing here.
package io.flutter.app;

import android.app.Application;

/**
 * Empty here; Flutter's FlutterApplication starts the FlutterLoader's initialization in onCreate.
 */
public class FlutterApplication extends Application {
}
