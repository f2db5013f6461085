/*
 * Robolectric tests of the media side of the share plugin. One test drives the share sheet's save
 * and platform-share buttons against a fake image store. The other writes screenshot rows into
 * that store and checks what reaches the Dart screenshot callback. Both install MediaStoreProvider
 * under the media store authority after the activity is set up, so every resolver call on images
 * goes to its in-memory SQLite table and byte buffers. The screenshot test steps the ScreenShot
 * looper and the main looper by hand through worker() and settle(), so each inserted row is
 * settled before assertions read the collected paths.
 */
package com.velnelin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.example.bbj_flutter.MainActivity;
import com.velnelin.share.dshare.DeepScreenshotMessageApi;
import com.velnelin.share.dshare.DeepShareMessageApi;
import com.velnelin.share.dshare.DeepShareMessageApi.DShareCode;
import com.velnelin.share.dshare.DeepShareMessageApi.DShareResponse;
import com.velnelin.share.dshare.R;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test builds its own MainActivity and registers the provider anew; the only state shared
 * between tests is MediaStoreProvider.FILES, which the provider's onCreate clears.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * The device's media store for images: rows in SQLite, their files in memory, a change
     * notified for each row written, pending rows hidden from queries, and (as on some devices) no
     * _data column.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Columns a caller may read or write: query drops other projected names and insert drops
         * other values, so a _data column or any unknown name is ignored rather than failing in
         * SQLite.
         */
        private static final List<String> COLUMNS = Arrays.asList("_id", "relative_path", "_display_name", "bucket_display_name",
                "mime_type", "datetaken", "date_added", "date_modified", "width", "height", "is_pending");
        /**
         * Static so a test can read a saved image back after the resolver has closed its stream;
         * keyed by the full item uri that insert returned.
         */
        static final Map<Uri, ByteArrayOutputStream> FILES = new HashMap<>();
        /**
         * Opened per provider instance in onCreate; created with a null path, which gives an
         * in-memory database, so no rows outlive the test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // A new provider is set up for each test, so clearing here keeps an earlier test's
            // buffers from being found under a reused item uri.
            FILES.clear();
            // volume is not in COLUMNS, so only insert writes it, from the uri, and no query
            // returns it; is_pending defaults to 0, so rows inserted without it are visible at
            // once.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, volume TEXT, relative_path TEXT, _display_name TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " width INTEGER, height INTEGER, is_pending INTEGER DEFAULT 0)");
            return true;
        }

        /** The rows of the uri's volume (and item), with the selection's own arguments after them. */
        private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
            // Args are filled in placeholder order (volume, then item id, then the caller's own
            // arguments), so the caller's ? marks must come after these. The first path segment is
            // the volume, e.g. external for the external images uri.
            args.add(uri.getPathSegments().get(0));
            String where = "volume = ?";
            if (uri.getPathSegments().size() > 3) {
                where += " AND _id = ?";
                args.add(uri.getLastPathSegment());
            }
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            // The caller's selection is wrapped in parentheses so that an OR inside it can't
            // escape the volume and id constraints.
            return selection == null ? where : where + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Callers must pass a projection. Names outside COLUMNS are removed instead of being
            // sent to SQLite.
            List<String> columns = new ArrayList<>(Arrays.asList(projection));
            columns.retainAll(COLUMNS);
            List<String> args = new ArrayList<>();
            // Pending rows are always excluded, so a row inserted with is_pending 1 appears only
            // after an update sets it to 0.
            String where = where(uri, selection, selectionArgs, args) + " AND is_pending = 0";
            return db.query("images", columns.toArray(new String[0]), where, args.toArray(new String[0]), null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Works on a copy, so trimming unknown keys and adding volume and dates leave the
            // caller's values as they were.
            ContentValues row = new ContentValues(values);
            row.keySet().retainAll(COLUMNS);
            // Dates are stored in whole seconds, so two rows inserted within the same second share
            // date_added.
            long now = System.currentTimeMillis() / 1000;
            row.put("volume", uri.getPathSegments().get(0));
            // Without a relative_path the row is filed under Pictures/, and its bucket becomes
            // Pictures.
            if (!row.containsKey("relative_path")) {
                row.put("relative_path", "Pictures/");
            }
            // split drops the trailing empty string: Pictures/Screenshots/ gives [Pictures,
            // Screenshots], so the bucket name is Screenshots.
            String[] dirs = row.getAsString("relative_path").split("/");
            row.put("bucket_display_name", dirs[dirs.length - 1]);
            row.put("date_added", now);
            row.put("date_modified", now);
            // The new rowid is appended to the collection uri, e.g. id 1 on the external images
            // uri gives that uri plus /1.
            Uri item = ContentUris.withAppendedId(uri, db.insert("images", null, row));
            // Robolectric's content resolver hands out the row's stream (its file descriptors need java.io opened).
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            FILES.put(item, file);
            // The supplier returns the same buffer every time, so every stream opened on this item
            // appends to one buffer that FILES can read back.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> file);
            // Observers are told of every inserted row, pending or not; a query they make then
            // still hides a row that is pending.
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            // where() limits the update to the uri's volume and, for an item uri, to its id, so
            // publishing one row leaves the others alone.
            int count = db.update("images", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
            // Notifies the uri it was given, so publishing a pending item sends observers a second
            // change for that same item.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            // Deletes send no change notification, and the row's buffer stays in FILES.
            return db.delete("images", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Plays Dart's codec for the screenshot callback: its argument arrives as a map. */
    private static final StandardMessageCodec CALLBACK_CODEC = new StandardMessageCodec() {
        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // A value tagged with the custom type byte 128 is read as the standard value that
            // follows it, so the callback's argument decodes as plain data and not as an unknown
            // type. All other tags go through the standard reader.
            return type == (byte) 128 ? readValue(buffer) : super.readValueOfType(type, buffer);
        }
    };

    @Test
    public void saveButtonStoresTheImageAndToasts() {
        // The activity is built first so the plugin is registered; the fake store is set up after
        // it under the media authority.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A one-element array lets the anonymous Result write the response that the assertions
        // read afterwards.
        DShareResponse[] out = {null};
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        DeepShareMessageApi.Result<DShareResponse> result = new DeepShareMessageApi.Result<DShareResponse>() {
            public void success(DShareResponse result) {
                out[0] = result;
            }

            public void error(Throwable error) {
                // Any error from the sheet fails the test at once instead of leaving out[0] null.
                throw new AssertionError(error);
            }
        };
        NativeSimpleDialog sheet = new NativeSimpleDialog(activity, bitmap, result);
        sheet.show();
        // The save runs synchronously: its response and toast are asserted without idling any
        // looper.
        sheet.findViewById(R.id.action_img_save).performClick();
        assertEquals(DShareCode.SUCCESS, out[0].getCode());
        assertEquals(activity.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "mime_type", "is_pending"}, null, null, null)) {
            // A count of 1 also shows that the saved row was published, since query hides rows
            // that are still pending.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("image/jpeg", row.getString(1));
            assertEquals(0, row.getInt(2));
            // The row's uri is rebuilt from its _id to find its buffer; a non-empty buffer means
            // image bytes were written through the resolver.
            assertTrue(MediaStoreProvider.FILES.get(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0))).size() > 0);
        }

        // A platform button shares the sheet's image, stored among the pictures.
        sheet = new NativeSimpleDialog(activity, bitmap, result);
        sheet.show();
        sheet.findViewById(R.id.action_img_more).performClick();
        assertEquals(DShareCode.SUCCESS, out[0].getCode());
        // The started activity is a chooser; the send intent it offers is carried in EXTRA_INTENT.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        // The stream uri is looked up in FILES, so it must be an item uri that insert created and
        // wrote bytes to.
        assertTrue(MediaStoreProvider.FILES.get((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).size() > 0);
    }

    private static Uri screenshot(ContentResolver resolver, String relativePath, String name) throws InterruptedException {
        // Inserts a published row (is_pending 0).
        return screenshot(resolver, relativePath, name, 0);
    }

    /**
     * Inserts one png row on the external volume under the given relative path and name, then
     * settles both loopers so any callback has reached paths before the caller asserts.
     */
    private static Uri screenshot(ContentResolver resolver, String relativePath, String name, int pending) throws InterruptedException {
        // The store orders rows by the second they were added: each image here gets a second of its own.
        Thread.sleep(1001 - System.currentTimeMillis() % 1000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // datetaken is in milliseconds, unlike the seconds the provider writes to date_added and
        // date_modified.
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.IS_PENDING, pending);
        // getContentUri(VOLUME_EXTERNAL) makes external the first path segment, which the provider
        // stores as the row's volume.
        Uri row = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        settle();
        return row;
    }

    /** Lets the media observers' thread, then the main thread's delayed callback, run. */
    private static void settle() {
        // Requires the ScreenShot looper to exist: worker() returns null when no thread has that
        // name.
        worker().idle();
        // Advances the main looper's clock by one second, running tasks posted there with a delay
        // up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ShadowLooper worker() {
        // Finds the looper by its thread name among all loopers Robolectric knows.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("ScreenShot")) {
                return shadowOf(looper);
            }
        }
        return null;
    }

    @Test
    public void newScreenshotRowsReachDartOnceWhileWatchedInForeground() throws Exception {
        // Android creates the manifest's providers when the process starts (Robolectric only when first used):
        // utilcodex's provider sets up the app status tracking the screenshot watch relies on.
        ShadowContentResolver.getProvider(Uri.parse("content://com.example.bbj_flutter.utilcode.fileprovider"));
        // The controller is kept so the activity can later be paused, stopped and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = controller.get().getContentResolver();
        // The Dart end of the engine's messenger: handlers set here receive the plugin's outgoing
        // calls, and messages sent here reach the plugin's handlers.
        BinaryMessenger dart = controller.get().getFlutterEngine().getDartExecutor().getDartEnd();
        List<Object> paths = new ArrayList<>();
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.DScreenShotCallBackApi.nativeScreenShotCallBack", CALLBACK_CODEC)
                .setMessageHandler((message, reply) -> {
                    // The message is the list of call arguments; its first element is the map
                    // holding the screenshot's path.
                    paths.add(((Map<?, ?>) ((List<?>) message).get(0)).get("path"));
                    // Replying completes the plugin's callback call.
                    reply.reply(null);
                });
        // Starts the watch. worker() is first looked up only after this call.
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.DScreenShotApi.watch", DeepScreenshotMessageApi.DScreenShotApi.getCodec())
                .send(null);

        // A shot written pending, hidden from the first query, is found by the retry on its volume once published.
        worker().pause();
        Uri pending = screenshot(resolver, "Pictures/Screenshots/", "Screenshot_0.png", 1);
        ContentValues published = new ContentValues();
        published.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(pending, published, null, null);
        // Runs a single queued task on the watcher's thread. The main looper then delivers the
        // callback, and exactly one path must have arrived for the published row.
        worker().runOneTask();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, paths.size());
        // Unpausing and settling drains the rest of the queue; paths is then cleared so later
        // counts start from zero.
        worker().unPause();
        settle();
        paths.clear();

        screenshot(resolver, "Pictures/Camera/", "IMG_1.jpg");
        // A row outside the Screenshots directory is not reported.
        assertEquals(0, paths.size());
        Uri shot = screenshot(resolver, "Pictures/Screenshots/", "Screenshot_1.png");
        // The reported path is the external storage directory joined with the row's relative path
        // and display name.
        String path = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/Screenshot_1.png").getPath();
        assertEquals(Arrays.asList(path), paths);
        // Re-publishing an already reported row sends another change, but the count stays at one:
        // a row is reported once.
        resolver.update(shot, published, null, null);
        settle();
        assertEquals(1, paths.size());

        // While the activity is stopped, new screenshots are not reported.
        controller.pause().stop();
        screenshot(resolver, "Pictures/Screenshots/", "Screenshot_2.png");
        assertEquals(1, paths.size());
        controller.start().resume();
        // After resuming, dispose ends the watch, so the next screenshot is not reported either.
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.DScreenShotApi.dispose", DeepScreenshotMessageApi.DScreenShotApi.getCodec())
                .send(null);
        screenshot(resolver, "Pictures/Screenshots/", "Screenshot_3.png");
        assertEquals(1, paths.size());
    }
}
