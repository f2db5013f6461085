/*
 * Routes a share message to one of several platform methods by its platform value, and reports the
 * outcome through the caller's result callback. Each platform method checks that its target
 * package is present, builds an Android intent, and starts it from the Activity held in context.
 * Most of them hand off to shareSystem, which builds an ACTION_SEND chooser from the message's
 * media type and can restrict it to one package. Outcomes, failures included, are sent through
 * result.success with a SUCCESS, FAIL or UNINSTALL code, usually as soon as an activity has
 * started. Most methods cast context to Activity, so the object must be built with one.
 */
package com.velnelin.share.dshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.velnelin.share.NativeSimpleDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

/**
 * The only per-instance state is the context. The static package-name and request-code values
 * select the target of each platform method.
 */
public class DShareAsyApiImpl  implements DeepShareMessageApi.DShareAsyApi {


  /**
   * Most methods cast this to Activity to call startActivity, startActivityForResult or
   * getPackageManager, so any other Context type fails with ClassCastException. The two static
   * helpers near the end take their own Context instead.
   */
  private final Context context;

  /**
   * Package names passed to isAppAvailable, getPackageInfo or shareSystem. In shareSystem, a
   * non-null name becomes intent.setPackage, so only that app can receive the ACTION_SEND.
   */
  private static String MESSAGER_PACKAGE_NAME = "com.facebook.orca";
  private static String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
  private static String TWITTER_PACKAGE_NAME = "com.twitter.android";
  private static String WHATS_APP_PACKAGE_NAME = "com.whatsapp";
  private static String WHATS_APP_BUSINIS_PACKAGE_NAME = "com.whatsapp.w4b";

  private static String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
  /**
   * Handed to shareSystem together with INSTAGRAM_PACKAGE_NAME by shareToInstagram.
   */
  private static int INSTAGRAM_REQUEST_CODE = 0xc0c3;

  private static String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
  /**
   * Handed to shareSystem together with TELEGRAM_PACKAGE_NAME by shareToTelegram.
   */
  private static int TELEGRAM_REQUEST_CODE = 0xc0c5;

  /**
   * shareSystem compares the target package against this exact string. On a match, it adds
   * FLAG_ACTIVITY_NEW_TASK to both the image intent and its chooser.
   */
  private static String BLUTOOTH_PACKAGE_NAME = "com.android.bluetooth";

  private static int WHATS_APP_REQUEST_CODE = 0xc0c7;
  /**
   * shareToTwitter uses this as the startActivityForResult request code for the text and link web
   * intent. It also passes it to shareSystem for other media types.
   */
  private static int TWITTER_REQUEST_CODE = 0xc0ce;


  /**
   * The context is stored as given. Pass an Activity, because the share methods cast it.
   */
  public DShareAsyApiImpl(Context context) {
    this.context = context;
  }


  /**
   * Shows the share board as a full-width dialog anchored to the bottom of the screen, using the
   * board title and the common message's URL. A null config gives an empty title and URL and a
   * null message. On the dialog branch, this method never calls result itself.
   */
  @Override
  public void showNativeBottomDialog(DeepShareMessageApi.ShareBoardConfig shareBoardConfig, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    // On API 23 and later without overlay permission, this opens the system settings screen for
    // this package only, shows no dialog and replies FAIL; the caller has to ask again once the
    // user grants it. The cast means context must be an Activity.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
      // Request code 1 is what the hosting Activity's onActivityResult receives when the user
      // leaves the settings screen. The FAIL reply below is sent at once, before the user has done
      // anything there.
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
      ((Activity) context).startActivityForResult(intent, 1);
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setMessage("no overlay permission")
          .build());
    } else {
      // A config without a common message still provides its title, and the URL stays empty. A
      // non-null message whose getUrl returns null passes that null on to the dialog.
      DeepShareMessageApi.DShareMessage dShareMessage = null;

      if (shareBoardConfig != null) {
        dShareMessage = shareBoardConfig.getCommonShareMessage();
      }
      String shareUrl = "";
      if (dShareMessage != null) {
        shareUrl = dShareMessage.getUrl();

      }
      String title = "";
      if (shareBoardConfig != null) {
        title = shareBoardConfig.getTitle();
      }
      // The dialog receives the same result callback, so any reply for a platform picked in the
      // dialog has to come from NativeSimpleDialog.
      NativeSimpleDialog deepLinkDialog = new NativeSimpleDialog((Activity) context, shareUrl, title, dShareMessage, result);
      deepLinkDialog.onCreateView();
      // API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows, and older releases
      // use TYPE_SYSTEM_ALERT. Both types depend on the overlay permission checked above. The type
      // is set before show() so the window is added with it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        deepLinkDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
      } else {
        deepLinkDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
      }
      deepLinkDialog.setUiBeforShow();
      // A tap outside the dialog dismisses it.
      deepLinkDialog.setCanceledOnTouchOutside(true);

      // Bottom gravity is set before show(), so the dialog first appears at the bottom edge.
      Window window = deepLinkDialog.getWindow();
      //设置显示在底部
      window.setGravity(Gravity.BOTTOM);

      deepLinkDialog.show(R.style.share_popWindow_anim_style);
      //设置dialog宽度
      WindowManager.LayoutParams lp = window.getAttributes();
      // The width is changed after show() and written back with setAttributes. Editing the
      // LayoutParams object alone does not update a window that is already shown.
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      deepLinkDialog.getWindow().setAttributes(lp);

    }
  }

  /**
   * Dispatches on the message's platform. Each branch ends in exactly one call to a platform
   * method, and that method is responsible for replying through result.
   */
  @Override
  public void shareMessage(DeepShareMessageApi.DShareMessage dShareMessage, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    DeepShareMessageApi.DSharePlatform dSharePlatform = dShareMessage.getPlatform();
    // A null platform throws NullPointerException at this switch before any reply is sent.
    // WHATSAPP and WHATSAPP_BUSINESS share shareWhatsApp, and the boolean picks the consumer or
    // business package.
    switch (dSharePlatform) {
      case WHATSAPP:
        shareWhatsApp(dShareMessage, result,false);
        break;
      case WHATSAPP_PERSONAL:
        shareWhatsAppPersonal(dShareMessage, result);
        break;
      case WHATSAPP_BUSINESS:
        shareWhatsApp(dShareMessage, result,true);
        break;
      case FACEBOOK:
        shareToFacebook(dShareMessage, result);
        break;
      case FACEBOOK_MESSENGER:
        shareToMessenger(dShareMessage, result);
        break;
      case TWITTER:
        shareToTwitter(dShareMessage, result);
        break;
      case INSTAGRAM:
        shareToInstagram(dShareMessage, result);
        break;
      case TELEGRAM:
        shareToTelegram(dShareMessage, result);
        break;
      case BLUETOOTH:
        shareToBlutooth(dShareMessage, result);
        break;
      case SMS:
        shareSMS(dShareMessage, result);
        break;
      case EMAIL:
        shareEmail(dShareMessage, result);
        break;
      // Any platform without its own case goes to shareSystem with a null package, which opens the
      // open system chooser to every app.
      default:
        shareSystem(dShareMessage, result, null,null);
        break;
    }
  }


  /**
   * isAppAvailable counts the package as present only when it has a launcher activity. In that
   * case the share goes through shareSystem restricted to that package. Otherwise it replies
   * UNINSTALL without starting anything.
   */
  private void shareToFacebook(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    boolean isAppInstalled = isAppAvailable(((Activity) context).getApplicationContext(), FACEBOOK_PACKAGE_NAME);
    if (isAppInstalled) {
      shareSystem(dShareMessage, result, FACEBOOK_PACKAGE_NAME,null);
    } else {
      Log.e("DShareAsyApiImpl", "share To facebook:facebook not Installed==============================");
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.UNINSTALL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("facebook not Installed")
          .build());
    }
  }

  /**
   * Same flow as shareToFacebook, with MESSAGER_PACKAGE_NAME as the target and no request code.
   */
  private void shareToMessenger(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    boolean isAppInstalled = isAppAvailable(((Activity) context).getApplicationContext(), MESSAGER_PACKAGE_NAME);
    if (isAppInstalled) {
      shareSystem(dShareMessage, result, MESSAGER_PACKAGE_NAME,null);
    } else {
      Log.e("DShareAsyApiImpl", "share To facebookMessenger:facebookMessenger not Installed==============================");
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.UNINSTALL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("Messenger not Installed")
          .build());
    }
  }

  /**
   * TEXT and LINK messages open a tweet-intent web URL with ACTION_VIEW, which the installed app
   * or a browser may handle. Other media types go through shareSystem restricted to
   * TWITTER_PACKAGE_NAME. SUCCESS means only that an activity was started, not that anything was
   * posted.
   */
  private void shareToTwitter(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    Activity activity = (Activity) context;
    boolean isAppInstalled = isAppAvailable(activity.getApplicationContext(), TWITTER_PACKAGE_NAME);
    Log.d("DShareAsyApiImpl", "shareToTwitter=============isAppInstalled:" + isAppInstalled + "======getMediaType:" + dShareMessage.getMediaType()+ "getImagePath:" + dShareMessage.getImagePath());
    if (isAppInstalled) {
      DeepShareMessageApi.DShareType dShareType = dShareMessage.getMediaType();
      String url  = null;
      if (DeepShareMessageApi.DShareType.TEXT.equals(dShareType) || DeepShareMessageApi.DShareType.LINK.equals(dShareType)) {
        try {
          String shareUrl = URLDecoder.decode(dShareMessage.getUrl(), "UTF-8");
          String message = URLDecoder.decode(dShareMessage.getText(), "UTF-8");
          if (shareUrl != null && !shareUrl.isEmpty()) {
            url = String.format("https://twitter.com/intent/tweet?text=%s", (message + "\n" + shareUrl));
          } else {
            url = String.format("https://twitter.com/intent/tweet?text=%s", message);
          }
        } catch (UnsupportedEncodingException e) {
          // Java requires every runtime to support UTF-8, so this branch is not expected to run.
          // It applies the same formatting to the raw, undecoded strings.
          String shareUrl = dShareMessage.getUrl();
          String message = dShareMessage.getText();

          if (shareUrl != null && !shareUrl.isEmpty()) {
            url = String.format("https://twitter.com/intent/tweet?text=%s", (message + "\n" + shareUrl));
          } else {
            url = String.format("https://twitter.com/intent/tweet?text=%s", message);
          }
          e.printStackTrace();
        }
        Uri shareUri = Uri.parse(url);

        // The reply below is sent right after launch. Any result for TWITTER_REQUEST_CODE arrives
        // later in the hosting Activity's onActivityResult, not in this callback.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, shareUri),TWITTER_REQUEST_CODE);
        result.success(new DeepShareMessageApi.DShareResponse.Builder()
            .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
            .setPlatform(dShareMessage.getPlatform())
            .build());
      }else{
        // Images and other non-text types go through the generic ACTION_SEND path, restricted to
        // TWITTER_PACKAGE_NAME.
        shareSystem(dShareMessage, result, TWITTER_PACKAGE_NAME,TWITTER_REQUEST_CODE);
      }
    } else {
      Log.e("DShareAsyApiImpl", "shareToTwitter:Twitter not Installed==============================");
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.UNINSTALL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("Twitter not Installed")
          .build());
    }
  }

  /**
   * Builds an ACTION_SEND for the message's media type. A null packageName leaves the chooser open
   * to every app, and a non-null one restricts it to that package. FILE shares the file at
   * fileDataPath through the app's FileProvider.
   */
  private void shareSystem(DeepShareMessageApi.DShareMessage dShareMessage,
                           DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result,
                           String packageName, Integer requestCode
  ) {
    Activity activity = (Activity) context;
    Log.d("DShareAsyApiImpl", "shareSystem=============packageName:" + packageName + "======requestCode:" + requestCode);
    // Any exception thrown inside this try replies FAIL with the exception text, through the outer
    // catch at the end. That includes URLDecoder.decode receiving a null url or text, and a
    // failing FileProvider lookup.
    try {
      Intent intent = new Intent(Intent.ACTION_SEND);
      // With a target package, the read-grant flag goes on the intent itself. The IMAGE branch may
      // also call grantUriPermission for that package directly.
      if (packageName != null) {
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }

      DeepShareMessageApi.DShareType dShareType = dShareMessage.getMediaType();
      if (DeepShareMessageApi.DShareType.TEXT.equals(dShareType) || DeepShareMessageApi.DShareType.LINK.equals(dShareType)) {
        intent.setType("text/plain");
        String shareUrl = null;
        String message = null;
        try {
          shareUrl = URLDecoder.decode(dShareMessage.getUrl(), "UTF-8");
          message = URLDecoder.decode(dShareMessage.getText(), "UTF-8");
          System.out.println("DShareAsyApiImpl :shareSystem======shareUrl:=======" + shareUrl+ "===========title:"+message);
          if (shareUrl != null && !shareUrl.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, (message + "\n" + shareUrl));
          } else {
            intent.putExtra(Intent.EXTRA_TEXT, message);
          }
          intent.putExtra(Intent.EXTRA_SUBJECT, dShareMessage.getSubject());
        } catch (UnsupportedEncodingException e) {
          // Fallback for an encoding failure, which UTF-8 makes unexpected. It builds the same
          // extras from the raw strings.
          shareUrl = dShareMessage.getUrl();
          message = dShareMessage.getText();
          if (shareUrl != null && !shareUrl.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, (message + "\n" + shareUrl));
          } else {
            intent.putExtra(Intent.EXTRA_TEXT, message);
          }
          intent.putExtra(Intent.EXTRA_SUBJECT, dShareMessage.getSubject());

          e.printStackTrace();
        }

        // This launch has no catch of its own. An ActivityNotFoundException here reaches the outer
        // catch and replies FAIL.
        activity.startActivity(Intent.createChooser(intent, "Share to"));
      } else if (DeepShareMessageApi.DShareType.IMAGE.equals(dShareType)) {

        String shareImgPath = dShareMessage.getImagePath();
        // A missing image path replies FAIL and returns early, so the SUCCESS reply at the end is
        // not also sent.
        if (shareImgPath == null) {
          result.success(new DeepShareMessageApi.DShareResponse.Builder()
              .setCode(DeepShareMessageApi.DShareCode.FAIL)
              .setPlatform(dShareMessage.getPlatform())
              .setMessage(dShareMessage.getPlatform().name() + " shareSystem  fail : image path is null")
              .build());
          return;
        }
        intent.setType("image/*");
        Uri shareImgUri = null;
        if(shareImgPath.startsWith("content://")) {
          shareImgUri = Uri.parse(shareImgPath);
        }else{
          shareImgUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), shareImgPath, "IMG" + Calendar.getInstance().getTime(), null));

        }

        Log.d("DShareAsyApiImpl", "shareSystem=============dShareType:" + dShareType + "======uri:" + shareImgUri.toString());

        intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);

        // With a target package, the chooser is still shown. For the Bluetooth package, both the
        // inner intent and the chooser get FLAG_ACTIVITY_NEW_TASK.
        if (packageName != null) {

          Intent chooserIntent = Intent.createChooser(intent, "Share to");
          if (packageName.equals(BLUTOOTH_PACKAGE_NAME)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          }

          // The loop grants read access to the image URI only if packageName appears among the
          // activities that resolve the chooser intent. If it does not appear, only the read flag
          // added to the intent earlier applies.
          List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
          for (ResolveInfo resolveInfo : resInfoList) {
            String tmppackageName = resolveInfo.activityInfo.packageName;
            Log.d("DShareAsyApiImpl", "queryIntentActivities=============" + tmppackageName);

            if (packageName.equals(tmppackageName)) {
              activity.grantUriPermission(tmppackageName, shareImgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
              break;
            }
          }


          // ActivityNotFoundException is caught here so the reply can name the package. The return
          // then keeps the SUCCESS reply at the end from also being sent.
          try {
            activity.startActivity(chooserIntent);
          } catch (ActivityNotFoundException ex) {
            Log.e("DShareAsyApiImpl", "shareSystem ActivityNotFoundException: " + packageName + "==============================");
            result.success(new DeepShareMessageApi.DShareResponse.Builder()
                .setCode(DeepShareMessageApi.DShareCode.FAIL)
                .setPlatform(dShareMessage.getPlatform())
                .setMessage("share  fail " + packageName + " ActivityNotFoundException")
                .build());
            return;
          }
        } else {
          // Same handling for the unrestricted chooser, with the whole intent's description in the
          // FAIL message instead of a package name.
          try {
            activity.startActivity(Intent.createChooser(intent, "Share to"));
          } catch (ActivityNotFoundException ex) {
            Log.e("DShareAsyApiImpl", "shareSystem  ActivityNotFoundException: " + intent.toString() + "==============================");
            result.success(new DeepShareMessageApi.DShareResponse.Builder()
                .setCode(DeepShareMessageApi.DShareCode.FAIL)
                .setPlatform(dShareMessage.getPlatform())
                .setMessage("share  fail " + intent.toString() + " ActivityNotFoundException")
                .build());
            return;
          }
        }


      } else if (DeepShareMessageApi.DShareType.FILE.equals(dShareType)) {
        // A null path or a file outside the provider's paths throws, and the outer catch replies FAIL.
        Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", new File(dShareMessage.getFileDataPath()));
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        activity.startActivity(Intent.createChooser(intent, "Share to"));
      }
      // Reached after any branch that did not return early. A media type that matches none of the
      // branches starts nothing but still gets this SUCCESS reply.
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    } catch (Exception ex) {
      Log.e("DShareAsyApiImpl", "shareSystem Exception:" + ex.toString() + "==============================");
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("share  fail " + ex.toString())
          .build());
    }

  }

  /**
   * Presence is checked with getPackageInfo instead of isAppAvailable, so an installed package
   * counts even without a launcher activity. NameNotFoundException becomes an UNINSTALL reply.
   */
  private void shareToInstagram(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    Activity activity = (Activity) context;
    PackageManager pm = activity.getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo(INSTAGRAM_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
      shareSystem(dShareMessage, result, INSTAGRAM_PACKAGE_NAME,INSTAGRAM_REQUEST_CODE);
    } catch (PackageManager.NameNotFoundException ex) {
      Log.e("DShareAsyApiImpl", "shareToInstagram:Instagram not Installed==============================");
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.UNINSTALL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("Instagram not Installed")
          .build());
    }

  }

  /**
   * Launcher-activity check through isAppAvailable, then shareSystem restricted to
   * TELEGRAM_PACKAGE_NAME. A missing app replies UNINSTALL without logging.
   */
  private void shareToTelegram(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    boolean isAppInstalled = isAppAvailable(((Activity) context).getApplicationContext(), TELEGRAM_PACKAGE_NAME);
    if (isAppInstalled) {
      shareSystem(dShareMessage, result, TELEGRAM_PACKAGE_NAME,TELEGRAM_REQUEST_CODE);
    } else {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.UNINSTALL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("Telegram not Installed")
          .build());
    }

  }

  /**
   * Opens the store details page for the package through the market: scheme. If no activity
   * handles that scheme, it falls back to the https store page. An ActivityNotFoundException from
   * that second launch propagates to the caller.
   */
  private void openPlayStore(String appPackageName, Activity activity) {
    try {
      Uri uri = Uri.parse("market://details?id="
          + appPackageName);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      Uri uri = Uri
          .parse("https://play.google.com/store/apps/details?id="
              + appPackageName);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    }
  }

  /**
   * Opens a click-to-chat web URL with ACTION_VIEW, pinned to WHATS_APP_PACKAGE_NAME and carrying
   * the phone number and text. It replies SUCCESS once startActivity returns.
   */
  private void shareWhatsAppPersonal(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    Activity activity = (Activity) context;
    String toNumber = dShareMessage.getPhone();
    String content = dShareMessage.getText();
    String offerURL = null;
    String encodedMessage = null;
    try {
      encodedMessage = URLEncoder.encode(content, "UTF-8");

      offerURL = "https://api.whatsapp.com/send?phone=" + (toNumber) + "&text=" + encodedMessage;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    final Intent intent = new Intent(Intent.ACTION_VIEW);
    String packageName = WHATS_APP_PACKAGE_NAME;
     intent.setPackage(packageName);

    intent.setData(Uri.parse(offerURL));
    activity.startActivity(intent);

    result.success(new DeepShareMessageApi.DShareResponse.Builder()
        .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
        .setPlatform(dShareMessage.getPlatform())
        .build());
  }

  /**
   * Sends ACTION_SEND straight to the consumer or business package, with no chooser, and always
   * puts the text in EXTRA_TEXT. If that package is absent, startActivity throws
   * ActivityNotFoundException, and the catch replies FAIL.
   */
  private void shareWhatsApp(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result,boolean isWhatsAppBusiness) {
    Activity activity = (Activity) context;
    try {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      String packageName = isWhatsAppBusiness?WHATS_APP_BUSINIS_PACKAGE_NAME:WHATS_APP_PACKAGE_NAME;
      sendIntent.setPackage(packageName);
      sendIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText());
      String url = dShareMessage.getImagePath();
      if (!TextUtils.isEmpty(url)) {
        sendIntent.setType("*/*");
        Log.d("DShareAsyApiImpl", url+"url is not empty");
        File media = new File(url);
        Uri mediaUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", media);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      } else {
        sendIntent.setType("text/plain");
      }
      activity.startActivity(sendIntent);
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    }catch (Exception ex){
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }

  }


  /**
   * Targets one fixed activity of another package through an explicit component, wrapped in a
   * chooser with an empty title. The text and URL are joined by a space, and Java string
   * concatenation writes a null part as "null". A missing component is caught and replies FAIL.
   */
  public void shareToLine(DeepShareMessageApi.DShareMessage dShareMessage, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result, boolean isLineLiter) {
    Activity activity = (Activity) context;

    try {
      ComponentName compName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");


      shareIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText() + " " + dShareMessage.getUrl());

      shareIntent.setComponent(compName);
      activity.startActivity(Intent.createChooser(shareIntent, ""));

      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    } catch (Exception ex) {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }
  }




  /**
   * Same pattern as shareToLine, with a different fixed package and activity.
   */
  public void shareToQQ(DeepShareMessageApi.DShareMessage dShareMessage, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result, boolean isLineLiter) {
    Activity activity = (Activity) context;

    try {
      ComponentName compName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");


      shareIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText() + " " + dShareMessage.getUrl());

      shareIntent.setComponent(compName);
      activity.startActivity(Intent.createChooser(shareIntent, ""));

      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    } catch (Exception ex) {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }
  }

  /**
   * Same pattern as shareToLine, with a different fixed package and activity.
   */
  public void shareToQZone(DeepShareMessageApi.DShareMessage dShareMessage, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result, boolean isLineLiter) {
    Activity activity = (Activity) context;

    try {
      ComponentName compName = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");


      shareIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText() + " " + dShareMessage.getUrl());

      shareIntent.setComponent(compName);
      activity.startActivity(Intent.createChooser(shareIntent, ""));

      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    } catch (Exception ex) {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }
  }



  /**
   * Starts a fixed component directly, without a chooser, so its activity opens at once. If it is
   * not installed, the exception is caught and replies FAIL.
   */
  public void shareToWechat(DeepShareMessageApi.DShareMessage dShareMessage, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result, boolean isLineLiter) {
    Activity activity = (Activity) context;
    try {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      ComponentName compName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
      sendIntent.setComponent(compName);


      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText() + " " + dShareMessage.getUrl());

      activity.startActivity(sendIntent);

      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    } catch (Exception ex) {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }
  }

  /**
   * Same as shareToWechat, except that the component is the timeline activity of the same package.
   */
  public void shareToWechatTimeLine(DeepShareMessageApi.DShareMessage dShareMessage, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result, boolean isLineLiter) {
    Activity activity = (Activity) context;
    try {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      ComponentName compName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
      sendIntent.setComponent(compName);


      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText() + " " + dShareMessage.getUrl());

      activity.startActivity(sendIntent);

      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    } catch (Exception ex) {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }
  }


  /**
   * Same pattern as shareToLine, with a different fixed package and activity.
   */
  public void shareToSina(DeepShareMessageApi.DShareMessage dShareMessage, DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result, boolean isLineLiter) {
    Activity activity = (Activity) context;

    try {
      ComponentName compName = new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");


      shareIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText() + " " + dShareMessage.getUrl());

      shareIntent.setComponent(compName);
      activity.startActivity(Intent.createChooser(shareIntent, ""));

      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    } catch (Exception ex) {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }
  }

  /**
   * Checks with getPackageInfo that the package exists, then shares through shareSystem with no
   * request code. A missing package replies FAIL, not UNINSTALL as shareToInstagram does.
   */
  private void shareToBlutooth(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    Activity activity = (Activity) context;
    PackageManager pm = activity.getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo(BLUTOOTH_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
      shareSystem(dShareMessage, result, BLUTOOTH_PACKAGE_NAME,null);
    } catch (PackageManager.NameNotFoundException ex) {
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }


  }

  /**
   * Both branches end in a chooser titled "Send sms via:". Any exception, including a FileProvider
   * path error or a missing handler, replies FAIL.
   */
  private void shareSMS(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    Activity activity = (Activity) context;
    try {
      String url = dShareMessage.getImagePath();

      Intent smsIntent = new Intent(Intent.ACTION_SEND);
      // With an image, this sends an image-typed ACTION_SEND carrying the address and sms_body
      // extras. Without one, it is an ACTION_SENDTO with the phone number in an smsto: data URI.
      if (!TextUtils.isEmpty(url)) {
        smsIntent.putExtra("address", dShareMessage.getPhone());
        smsIntent.setType("image/*");

        File media = new File(url);
        Uri uri = Uri.fromFile(media);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", media);
        }
        smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        smsIntent.putExtra(Intent.EXTRA_STREAM, uri);
      } else {
        smsIntent.setAction(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" +dShareMessage.getPhone()));
      }

      // Added after the branch, so both the image send and the text-only send carry the message
      // text as sms_body.
      smsIntent.putExtra("sms_body", dShareMessage.getText());
      activity.startActivity(Intent.createChooser(smsIntent, "Send sms via:"));
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    }catch (Exception ex){
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }

  }

  /**
   * An ACTION_SENDTO with a mailto: URI and no address, so only email handlers match. The chooser
   * title is the message title.
   */
  private void shareEmail(DeepShareMessageApi.DShareMessage dShareMessage,DeepShareMessageApi.Result<DeepShareMessageApi.DShareResponse> result) {
    Activity activity = (Activity) context;
    // Uri.fromParts with an empty address produces "mailto:". The recipients come from the
    // EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC extras below, not from the URI.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));

    emailIntent.putExtra(Intent.EXTRA_SUBJECT, dShareMessage.getSubject());
    emailIntent.putExtra(Intent.EXTRA_TEXT, dShareMessage.getText());
    if(dShareMessage.getRecipientEmails() != null) {
      // Each non-null recipient list is turned into the String[] that these email extras expect. A
      // null list leaves its extra unset, and an empty list gives an empty array.
      emailIntent.putExtra(Intent.EXTRA_EMAIL, dShareMessage.getRecipientEmails().toArray(new String[0]));
    }
    if(dShareMessage.getEmailCcrecipients() != null) {
      emailIntent.putExtra(Intent.EXTRA_CC, dShareMessage.getEmailCcrecipients().toArray(new String[0]));
    }
    if(dShareMessage.getBccrecipients() != null) {
      emailIntent.putExtra(Intent.EXTRA_BCC, dShareMessage.getBccrecipients().toArray(new String[0]));
    }

    try {
      activity.startActivity(Intent.createChooser(emailIntent, dShareMessage.getTitle()));
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.SUCCESS)
          .setPlatform(dShareMessage.getPlatform())
          .build());
    }catch (Exception ex){
      result.success(new DeepShareMessageApi.DShareResponse.Builder()
          .setCode(DeepShareMessageApi.DShareCode.FAIL)
          .setPlatform(dShareMessage.getPlatform())
          .setMessage("shareToMessenger fail " + ex.toString())
          .build());
    }



  }

  /**
   * Inserts the bitmap into the MediaStore images collection, titled "IMG_" plus the current time.
   * It returns the content URI parsed from the string that insertImage gives back. A null bitmap
   * returns null at once.
   */
  private Uri getImageUriFromBitmap(Bitmap bitmap, Activity activity) {
    if (null == bitmap) {
      return null;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "IMG_" + Calendar.getInstance().getTime(), null);
    Uri uri = Uri.parse(path);
    return uri;
  }




  /**
   * Lists all launcher (ACTION_MAIN plus CATEGORY_LAUNCHER) activities and returns true when one
   * of them belongs to packageName. An installed package with no launcher activity counts as
   * absent. The flags set on the query intent do not affect which activities match.
   */
  public static boolean isAppAvailable(Context context, String packageName) {
    String mainAct = null;
    PackageManager pkgMag = context.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
    for (int i = 0; i < list.size(); i++) {
      ResolveInfo info = list.get(i);
      if (info.activityInfo.packageName.equals(packageName)) {
        mainAct = info.activityInfo.name;
        Log.e("DShareAsyApiImpl", "isAppAvailable:true============mainAct:" + mainAct + "==================" + packageName);
        break;
      }
    }
    return !TextUtils.isEmpty(mainAct);
  }

  /**
   * Uses the same launcher scan as isAppAvailable. It returns null when no launcher activity
   * belongs to packageName. Otherwise it returns the query intent with its component set to the
   * first matching activity.
   */
  public static Intent getAppOpenIntentByPackageName(Context context, String packageName)
  {
    PackageManager pkgMag = context.getPackageManager();
    String mainAct = null;
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
    for (int i = 0; i < list.size(); i++)
    {
      ResolveInfo info = list.get(i);
      if (info.activityInfo.packageName.equals(packageName))
      {
        mainAct = info.activityInfo.name;
        break;
      }
    }
    if (TextUtils.isEmpty(mainAct))
    {
      return null;
    }
    // The NEW_TASK and RESET_TASK_IF_NEEDED flags stay on the returned intent, which lets a caller
    // start it from a non-Activity Context.
    intent.setComponent(new ComponentName(packageName, mainAct));
    return intent;
  }


  /**
   * 包名启动应用
   * @param packageName
   */
  private void doStartApplicationWithPackageName(String packageName) {
    // Returns without doing anything when getPackageInfo cannot find the package. Otherwise it
    // starts the package's launcher activity through an explicit component.
    Activity activity = (Activity) context;

    // 通过包名获取此APP详细信息
    PackageInfo packageinfo = null;
    try {
      packageinfo = activity.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (packageinfo == null) {
      return;
    }

    // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    resolveIntent.setPackage(packageinfo.packageName);

    // 通过getPackageManager()的queryIntentActivities方法遍历
    List<ResolveInfo> resolveinfoList = activity.getPackageManager()
        .queryIntentActivities(resolveIntent, 0);

    // Only the first launcher activity that queryIntentActivities lists for the package is used.
    ResolveInfo resolveinfo = resolveinfoList.iterator().next();
    if (resolveinfo != null) {
      // packagename = 参数packname
      String packageName1 = resolveinfo.activityInfo.packageName;
      // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
      String className = resolveinfo.activityInfo.name;
      // LAUNCHER Intent
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);

      // 设置ComponentName参数1:packagename参数2:MainActivity路径
      ComponentName cn = new ComponentName(packageName1, className);

      intent.setComponent(cn);
      // The intent has no NEW_TASK flag, so the app opens on top of the calling Activity's task.
      activity.startActivity(intent);
    }
  }

}
