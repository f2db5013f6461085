// Stand-in for the Flutter embedding, which is not served: finds the app's Flutter assets.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** The assets folder's path within the app's assets. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
