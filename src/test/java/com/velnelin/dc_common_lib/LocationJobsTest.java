/*
 * Robolectric tests of the LocationHostApi calls and of the plugin's event channel, all played
 * from the Dart end of a fresh MainActivity engine. Before each activity starts, startApp clears
 * DcLocationUtils' static instance, its last fix and the plugin's static sink, then registers a
 * Dart-side handler that records every event the host sends. The send helper posts one Pigeon call
 * and returns a holder that is filled whenever the reply comes. The result helper pumps the main
 * looper until then, so answers given after a permission result or from another thread can be
 * awaited. Events are recorded only between stream("listen") and stream("cancel"), and eventsOf
 * picks them out by type.
 */
package com.velnelin.dc_common_lib;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.example.bbj_flutter.MainActivity;
import com.velnelin.dc_common_lib.location.DcLocationUtils;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * The event channel's name, used both to send listen or cancel and to receive events.
     */
    private static final String EVENTS = "com.velnelin.dc_common_lib/dcEventChannel";

    private MainActivity activity;
    private BinaryMessenger dart;
    private LocationManager locationManager;
    /**
     * Every event the host sent, kept in arrival order and filtered later by eventsOf.
     */
    private final List<Map<?, ?>> events = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // Each test stands for a fresh process: DcLocationUtils keeps its activity and last fix in statics.
        Field instance = DcLocationUtils.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        // Nulling the static field drops the old singleton, so the next access builds a new one.
        instance.set(null, null);
        DcLocationUtils.Companion.setLocation(null);
        // Cleared so that no test starts with a sink left over from an earlier test's listen.
        DcCommonLibPlugin.dcEventChannelSink = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getDartEnd();
        // A handler on the Dart end receives what the host sends to Dart on this channel.
        dart.setMessageHandler(EVENTS, (message, reply) ->
                events.add((Map<?, ?>) ((List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message)).get(1)));
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Plays the Dart side: one Pigeon call; the holder gets the reply's map whenever it comes. */
    private Map<?, ?>[] send(String method, Object... args) {
        Map<?, ?>[] reply = {null};
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.LocationHostApi." + method, CommonLibMessageApi.LocationHostApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(args)), r -> reply[0] = (Map<?, ?>) r);
        return reply;
    }

    /** The reply's result, once the main looper (and the geocoder's thread) have answered. */
    private Object result(Map<?, ?>[] reply) throws InterruptedException {
        // Up to 200 rounds of 10 ms of looper time plus a real 5 ms sleep, about one second of
        // real waiting at most; the sleep gives a background thread time to post its answer.
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertNotNull("no reply", reply[0]);
        // Error replies fail here; calls that are expected to fail read the reply with error()
        // instead.
        assertNull(reply[0].get("error"));
        return reply[0].get("result");
    }

    private Object call(String method, Object... args) throws InterruptedException {
        return result(send(method, args));
    }

    private void stream(String request) {
        // Sends the method call [request, null], as Dart's stream does to listen or cancel.
        dart.send(EVENTS, StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(request, null)));
    }

    private List<Object> eventsOf(String type) {
        // Runs 200 ms of looper time first, so posted events are delivered before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<Object> values = new ArrayList<>();
        for (Map<?, ?> event : events) {
            if (type.equals(event.get("type"))) {
                // Each value sits under data, keyed again by its type, for example type location
                // with data {location: fix map}.
                values.add(((Map<?, ?>) event.get("data")).get(type));
            }
        }
        return values;
    }

    private static Location fix(String provider, double latitude, boolean mock) {
        // Longitude is always 2.35 and accuracy always 5, and the fix is stamped now on both the
        // wall clock and the elapsed clock.
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        return location;
    }

    private static long code(Object result) {
        // Integers may come back as Integer or Long, so the value is widened through Number.
        return ((Number) result).longValue();
    }

    private static String error(Map<?, ?>[] reply) {
        // Reads the error map's message text; the tests match error codes inside it with contains.
        return String.valueOf(((Map<?, ?>) reply[0].get("error")).get("message"));
    }

    private void grant(String... permissions) {
        // Grants the permissions on the application's shadow, which is where the app's permission
        // checks read them.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void answer(int... grantResults) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The app must ask for fine and coarse location together, in exactly this order.
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // The system's permission screen answers as an activity result to the request's own target.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The results pair with the names by index; for example, GRANTED, GRANTED grants both.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults));
    }

    @Test
    public void getLocation_answersTheBestLastFix_orNullWhenOffOrWithoutFix() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        // The cast keeps null as one argument, so [null] is sent rather than an empty list; with
        // permission granted but no cached fix, the answer is null.
        assertNull(call("getLocation", (Object) null));
        // Only a GPS fix is cached, and it is marked mock, which isMock must report.
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 48.85, true));
        Map<String, Object> data = ((CommonLibMessageApi.LocationData) call("getLocation", (Object) null)).toMap();
        assertEquals(48.85, data.get("latitude"));
        assertEquals(2.35, data.get("longitude"));
        assertEquals(5.0, data.get("accuracy"));
        assertEquals(true, data.get("isMock"));
        // Location off: answered null once (a second answer would throw in the messenger).
        shadowOf(locationManager).setLocationEnabled(false);
        assertNull(call("getLocation", (Object) null));
    }

    @Test
    @Config(shadows = ShadowAddressBook.class)
    public void getAddress_answersTheGeocodersAddress_orNull() throws Exception {
        // ShadowAddressBook stands in for Geocoder in this test, and this address is the only one
        // it can find.
        Address address = new Address(Locale.FRANCE);
        address.setLatitude(48.85);
        address.setLongitude(2.35);
        address.setCountryName("France");
        address.setCountryCode("FR");
        address.setLocality("Paris");
        address.setPostalCode("75004");
        address.setAddressLine(0, "1 Rue de Rivoli");
        address.setAddressLine(1, "75004 Paris");
        ShadowAddressBook.addresses = Collections.singletonList(address);
        // The language goes over the channel as the enum's ordinal.
        int en = CommonLibMessageApi.DLanguage.EN.ordinal();
        // The reply map's keys mirror Address's field names, and the address lines come back keyed
        // by Long index.
        Map<String, Object> found = ((CommonLibMessageApi.Address) call("getAddress", 48.85, 2.35, en)).toMap();
        assertEquals("France", found.get("mCountryName"));
        assertEquals("FR", found.get("mCountryCode"));
        assertEquals("Paris", found.get("mLocality"));
        assertEquals("75004", found.get("mPostalCode"));
        assertEquals(48.85, found.get("mLatitude"));
        Map<Long, String> lines = new HashMap<>();
        lines.put(0L, "1 Rue de Rivoli");
        lines.put(1L, "75004 Paris");
        assertEquals(lines, found.get("mAddressLines"));
        // No address lies at exactly (10, 10), so the empty list answers null.
        assertNull(call("getAddress", 10.0, 10.0, en));
        // No network for the geocoder: answered null as well.
        ShadowAddressBook.addresses = null;
        assertNull(call("getAddress", 48.85, 2.35, en));
    }

    /** The device's geocoder. Robolectric's own keeps its answers per instance, out of reach of the one the app makes. */
    @Implements(Geocoder.class)
    public static class ShadowAddressBook {
        /**
         * Static, so the geocoder that the app creates sees what the test set; null makes every
         * lookup throw IOException.
         */
        static List<Address> addresses = Collections.emptyList();

        /**
         * Reports a geocoder backend as present.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (addresses == null) {
                throw new IOException("no network");
            }
            List<Address> found = new ArrayList<>();
            for (Address address : addresses) {
                // Exact coordinate equality works because the test queries the very values it
                // stored; maxResults caps the list.
                if (address.getLatitude() == latitude && address.getLongitude() == longitude && found.size() < maxResults) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    @Test
    public void streamLocationUpdates_reachTheListener_untilClosed() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        stream("listen");
        // The cached fix goes out at once and stays the last fix, though no network fix is cached.
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 10.0, true));
        call("openStreamLocationUpdate");
        // The cached fix was marked mock, so right after opening, the last fix reports mock.
        assertEquals(true, call("isOpenMockLocation"));
        // Advances the clock by one second, so the next fix is later than the cached one.
        SystemClock.sleep(1000);
        shadowOf(locationManager).simulateLocation(fix(GPS_PROVIDER, 10.5, false));
        List<Object> fixes = eventsOf("location");
        // Two events: the cached fix at 10.0, then the simulated one at 10.5, which carries its
        // own mock flag, false.
        assertEquals(2, fixes.size());
        Map<?, ?> location = (Map<?, ?>) fixes.get(1);
        assertEquals(10.5, location.get("latitude"));
        assertEquals(5.0, location.get("accuracy"));
        assertEquals(false, location.get("isMock"));
        call("closeStreamLocationUpdate");
        shadowOf(locationManager).simulateLocation(fix(GPS_PROVIDER, 11.5, false));
        // After closing, the fix at 11.5 adds no event, so the count is still two.
        assertEquals(2, eventsOf("location").size());
    }

    @Test
    public void requestPermission_granted_answersTheCodesOfGetPermissionStatus() throws Exception {
        stream("listen");
        // The request stays open until the permission screen answers, so there is no reply yet.
        Map<?, ?>[] pending = send("requestPermission");
        assertNull(pending[0]);
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        answer(PERMISSION_GRANTED, PERMISSION_GRANTED);
        // Fine and coarse granted, without background access, answer code 1, and
        // getPermissionStatus agrees.
        assertEquals(1L, code(result(pending)));
        assertEquals(1L, code(call("getPermissionStatus")));
        // Background access as well: nothing is left to ask, so the answer comes at once.
        grant(ACCESS_BACKGROUND_LOCATION);
        assertEquals(0L, code(call("requestPermission")));
        assertEquals(0L, code(call("getPermissionStatus")));
        // Because listen ran first, each requestPermission and getPermissionStatus answer was also
        // sent as an event, in order.
        assertEquals(Arrays.asList(1, 1, 0, 0), eventsOf("locationPermission"));
    }

    @Test
    public void requestPermission_deniedThenDeniedForever_andItsErrors() throws Exception {
        // Nothing is granted yet, so the status is 2, the same code a plain denial answers below.
        assertEquals(2L, code(call("getPermissionStatus")));
        Map<?, ?>[] pending = send("requestPermission");
        // A second request while the first still waits fails at once with this error code.
        assertTrue(error(send("requestPermission")).contains("PERMISSION_REQUEST_IN_PROGRESS"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // A denial while a rationale would still be shown counts as a plain denial, code 2.
        answer(PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(2L, code(result(pending)));
        // "Don't ask again": the system shows no rationale any more.
        pending = send("requestPermission");
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        answer(PERMISSION_DENIED, PERMISSION_DENIED);
        // A denial with no rationale answers 3, the denied-forever case, and the status keeps it
        // afterwards.
        assertEquals(3L, code(result(pending)));
        assertEquals(3L, code(call("getPermissionStatus")));
        // Emptying the package's requested permissions leaves the app no declared location
        // permission to ask for.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        assertTrue(error(send("requestPermission")).contains("PERMISSION_DEFINITIONS_NOT_FOUND"));
    }

    @Test
    public void gpsAndNetworkChecks_requestService_andSettingsScreens() throws Exception {
        stream("listen");
        // Only the network provider is switched on here; the GPS check is expected true from the
        // shadow's starting state.
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
        assertEquals(true, call("isGPSEnabled"));
        assertEquals(true, call("isNetworkEnabled"));
        assertEquals(true, call("requestService"));
        // requestService also reports its state as a gps event.
        assertEquals(Collections.singletonList(true), eventsOf("gps"));
        // Cleared so that the next eventsOf sees only the events that follow turning location off.
        events.clear();
        shadowOf(locationManager).setLocationEnabled(false);
        assertEquals(false, call("isGPSEnabled"));
        assertEquals(false, call("isNetworkEnabled"));
        // Play services' settings check fails without Play services; the app then opens the location settings.
        assertEquals(false, call("requestService"));
        // With location off, this phase produces two false gps events.
        assertEquals(Arrays.asList(false, false), eventsOf("gps"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        call("openLocationSettings");
        // openLocationSettings starts the same settings screen directly.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        call("openAppSettings");
        started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The app details screen opens for the app's own package through a package: URI.
        assertEquals("package:com.example.bbj_flutter", started.getDataString());
    }

    @Test
    public void isOpenMockLocation_readsTheLastFix() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
        // No fix has been obtained yet, so the answer is false.
        assertEquals(false, call("isOpenMockLocation"));
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 48.85, false));
        // Fetching the location stores the cached, non-mock fix as the last fix.
        call("getLocation", (Object) null);
        assertEquals(false, call("isOpenMockLocation"));
        // A current fix that comes after the answer still becomes the last fix.
        SystemClock.sleep(1000);
        // A later network fix marked mock; idling the looper delivers it to the app's listener.
        shadowOf(locationManager).simulateLocation(fix(NETWORK_PROVIDER, 48.86, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, call("isOpenMockLocation"));
    }

    @Test
    public void eventChannel_keepsTheSinkWhileListening_andDropsEventsWithoutListener() throws Exception {
        // Before listen there is no sink: status answers still come back, but no event is
        // recorded.
        assertNull(DcCommonLibPlugin.dcEventChannelSink);
        assertEquals(2L, code(call("getPermissionStatus")));
        stream("listen");
        assertNotNull(DcCommonLibPlugin.dcEventChannelSink);
        assertEquals(2L, code(call("getPermissionStatus")));
        // Only the answer given while listening became an event.
        assertEquals(Collections.singletonList(2), eventsOf("locationPermission"));
        // An event still on its way when the listener cancels is dropped.
        assertEquals(2L, code(call("getPermissionStatus")));
        stream("cancel");
        assertNull(DcCommonLibPlugin.dcEventChannelSink);
        // After cancel the sink is null, so this answer is not sent as an event.
        assertEquals(2L, code(call("getPermissionStatus")));
        // Still one event: both the answer in flight at cancel and the one after it were dropped.
        assertEquals(1, eventsOf("locationPermission").size());
    }
}
