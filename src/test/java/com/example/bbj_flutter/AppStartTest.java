/*
 * Robolectric tests that launch MainActivity and then act as the Dart side of its engine, sending
 * Pigeon-named messages to the host through the executor's Dart end. The start helper checks that
 * setup leaves the activity running, registered as the application's activity, with the engine's
 * executor as the main messenger and the main entrypoint chosen. The first test launches from a
 * view link with a package installed and expects each plugin to answer. The second launches
 * plainly, then destroys the activity and expects the channels to go silent.
 */
package com.example.bbj_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.velnelin.dc_common_lib.CommonLibMessageApi;
import com.velnelin.dc_common_lib.DcCommonLibPlugin;
import com.velnelin.dc_kline.FloatWindowMessageApi;
import com.velnelin.share.dshare.DeepShareMessageApi;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Plays the Dart side: one call on a channel, and the host's reply. */
    private static Object call(BinaryMessenger dart, String channel, MessageCodec<Object> codec, Object args) {
        // The reply is read right after send, so the host must answer synchronously; the
        // placeholder remains only if it did not.
        Object[] reply = {"no reply"};
        // Pigeon channel names are this prefix plus Api.method, for example
        // dev.flutter.pigeon.DShareApi.isContainPackName.
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon." + channel, codec).send(args, r -> reply[0] = r);
        return reply[0];
    }

    private static MainActivity start(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        FlutterEngine engine = activity.getFlutterEngine();
        assertFalse(activity.isFinishing());
        assertSame(activity, app.getActivity());
        assertSame(engine.getDartExecutor(), app.getMainMessenger());
        assertEquals("main", engine.getDartExecutor().getEntrypoint().dartEntrypointFunctionName);
        return activity;
    }

    @Test
    public void linkStartsTheAppAndEachPluginAnswersDart() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.chat";
        // Installing the package in the shadow package manager is what makes isContainPackName
        // answer true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("velnelin://market/detail?action=home&id=7"));
        BinaryMessenger dart = start(Robolectric.buildActivity(MainActivity.class, link))
                .getFlutterEngine().getDartExecutor().getDartEnd();

        assertEquals(Collections.singletonMap("result", true), call(dart, "DShareApi.isContainPackName",
                DeepShareMessageApi.DShareApi.getCodec(), Arrays.asList("org.example.chat")));

        // This API replies with a one-element list, and the expected value is false because no
        // overlay permission is granted.
        assertEquals(Arrays.asList(false), call(dart, "FloatWindowApi.canDrawOverlays",
                FloatWindowMessageApi.FloatWindowApi.getCodec(), null));

        Map<?, ?> deviceId = (Map<?, ?>) call(dart, "DeviceApi.getDeviceId",
                CommonLibMessageApi.DeviceApi.getCodec(), null);
        // The id must be 32 lowercase hex digits, the length of an MD5 digest; on failure the
        // message shows the whole reply.
        assertTrue(deviceId.toString(), ((String) deviceId.get("result")).matches("[0-9a-f]{32}"));

        // Cleared first, so the check below proves that this listen set the static sink.
        DcCommonLibPlugin.dcEventChannelSink = null;
        // A raw method call [method, arguments] in StandardMessageCodec, the form Dart sends to
        // start listening.
        dart.send("com.velnelin.dc_common_lib/dcEventChannel",
                StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList("listen", null)));
        assertNotNull(DcCommonLibPlugin.dcEventChannelSink);
    }

    @Test
    public void startsWithoutDataAndCloses() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        BinaryMessenger dart = start(controller).getFlutterEngine().getDartExecutor().getDartEnd();
        assertEquals(Collections.singletonMap("result", false), call(dart, "DShareApi.isContainPackName",
                DeepShareMessageApi.DShareApi.getCodec(), Arrays.asList("org.example.absent")));
        // Runs the activity to the end of its life so that the engine detaches its plugins.
        controller.pause().stop().destroy();
        // Closing detaches the plugins from the engine: their channels answer no more.
        assertNull(call(dart, "DeviceApi.getDeviceId", CommonLibMessageApi.DeviceApi.getCodec(), null));
        assertNull(call(dart, "FloatWindowApi.canDrawOverlays", FloatWindowMessageApi.FloatWindowApi.getCodec(), null));
        // Detaching also clears the plugin's static location implementation.
        assertNull(DcCommonLibPlugin.locationApiImpl);
    }
}
