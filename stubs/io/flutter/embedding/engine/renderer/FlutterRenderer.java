// Stand-in for the Flutter embedding, which is not served: an engine's renderer, which here draws
// nothing.
package io.flutter.embedding.engine.renderer;

public class FlutterRenderer {
}
