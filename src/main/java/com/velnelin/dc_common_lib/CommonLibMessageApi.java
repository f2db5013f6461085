/*
 * Lets the Dart side call Android code for push setup, location, device checks and captcha, and
 * defines the data types those calls carry. Each API's static setup hands bind one lambda per
 * method; the lambda casts or converts each entry of the positional argument list and calls the
 * matching interface method, and bind wraps whatever is answered in a reply map. Custom data types
 * cross the channel through a codec for each API, which writes a one-byte tag followed by the
 * object's toMap form and rebuilds it with fromMap; enums cross as their index. Calling setup with
 * the implementation binds every channel of that API, and calling it with null unbinds them, so
 * binding must happen before Dart calls arrive.
 */
package com.velnelin.dc_common_lib;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message types, codecs and channel bindings shared with the Dart side of the common plugin. Each
 * host method has its own channel "dev.flutter.pigeon.<Api>.<method>"; the arguments come as a
 * list and the reply is a map holding "result" or "error".
 */
public class CommonLibMessageApi {
  /**
   * Builds the value stored under "error" in a reply. The message is the throwable's toString, the
   * code is its simple class name and the details join the cause with the full stack trace text.
   * For example, the NullPointerException thrown for a missing night mode gives the code
   * "NullPointerException".
   */
  @NonNull
  private static Map<String, Object> wrapError(@NonNull Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details",
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorMap;
  }

  /** Dart ints come as Integer when they fit 32 bits, else as Long. */
  @Nullable
  private static Long toLong(@Nullable Object value) {
    // Any Number is widened or narrowed with longValue, so an Integer 5 becomes 5L and a null
    // stays null. A value that is not a Number throws ClassCastException, which bind catches and
    // returns as an error reply.
    return value == null ? null : ((Number) value).longValue();
  }

  /** One call of a host method: the argument list in, the answer through result. */
  private interface Call {
    /**
     * Nothing is sent back until result is answered, either inside run or later from another
     * callback. Lambdas that take no arguments never read args.
     */
    void run(@NonNull ArrayList<Object> args, @NonNull Result<Object> result);
  }

  /**
   * Reuses the same Result for any element type through an unchecked double cast. Generics are
   * erased, so nothing is checked at run time, and bind stores the answered value as a plain
   * Object in any case.
   */
  @SuppressWarnings("unchecked")
  private static <T> Result<T> typed(@NonNull Result<Object> result) {
    return (Result<T>) (Result<?>) result;
  }

  /**
   * Binds one method's channel; a null call removes its handler. The reply is sent when the
   * result is answered: at once for a method that returns a value, later for one that takes a
   * Result. A call that throws is answered with the error.
   */
  private static void bind(
      @NonNull BinaryMessenger binaryMessenger,
      @NonNull String name,
      @NonNull MessageCodec<Object> codec,
      @Nullable Call call) {
    // For the name "DeviceApi.checkVPN" the channel becomes
    // "dev.flutter.pigeon.DeviceApi.checkVPN", and the Dart side must use that exact string. The
    // codec passed in decides which custom tags this channel understands.
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon." + name, codec);
    // A null call clears any handler already on the channel, which is how setup with a null api
    // undoes an earlier binding.
    if (call == null) {
      channel.setMessageHandler(null);
      return;
    }
    channel.setMessageHandler(
        (message, reply) -> {
          // A new map is made for each message, so overlapping calls on the same channel never
          // share a reply. A void method answers with success(null), giving {"result": null}.
          Map<String, Object> wrapped = new HashMap<>();
          Result<Object> result =
              new Result<Object>() {
                public void success(Object value) {
                  wrapped.put("result", value);
                  reply.reply(wrapped);
                }

                // The error is wrapped in the same per-message map and sent at once. No "result"
                // key is present alongside it unless success was also called.
                public void error(@NonNull Throwable error) {
                  wrapped.put("error", wrapError(error));
                  reply.reply(wrapped);
                }
              };
          // Only errors thrown while run is executing are caught here. These include
          // ClassCastException from an argument cast and NullPointerException from a required
          // argument. A throw inside a callback that answers later does not pass through this
          // block.
          try {
            // The arguments are read by position, so their order must match the order in which the
            // Dart side sends them.
            call.run((ArrayList<Object>) message, result);
          } catch (@NonNull Error | RuntimeException exception) {
            result.error(exception);
          }
        });
  }

  /** Languages travel as indexes 0 to 7. */
  public enum DLanguage {
    /**
     * Decoding uses values()[index], so each constant's index must equal its position in the
     * declaration. For example, values()[5] is RU. Inserting a constant anywhere but at the end
     * would shift every later one.
     */
    ZH(0),
    EN(1),
    JA(2),
    KO(3),
    PT(4),
    RU(5),
    ID(6),
    TR(7);

    /**
     * Written by toMap methods as the wire value of the enum. Reading goes through values() and
     * never looks at this field.
     */
    private int index;

    private DLanguage(final int index) {
      this.index = index;
    }
  }

  /** TX is the dialog captcha; GT is the other captcha client. */
  public enum CaptchaType {
    /**
     * An index of 0 decodes to TX and 1 to GT. Any other index throws
     * ArrayIndexOutOfBoundsException, which bind returns as an error reply.
     */
    TX(0),
    GT(1);

    private int index;

    private CaptchaType(final int index) {
      this.index = index;
    }
  }

  /**
   * Only sent from Java to Dart inside a CaptchaResponse, as its index: 0 for SUCCESS, 1 for FAIL
   * and 2 for CANCEL.
   */
  public enum CaptchaResultCode {
    SUCCESS(0),
    FAIL(1),
    CANCEL(2);

    private int index;

    private CaptchaResultCode(final int index) {
      this.index = index;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class CaptchaResponse {
    /**
     * Null means the type was not set. toMap sends it as null rather than as an index.
     */
    @Nullable private CaptchaType type;

    @Nullable
    public CaptchaType getType() {
      return type;
    }

    @Nullable private CaptchaResultCode captchaResultCode;

    @Nullable
    public CaptchaResultCode getCaptchaResultCode() {
      return captchaResultCode;
    }

    /**
     * Passed through the codec as a plain map. Its entries are neither converted nor checked on
     * the way in or out.
     */
    @Nullable private Map<Object, Object> code;

    @Nullable
    public Map<Object, Object> getCode() {
      return code;
    }

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // Each enum is written as its int index, and a null enum is written as null, so fromMap can
      // restore both cases.
      toMapResult.put("type", (type == null) ? null : type.index);
      toMapResult.put(
          "captchaResultCode", (captchaResultCode == null) ? null : captchaResultCode.index);
      toMapResult.put("code", code);
      return toMapResult;
    }

    @NonNull
    static CaptchaResponse fromMap(@NonNull Map<String, Object> map) {
      CaptchaResponse pigeonResult = new CaptchaResponse();
      Object type = map.get("type");
      // The small index arrives as an Integer and selects the constant by position. For example, 1
      // gives GT.
      pigeonResult.type = type == null ? null : CaptchaType.values()[(int) type];
      Object captchaResultCode = map.get("captchaResultCode");
      pigeonResult.captchaResultCode =
          captchaResultCode == null ? null : CaptchaResultCode.values()[(int) captchaResultCode];
      // An unchecked cast: the entries are kept exactly as the codec decoded them.
      pigeonResult.code = (Map<Object, Object>) map.get("code");
      return pigeonResult;
    }

    /**
     * Gathers fields, and build copies them into a new CaptchaResponse, so later setter calls
     * never change a response that has already been built. The code map is shared by reference,
     * not copied.
     */
    public static final class Builder {
      @Nullable private CaptchaType type;

      @NonNull
      public Builder setType(@Nullable CaptchaType setterArg) {
        this.type = setterArg;
        return this;
      }

      @Nullable private CaptchaResultCode captchaResultCode;

      @NonNull
      public Builder setCaptchaResultCode(@Nullable CaptchaResultCode setterArg) {
        this.captchaResultCode = setterArg;
        return this;
      }

      @Nullable private Map<Object, Object> code;

      @NonNull
      public Builder setCode(@Nullable Map<Object, Object> setterArg) {
        this.code = setterArg;
        return this;
      }

      @NonNull
      public CaptchaResponse build() {
        CaptchaResponse pigeonReturn = new CaptchaResponse();
        pigeonReturn.type = type;
        pigeonReturn.captchaResultCode = captchaResultCode;
        pigeonReturn.code = code;
        return pigeonReturn;
      }
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class Address {
    /**
     * Each field name is also its key in toMap and fromMap, so renaming a field means changing
     * both methods and the Dart side together.
     */
    @Nullable private String mCountryName;
    @Nullable private String mCountryCode;
    @Nullable private String mAdminArea;
    @Nullable private String mSubAdminArea;
    @Nullable private String mLocality;
    @Nullable private String mSubLocality;
    @Nullable private String mFeatureName;
    /** Line index to line text. */
    @Nullable private Map<Long, String> mAddressLines;
    @Nullable private String mPostalCode;
    @Nullable private Boolean mHasLatitude;
    @Nullable private Boolean mHasLongitude;
    @Nullable private Double mLatitude;
    @Nullable private Double mLongitude;
    @Nullable private String mPhone;
    @Nullable private String mUrl;
    @Nullable private String mThoroughfare;
    @Nullable private String mSubThoroughfare;

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("mCountryName", mCountryName);
      toMapResult.put("mCountryCode", mCountryCode);
      toMapResult.put("mAdminArea", mAdminArea);
      toMapResult.put("mSubAdminArea", mSubAdminArea);
      toMapResult.put("mLocality", mLocality);
      toMapResult.put("mSubLocality", mSubLocality);
      toMapResult.put("mFeatureName", mFeatureName);
      // Written with its Long keys as they are. The standard codec sends them as Dart ints.
      toMapResult.put("mAddressLines", mAddressLines);
      toMapResult.put("mPostalCode", mPostalCode);
      toMapResult.put("mHasLatitude", mHasLatitude);
      toMapResult.put("mHasLongitude", mHasLongitude);
      toMapResult.put("mLatitude", mLatitude);
      toMapResult.put("mLongitude", mLongitude);
      toMapResult.put("mPhone", mPhone);
      toMapResult.put("mUrl", mUrl);
      toMapResult.put("mThoroughfare", mThoroughfare);
      toMapResult.put("mSubThoroughfare", mSubThoroughfare);
      return toMapResult;
    }

    @NonNull
    static Address fromMap(@NonNull Map<String, Object> map) {
      Address pigeonResult = new Address();
      pigeonResult.mCountryName = (String) map.get("mCountryName");
      pigeonResult.mCountryCode = (String) map.get("mCountryCode");
      pigeonResult.mAdminArea = (String) map.get("mAdminArea");
      pigeonResult.mSubAdminArea = (String) map.get("mSubAdminArea");
      pigeonResult.mLocality = (String) map.get("mLocality");
      pigeonResult.mSubLocality = (String) map.get("mSubLocality");
      pigeonResult.mFeatureName = (String) map.get("mFeatureName");
      // Keys come back as Integer or Long, depending on their size. The loop rebuilds the map so
      // that every key is a Long, which lets get(0L) find a line that arrived as Integer 0. For
      // example, {0: "Main St"} with an Integer key becomes {0L: "Main St"}.
      Map<Object, String> lines = (Map<Object, String>) map.get("mAddressLines");
      // An absent or null entry leaves mAddressLines null rather than empty.
      if (lines != null) {
        pigeonResult.mAddressLines = new HashMap<>();
        for (Map.Entry<Object, String> line : lines.entrySet()) {
          pigeonResult.mAddressLines.put(toLong(line.getKey()), line.getValue());
        }
      }
      pigeonResult.mPostalCode = (String) map.get("mPostalCode");
      pigeonResult.mHasLatitude = (Boolean) map.get("mHasLatitude");
      pigeonResult.mHasLongitude = (Boolean) map.get("mHasLongitude");
      // Dart doubles decode as Double, so latitude and longitude are cast directly without
      // conversion.
      pigeonResult.mLatitude = (Double) map.get("mLatitude");
      pigeonResult.mLongitude = (Double) map.get("mLongitude");
      pigeonResult.mPhone = (String) map.get("mPhone");
      pigeonResult.mUrl = (String) map.get("mUrl");
      pigeonResult.mThoroughfare = (String) map.get("mThoroughfare");
      pigeonResult.mSubThoroughfare = (String) map.get("mSubThoroughfare");
      return pigeonResult;
    }

    public static final class Builder {
      /**
       * Every setter writes straight into this one Address, which build then copies.
       */
      private final Address address = new Address();

      @NonNull
      public Builder setMCountryName(@Nullable String setterArg) {
        address.mCountryName = setterArg;
        return this;
      }

      @NonNull
      public Builder setMCountryCode(@Nullable String setterArg) {
        address.mCountryCode = setterArg;
        return this;
      }

      @NonNull
      public Builder setMAdminArea(@Nullable String setterArg) {
        address.mAdminArea = setterArg;
        return this;
      }

      @NonNull
      public Builder setMSubAdminArea(@Nullable String setterArg) {
        address.mSubAdminArea = setterArg;
        return this;
      }

      @NonNull
      public Builder setMLocality(@Nullable String setterArg) {
        address.mLocality = setterArg;
        return this;
      }

      @NonNull
      public Builder setMSubLocality(@Nullable String setterArg) {
        address.mSubLocality = setterArg;
        return this;
      }

      @NonNull
      public Builder setMFeatureName(@Nullable String setterArg) {
        address.mFeatureName = setterArg;
        return this;
      }

      @NonNull
      public Builder setMAddressLines(@Nullable Map<Long, String> setterArg) {
        address.mAddressLines = setterArg;
        return this;
      }

      @NonNull
      public Builder setMPostalCode(@Nullable String setterArg) {
        address.mPostalCode = setterArg;
        return this;
      }

      @NonNull
      public Builder setMHasLatitude(@Nullable Boolean setterArg) {
        address.mHasLatitude = setterArg;
        return this;
      }

      @NonNull
      public Builder setMHasLongitude(@Nullable Boolean setterArg) {
        address.mHasLongitude = setterArg;
        return this;
      }

      @NonNull
      public Builder setMLatitude(@Nullable Double setterArg) {
        address.mLatitude = setterArg;
        return this;
      }

      @NonNull
      public Builder setMLongitude(@Nullable Double setterArg) {
        address.mLongitude = setterArg;
        return this;
      }

      @NonNull
      public Builder setMPhone(@Nullable String setterArg) {
        address.mPhone = setterArg;
        return this;
      }

      @NonNull
      public Builder setMUrl(@Nullable String setterArg) {
        address.mUrl = setterArg;
        return this;
      }

      @NonNull
      public Builder setMThoroughfare(@Nullable String setterArg) {
        address.mThoroughfare = setterArg;
        return this;
      }

      @NonNull
      public Builder setMSubThoroughfare(@Nullable String setterArg) {
        address.mSubThoroughfare = setterArg;
        return this;
      }

      /** Each build answers a copy, so the builder may go on being used. */
      @NonNull
      public Address build() {
        // Because the copy goes through toMap and fromMap, the address lines map is rebuilt. Later
        // edits to the map the caller passed in therefore do not reach a built Address. Strings
        // and boxed values are shared, which is harmless because they are immutable.
        return fromMap(address.toMap());
      }
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class LocationData {
    /**
     * Every field may be null, and a null field is sent as null. All numeric fields are Double on
     * both sides.
     */
    @Nullable private Double accuracy;
    @Nullable private Double altitude;
    @Nullable private Double bearing;
    @Nullable private Double latitude;
    @Nullable private Double longitude;
    @Nullable private Boolean isMock;
    @Nullable private Double speed;
    /** Milliseconds since the epoch. */
    @Nullable private Double time;

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("accuracy", accuracy);
      toMapResult.put("altitude", altitude);
      toMapResult.put("bearing", bearing);
      toMapResult.put("latitude", latitude);
      toMapResult.put("longitude", longitude);
      toMapResult.put("isMock", isMock);
      toMapResult.put("speed", speed);
      toMapResult.put("time", time);
      return toMapResult;
    }

    @NonNull
    static LocationData fromMap(@NonNull Map<String, Object> map) {
      LocationData pigeonResult = new LocationData();
      pigeonResult.accuracy = (Double) map.get("accuracy");
      pigeonResult.altitude = (Double) map.get("altitude");
      pigeonResult.bearing = (Double) map.get("bearing");
      pigeonResult.latitude = (Double) map.get("latitude");
      pigeonResult.longitude = (Double) map.get("longitude");
      pigeonResult.isMock = (Boolean) map.get("isMock");
      pigeonResult.speed = (Double) map.get("speed");
      pigeonResult.time = (Double) map.get("time");
      return pigeonResult;
    }

    public static final class Builder {
      /**
       * Setters write into this single instance, and build returns a copy made from its map.
       */
      private final LocationData data = new LocationData();

      @NonNull
      public Builder setAccuracy(@Nullable Double setterArg) {
        data.accuracy = setterArg;
        return this;
      }

      @NonNull
      public Builder setAltitude(@Nullable Double setterArg) {
        data.altitude = setterArg;
        return this;
      }

      @NonNull
      public Builder setBearing(@Nullable Double setterArg) {
        data.bearing = setterArg;
        return this;
      }

      @NonNull
      public Builder setLatitude(@Nullable Double setterArg) {
        data.latitude = setterArg;
        return this;
      }

      @NonNull
      public Builder setLongitude(@Nullable Double setterArg) {
        data.longitude = setterArg;
        return this;
      }

      @NonNull
      public Builder setIsMock(@Nullable Boolean setterArg) {
        data.isMock = setterArg;
        return this;
      }

      @NonNull
      public Builder setSpeed(@Nullable Double setterArg) {
        data.speed = setterArg;
        return this;
      }

      @NonNull
      public Builder setTime(@Nullable Double setterArg) {
        data.time = setterArg;
        return this;
      }

      @NonNull
      public LocationData build() {
        // LocationData has no nested containers, so this round trip copies it field by field. A
        // builder can keep setting fields and build again without changing earlier results.
        return fromMap(data.toMap());
      }
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class PigeonLocationSettings {
    /**
     * Carried as an index, just like the language argument of getAddress and openSliderVerify.
     */
    @Nullable private DLanguage language;

    @Nullable
    public DLanguage getLanguage() {
      return language;
    }

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // Sends the index, or null when no language is set. For example, EN is sent as 1.
      toMapResult.put("language", (language == null) ? null : language.index);
      return toMapResult;
    }

    @NonNull
    static PigeonLocationSettings fromMap(@NonNull Map<String, Object> map) {
      PigeonLocationSettings pigeonResult = new PigeonLocationSettings();
      Object language = map.get("language");
      // Decodes by position in DLanguage.values(). For example, 0 gives ZH.
      pigeonResult.language = language == null ? null : DLanguage.values()[(int) language];
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages; no field is read here. */
  public static class LocationNotificationSettings {
    @NonNull
    Map<String, Object> toMap() {
      // Writes an empty map, so on the wire only the codec tag 130 identifies the object.
      return new HashMap<>();
    }

    @NonNull
    static LocationNotificationSettings fromMap(@NonNull Map<String, Object> map) {
      // Any keys the Dart side sends are dropped, and a fresh object is returned every time.
      return new LocationNotificationSettings();
    }
  }

  /** Generated class from Pigeon that represents data sent in messages; no field is read here. */
  public static class NotificationSettingsIOS {
    /**
     * Empty, like LocationNotificationSettings. Only tag 128 in MTPushHostApiCodec marks the
     * value.
     */
    @NonNull
    Map<String, Object> toMap() {
      return new HashMap<>();
    }

    @NonNull
    static NotificationSettingsIOS fromMap(@NonNull Map<String, Object> map) {
      return new NotificationSettingsIOS();
    }
  }

  /** Asynchronous callback for a host API call. */
  public interface Result<T> {
    /**
     * Called by implementations with the value to return. bind stores it under "result" and
     * replies at once.
     */
    void success(T result);

    /**
     * bind turns the throwable into the map built by wrapError and replies with it.
     */
    void error(@NonNull Throwable error);
  }

  /**
   * Adds a single custom type on top of the standard types. INSTANCE has no fields, so one shared
   * instance serves every channel of MTPushHostApi.
   */
  private static class MTPushHostApiCodec extends StandardMessageCodec {
    public static final MTPushHostApiCodec INSTANCE = new MTPushHostApiCodec();

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // Must stay in step with the tag written in writeValue. Any other byte goes to the
        // standard decoding.
        case (byte) 128:
          return NotificationSettingsIOS.fromMap((Map<String, Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof NotificationSettingsIOS) {
        stream.write(128);
        // The nested call receives a Map, which is not a NotificationSettingsIOS, so it takes the
        // standard branch and writes the map body right after the tag.
        writeValue(stream, ((NotificationSettingsIOS) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface MTPushHostApi {
    /**
     * configMTPush, configSM4, initPush and applyPushAuthority return nothing. Their channels
     * answer null as soon as they return, and an exception they throw becomes an error reply.
     */
    void configMTPush(
        @Nullable Boolean enableDebug,
        @Nullable Double heartbeatInterval,
        @Nullable Long connectRetryCount);

    void configSM4();

    void getUserId(@NonNull Result<String> result);

    void getRegistrationId(@NonNull Result<String> result);

    void initPush(
        @Nullable String appKey,
        @Nullable Boolean production,
        @Nullable String channel,
        @Nullable Boolean enableDebug,
        @Nullable Boolean enableGeofenceSwitch);

    void isNotificationEnabled(@NonNull Result<Boolean> result);

    void goToAppNotificationSettings(@NonNull Result<Void> result);

    void turnOnPush(@NonNull Result<Void> result);

    void turnOffPush(@NonNull Result<Void> result);

    /**
     * The count arrives through toLong, so it reaches the implementation as a Long whether Dart
     * sent a small or a large int.
     */
    void setNotificationCount(@Nullable Long count, @NonNull Result<Void> result);

    void resetNotificationCount(@NonNull Result<Void> result);

    void clearNotification(@Nullable Long notificationId, @NonNull Result<Void> result);

    void clearAllNotifications(@NonNull Result<Void> result);

    /**
     * The tag methods and the alias methods answer with a map, which passes through the codec
     * unconverted.
     */
    void setTags(@Nullable List<String> tags, @NonNull Result<Map<String, Object>> result);

    void addTags(@Nullable List<String> tags, @NonNull Result<Map<String, Object>> result);

    void cleanTags(@NonNull Result<Map<String, Object>> result);

    void deleteTags(@Nullable List<String> tags, @NonNull Result<Map<String, Object>> result);

    void getAllTags(@NonNull Result<Map<String, Object>> result);

    void getAlias(@NonNull Result<Map<String, Object>> result);

    void setAlias(@Nullable String alias, @NonNull Result<Map<String, Object>> result);

    void deleteAlias(@NonNull Result<Map<String, Object>> result);

    void setBadge(@Nullable Long badgeCount, @NonNull Result<Void> result);

    void applyPushAuthority(@Nullable NotificationSettingsIOS iosSettings);

    void getLaunchAppNotification(@NonNull Result<Map<String, Object>> result);

    /** The codec used by MTPushHostApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // The same instance is returned every time, and setup uses it for every channel of this API.
      return MTPushHostApiCodec.INSTANCE;
    }

    /** Sets up an instance of `MTPushHostApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable MTPushHostApi api) {
      MessageCodec<Object> codec = getCodec();
      // Every bind below receives either a lambda or null, depending on this flag, so setup(null)
      // clears all of the API's channels in a single call.
      boolean on = api != null;
      bind(binaryMessenger, "MTPushHostApi.configMTPush", codec, !on ? null : (args, result) -> {
        // The positions are 0 for enableDebug, 1 for heartbeatInterval and 2 for
        // connectRetryCount. Only the count goes through toLong, because a Dart int may arrive as
        // Integer.
        api.configMTPush((Boolean) args.get(0), (Double) args.get(1), toLong(args.get(2)));
        result.success(null);
      });
      bind(binaryMessenger, "MTPushHostApi.configSM4", codec, !on ? null : (args, result) -> {
        api.configSM4();
        result.success(null);
      });
      // The implementation's Result goes straight to bind's reply, so the reply is sent whenever
      // getUserId calls success or error.
      bind(binaryMessenger, "MTPushHostApi.getUserId", codec,
          !on ? null : (args, result) -> api.getUserId(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.getRegistrationId", codec,
          !on ? null : (args, result) -> api.getRegistrationId(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.initPush", codec, !on ? null : (args, result) -> {
        // The five arguments are read strictly by position: the key, production, the channel name,
        // debug and the geofence switch.
        api.initPush((String) args.get(0), (Boolean) args.get(1), (String) args.get(2),
            (Boolean) args.get(3), (Boolean) args.get(4));
        result.success(null);
      });
      bind(binaryMessenger, "MTPushHostApi.isNotificationEnabled", codec,
          !on ? null : (args, result) -> api.isNotificationEnabled(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.goToAppNotificationSettings", codec,
          !on ? null : (args, result) -> api.goToAppNotificationSettings(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.turnOnPush", codec,
          !on ? null : (args, result) -> api.turnOnPush(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.turnOffPush", codec,
          !on ? null : (args, result) -> api.turnOffPush(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.setNotificationCount", codec,
          !on ? null : (args, result) -> api.setNotificationCount(toLong(args.get(0)), typed(result)));
      bind(binaryMessenger, "MTPushHostApi.resetNotificationCount", codec,
          !on ? null : (args, result) -> api.resetNotificationCount(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.clearNotification", codec,
          !on ? null : (args, result) -> api.clearNotification(toLong(args.get(0)), typed(result)));
      bind(binaryMessenger, "MTPushHostApi.clearAllNotifications", codec,
          !on ? null : (args, result) -> api.clearAllNotifications(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.setTags", codec,
          !on ? null : (args, result) -> api.setTags((List<String>) args.get(0), typed(result)));
      bind(binaryMessenger, "MTPushHostApi.addTags", codec,
          !on ? null : (args, result) -> api.addTags((List<String>) args.get(0), typed(result)));
      bind(binaryMessenger, "MTPushHostApi.cleanTags", codec,
          !on ? null : (args, result) -> api.cleanTags(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.deleteTags", codec,
          !on ? null : (args, result) -> api.deleteTags((List<String>) args.get(0), typed(result)));
      bind(binaryMessenger, "MTPushHostApi.getAllTags", codec,
          !on ? null : (args, result) -> api.getAllTags(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.getAlias", codec,
          !on ? null : (args, result) -> api.getAlias(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.setAlias", codec,
          !on ? null : (args, result) -> api.setAlias((String) args.get(0), typed(result)));
      bind(binaryMessenger, "MTPushHostApi.deleteAlias", codec,
          !on ? null : (args, result) -> api.deleteAlias(typed(result)));
      bind(binaryMessenger, "MTPushHostApi.setBadge", codec,
          !on ? null : (args, result) -> api.setBadge(toLong(args.get(0)), typed(result)));
      bind(binaryMessenger, "MTPushHostApi.applyPushAuthority", codec, !on ? null : (args, result) -> {
        // The codec has already turned the tagged map into a NotificationSettingsIOS, so this cast
        // receives that object, or null if Dart sent null.
        api.applyPushAuthority((NotificationSettingsIOS) args.get(0));
        result.success(null);
      });
      bind(binaryMessenger, "MTPushHostApi.getLaunchAppNotification", codec,
          !on ? null : (args, result) -> api.getLaunchAppNotification(typed(result)));
    }
  }

  /**
   * Tags 128 to 131 mean something different here than in the other codecs. Each codec is used
   * only on its own API's channels, so a tag is never read by the wrong codec.
   */
  private static class LocationHostApiCodec extends StandardMessageCodec {
    public static final LocationHostApiCodec INSTANCE = new LocationHostApiCodec();

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          // Decodes the Address that Dart may send. The same tag is written when getAddress
          // answers.
          return Address.fromMap((Map<String, Object>) readValue(buffer));
        case (byte) 129:
          // LocationData is the value getLocation sends back, and tag 129 marks it in both
          // directions.
          return LocationData.fromMap((Map<String, Object>) readValue(buffer));
        case (byte) 130:
          return LocationNotificationSettings.fromMap((Map<String, Object>) readValue(buffer));
        case (byte) 131:
          return PigeonLocationSettings.fromMap((Map<String, Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof Address) {
        // The instanceof tests cover unrelated classes, so their order does not change which tag
        // is written.
        stream.write(128);
        writeValue(stream, ((Address) value).toMap());
      } else if (value instanceof LocationData) {
        stream.write(129);
        writeValue(stream, ((LocationData) value).toMap());
      } else if (value instanceof LocationNotificationSettings) {
        stream.write(130);
        writeValue(stream, ((LocationNotificationSettings) value).toMap());
      } else if (value instanceof PigeonLocationSettings) {
        stream.write(131);
        writeValue(stream, ((PigeonLocationSettings) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface LocationHostApi {
    /**
     * The language comes from an index decoded in setup. The answer is an Address, written with
     * tag 128.
     */
    void getAddress(
        @Nullable Double latitude,
        @Nullable Double longitude,
        @Nullable DLanguage language,
        @NonNull Result<Address> result);

    void openLocationSettings();

    void openAppSettings();

    void openStreamLocationUpdate();

    void closeStreamLocationUpdate();

    /**
     * Settings arrive already decoded from tag 131. The answer is written with tag 129.
     */
    void getLocation(@Nullable PigeonLocationSettings settings, @NonNull Result<LocationData> result);

    /** 0 always, 1 while in use, 2 denied, 3 denied forever. */
    @NonNull
    Long getPermissionStatus();

    void requestPermission(@NonNull Result<Long> result);

    /**
     * This method and the other methods here with return values are answered as soon as they
     * return. Their return value becomes "result".
     */
    @NonNull
    Boolean isGPSEnabled();

    @NonNull
    Boolean isNetworkEnabled();

    @NonNull
    Boolean isOpenMockLocation();

    void requestService(@NonNull Result<Boolean> result);

    /**
     * May return null, which the reply sends as {"result": null}.
     */
    @Nullable
    Boolean setLocationSettings(@Nullable PigeonLocationSettings settings);

    @Nullable
    Boolean changeNotificationSettings(@Nullable LocationNotificationSettings settings);

    @Nullable
    Boolean setBackgroundActivated(@Nullable Boolean activated);

    /** The codec used by LocationHostApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return LocationHostApiCodec.INSTANCE;
    }

    /** Sets up an instance of `LocationHostApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable LocationHostApi api) {
      MessageCodec<Object> codec = getCodec();
      boolean on = api != null;
      // The index at position 2 becomes a DLanguage. Positions 0 and 1 are latitude and longitude,
      // and both may be null.
      bind(binaryMessenger, "LocationHostApi.getAddress", codec, !on ? null : (args, result) -> {
        Object language = args.get(2);
        api.getAddress((Double) args.get(0), (Double) args.get(1),
            language == null ? null : DLanguage.values()[(int) language], typed(result));
      });
      bind(binaryMessenger, "LocationHostApi.openLocationSettings", codec, !on ? null : (args, result) -> {
        api.openLocationSettings();
        result.success(null);
      });
      bind(binaryMessenger, "LocationHostApi.openAppSettings", codec, !on ? null : (args, result) -> {
        api.openAppSettings();
        result.success(null);
      });
      bind(binaryMessenger, "LocationHostApi.openStreamLocationUpdate", codec, !on ? null : (args, result) -> {
        api.openStreamLocationUpdate();
        result.success(null);
      });
      bind(binaryMessenger, "LocationHostApi.closeStreamLocationUpdate", codec, !on ? null : (args, result) -> {
        api.closeStreamLocationUpdate();
        result.success(null);
      });
      // The reply waits for the implementation to answer result.
      bind(binaryMessenger, "LocationHostApi.getLocation", codec, !on ? null : (args, result) ->
          api.getLocation((PigeonLocationSettings) args.get(0), typed(result)));
      // Calls the method and replies at once with its returned Long.
      bind(binaryMessenger, "LocationHostApi.getPermissionStatus", codec,
          !on ? null : (args, result) -> result.success(api.getPermissionStatus()));
      bind(binaryMessenger, "LocationHostApi.requestPermission", codec,
          !on ? null : (args, result) -> api.requestPermission(typed(result)));
      bind(binaryMessenger, "LocationHostApi.isGPSEnabled", codec,
          !on ? null : (args, result) -> result.success(api.isGPSEnabled()));
      bind(binaryMessenger, "LocationHostApi.isNetworkEnabled", codec,
          !on ? null : (args, result) -> result.success(api.isNetworkEnabled()));
      bind(binaryMessenger, "LocationHostApi.isOpenMockLocation", codec,
          !on ? null : (args, result) -> result.success(api.isOpenMockLocation()));
      bind(binaryMessenger, "LocationHostApi.requestService", codec,
          !on ? null : (args, result) -> api.requestService(typed(result)));
      // Position 0 was decoded by tag 131 into PigeonLocationSettings before this cast.
      bind(binaryMessenger, "LocationHostApi.setLocationSettings", codec, !on ? null : (args, result) ->
          result.success(api.setLocationSettings((PigeonLocationSettings) args.get(0))));
      bind(binaryMessenger, "LocationHostApi.changeNotificationSettings", codec, !on ? null : (args, result) ->
          result.success(api.changeNotificationSettings((LocationNotificationSettings) args.get(0))));
      bind(binaryMessenger, "LocationHostApi.setBackgroundActivated", codec, !on ? null : (args, result) ->
          result.success(api.setBackgroundActivated((Boolean) args.get(0))));
    }
  }

  /** This codec adds no custom types. */
  private static class DeviceApiCodec extends StandardMessageCodec {
    /**
     * Every DeviceApi argument and answer is a standard value, such as a string, a boolean or a
     * number.
     */
    public static final DeviceApiCodec INSTANCE = new DeviceApiCodec();
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface DeviceApi {
    void getDeviceId(@NonNull Result<String> result);

    void isWifiProxy(@NonNull Result<Boolean> result);

    void checkVPN(@NonNull Result<Boolean> result);

    /**
     * This is the only required argument in the API. setup checks it before calling.
     */
    void setDefaultNightMode(@NonNull Long mode);

    /** The codec used by DeviceApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return DeviceApiCodec.INSTANCE;
    }

    /** Sets up an instance of `DeviceApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable DeviceApi api) {
      MessageCodec<Object> codec = getCodec();
      boolean on = api != null;
      bind(binaryMessenger, "DeviceApi.getDeviceId", codec,
          !on ? null : (args, result) -> api.getDeviceId(typed(result)));
      bind(binaryMessenger, "DeviceApi.isWifiProxy", codec,
          !on ? null : (args, result) -> api.isWifiProxy(typed(result)));
      bind(binaryMessenger, "DeviceApi.checkVPN", codec,
          !on ? null : (args, result) -> api.checkVPN(typed(result)));
      bind(binaryMessenger, "DeviceApi.setDefaultNightMode", codec, !on ? null : (args, result) -> {
        // The mode may arrive as Integer or Long, and toLong gives a Long either way.
        Long modeArg = toLong(args.get(0));
        // When Dart sends null, the exception is thrown before the implementation is reached. bind
        // then replies with an error whose code is "NullPointerException".
        if (modeArg == null) {
          throw new NullPointerException("modeArg unexpectedly null.");
        }
        api.setDefaultNightMode(modeArg);
        result.success(null);
      });
    }
  }

  /**
   * Only CaptchaResponse is custom here, and it is tagged 128 when openSliderVerify answers.
   */
  private static class CaptchaApiCodec extends StandardMessageCodec {
    public static final CaptchaApiCodec INSTANCE = new CaptchaApiCodec();

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          return CaptchaResponse.fromMap((Map<String, Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof CaptchaResponse) {
        stream.write(128);
        writeValue(stream, ((CaptchaResponse) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface CaptchaApi {
    /**
     * Answered later through result, with a CaptchaResponse that carries the type, the result code
     * and the code map.
     */
    void openSliderVerify(
        @Nullable CaptchaType type,
        @Nullable DLanguage language,
        @Nullable String appId,
        @NonNull Result<CaptchaResponse> result);

    void gotoBiometricSettingPage();

    /** The codec used by CaptchaApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return CaptchaApiCodec.INSTANCE;
    }

    /** Sets up an instance of `CaptchaApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable CaptchaApi api) {
      MessageCodec<Object> codec = getCodec();
      boolean on = api != null;
      bind(binaryMessenger, "CaptchaApi.openSliderVerify", codec, !on ? null : (args, result) -> {
        // Position 0 is the captcha type index and position 1 is the language index. Each index is
        // decoded by position in its enum, and a null index is passed on as null.
        Object type = args.get(0);
        Object language = args.get(1);
        api.openSliderVerify(
            type == null ? null : CaptchaType.values()[(int) type],
            language == null ? null : DLanguage.values()[(int) language],
            (String) args.get(2),
            typed(result));
      });
      // Called with no arguments and answered with null once it returns.
      bind(binaryMessenger, "CaptchaApi.gotoBiometricSettingPage", codec, !on ? null : (args, result) -> {
        api.gotoBiometricSettingPage();
        result.success(null);
      });
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface UdeskSDKApi {
    /** No method of this API is called from Dart, so there is no channel to bind. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable UdeskSDKApi api) {}
  }

  /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
  public static class UdeskSDKCallBackApi {
    /**
     * Set once by the constructor, and the only state this class holds.
     */
    private final @NonNull BinaryMessenger binaryMessenger;

    public UdeskSDKCallBackApi(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }
  }
}
