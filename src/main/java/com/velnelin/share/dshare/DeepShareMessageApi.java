/*
 * Defines the data and channels that the Android host and Flutter share for sharing content. There
 * are enums for share type, platform, result code, language and title position, plus four message
 * classes. Each message class converts itself to a string-keyed map with toMap and back with
 * fromMap, and stores enums as their index. DShareAsyApiCodec tags those maps with a type byte, so
 * they cross the channel as objects. DShareApi and DShareAsyApi register handlers for calls from
 * Flutter and answer with a map holding either "result" or an "error" built by wrapError.
 * DShareDialogApi sends calls the other way, from Java to Flutter.
 */
package com.velnelin.share.dshare;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepShareMessageApi {
  /**
   * Turns a Throwable into the error map sent back over a channel. "message" is toString() (class
   * name plus message), "code" is the simple class name, and "details" joins the cause with the
   * full stack trace. For example, new IllegalStateException("busy") gives code
   * "IllegalStateException" and message "java.lang.IllegalStateException: busy". Both handler
   * interfaces use it, for thrown exceptions and for errors passed to Result.error.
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

  /**
   * Title placement for the share board, sent as its index. Indexes 0 to 2 follow declaration
   * order, which fromMap relies on when it looks a value up by position in values().
   */
  public enum DShareTitlePosition {
    CENTER(0),
    LEFT(1),
    NONE(2);

    /**
     * Wire value written by toMap. It must stay equal to the constant's position, because decoding
     * uses values()[index] instead of searching by this field. Reordering constants without
     * renumbering would make a sent value decode to a different constant, and the same rule holds
     * for every enum in this class.
     */
    private int index;

    private DShareTitlePosition(final int index) {
      this.index = index;
    }
  }

  /**
   * Outcome of a share, carried in DShareResponse.code and encoded as index 0 to 3 in declaration
   * order.
   */
  public enum DShareCode {
    SUCCESS(0),
    CANCEL(1),
    FAIL(2),
    UNINSTALL(3);

    private int index;

    private DShareCode(final int index) {
      this.index = index;
    }
  }

  /**
   * 分享结果
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static class DShareResponse {
    /** 返回码 */
    @Nullable
    private DShareCode code;

    @Nullable
    public DShareCode getCode() {
      return code;
    }

    public void setCode(@Nullable DShareCode setterArg) {
      this.code = setterArg;
    }

    /** 被分享到目标平台 */
    @Nullable
    private DSharePlatform platform;

    @Nullable
    public DSharePlatform getPlatform() {
      return platform;
    }

    public void setPlatform(@Nullable DSharePlatform setterArg) {
      this.platform = setterArg;
    }

    /** 返回信息 */
    @Nullable
    private String message;

    @Nullable
    public String getMessage() {
      return message;
    }

    public void setMessage(@Nullable String setterArg) {
      this.message = setterArg;
    }

    /**
     * Builds the map written after tag 129 by DShareAsyApiCodec. Every key is always present, a
     * null field is written as a null value, and enum fields become their int index. So code
     * CANCEL and platform QQ give code 1 and platform 11.
     */
    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("code", (code == null) ? null : code.index);
      toMapResult.put("platform", (platform == null) ? null : platform.index);
      toMapResult.put("message", message);
      return toMapResult;
    }

    /**
     * Reverse of toMap. A missing key and a key mapped to null both leave the field null, and
     * extra keys are ignored.
     */
    @NonNull
    static DShareResponse fromMap(@NonNull Map<String, Object> map) {
      DShareResponse pigeonResult = new DShareResponse();
      Object code = map.get("code");
      // The value is unboxed as an Integer and used as a position in values(). An index outside 0
      // to 3 throws ArrayIndexOutOfBoundsException.
      pigeonResult.setCode(code == null ? null : DShareCode.values()[(int) code]);
      Object platform = map.get("platform");
      pigeonResult.setPlatform(
          platform == null ? null : DSharePlatform.values()[(int) platform]);
      Object message = map.get("message");
      pigeonResult.setMessage((String) message);
      return pigeonResult;
    }

    /**
     * Builder for {@link DShareResponse}.
     *
     * <p>Generated class from Pigeon.
     */
    public static final class Builder {

      @Nullable private DShareCode code;

      @NonNull
      public Builder setCode(@Nullable DShareCode setterArg) {
        this.code = setterArg;
        return this;
      }

      @Nullable private DSharePlatform platform;

      @NonNull
      public Builder setPlatform(@Nullable DSharePlatform setterArg) {
        this.platform = setterArg;
        return this;
      }

      @Nullable private String message;

      @NonNull
      public Builder setMessage(@Nullable String setterArg) {
        this.message = setterArg;
        return this;
      }

      public Builder() {}

      /**
       * Copies the builder's current values into a fresh DShareResponse, and unset values stay
       * null. The builder keeps its values, so calling build again gives another object with the
       * same contents.
       */
      @NonNull
      public DShareResponse build() {
        DShareResponse pigeonReturn = new DShareResponse();
        pigeonReturn.setCode(code);
        pigeonReturn.setPlatform(platform);
        pigeonReturn.setMessage(message);
        return pigeonReturn;
      }
    }
  }

  /**
   * Kind of content in DShareMessage.mediaType, encoded as index 0 to 8 in declaration order.
   */
  public enum DShareType {
    TEXT(0),
    IMAGE(1),
    LINK(2),
    AUDIO(3),
    VIDEO(4),
    APP(5),
    FILE(6),
    EMOTICON(7),
    MINI_PROGRAM(8);

    private int index;

    private DShareType(final int index) {
      this.index = index;
    }
  }

  /**
   * Share target, encoded as index 0 to 20 in declaration order and used by DShareMessage,
   * DShareResponse and ShareItem. Adding a constant anywhere but the end would shift the index of
   * every later one.
   */
  public enum DSharePlatform {
    FACEBOOK(0),
    FACEBOOK_MESSENGER(1),
    TWITTER(2),
    WHATSAPP(3),
    WHATSAPP_PERSONAL(4),
    WHATSAPP_BUSINESS(5),
    INSTAGRAM(6),
    TELEGRAM(7),
    WECHAT_SESSION(8),
    WECHAT_TIME_LINE(9),
    WECHAT_FAVOURITE(10),
    QQ(11),
    Q_ZONE(12),
    SINA_WEIBO(13),
    SINA_WEIBO_CONTACT(14),
    BLUETOOTH(15),
    SMS(16),
    EMAIL(17),
    SYSTEM(18),
    SAVE(19),
    COPY(20);

    private int index;

    private DSharePlatform(final int index) {
      this.index = index;
    }
  }

  /**
   * Language for messages and the share board, encoded as index 0 to 7 in declaration order.
   */
  public enum DLanguage {
    ZH(0),
    EN(1),
    JA(2),
    KO(3),
    PT(4),
    RU(5),
    ID(6),
    TR(7);

    private int index;

    private DLanguage(final int index) {
      this.index = index;
    }
  }

  /**
   * 消息
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static class DShareMessage {
    /** 分享标题 */
    @Nullable
    private String title;

    @Nullable
    public String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    /** 主题 */
    @Nullable
    private String subject;

    @Nullable
    public String getSubject() {
      return subject;
    }

    public void setSubject(@Nullable String setterArg) {
      this.subject = setterArg;
    }

    /** 分享内容 */
    @Nullable
    private String text;

    @Nullable
    public String getText() {
      return text;
    }

    public void setText(@Nullable String setterArg) {
      this.text = setterArg;
    }

    /** 手机号 */
    @Nullable
    private String phone;

    @Nullable
    public String getPhone() {
      return phone;
    }

    public void setPhone(@Nullable String setterArg) {
      this.phone = setterArg;
    }

    /**
     * 语言
     *
     * <p>枚举： ZH EN JA KO PT RU ID TR
     */
    @Nullable
    private DLanguage language;

    @Nullable
    public DLanguage getLanguage() {
      return language;
    }

    public void setLanguage(@Nullable DLanguage setterArg) {
      this.language = setterArg;
    }

    /** 接收邮件人数组 */
    @Nullable
    private List<String> recipientEmails;

    @Nullable
    public List<String> getRecipientEmails() {
      return recipientEmails;
    }

    /**
     * Stores the caller's list reference as it is. Later changes to that list show up in this
     * message and in the map that toMap builds.
     */
    public void setRecipientEmails(@Nullable List<String> setterArg) {
      this.recipientEmails = setterArg;
    }

    /** 抄送人邮箱 */
    @Nullable
    private List<String> emailCcrecipients;

    @Nullable
    public List<String> getEmailCcrecipients() {
      return emailCcrecipients;
    }

    public void setEmailCcrecipients(@Nullable List<String> setterArg) {
      this.emailCcrecipients = setterArg;
    }

    /** 密件抄送人邮箱 */
    @Nullable
    private List<String> bccrecipients;

    @Nullable
    public List<String> getBccrecipients() {
      return bccrecipients;
    }

    public void setBccrecipients(@Nullable List<String> setterArg) {
      this.bccrecipients = setterArg;
    }

    /** url 适用：LINK */
    @Nullable
    private String url;

    @Nullable
    public String getUrl() {
      return url;
    }

    public void setUrl(@Nullable String setterArg) {
      this.url = setterArg;
    }

    /** 需要分享的图片地址 适用：IMAGE */
    @Nullable
    private String imagePath;

    @Nullable
    public String getImagePath() {
      return imagePath;
    }

    public void setImagePath(@Nullable String setterArg) {
      this.imagePath = setterArg;
    }

    /** 需要分享的视频地址 适用：VIDEO */
    @Nullable
    private String videoPath;

    @Nullable
    public String getVideoPath() {
      return videoPath;
    }

    public void setVideoPath(@Nullable String setterArg) {
      this.videoPath = setterArg;
    }

    /** 音频分享链接 适用：AUDIO */
    @Nullable
    private String musicDataUrl;

    @Nullable
    public String getMusicDataUrl() {
      return musicDataUrl;
    }

    public void setMusicDataUrl(@Nullable String setterArg) {
      this.musicDataUrl = setterArg;
    }

    /** 分享扩展信息 适用：APP */
    @Nullable
    private String extInfo;

    @Nullable
    public String getExtInfo() {
      return extInfo;
    }

    public void setExtInfo(@Nullable String setterArg) {
      this.extInfo = setterArg;
    }

    /** 需要分享文件地址 适用：FILE */
    @Nullable
    private String fileDataPath;

    @Nullable
    public String getFileDataPath() {
      return fileDataPath;
    }

    public void setFileDataPath(@Nullable String setterArg) {
      this.fileDataPath = setterArg;
    }

    /** 文件后缀 */
    @Nullable
    private String fileExt;

    @Nullable
    public String getFileExt() {
      return fileExt;
    }

    public void setFileExt(@Nullable String setterArg) {
      this.fileExt = setterArg;
    }

    /** 表情文件地址 适用：EMOTICON */
    @Nullable
    private String emoticonDataPath;

    @Nullable
    public String getEmoticonDataPath() {
      return emoticonDataPath;
    }

    public void setEmoticonDataPath(@Nullable String setterArg) {
      this.emoticonDataPath = setterArg;
    }

    /** 微博分享额外信息 */
    @Nullable
    private String sinaObjectID;

    @Nullable
    public String getSinaObjectID() {
      return sinaObjectID;
    }

    public void setSinaObjectID(@Nullable String setterArg) {
      this.sinaObjectID = setterArg;
    }

    /**
     * 拉起的小程序的username 适用：MINI_PROGRAM
     *
     * <p>Can be null.
     */
    @Nullable
    private String miniProgramUserName;

    @Nullable
    public String getMiniProgramUserName() {
      return miniProgramUserName;
    }

    public void setMiniProgramUserName(@Nullable String setterArg) {
      this.miniProgramUserName = setterArg;
    }

    /**
     * 拉起小程序页面的可带参路径 适用：MINI_PROGRAM
     *
     * <p>Can be null.
     */
    @Nullable
    private String miniProgramPath;

    @Nullable
    public String getMiniProgramPath() {
      return miniProgramPath;
    }

    public void setMiniProgramPath(@Nullable String setterArg) {
      this.miniProgramPath = setterArg;
    }

    /**
     * 拉起的小程序类型 适用：MINI_PROGRAM
     *
     * <p>Can be null.
     */
    @Nullable
    private Long miniProgramType;

    /**
     * Held as Long so any integer value from the channel fits; fromMap widens an incoming Integer
     * to Long.
     */
    @Nullable
    public Long getMiniProgramType() {
      return miniProgramType;
    }

    public void setMiniProgramType(@Nullable Long setterArg) {
      this.miniProgramType = setterArg;
    }

    /**
     * 是否使用带 shareTicket 的分享 适用：MINI_PROGRAM
     *
     * <p>Can be null.
     */
    @Nullable
    private Boolean miniProgramWithShareTicket;

    @Nullable
    public Boolean getMiniProgramWithShareTicket() {
      return miniProgramWithShareTicket;
    }

    public void setMiniProgramWithShareTicket(@Nullable Boolean setterArg) {
      this.miniProgramWithShareTicket = setterArg;
    }

    /**
     * 分享类型
     *
     * <p>枚举： TEXT IMAGE LINK AUDIO VIDEO APP FILE EMOTICON MINI_PROGRAM
     *
     * <p>Can be null.
     */
    @Nullable
    private DShareType mediaType;

    @Nullable
    public DShareType getMediaType() {
      return mediaType;
    }

    public void setMediaType(@Nullable DShareType setterArg) {
      this.mediaType = setterArg;
    }

    /**
     * 所要分享的目标平台
     *
     * <p>枚举： FACEBOOK FACEBOOK_MESSENGER TWITTER WHATSAPP WHATSAPP_PERSONAL WHATSAPP_BUSINESS
     * INSTAGRAM TELEGRAM WECHAT_SESSION WECHAT_TIME_LINE WECHAT_FAVOURITE QQ Q_ZONE SINA_WEIBO
     * SINA_WEIBO_CONTACT BLUETOOTH SMS EMAIL SYSTEM SAVE COPY
     *
     * <p>Can be null.
     */
    @Nullable
    private DSharePlatform platform;

    @Nullable
    public DSharePlatform getPlatform() {
      return platform;
    }

    public void setPlatform(@Nullable DSharePlatform setterArg) {
      this.platform = setterArg;
    }

    /**
     * Builds the plain map for a DShareMessage. DShareAsyApiCodec writes it after tag 128, or it
     * is nested inside a ShareBoardConfig map. All 23 keys are always present, with null for unset
     * fields.
     */
    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put("subject", subject);
      toMapResult.put("text", text);
      toMapResult.put("phone", phone);
      // index is private to the enum but readable here, because both types are nested in
      // DeepShareMessageApi.
      toMapResult.put("language", (language == null) ? null : language.index);
      // The three address lists go in unchanged, and the codec writes each as a standard list of
      // strings.
      toMapResult.put("recipientEmails", recipientEmails);
      toMapResult.put("emailCcrecipients", emailCcrecipients);
      toMapResult.put("bccrecipients", bccrecipients);
      toMapResult.put("url", url);
      toMapResult.put("imagePath", imagePath);
      toMapResult.put("videoPath", videoPath);
      toMapResult.put("musicDataUrl", musicDataUrl);
      toMapResult.put("extInfo", extInfo);
      toMapResult.put("fileDataPath", fileDataPath);
      toMapResult.put("fileExt", fileExt);
      toMapResult.put("emoticonDataPath", emoticonDataPath);
      toMapResult.put("sinaObjectID", sinaObjectID);
      toMapResult.put("miniProgramUserName", miniProgramUserName);
      toMapResult.put("miniProgramPath", miniProgramPath);
      toMapResult.put("miniProgramType", miniProgramType);
      toMapResult.put("miniProgramWithShareTicket", miniProgramWithShareTicket);
      toMapResult.put("mediaType", (mediaType == null) ? null : mediaType.index);
      toMapResult.put("platform", (platform == null) ? null : platform.index);
      return toMapResult;
    }

    /**
     * Inverse of toMap. Strings, lists and the Boolean are cast directly, so a value of another
     * type throws ClassCastException, and absent keys give null.
     */
    @NonNull
    static DShareMessage fromMap(@NonNull Map<String, Object> map) {
      DShareMessage pigeonResult = new DShareMessage();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object subject = map.get("subject");
      pigeonResult.setSubject((String) subject);
      Object text = map.get("text");
      pigeonResult.setText((String) text);
      Object phone = map.get("phone");
      pigeonResult.setPhone((String) phone);
      Object language = map.get("language");
      pigeonResult.setLanguage(language == null ? null : DLanguage.values()[(int) language]);
      Object recipientEmails = map.get("recipientEmails");
      // The cast checks at runtime only that the value is a List, not what its elements are. A
      // non-string entry fails only when it is later read as a String.
      pigeonResult.setRecipientEmails((List<String>) recipientEmails);
      Object emailCcrecipients = map.get("emailCcrecipients");
      pigeonResult.setEmailCcrecipients((List<String>) emailCcrecipients);
      Object bccrecipients = map.get("bccrecipients");
      pigeonResult.setBccrecipients((List<String>) bccrecipients);
      Object url = map.get("url");
      pigeonResult.setUrl((String) url);
      Object imagePath = map.get("imagePath");
      pigeonResult.setImagePath((String) imagePath);
      Object videoPath = map.get("videoPath");
      pigeonResult.setVideoPath((String) videoPath);
      Object musicDataUrl = map.get("musicDataUrl");
      pigeonResult.setMusicDataUrl((String) musicDataUrl);
      Object extInfo = map.get("extInfo");
      pigeonResult.setExtInfo((String) extInfo);
      Object fileDataPath = map.get("fileDataPath");
      pigeonResult.setFileDataPath((String) fileDataPath);
      Object fileExt = map.get("fileExt");
      pigeonResult.setFileExt((String) fileExt);
      Object emoticonDataPath = map.get("emoticonDataPath");
      pigeonResult.setEmoticonDataPath((String) emoticonDataPath);
      Object sinaObjectID = map.get("sinaObjectID");
      pigeonResult.setSinaObjectID((String) sinaObjectID);
      Object miniProgramUserName = map.get("miniProgramUserName");
      pigeonResult.setMiniProgramUserName((String) miniProgramUserName);
      Object miniProgramPath = map.get("miniProgramPath");
      pigeonResult.setMiniProgramPath((String) miniProgramPath);
      Object miniProgramType = map.get("miniProgramType");
      // The standard codec decodes an integer that fits in 32 bits as Integer and a larger one as
      // Long, so both are accepted and widened. For example, 2 arrives as Integer and becomes 2L,
      // while 5000000000 arrives as Long and is kept.
      pigeonResult.setMiniProgramType(
          (miniProgramType == null)
              ? null
              : ((miniProgramType instanceof Integer)
                  ? (Integer) miniProgramType
                  : (Long) miniProgramType));
      Object miniProgramWithShareTicket = map.get("miniProgramWithShareTicket");
      pigeonResult.setMiniProgramWithShareTicket((Boolean) miniProgramWithShareTicket);
      Object mediaType = map.get("mediaType");
      // Looks the type up by position, so 8 yields MINI_PROGRAM and a value beyond 8 throws
      // ArrayIndexOutOfBoundsException.
      pigeonResult.setMediaType(mediaType == null ? null : DShareType.values()[(int) mediaType]);
      Object platform = map.get("platform");
      pigeonResult.setPlatform(
          platform == null ? null : DSharePlatform.values()[(int) platform]);
      return pigeonResult;
    }

    /**
     * Builder for {@link DShareMessage}.
     *
     * <p>Generated class from Pigeon.
     */
    public static final class Builder {

      @Nullable private String title;

      @NonNull
      public Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      @Nullable private String subject;

      @NonNull
      public Builder setSubject(@Nullable String setterArg) {
        this.subject = setterArg;
        return this;
      }

      @Nullable private String text;

      @NonNull
      public Builder setText(@Nullable String setterArg) {
        this.text = setterArg;
        return this;
      }

      @Nullable private String phone;

      @NonNull
      public Builder setPhone(@Nullable String setterArg) {
        this.phone = setterArg;
        return this;
      }

      @Nullable private DLanguage language;

      @NonNull
      public Builder setLanguage(@Nullable DLanguage setterArg) {
        this.language = setterArg;
        return this;
      }

      @Nullable private List<String> recipientEmails;

      @NonNull
      public Builder setRecipientEmails(@Nullable List<String> setterArg) {
        this.recipientEmails = setterArg;
        return this;
      }

      @Nullable private List<String> emailCcrecipients;

      @NonNull
      public Builder setEmailCcrecipients(@Nullable List<String> setterArg) {
        this.emailCcrecipients = setterArg;
        return this;
      }

      @Nullable private List<String> bccrecipients;

      @NonNull
      public Builder setBccrecipients(@Nullable List<String> setterArg) {
        this.bccrecipients = setterArg;
        return this;
      }

      @Nullable private String url;

      @NonNull
      public Builder setUrl(@Nullable String setterArg) {
        this.url = setterArg;
        return this;
      }

      @Nullable private String imagePath;

      @NonNull
      public Builder setImagePath(@Nullable String setterArg) {
        this.imagePath = setterArg;
        return this;
      }

      @Nullable private String videoPath;

      @NonNull
      public Builder setVideoPath(@Nullable String setterArg) {
        this.videoPath = setterArg;
        return this;
      }

      @Nullable private String musicDataUrl;

      @NonNull
      public Builder setMusicDataUrl(@Nullable String setterArg) {
        this.musicDataUrl = setterArg;
        return this;
      }

      @Nullable private String extInfo;

      @NonNull
      public Builder setExtInfo(@Nullable String setterArg) {
        this.extInfo = setterArg;
        return this;
      }

      @Nullable private String fileDataPath;

      @NonNull
      public Builder setFileDataPath(@Nullable String setterArg) {
        this.fileDataPath = setterArg;
        return this;
      }

      @Nullable private String fileExt;

      @NonNull
      public Builder setFileExt(@Nullable String setterArg) {
        this.fileExt = setterArg;
        return this;
      }

      @Nullable private String emoticonDataPath;

      @NonNull
      public Builder setEmoticonDataPath(@Nullable String setterArg) {
        this.emoticonDataPath = setterArg;
        return this;
      }

      @Nullable private String sinaObjectID;

      @NonNull
      public Builder setSinaObjectID(@Nullable String setterArg) {
        this.sinaObjectID = setterArg;
        return this;
      }

      @Nullable private String miniProgramUserName;

      @NonNull
      public Builder setMiniProgramUserName(@Nullable String setterArg) {
        this.miniProgramUserName = setterArg;
        return this;
      }

      @Nullable private String miniProgramPath;

      @NonNull
      public Builder setMiniProgramPath(@Nullable String setterArg) {
        this.miniProgramPath = setterArg;
        return this;
      }

      @Nullable private Long miniProgramType;

      @NonNull
      public Builder setMiniProgramType(@Nullable Long setterArg) {
        this.miniProgramType = setterArg;
        return this;
      }

      @Nullable private Boolean miniProgramWithShareTicket;

      @NonNull
      public Builder setMiniProgramWithShareTicket(@Nullable Boolean setterArg) {
        this.miniProgramWithShareTicket = setterArg;
        return this;
      }

      @Nullable private DShareType mediaType;

      @NonNull
      public Builder setMediaType(@Nullable DShareType setterArg) {
        this.mediaType = setterArg;
        return this;
      }

      @Nullable private DSharePlatform platform;

      @NonNull
      public Builder setPlatform(@Nullable DSharePlatform setterArg) {
        this.platform = setterArg;
        return this;
      }

      public Builder() {}

      /**
       * Copies every builder value, nulls included, into a new DShareMessage. List references are
       * shared with the builder, not copied.
       */
      @NonNull
      public DShareMessage build() {
        DShareMessage pigeonReturn = new DShareMessage();
        pigeonReturn.setTitle(title);
        pigeonReturn.setSubject(subject);
        pigeonReturn.setText(text);
        pigeonReturn.setPhone(phone);
        pigeonReturn.setLanguage(language);
        pigeonReturn.setRecipientEmails(recipientEmails);
        pigeonReturn.setEmailCcrecipients(emailCcrecipients);
        pigeonReturn.setBccrecipients(bccrecipients);
        pigeonReturn.setUrl(url);
        pigeonReturn.setImagePath(imagePath);
        pigeonReturn.setVideoPath(videoPath);
        pigeonReturn.setMusicDataUrl(musicDataUrl);
        pigeonReturn.setExtInfo(extInfo);
        pigeonReturn.setFileDataPath(fileDataPath);
        pigeonReturn.setFileExt(fileExt);
        pigeonReturn.setEmoticonDataPath(emoticonDataPath);
        pigeonReturn.setSinaObjectID(sinaObjectID);
        pigeonReturn.setMiniProgramUserName(miniProgramUserName);
        pigeonReturn.setMiniProgramPath(miniProgramPath);
        pigeonReturn.setMiniProgramType(miniProgramType);
        pigeonReturn.setMiniProgramWithShareTicket(miniProgramWithShareTicket);
        pigeonReturn.setMediaType(mediaType);
        pigeonReturn.setPlatform(platform);
        return pigeonReturn;
      }
    }
  }

  /**
   * 底部弹窗配置
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static class ShareBoardConfig {
    /** 标题 */
    @Nullable
    private String title;

    @Nullable
    public String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    /**
     * 标题位置
     *
     * <p>枚举： CENTER LEFT NONE
     */
    @Nullable
    private DShareTitlePosition position;

    @Nullable
    public DShareTitlePosition getPosition() {
      return position;
    }

    public void setPosition(@Nullable DShareTitlePosition setterArg) {
      this.position = setterArg;
    }

    /** 背景色 */
    @Nullable
    private String backgroundColor;

    @Nullable
    public String getBackgroundColor() {
      return backgroundColor;
    }

    public void setBackgroundColor(@Nullable String setterArg) {
      this.backgroundColor = setterArg;
    }

    /** 是否需要取消按钮 */
    @Nullable
    private Boolean cancelBtnVisibility;

    @Nullable
    public Boolean getCancelBtnVisibility() {
      return cancelBtnVisibility;
    }

    public void setCancelBtnVisibility(@Nullable Boolean setterArg) {
      this.cancelBtnVisibility = setterArg;
    }

    /**
     * 语言
     *
     * <p>枚举： ZH EN JA KO PT RU ID TR
     */
    @Nullable
    private DLanguage language;

    @Nullable
    public DLanguage getLanguage() {
      return language;
    }

    public void setLanguage(@Nullable DLanguage setterArg) {
      this.language = setterArg;
    }

    /** 自定义平台 */
    @Nullable
    private List<ShareItem> displayList;

    @Nullable
    public List<ShareItem> getDisplayList() {
      return displayList;
    }

    public void setDisplayList(@Nullable List<ShareItem> setterArg) {
      this.displayList = setterArg;
    }

    /** 分享内容 */
    @Nullable
    private DShareMessage commonShareMessage;

    @Nullable
    public DShareMessage getCommonShareMessage() {
      return commonShareMessage;
    }

    public void setCommonShareMessage(@Nullable DShareMessage setterArg) {
      this.commonShareMessage = setterArg;
    }

    /**
     * Builds the map written after tag 130. Enums become indexes, and commonShareMessage is nested
     * as DShareMessage's own map without a type tag.
     */
    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put("position", (position == null) ? null : position.index);
      toMapResult.put("backgroundColor", backgroundColor);
      toMapResult.put("cancelBtnVisibility", cancelBtnVisibility);
      toMapResult.put("language", (language == null) ? null : language.index);
      // The list keeps its ShareItem objects. When DShareAsyApiCodec writes this map, it reaches
      // each item and writes it with tag 131, so the items are not converted here.
      toMapResult.put("displayList", displayList);
      toMapResult.put(
          "commonShareMessage", (commonShareMessage == null) ? null : commonShareMessage.toMap());
      return toMapResult;
    }

    /**
     * Inverse of toMap, and each nested value is decoded according to how it was written.
     */
    @NonNull
    static ShareBoardConfig fromMap(@NonNull Map<String, Object> map) {
      ShareBoardConfig pigeonResult = new ShareBoardConfig();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object position = map.get("position");
      pigeonResult.setPosition(
          position == null ? null : DShareTitlePosition.values()[(int) position]);
      Object backgroundColor = map.get("backgroundColor");
      pigeonResult.setBackgroundColor((String) backgroundColor);
      Object cancelBtnVisibility = map.get("cancelBtnVisibility");
      pigeonResult.setCancelBtnVisibility((Boolean) cancelBtnVisibility);
      Object language = map.get("language");
      pigeonResult.setLanguage(language == null ? null : DLanguage.values()[(int) language]);
      Object displayList = map.get("displayList");
      // During decoding the codec has already turned each tagged item back into a ShareItem, so
      // the list elements are objects rather than maps.
      pigeonResult.setDisplayList((List<ShareItem>) displayList);
      Object commonShareMessage = map.get("commonShareMessage");
      // commonShareMessage was nested as an untagged map, so it arrives as a Map and has to be
      // converted explicitly; null stays null.
      pigeonResult.setCommonShareMessage(
          (commonShareMessage == null)
              ? null
              : DShareMessage.fromMap((Map<String, Object>) commonShareMessage));
      return pigeonResult;
    }

    /**
     * Builder for {@link ShareBoardConfig}.
     *
     * <p>Generated class from Pigeon.
     */
    public static final class Builder {

      @Nullable private String title;

      @NonNull
      public Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      @Nullable private DShareTitlePosition position;

      @NonNull
      public Builder setPosition(@Nullable DShareTitlePosition setterArg) {
        this.position = setterArg;
        return this;
      }

      @Nullable private String backgroundColor;

      @NonNull
      public Builder setBackgroundColor(@Nullable String setterArg) {
        this.backgroundColor = setterArg;
        return this;
      }

      @Nullable private Boolean cancelBtnVisibility;

      @NonNull
      public Builder setCancelBtnVisibility(@Nullable Boolean setterArg) {
        this.cancelBtnVisibility = setterArg;
        return this;
      }

      @Nullable private DLanguage language;

      @NonNull
      public Builder setLanguage(@Nullable DLanguage setterArg) {
        this.language = setterArg;
        return this;
      }

      @Nullable private List<ShareItem> displayList;

      @NonNull
      public Builder setDisplayList(@Nullable List<ShareItem> setterArg) {
        this.displayList = setterArg;
        return this;
      }

      @Nullable private DShareMessage commonShareMessage;

      @NonNull
      public Builder setCommonShareMessage(@Nullable DShareMessage setterArg) {
        this.commonShareMessage = setterArg;
        return this;
      }

      public Builder() {}

      /**
       * Copies the builder values into a new ShareBoardConfig. The display list and the share
       * message are shared by reference.
       */
      @NonNull
      public ShareBoardConfig build() {
        ShareBoardConfig pigeonReturn = new ShareBoardConfig();
        pigeonReturn.setTitle(title);
        pigeonReturn.setPosition(position);
        pigeonReturn.setBackgroundColor(backgroundColor);
        pigeonReturn.setCancelBtnVisibility(cancelBtnVisibility);
        pigeonReturn.setLanguage(language);
        pigeonReturn.setDisplayList(displayList);
        pigeonReturn.setCommonShareMessage(commonShareMessage);
        return pigeonReturn;
      }
    }
  }

  /**
   * 平台
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static class ShareItem {
    /** 文本 */
    @Nullable
    private String text;

    @Nullable
    public String getText() {
      return text;
    }

    public void setText(@Nullable String setterArg) {
      this.text = setterArg;
    }

    /** 自定义图标资源 */
    @Nullable
    private String iconAsset;

    @Nullable
    public String getIconAsset() {
      return iconAsset;
    }

    public void setIconAsset(@Nullable String setterArg) {
      this.iconAsset = setterArg;
    }

    /** url地址 */
    @Nullable
    private String iconUrl;

    @Nullable
    public String getIconUrl() {
      return iconUrl;
    }

    public void setIconUrl(@Nullable String setterArg) {
      this.iconUrl = setterArg;
    }

    /** 边长 */
    @Nullable
    private Double iconSize;

    @Nullable
    public Double getIconSize() {
      return iconSize;
    }

    public void setIconSize(@Nullable Double setterArg) {
      this.iconSize = setterArg;
    }

    /** 文字大小 */
    @Nullable
    private Double textSize;

    @Nullable
    public Double getTextSize() {
      return textSize;
    }

    public void setTextSize(@Nullable Double setterArg) {
      this.textSize = setterArg;
    }

    /** 文字颜色 */
    @Nullable
    private Long colorHex;

    @Nullable
    public Long getColorHex() {
      return colorHex;
    }

    public void setColorHex(@Nullable Long setterArg) {
      this.colorHex = setterArg;
    }

    /**
     * 设置平台
     *
     * <p>枚举： FACEBOOK FACEBOOK_MESSENGER TWITTER WHATSAPP WHATSAPP_PERSONAL WHATSAPP_BUSINESS
     * INSTAGRAM TELEGRAM WECHAT_SESSION WECHAT_TIME_LINE WECHAT_FAVOURITE QQ Q_ZONE SINA_WEIBO
     * SINA_WEIBO_CONTACT BLUETOOTH SMS EMAIL SYSTEM SAVE COPY
     *
     * <p>Can be null.
     */
    @Nullable
    private DSharePlatform platform;

    @Nullable
    public DSharePlatform getPlatform() {
      return platform;
    }

    public void setPlatform(@Nullable DSharePlatform setterArg) {
      this.platform = setterArg;
    }

    /**
     * Builds the map written after tag 131. Numbers go in as their boxed types and platform
     * becomes its index.
     */
    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("text", text);
      toMapResult.put("iconAsset", iconAsset);
      toMapResult.put("iconUrl", iconUrl);
      toMapResult.put("iconSize", iconSize);
      toMapResult.put("textSize", textSize);
      toMapResult.put("colorHex", colorHex);
      toMapResult.put("platform", (platform == null) ? null : platform.index);
      return toMapResult;
    }

    /**
     * Inverse of toMap. iconSize and textSize are cast straight to Double, while colorHex accepts
     * either Integer or Long.
     */
    @NonNull
    static ShareItem fromMap(@NonNull Map<String, Object> map) {
      ShareItem pigeonResult = new ShareItem();
      Object text = map.get("text");
      pigeonResult.setText((String) text);
      Object iconAsset = map.get("iconAsset");
      pigeonResult.setIconAsset((String) iconAsset);
      Object iconUrl = map.get("iconUrl");
      pigeonResult.setIconUrl((String) iconUrl);
      Object iconSize = map.get("iconSize");
      pigeonResult.setIconSize((Double) iconSize);
      Object textSize = map.get("textSize");
      pigeonResult.setTextSize((Double) textSize);
      Object colorHex = map.get("colorHex");
      // Same widening as miniProgramType. A small value such as 255 arrives as Integer and is
      // widened, and a value beyond the 32-bit range arrives as Long.
      pigeonResult.setColorHex(
          (colorHex == null)
              ? null
              : ((colorHex instanceof Integer) ? (Integer) colorHex : (Long) colorHex));
      Object platform = map.get("platform");
      pigeonResult.setPlatform(
          platform == null ? null : DSharePlatform.values()[(int) platform]);
      return pigeonResult;
    }

    /**
     * Builder for {@link ShareItem}.
     *
     * <p>Generated class from Pigeon.
     */
    public static final class Builder {

      @Nullable private String text;

      @NonNull
      public Builder setText(@Nullable String setterArg) {
        this.text = setterArg;
        return this;
      }

      @Nullable private String iconAsset;

      @NonNull
      public Builder setIconAsset(@Nullable String setterArg) {
        this.iconAsset = setterArg;
        return this;
      }

      @Nullable private String iconUrl;

      @NonNull
      public Builder setIconUrl(@Nullable String setterArg) {
        this.iconUrl = setterArg;
        return this;
      }

      @Nullable private Double iconSize;

      @NonNull
      public Builder setIconSize(@Nullable Double setterArg) {
        this.iconSize = setterArg;
        return this;
      }

      @Nullable private Double textSize;

      @NonNull
      public Builder setTextSize(@Nullable Double setterArg) {
        this.textSize = setterArg;
        return this;
      }

      @Nullable private Long colorHex;

      @NonNull
      public Builder setColorHex(@Nullable Long setterArg) {
        this.colorHex = setterArg;
        return this;
      }

      @Nullable private DSharePlatform platform;

      @NonNull
      public Builder setPlatform(@Nullable DSharePlatform setterArg) {
        this.platform = setterArg;
        return this;
      }

      public Builder() {}

      /**
       * Copies the seven builder values into a new ShareItem.
       */
      @NonNull
      public ShareItem build() {
        ShareItem pigeonReturn = new ShareItem();
        pigeonReturn.setText(text);
        pigeonReturn.setIconAsset(iconAsset);
        pigeonReturn.setIconUrl(iconUrl);
        pigeonReturn.setIconSize(iconSize);
        pigeonReturn.setTextSize(textSize);
        pigeonReturn.setColorHex(colorHex);
        pigeonReturn.setPlatform(platform);
        return pigeonReturn;
      }
    }
  }

  /** Asynchronous callback for a host API call. */
  public interface Result<T> {
    /**
     * Completes the call with a value. In DShareAsyApi this puts the value under "result" and
     * sends the reply.
     */
    void success(T result);

    /**
     * Completes the call with a failure. In DShareAsyApi, wrapError turns the Throwable into an
     * error map that is sent under "error".
     */
    void error(@NonNull Throwable error);
  }

  /**
   * Codec for DShareApi. It adds nothing to StandardMessageCodec, which is enough because that
   * channel carries only a String argument and a Boolean result.
   */
  private static class DShareApiCodec extends StandardMessageCodec {
    public static final DShareApiCodec INSTANCE = new DShareApiCodec();
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface DShareApi {
    /** check app is installed */
    @NonNull
    Boolean isContainPackName(@NonNull String packageName);

    /** The codec used by DShareApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Returns the single shared instance, so every channel built in setup uses the same codec
      // object.
      return DShareApiCodec.INSTANCE;
    }
    /** Sets up an instance of `DShareApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable DShareApi api) {
      {
        // One channel per method. The name must match the one used on the Flutter side, or
        // messages never reach this handler.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.DShareApi.isContainPackName", getCodec());
        // Passing a null api clears the handler, so calls on this channel stop reaching the host.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Reply envelope holding exactly one key: "result" on success or "error" on
                // failure.
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  // Arguments arrive as a list in parameter order, and index 0 is the package
                  // name.
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  String packageNameArg = (String) args.get(0);
                  // A null name is rejected before the api is called. The exception is caught
                  // below and sent back as an error map with code NullPointerException.
                  if (packageNameArg == null) {
                    throw new NullPointerException("packageNameArg unexpectedly null.");
                  }
                  // Runs synchronously, so the reply goes out right after this returns.
                  Boolean output = api.isContainPackName(packageNameArg);
                  wrapped.put("result", output);
                } catch (@NonNull Error | RuntimeException exception) {
                  // Error and RuntimeException are both caught, so a failed cast or a null
                  // argument still produces an error reply and the caller always gets an answer.
                  wrapped.put("error", DeepShareMessageApi.wrapError(exception));
                }
                // Sent once per message, whether the call succeeded or failed.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /**
   * Codec for DShareAsyApi that adds four tagged types to the standard ones: 128 for
   * DShareMessage, 129 for DShareResponse, 130 for ShareBoardConfig and 131 for ShareItem. Each
   * object is sent as its tag byte followed by its toMap() map. On decoding, the map is read back
   * and passed to the matching fromMap.
   */
  private static class DShareAsyApiCodec extends StandardMessageCodec {
    public static final DShareAsyApiCodec INSTANCE = new DShareAsyApiCodec();

    /**
     * Called after the type byte has been read. For a known tag, the next value in the buffer is
     * the object's map, which readValue reads and fromMap rebuilds; other tags fall through to the
     * standard types.
     */
    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          return DShareMessage.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 129:
          return DShareResponse.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 130:
          return ShareBoardConfig.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 131:
          return ShareItem.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * Writes one value. Only instances of the four message classes are tagged, and everything
     * else, including maps, lists, strings and numbers, goes to StandardMessageCodec.
     */
    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof DShareMessage) {
        stream.write(128);
        // Recursive call that writes the map through this same method. Any message object nested
        // inside it, such as the ShareItems in a ShareBoardConfig display list, is therefore
        // tagged too.
        writeValue(stream, ((DShareMessage) value).toMap());
      } else if (value instanceof DShareResponse) {
        stream.write(129);
        writeValue(stream, ((DShareResponse) value).toMap());
      } else if (value instanceof ShareBoardConfig) {
        stream.write(130);
        writeValue(stream, ((ShareBoardConfig) value).toMap());
      } else if (value instanceof ShareItem) {
        stream.write(131);
        writeValue(stream, ((ShareItem) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface DShareAsyApi {
    /**
     * Shows the share board described by configArg and reports the outcome later through result,
     * which is what sends the reply to Flutter.
     */
    @NonNull
    void showNativeBottomDialog(
        @NonNull ShareBoardConfig configArg, @NonNull Result<DShareResponse> result);

    /**
     * Shares messageArg and reports the outcome through result. The reply to Flutter is not sent
     * until result is completed.
     */
    @NonNull
    void shareMessage(@NonNull DShareMessage messageArg, @NonNull Result<DShareResponse> result);

    /** The codec used by DShareAsyApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Same single shared instance pattern; this instance carries the tagging logic the message
      // classes need.
      return DShareAsyApiCodec.INSTANCE;
    }
    /** Sets up an instance of `DShareAsyApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable DShareAsyApi api) {
      {
        // Channel for showNativeBottomDialog. It uses the tagging codec, so the argument arrives
        // as a ShareBoardConfig object rather than a map.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.DShareAsyApi.showNativeBottomDialog", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Shared by the callback and the catch block below; whichever runs fills it in and
                // sends it.
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  ShareBoardConfig configArg = (ShareBoardConfig) args.get(0);
                  // The reply is sent from this callback, not when the handler returns, so the api
                  // may complete it after the handler has returned.
                  Result<DShareResponse> resultCallback =
                      new Result<DShareResponse>() {
                        public void success(DShareResponse result) {
                          wrapped.put("result", result);
                          reply.reply(wrapped);
                        }

                        public void error(@NonNull Throwable error) {
                          wrapped.put("error", DeepShareMessageApi.wrapError(error));
                          reply.reply(wrapped);
                        }
                      };

                  // If this throws before result is completed, the catch below replies with the
                  // error instead.
                  api.showNativeBottomDialog(configArg, resultCallback);
                } catch (@NonNull Error | RuntimeException exception) {
                  wrapped.put("error", DeepShareMessageApi.wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.DShareAsyApi.shareMessage", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  DShareMessage messageArg = (DShareMessage) args.get(0);
                  // A null message is rejected before the api runs and comes back to Flutter as an
                  // error map with code NullPointerException.
                  if (messageArg == null) {
                    throw new NullPointerException("messageArg unexpectedly null.");
                  }
                  Result<DShareResponse> resultCallback =
                      new Result<DShareResponse>() {
                        public void success(DShareResponse result) {
                          wrapped.put("result", result);
                          reply.reply(wrapped);
                        }

                        public void error(@NonNull Throwable error) {
                          wrapped.put("error", DeepShareMessageApi.wrapError(error));
                          reply.reply(wrapped);
                        }
                      };

                  // The api completes result, possibly after this handler returns. An exception
                  // thrown here is caught and replied below.
                  api.shareMessage(messageArg, resultCallback);
                } catch (@NonNull Error | RuntimeException exception) {
                  wrapped.put("error", DeepShareMessageApi.wrapError(exception));
                  reply.reply(wrapped);
                }
              });
        } else {
          // A null api unregisters this handler as well as the showNativeBottomDialog one above.
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /**
   * Codec for DShareDialogApi. The standard codec is enough for its single nullable integer
   * argument.
   */
  private static class DShareDialogApiCodec extends StandardMessageCodec {
    public static final DShareDialogApiCodec INSTANCE = new DShareDialogApiCodec();
  }

  /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
  public static class DShareDialogApi {
    /**
     * Messenger reused for every outgoing call, and each call builds its own channel on it.
     */
    private final @NonNull BinaryMessenger binaryMessenger;

    public DShareDialogApi(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** Public interface for sending reply. */
    public interface Reply<T> {
      /**
       * Receives the answer from the Flutter side; showBottomDialog always passes null.
       */
      void reply(T reply);
    }

    /**
     * The codec used by DShareDialogApi.
     */
    static @NonNull MessageCodec<Object> getCodec() {
      return DShareDialogApiCodec.INSTANCE;
    }

    /**
     * Asks Flutter to show a bottom dialog for arg_dialogId, which may be null. The id is wrapped
     * in a one-element list because arguments are read by position.
     */
    public void showBottomDialog(@Nullable Long arg_dialogId, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.DShareDialogApi.showBottomDialog", getCodec());
      // Sends without blocking, and the lambda runs once Flutter answers.
      channel.send(
          new ArrayList<Object>(Arrays.asList(arg_dialogId)),
          channelReply -> {
            // Whatever Flutter returns is discarded and the callback gets null, so the caller
            // learns only that an answer arrived.
            callback.reply(null);
          });
    }
  }
}
