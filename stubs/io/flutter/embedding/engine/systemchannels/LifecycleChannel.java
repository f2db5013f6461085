// Stand-in for the Flutter embedding, which is not served: tells the Dart side the app's lifecycle
// state, as a string on "flutter/lifecycle".
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public class LifecycleChannel {
    private final BasicMessageChannel<Object> channel;

    public LifecycleChannel(BinaryMessenger messenger) {
        // The real channel uses StringCodec, which sends plain UTF-8 without these type and size
        // bytes.
        channel = new BasicMessageChannel<>(messenger, "flutter/lifecycle", StandardMessageCodec.INSTANCE);
    }

    public void appIsResumed() {
        channel.send("AppLifecycleState.resumed");
    }
}
