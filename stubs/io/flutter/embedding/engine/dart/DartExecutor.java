// Stand-in for the Flutter embedding, which is not served: an engine's messenger. It has two ends:
// the platform end (this executor, which the plugins use) and the Dart end (getDartEnd(), which
// plays the Dart side). A message sent from one end goes, synchronously, to the handler that the
// other end set for its channel; with no handler the sender gets a null reply. A reply may be given
// once.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartExecutor implements BinaryMessenger {
    private final End platformEnd = new End();
    private final End dartEnd = new End();
    private DartEntrypoint entrypoint;

    public DartExecutor() {
        platformEnd.peer = dartEnd;
        dartEnd.peer = platformEnd;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side's end of this messenger. */
    public BinaryMessenger getDartEnd() {
        return dartEnd;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
            return;
        }
        // The real executor starts the Dart code here, while this one only records the entrypoint.
        entrypoint = dartEntrypoint;
    }

    /** The entrypoint being run, or null before executeDartEntrypoint. */
    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        platformEnd.send(channel, message);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        platformEnd.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platformEnd.setMessageHandler(channel, handler);
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private static final class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        private End peer;

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            if (handler == null) {
                if (callback != null) {
                    callback.reply(null);
                }
                return;
            }
            AtomicBoolean replied = new AtomicBoolean();
            handler.onMessage(copy(message), reply -> {
                if (replied.getAndSet(true)) {
                    throw new IllegalStateException("Reply already submitted");
                }
                if (callback != null) {
                    callback.reply(copy(reply));
                }
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        /**
         * The bytes as the other side receives them, from position 0. A buffer filled and not
         * flipped (the embedding's convention) holds the bytes before its position; a flipped one,
         * those up to its limit.
         */
        private static ByteBuffer copy(ByteBuffer message) {
            if (message == null) {
                return null;
            }
            ByteBuffer source = message.duplicate();
            // The real embedding sends only the bytes before the position, so a flipped buffer
            // would reach Dart empty there, while here a position of 0 takes the whole buffer up
            // to its limit.
            if (source.position() > 0) {
                source.flip();
            }
            ByteBuffer bytes = ByteBuffer.allocateDirect(source.remaining());
            bytes.put(source);
            bytes.flip();
            return bytes;
        }
    }
}
