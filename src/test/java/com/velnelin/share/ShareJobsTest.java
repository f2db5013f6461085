/*
 * Robolectric tests of the share plugin's Dart-facing calls, each played from the Dart end of the
 * engine's messenger. call() sends one Pigeon message and returns a holder that the reply fills.
 * start() must run first in every test, since it builds the activity and takes the messenger.
 * install() makes an app look installed by registering a launcher activity, and started() and
 * chosen() take the next activity intent the app started. Each share is judged by the intent it
 * starts (action, package, type, extras) and by the code and platform of the DShareResponse that
 * comes back.
 */
package com.velnelin.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.example.bbj_flutter.MainActivity;
import com.velnelin.share.dshare.DShareAsyApiImpl;
import com.velnelin.share.dshare.DeepShareMessageApi;
import com.velnelin.share.dshare.DeepShareMessageApi.DShareCode;
import com.velnelin.share.dshare.DeepShareMessageApi.DShareMessage;
import com.velnelin.share.dshare.DeepShareMessageApi.DSharePlatform;
import com.velnelin.share.dshare.DeepShareMessageApi.DShareResponse;
import com.velnelin.share.dshare.DeepShareMessageApi.DShareType;
import com.velnelin.share.dshare.DsharePlugin;
import com.velnelin.share.dshare.R;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The async API's codec, shared by share(), the sheet calls and the decoding of their replies.
     */
    private static final MessageCodec<Object> ASY = DeepShareMessageApi.DShareAsyApi.getCodec();
    /**
     * The tests expect a file in the cache dir to be shared as this prefix plus its name, e.g.
     * report.pdf becomes this prefix followed by report.pdf.
     */
    private static final String FILES = "content://com.example.bbj_flutter.fileprovider/cache/";

    private MainActivity activity;
    private BinaryMessenger dart;

    private void start() throws Exception {
        // FileProvider keeps each authority's roots for the process, but each test has its own app dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The private static cache is emptied through reflection before the activity is built, so
        // the first FileProvider lookup in this test reads this test's directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set only here, so every helper that calls Dart or reads started intents needs start() to
        // have run.
        dart = activity.getFlutterEngine().getDartExecutor().getDartEnd();
    }

    /** Plays the Dart side: one Pigeon call; the holder gets the reply's map whenever it comes. */
    private Map<?, ?>[] call(String channel, MessageCodec<Object> codec, Object arg) {
        // Stays null until the plugin replies. Most calls reply before send returns, but the sheet
        // replies only when a button is used.
        Map<?, ?>[] reply = {null};
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon." + channel, codec)
                .send(new ArrayList<>(Collections.singletonList(arg)), r -> reply[0] = (Map<?, ?>) r);
        return reply;
    }

    private DShareResponse share(DShareMessage.Builder message) {
        // Reads the reply at once, so it works only for calls that reply before send returns.
        return (DShareResponse) call("DShareAsyApi.shareMessage", ASY, message.build())[0].get("result");
    }

    private static DShareMessage.Builder message(DSharePlatform platform, DShareType type) {
        // The url holds %20, so the assertions show where it is decoded (a b) and where it is
        // passed on as written.
        return new DShareMessage.Builder().setPlatform(platform).setMediaType(type).setText("Hi").setUrl("https://x.io/a%20b");
    }

    private void install(String pkg) throws Exception {
        // Registers an activity named pkg.Main with a MAIN/LAUNCHER filter, which makes the
        // package count as installed for the plugin's lookups. Installing the same package twice
        // adds no second activity.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private Intent started() {
        // Each call takes one intent off the queue of started activities; null means nothing is
        // left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** The intent a chooser offers, checking that a chooser was started. */
    private Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Fails unless the next started intent is a chooser, then returns the intent it wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private File cacheFile(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // Writes three bytes into the cache dir, inside the root the FileProvider serves, so the
        // file can be turned into a content uri.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static void assertResponse(DShareCode code, DSharePlatform platform, DShareResponse response) {
        assertEquals(code, response.getCode());
        assertEquals(platform, response.getPlatform());
    }

    @Test
    public void isContainPackNameTellsInstalledPackages() throws Exception {
        start();
        install("org.telegram.messenger");
        MessageCodec<Object> codec = DeepShareMessageApi.DShareApi.getCodec();
        // The reply holds a boxed Boolean, so it is compared with true and false as objects.
        assertEquals(true, call("DShareApi.isContainPackName", codec, "org.telegram.messenger")[0].get("result"));
        assertEquals(false, call("DShareApi.isContainPackName", codec, "org.example.absent")[0].get("result"));
    }

    @Test
    public void shareToSystemSendsTextImageOrFileThroughTheChooser() throws Exception {
        start();
        // A system LINK share joins text and decoded url with a newline and has no target package.
        assertResponse(DShareCode.SUCCESS, DSharePlatform.SYSTEM, share(message(DSharePlatform.SYSTEM, DShareType.LINK).setSubject("S")));
        Intent sent = chosen();
        assertEquals("Hi\nhttps://x.io/a b", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("S", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(sent.getPackage());

        String image = "content://media/external/images/media/7";
        assertResponse(DShareCode.SUCCESS, DSharePlatform.SYSTEM, share(message(DSharePlatform.SYSTEM, DShareType.IMAGE).setImagePath(image)));
        // A content uri given as the image path is passed on as the stream unchanged.
        assertEquals(Uri.parse(image), chosen().getParcelableExtra(Intent.EXTRA_STREAM));

        String file = cacheFile("report.pdf").getPath();
        assertResponse(DShareCode.SUCCESS, DSharePlatform.SYSTEM, share(message(DSharePlatform.SYSTEM, DShareType.FILE).setFileDataPath(file)));
        sent = chosen();
        assertEquals(Uri.parse(FILES + "report.pdf"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // A file path becomes a FileProvider uri, and the intent grants read access to it.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file share goes to the named package, here through Telegram.
        install("org.telegram.messenger");
        // Once the named platform's package is installed, the file share goes through the chooser
        // aimed at that package.
        share(message(DSharePlatform.TELEGRAM, DShareType.FILE).setFileDataPath(file));
        assertEquals("org.telegram.messenger", chosen().getPackage());

        // A url that can't be decoded, or a file outside the provider's paths, starts nothing.
        assertResponse(DShareCode.FAIL, DSharePlatform.SYSTEM, share(message(DSharePlatform.SYSTEM, DShareType.TEXT).setUrl("https://x.io/%zz")));
        assertResponse(DShareCode.FAIL, DSharePlatform.SYSTEM, share(message(DSharePlatform.SYSTEM, DShareType.FILE).setFileDataPath("/proc/version")));
        // Every earlier intent was taken by chosen(), so a null here proves that neither failed
        // share started anything.
        assertNull(started());
    }

    @Test
    public void shareToNamedAppsNeedsThemInstalled() throws Exception {
        start();
        // Pairs each platform's enum name with the package that must be installed for it.
        String[][] apps = {{"FACEBOOK", "com.facebook.katana"}, {"FACEBOOK_MESSENGER", "com.facebook.orca"},
                {"TELEGRAM", "org.telegram.messenger"}, {"TWITTER", "com.twitter.android"}, {"INSTAGRAM", "com.instagram.android"}};
        for (String[] app : apps) {
            DSharePlatform platform = DSharePlatform.valueOf(app[0]);
            // Before its package is installed, each platform answers UNINSTALL and starts nothing.
            assertResponse(DShareCode.UNINSTALL, platform, share(message(platform, DShareType.TEXT)));
            assertNull(started());
            install(app[1]);
            // Twitter's text goes to its tweet link; an image, like the other apps' shares, to the app itself.
            if (platform == DSharePlatform.TWITTER) {
                assertResponse(DShareCode.SUCCESS, platform, share(message(platform, DShareType.LINK)));
                Intent tweet = started();
                assertEquals(Intent.ACTION_VIEW, tweet.getAction());
                // The tweet text holds the decoded url with its space, not %20.
                assertEquals("https://twitter.com/intent/tweet?text=Hi\nhttps://x.io/a b", tweet.getData().toString());
                // The image share's response is not checked here; its chooser intent is, by the
                // package check that follows.
                share(message(platform, DShareType.IMAGE).setImagePath("content://media/external/images/media/7"));
            } else {
                assertResponse(DShareCode.SUCCESS, platform, share(message(platform, DShareType.TEXT)));
            }
            // Every named app's share goes through a chooser aimed at that app's package.
            assertEquals(app[1], chosen().getPackage());
        }

        // Without its package, BLUETOOTH answers FAIL and not UNINSTALL.
        assertResponse(DShareCode.FAIL, DSharePlatform.BLUETOOTH, share(message(DSharePlatform.BLUETOOTH, DShareType.TEXT)));
        install("com.android.bluetooth");
        assertResponse(DShareCode.SUCCESS, DSharePlatform.BLUETOOTH, share(message(DSharePlatform.BLUETOOTH, DShareType.TEXT)));
        assertEquals("com.android.bluetooth", chosen().getPackage());
    }

    @Test
    public void shareToWhatsAppSmsAndEmail() throws Exception {
        start();
        String photo = cacheFile("photo.jpg").getPath();
        // No app is installed here, yet the share succeeds and its intent is started directly, not
        // through a chooser.
        assertResponse(DShareCode.SUCCESS, DSharePlatform.WHATSAPP, share(message(DSharePlatform.WHATSAPP, DShareType.TEXT)));
        Intent sent = started();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        share(message(DSharePlatform.WHATSAPP_BUSINESS, DShareType.IMAGE).setImagePath(photo));
        sent = started();
        assertEquals("com.whatsapp.w4b", sent.getPackage());
        // The cache file becomes a provider uri, as in the system file share.
        assertEquals(Uri.parse(FILES + "photo.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        share(message(DSharePlatform.WHATSAPP_PERSONAL, DShareType.TEXT).setPhone("123").setText("Hi there&x"));
        sent = started();
        assertEquals("com.whatsapp", sent.getPackage());
        // With a phone number the share becomes a link whose text is form-encoded (space as +, &
        // as %26) and which carries the message text only, not the url.
        assertEquals("https://api.whatsapp.com/send?phone=123&text=Hi+there%26x", sent.getDataString());

        assertResponse(DShareCode.SUCCESS, DSharePlatform.SMS, share(message(DSharePlatform.SMS, DShareType.TEXT).setPhone("123")));
        sent = chosen();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // An SMS text share uses SENDTO on an smsto uri with the number, and the text goes in
        // sms_body.
        assertEquals("smsto:123", sent.getDataString());
        assertEquals("Hi", sent.getStringExtra("sms_body"));
        share(message(DSharePlatform.SMS, DShareType.IMAGE).setPhone("123").setImagePath(photo));
        sent = chosen();
        // An SMS image share switches to ACTION_SEND, with the number passed as the address extra.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("123", sent.getStringExtra("address"));
        assertEquals(Uri.parse(FILES + "photo.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        assertResponse(DShareCode.SUCCESS, DSharePlatform.EMAIL, share(message(DSharePlatform.EMAIL, DShareType.TEXT).setTitle("Mail")
                .setRecipientEmails(Arrays.asList("a@x.io")).setEmailCcrecipients(Arrays.asList("c@x.io")).setBccrecipients(Arrays.asList("b@x.io"))));
        sent = chosen();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        // Recipients, cc and bcc lists arrive as string arrays on a mailto SENDTO intent.
        assertArrayEquals(new String[]{"a@x.io"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"c@x.io"}, sent.getStringArrayExtra(Intent.EXTRA_CC));
        assertArrayEquals(new String[]{"b@x.io"}, sent.getStringArrayExtra(Intent.EXTRA_BCC));
    }

    @Test
    public void explicitComponentSharesStartTheirAppOrFail() throws Exception {
        start();
        // Method name and expected target package for each direct call; both wechat calls aim at
        // the same package.
        String[][] calls = {{"shareToLine", "jp.naver.line.android"}, {"shareToQQ", "com.tencent.mobileqq"}, {"shareToQZone", "com.qzone"},
                {"shareToWechat", "com.tencent.mm"}, {"shareToWechatTimeLine", "com.tencent.mm"}, {"shareToSina", "com.sina.weibo"}};
        // In the first pass activities aren't checked, so any intent starts; in the second they
        // are, and since none of these packages is installed every call must answer FAIL.
        for (boolean resolvable : new boolean[]{true, false}) {
            // With activities checked, the components (none installed) can't be started.
            shadowOf(activity.getApplication()).checkActivities(!resolvable);
            for (String[] c : calls) {
                DShareResponse[] out = {null};
                // Calls the methods by reflection on the plugin's static API instance, passing
                // each a Result that stores the response and false as the last argument.
                DShareAsyApiImpl.class.getMethod(c[0], DShareMessage.class, DeepShareMessageApi.Result.class, boolean.class)
                        .invoke(DsharePlugin.dShareAsyApi, message(DSharePlatform.SYSTEM, DShareType.TEXT).build(), result(out), false);
                // The method name goes in the assertion message so a failure says which call
                // broke.
                assertEquals(c[0], resolvable ? DShareCode.SUCCESS : DShareCode.FAIL, out[0].getCode());
                if (resolvable) {
                    Intent sent = started();
                    // Some calls wrap their intent in a chooser and others start it directly; both
                    // are unwrapped to the send intent.
                    sent = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
                    assertEquals(c[1], sent.getComponent().getPackageName());
                    // These calls join text and url with a space and keep the url encoded, unlike
                    // the system share.
                    assertEquals("Hi https://x.io/a%20b", sent.getStringExtra(Intent.EXTRA_TEXT));
                }
            }
        }
    }

    /**
     * Stores a successful response in out[0] and fails the test on any error.
     */
    private static DeepShareMessageApi.Result<DShareResponse> result(DShareResponse[] out) {
        return new DeepShareMessageApi.Result<DShareResponse>() {
            public void success(DShareResponse r) {
                out[0] = r;
            }

            public void error(Throwable error) {
                throw new AssertionError(error);
            }
        };
    }

    private Map<?, ?>[] showSheet() {
        DShareMessage link = message(DSharePlatform.SYSTEM, DShareType.LINK).setUrl("https://x.io").build();
        return call("DShareAsyApi.showNativeBottomDialog", ASY,
                new DeepShareMessageApi.ShareBoardConfig.Builder().setTitle("T").setCommonShareMessage(link).build());
    }

    private Dialog click(int button) {
        // The latest dialog is taken to be the sheet that showSheet just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        // Idling the main looper runs the work the click posted, such as replying and dismissing.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void bottomSheetAnswersForEachButton() throws Exception {
        start();
        // Overlay permission is granted first, since without it no sheet is shown, as the end of
        // this test checks.
        ShadowSettings.setCanDrawOverlays(true);
        Map<?, ?>[] reply = showSheet();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        WindowManager.LayoutParams lp = sheet.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(R.style.share_popWindow_anim_style, lp.windowAnimations);
        // The sheet opened from Dart hides its save button.
        assertEquals(View.GONE, sheet.findViewById(R.id.action_img_save).getVisibility());
        assertNull(reply[0]);
        // Cancel answers CANCEL and closes the sheet.
        click(R.id.action_cancel);
        assertEquals(DShareCode.CANCEL, ((DShareResponse) reply[0].get("result")).getCode());
        assertFalse(sheet.isShowing());

        reply = showSheet();
        // Copy puts the url on the clipboard and opens an alert; the reply comes only once that
        // alert is confirmed.
        sheet = click(R.id.action_img_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://x.io", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(reply[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DShareCode.SUCCESS, ((DShareResponse) reply[0].get("result")).getCode());
        assertFalse(sheet.isShowing());

        reply = showSheet();
        click(R.id.action_img_more);
        assertResponse(DShareCode.SUCCESS, DSharePlatform.SYSTEM, (DShareResponse) reply[0].get("result"));
        // More shares the common message through the chooser as text and url joined by a newline.
        assertEquals("Hi\nhttps://x.io", chosen().getStringExtra(Intent.EXTRA_TEXT));
        // A sheet for an image shares that image.
        String image = "content://media/external/images/media/7";
        // A sheet whose common message is an image is opened here without a title.
        reply = call("DShareAsyApi.showNativeBottomDialog", ASY, new DeepShareMessageApi.ShareBoardConfig.Builder()
                .setCommonShareMessage(message(DSharePlatform.SYSTEM, DShareType.IMAGE).setImagePath(image).build()).build());
        click(R.id.action_img_more);
        assertResponse(DShareCode.SUCCESS, DSharePlatform.SYSTEM, (DShareResponse) reply[0].get("result"));
        assertEquals(Uri.parse(image), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        // Buttons that hand the share on to a named platform; none is installed, so each answers
        // UNINSTALL for its platform and the sheet closes.
        Object[][] handedOn = {{R.id.action_img_twitter, DSharePlatform.TWITTER}, {R.id.action_img_telegram, DSharePlatform.TELEGRAM},
                {R.id.action_img_facebook, DSharePlatform.FACEBOOK}};
        for (Object[] button : handedOn) {
            reply = showSheet();
            assertFalse(click((Integer) button[0]).isShowing());
            assertResponse(DShareCode.UNINSTALL, (DSharePlatform) button[1], (DShareResponse) reply[0].get("result"));
        }

        ShadowSettings.setCanDrawOverlays(false);
        // Kept to show that no new dialog is created once overlay permission is denied.
        Dialog last = ShadowDialog.getLatestDialog();
        reply = showSheet();
        assertEquals(last, ShadowDialog.getLatestDialog());
        Intent asked = started();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The settings intent targets the app's own package uri, and the call answers FAIL.
        assertEquals("package:com.example.bbj_flutter", asked.getDataString());
        assertEquals(DShareCode.FAIL, ((DShareResponse) reply[0].get("result")).getCode());
    }
}
