// Stand-in for the Flutter embedding, which is not served: a stream of events to the Dart side.
// Wire (StandardMessageCodec lists on the channel's name): the Dart side sends ["listen", args] or
// ["cancel", args]; the platform sends ["success", event], ["error", code, message, details] or
// ["endOfStream"]. A failed listen or cancel is answered with ["error", "error", message, null].
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler removes the channel's handler. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private Sink activeSink;

        IncomingStreamRequestHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            // The real channel uses StandardMethodCodec, where a call is the name then the
            // arguments as two values rather than a list, and answers and events are envelopes: a
            // 0 byte then the value, or a 1 byte then code, message and details.
            List<?> call = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message);
            Object arguments = call.size() > 1 ? call.get(1) : null;
            try {
                if ("listen".equals(call.get(0))) {
                    if (activeSink != null) {
                        // A second listen restarts the stream, as in the embedding.
                        activeSink = null;
                        handler.onCancel(null);
                    }
                    activeSink = new Sink();
                    handler.onListen(arguments, activeSink);
                } else if ("cancel".equals(call.get(0))) {
                    if (activeSink == null) {
                        throw new IllegalStateException("No active stream to cancel");
                    }
                    activeSink = null;
                    handler.onCancel(arguments);
                } else {
                    // The real channel gives an unknown method a null reply rather than an error.
                    throw new IllegalArgumentException("Unknown stream request " + call.get(0));
                }
                reply.reply(null);
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + name, "Failed to handle " + call.get(0), e);
                reply.reply(StandardMessageCodec.INSTANCE.encodeMessage(
                        Arrays.asList("error", "error", e.getMessage(), null)));
            }
        }

        /** Events after endOfStream, or from a sink that a cancel or relisten replaced, are dropped. */
        private final class Sink implements EventSink {
            private boolean ended;

            @Override
            public void success(Object event) {
                send(Arrays.asList("success", event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                send(Arrays.asList("error", errorCode, errorMessage, errorDetails));
            }

            @Override
            public void endOfStream() {
                // The real sink ends the stream with a null message.
                send(Arrays.asList("endOfStream"));
                ended = true;
            }

            private void send(List<Object> event) {
                if (!ended && activeSink == this) {
                    messenger.send(name, StandardMessageCodec.INSTANCE.encodeMessage(event));
                }
            }
        }
    }
}
