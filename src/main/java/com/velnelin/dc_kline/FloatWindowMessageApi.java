/*
 * Defines the message contract between the host and the Dart code of the main app and of the
 * floating window. Three data classes travel as position-ordered lists through a codec that marks
 * each with a tag byte. FloatWindowApi and FloatWindowOpApi are host interfaces that their setup
 * methods bind to named channels, and the two handler classes send maps the other way. Calls
 * without a Result argument reply from inside the handler, while calls that take one reply
 * whenever the implementation calls success or error. A reply list with one element means success,
 * and one with three elements means error.
 */
package com.velnelin.dc_kline;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Message types, codec and channel bindings shared with the Dart side of the floating window.
 * Replies are lists: [result] on success, [message, code, details] on error.
 *
 * <p>The async results are answered through ReplyResult.
 */
public class FloatWindowMessageApi {

  /** Holds one constant that is always false. */
  static final boolean assertionsOff = false;

  /**
   * Builds the error reply used by every handler: toString is the message, the simple class name
   * is the code, and the cause plus stack trace are the details; e.g. new
   * IllegalStateException("x") gives message java.lang.IllegalStateException: x and code
   * IllegalStateException.
   */
  @NonNull
  protected static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorList;
  }

  /**
   * Widens any Number to Long and keeps null, so Integer 300 and Long 300 both become Long 300; a
   * value that is not a Number throws ClassCastException, which the OpApi handlers catch and send
   * back as an error reply.
   */
  private static Long toLong(Object value) {
    return (value == null) ? null : ((Number) value).longValue();
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FloatWindowConfig {
    /** Name of the Dart entrypoint the window runs. */
    private @Nullable String entry;

    public @Nullable String getEntry() {
      return entry;
    }

    public void setEntry(@Nullable String setterArg) {
      this.entry = setterArg;
    }

    /**
     * Held as Long because fromList widens every incoming number through toLong.
     */
    private @Nullable Long width;

    public @Nullable Long getWidth() {
      return width;
    }

    public void setWidth(@Nullable Long setterArg) {
      this.width = setterArg;
    }

    private @Nullable Long height;

    public @Nullable Long getHeight() {
      return height;
    }

    public void setHeight(@Nullable Long setterArg) {
      this.height = setterArg;
    }

    private @Nullable Long x;

    public @Nullable Long getX() {
      return x;
    }

    public void setX(@Nullable Long setterArg) {
      this.x = setterArg;
    }

    private @Nullable Long y;

    public @Nullable Long getY() {
      return y;
    }

    public void setY(@Nullable Long setterArg) {
      this.y = setterArg;
    }

    private @Nullable Boolean focusable;

    public @Nullable Boolean getFocusable() {
      return focusable;
    }

    public void setFocusable(@Nullable Boolean setterArg) {
      this.focusable = setterArg;
    }

    /**
     * The order here is the wire order and must match fromList and the Dart class: entry, width,
     * height, x, y, focusable.
     */
    @NonNull
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(6);
      toListResult.add(entry);
      toListResult.add(width);
      toListResult.add(height);
      toListResult.add(x);
      toListResult.add(y);
      toListResult.add(focusable);
      return toListResult;
    }

    /**
     * Expects at least six elements; a shorter list throws IndexOutOfBoundsException, and an
     * element of the wrong type throws ClassCastException.
     */
    static @NonNull FloatWindowConfig fromList(@NonNull ArrayList<Object> list) {
      FloatWindowConfig pigeonResult = new FloatWindowConfig();
      pigeonResult.setEntry((String) list.get(0));
      // Small numbers come as Integer, large ones as Long.
      pigeonResult.setWidth(toLong(list.get(1)));
      pigeonResult.setHeight(toLong(list.get(2)));
      pigeonResult.setX(toLong(list.get(3)));
      pigeonResult.setY(toLong(list.get(4)));
      pigeonResult.setFocusable((Boolean) list.get(5));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FloatListData {
    /**
     * Price and percent are carried as strings, so their text passes through without any number
     * parsing.
     */
    private @Nullable String instrumentId;

    public @Nullable String getInstrumentId() {
      return instrumentId;
    }

    public void setInstrumentId(@Nullable String setterArg) {
      this.instrumentId = setterArg;
    }

    private @Nullable String lastPrice;

    public @Nullable String getLastPrice() {
      return lastPrice;
    }

    public void setLastPrice(@Nullable String setterArg) {
      this.lastPrice = setterArg;
    }

    private @Nullable String percent;

    public @Nullable String getPercent() {
      return percent;
    }

    public void setPercent(@Nullable String setterArg) {
      this.percent = setterArg;
    }

    /**
     * The wire order is instrumentId, lastPrice, percent; fromList reads the same indices with no
     * conversion, since all three are strings.
     */
    @NonNull
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(instrumentId);
      toListResult.add(lastPrice);
      toListResult.add(percent);
      return toListResult;
    }

    static @NonNull FloatListData fromList(@NonNull ArrayList<Object> list) {
      FloatListData pigeonResult = new FloatListData();
      pigeonResult.setInstrumentId((String) list.get(0));
      pigeonResult.setLastPrice((String) list.get(1));
      pigeonResult.setPercent((String) list.get(2));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class DragEndPosition {
    private @Nullable Long x;

    public @Nullable Long getX() {
      return x;
    }

    public void setX(@Nullable Long setterArg) {
      this.x = setterArg;
    }

    private @Nullable Long y;

    public @Nullable Long getY() {
      return y;
    }

    public void setY(@Nullable Long setterArg) {
      this.y = setterArg;
    }

    /**
     * x comes before y; fromList widens both through toLong, so the Dart side may send either
     * Integer or Long values.
     */
    @NonNull
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    static @NonNull DragEndPosition fromList(@NonNull ArrayList<Object> list) {
      DragEndPosition pigeonResult = new DragEndPosition();
      pigeonResult.setX(toLong(list.get(0)));
      pigeonResult.setY(toLong(list.get(1)));
      return pigeonResult;
    }
  }

  /** Asynchronous callback for a host API call. */
  public interface Result<T> {
    /**
     * For Void calls the implementation passes null, and the reply still has one element.
     */
    void success(T result);

    /**
     * In ReplyResult this sends the three-element list from wrapError in place of a result.
     */
    void error(@NonNull Throwable error);
  }

  /**
   * Adapts a result into the list-shaped reply sent back over the message channel. A Void call
   * still puts null at index 0, so the reply keeps the same position-based shape as the other
   * calls.
   */
  static class ReplyResult<T> implements Result<T> {
    /**
     * An empty list made by the channel handler; success inserts at index 0, so the list must
     * still be empty then for the reply to hold a single element.
     */
    final ArrayList<Object> wrapped;
    /**
     * The channel's reply for the incoming message; success and error each call it once.
     */
    final BasicMessageChannel.Reply<Object> reply;

    ReplyResult(ArrayList<Object> wrapped, BasicMessageChannel.Reply<Object> reply) {
      this.wrapped = wrapped;
      this.reply = reply;
    }

    @Override
    public void success(T result) {
      // e.g. success(true) turns [] into [true], and success(null) turns it into [null].
      wrapped.add(0, result);
      reply.reply(wrapped);
    }

    @Override
    public void error(Throwable error) {
      // On failure, replies with the list from wrapError instead of wrapped.
      ArrayList<Object> wrappedError = wrapError(error);
      reply.reply(wrappedError);
    }
  }

  /**
   * Each data class is written as its tag byte followed by its toList(); readValueOfType reads the
   * same tags back. The tags must match the Dart codec.
   */
  static class FloatWindowMessageCodec extends StandardMessageCodec {
    /**
     * One shared instance, returned by both getCodec methods, so both APIs read and write the same
     * three tags.
     */
    static final FloatWindowMessageCodec INSTANCE = new FloatWindowMessageCodec();

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // Any other type byte goes to the standard codec; e.g. byte 130 followed by the list [10,
      // 20] decodes to a DragEndPosition with x 10 and y 20.
      switch (type) {
        case (byte) 128:
          return FloatWindowConfig.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 129:
          return FloatListData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return DragEndPosition.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // The data classes are checked before the superclass gets the value, because the standard
      // codec does not know them; the nested toList goes back through writeValue, so its strings,
      // numbers and booleans use the standard encoding.
      if (value instanceof FloatWindowConfig) {
        stream.write(128);
        writeValue(stream, ((FloatWindowConfig) value).toList());
      } else if (value instanceof FloatListData) {
        stream.write(129);
        writeValue(stream, ((FloatListData) value).toList());
      } else if (value instanceof DragEndPosition) {
        stream.write(130);
        writeValue(stream, ((DragEndPosition) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface FloatWindowApi {
    /**
     * Every call in this interface answers through its Result, so an implementation may reply
     * after the channel handler has returned.
     */
    void close(Result<Boolean> result);

    void canDrawOverlays(@NonNull Result<Boolean> result);

    /**
     * Passes a free-form map to the host and expects a map back; its keys and values are not
     * checked here.
     */
    void post(@NonNull Map<Object, Object> message, @NonNull Result<Map<Object, Object>> result);

    /**
     * floatList may be null; its elements were sent with tag 129, so the codec has already turned
     * them into FloatListData.
     */
    void open(
        @NonNull FloatWindowConfig config,
        @Nullable List<FloatListData> floatList,
        Result<Void> result);

    void requestPermission(@NonNull Result<Boolean> result);

    /** The codec used by FloatWindowApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return FloatWindowMessageCodec.INSTANCE;
    }

    /**
     * Sets up an instance of `FloatWindowApi` to handle messages through the `binaryMessenger`; a
     * null api removes the handlers.
     */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable FloatWindowApi api) {
      {
        // Each block binds one method to a channel named after the interface and the method; the
        // Dart side must use the same name and the same codec.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowApi.close", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // The handler returns once close has been called; the reply then comes from
                // ReplyResult, or from the catch if close throws before returning.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.close(new ReplyResult<>(wrapped, reply));
                } catch (Error | RuntimeException exception) {
                  reply.reply(wrapError(exception));
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowApi.canDrawOverlays", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.canDrawOverlays(new ReplyResult<>(wrapped, reply));
                } catch (Error | RuntimeException exception) {
                  reply.reply(wrapError(exception));
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowApi.post", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // Arguments arrive as a list in parameter order, and post uses only index 0.
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  Map<Object, Object> messageArg = (Map<Object, Object>) args.get(0);
                  api.post(messageArg, new ReplyResult<>(wrapped, reply));
                } catch (Error | RuntimeException exception) {
                  reply.reply(wrapError(exception));
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowApi.open", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  // The codec has already decoded index 0 (tag 128), so only a cast is needed; a
                  // payload of another type fails here with ClassCastException and goes back as an
                  // error reply.
                  FloatWindowConfig configArg = (FloatWindowConfig) args.get(0);
                  List<FloatListData> floatListArg = (List<FloatListData>) args.get(1);
                  api.open(
                      configArg,
                      floatListArg,
                      new ReplyResult<>(wrapped, reply));
                } catch (Error | RuntimeException exception) {
                  reply.reply(wrapError(exception));
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowApi.requestPermission", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.requestPermission(new ReplyResult<>(wrapped, reply));
                } catch (Error | RuntimeException exception) {
                  reply.reply(wrapError(exception));
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /**
   * Generated interface from Pigeon that represents a handler of messages from Flutter: the
   * window's own engine drives its window through it.
   */
  public interface FloatWindowOpApi {
    /**
     * Except for post, these methods return their result directly, so the handlers in setup reply
     * as soon as the call finishes.
     */
    void resize(@NonNull Long width, @NonNull Long height);

    void setPosition(@NonNull Long x, @NonNull Long y);

    /**
     * Takes and returns nothing; any state it shares with dragEnd lives in the implementation.
     */
    void dragStart();

    /**
     * Its return value becomes the reply's single element, written with tag 130.
     */
    @NonNull
    DragEndPosition dragEnd();

    void setAnimalSlideEnable(@NonNull Boolean enable);

    /**
     * Any of the three may be null; the handler casts without conversion, so radius must arrive as
     * a double, not an int.
     */
    void setBackgroundDrawable(
        @Nullable String alpha, @Nullable String color, @Nullable Double radius);

    /**
     * Bound to its own channel, separate from FloatWindowApi.close, and it replies as soon as the
     * call returns.
     */
    void close();

    void launchApp();

    /**
     * The only call in this interface that answers through a Result, like FloatWindowApi.post.
     */
    void post(@NonNull Map<Object, Object> data, @NonNull Result<Map<Object, Object>> result);

    /** The codec used by FloatWindowOpApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return FloatWindowMessageCodec.INSTANCE;
    }

    /** Sets up an instance of `FloatWindowOpApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable FloatWindowOpApi api) {
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowOpApi.resize", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  // Sizes may arrive as Integer or Long and are widened; e.g. [300, 200] calls
                  // resize(300L, 200L).
                  api.resize(toLong(args.get(0)), toLong(args.get(1)));
                  wrapped.add(0, null);
                } catch (Error | RuntimeException exception) {
                  // On a throw the prepared list is replaced by the error list, so the reply has
                  // exactly one of the two shapes.
                  wrapped = wrapError(exception);
                }
                // Sent after the try in both cases, so one reply call serves both success and
                // error.
                reply.reply(wrapped);
              });
        } else {
          // As in FloatWindowApi.setup, a null api clears every channel of this interface.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowOpApi.setPosition", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  api.setPosition(toLong(args.get(0)), toLong(args.get(1)));
                  wrapped.add(0, null);
                } catch (Error | RuntimeException exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowOpApi.dragStart", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.dragStart();
                  wrapped.add(0, null);
                } catch (Error | RuntimeException exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowOpApi.dragEnd", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // e.g. a drag that ends at x 40 and y 120 replies [DragEndPosition(40, 120)],
                  // with the position written under tag 130.
                  DragEndPosition output = api.dragEnd();
                  wrapped.add(0, output);
                } catch (Error | RuntimeException exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.FloatWindowOpApi.setAnimalSlideEnable",
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  // Cast without conversion; a null element reaches the implementation as null.
                  api.setAnimalSlideEnable((Boolean) args.get(0));
                  wrapped.add(0, null);
                } catch (Error | RuntimeException exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.FloatWindowOpApi.setBackgroundDrawable",
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  api.setBackgroundDrawable(
                      (String) args.get(0), (String) args.get(1), (Double) args.get(2));
                  wrapped.add(0, null);
                } catch (Error | RuntimeException exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowOpApi.close", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.close();
                  wrapped.add(0, null);
                } catch (Error | RuntimeException exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowOpApi.launchApp", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.launchApp();
                  wrapped.add(0, null);
                } catch (Error | RuntimeException exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.FloatWindowOpApi.post", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  Map<Object, Object> dataArg = (Map<Object, Object>) args.get(0);
                  // Unlike the other handlers in this setup, this one does not reply itself; the
                  // reply waits for the implementation's Result.
                  api.post(dataArg, new ReplyResult<>(wrapped, reply));
                } catch (Error | RuntimeException exception) {
                  reply.reply(wrapError(exception));
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /** Public interface for sending reply. */
  public interface Reply<T> {
    /**
     * Receives the Dart side's answer to a message sent by one of the handler classes.
     */
    void reply(T reply);
  }

  /**
   * Generated class from Pigeon that represents Flutter messages that can be called from Java: the
   * main side's messages to the window's Dart side.
   */
  public static class FloatWindowOpHandler {
    /**
     * The messenger the message goes through, which decides whose Dart side receives it.
     */
    private final @NonNull BinaryMessenger binaryMessenger;

    public FloatWindowOpHandler(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** Sends the map to the Dart side and hands its answer (a map, or null) to the callback. */
    public void handler(@NonNull Map<Object, Object> dataArg, @NonNull Reply<Map<Object, Object>> callback) {
      // The channel name must match the one the Dart side listens on; only the map is sent.
      send(binaryMessenger, "dev.flutter.pigeon.FloatWindowOpHandler.handler", dataArg, callback);
    }
  }

  /**
   * Generated class from Pigeon that represents Flutter messages that can be called from Java: the
   * window's messages to the main Dart side.
   */
  public static class FloatWindowHandler {
    private final @NonNull BinaryMessenger binaryMessenger;

    public FloatWindowHandler(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** Sends the map to the Dart side and hands its answer (a map, or null) to the callback. */
    public void handler(@NonNull Map<Object, Object> dataArg, @NonNull Reply<Map<Object, Object>> callback) {
      send(binaryMessenger, "dev.flutter.pigeon.FloatWindowHandler.handler", dataArg, callback);
    }
  }

  /**
   * Wraps the map as the single argument [dataArg] and uses the plain standard codec rather than
   * FloatWindowMessageCodec, so the map may hold only standard types.
   */
  private static void send(
      BinaryMessenger binaryMessenger,
      String name,
      Map<Object, Object> dataArg,
      Reply<Map<Object, Object>> callback) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, name, new StandardMessageCodec());
    // The raw answer is cast to a map without unwrapping, and a null answer reaches the callback
    // as null.
    channel.send(
        new ArrayList<Object>(Collections.singletonList(dataArg)),
        channelReply -> callback.reply((Map<Object, Object>) channelReply));
  }
}
