/*
 * Detects probable screenshots by watching the internal and external image tables of the media
 * store and checking the newest row each time they change. On each change the observers run
 * handleMediaContentChange on a dedicated worker thread. It queries the newest image, retries once
 * after 100 ms if nothing comes back, and otherwise falls back to the newest image in a bucket
 * named like a screenshot folder. handleCursorData and checkScreenShot test the row's timestamps,
 * its size against the screen, its path keywords and recent duplicates. Accepted paths go to the
 * listener on the main thread after a 500 ms debounce that keeps only the latest path.
 */
package com.velnelin.share;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 观察媒体数据库的变化，可以监听部分手机的截屏事件
 */
public class ScreenShotUtil {

    /**
     * Used both as the log tag and as the name of the worker thread started in register.
     */
    private static final String TAG = "ScreenShot";

    // 读取媒体数据库时需要读取的列
    private static final String[] MEDIA_PROJECTIONS_API_16 = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
    };
    /**
     * From Q on, RELATIVE_PATH is also read, because keyword matching there can use the folder
     * path instead of the file path.
     */
    private static final String[] MEDIA_PROJECTIONS_API_29 = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.RELATIVE_PATH,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
    };
    /**
     * 判断截屏路径的关键字
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
            , "cap", "screen", "capture_screen", "shot"
    };

    /**
     * Milliseconds; checkScreenShot rejects an image whose taken or added time is more than this
     * far before the notification time.
     */
    private static final long SCREENSHOT_TIMEOUT = 30000;//30秒超时

    /**
     * Created lazily by getInstance; the shared instance carries the observers, the worker handler
     * and the listener between register and unregister calls.
     */
    private static ScreenShotUtil mInstance;
    private ContentResolver mContentResolver;
    private CallbackListener mCallbackListener;

    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;
    /**
     * Epoch milliseconds, truncated to whole seconds by getCurrentTimeMills; images taken or added
     * before this are rejected, and unregister resets it to 0.
     */
    private long mStartListenTime;
    private long mExitTime;

    /**
     * Holds at most the 4 most recently accepted paths, so a second notification for the same file
     * is filtered out in checkScreenShot.
     */
    private final DataCache lastDatas = new DataCache(4);

    private static long lastTime = 0;
    /**
     * Read and written only by checkCallback; it keeps between 16 and 20 paths once it has filled.
     */
    private static final List<String> sHasCallbackPaths = new ArrayList<>();

    /**
     * Static, so it is measured once per process in the orientation current at the first register;
     * checkScreenShot therefore compares sizes both ways round.
     */
    private static Point sScreenRealSize;
    /**
     * Written on the worker thread and read on the main thread by shotCallBack, which sends
     * whatever value it holds when it runs.
     */
    private String lastData;

    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Handler of the worker thread; both observers deliver onChange here, so the queries never run
     * on the main thread.
     */
    private Handler mWorkHandler;
    /**
     * A single field, so it holds only the URI from the most recent empty query; a retry already
     * posted reads it when it runs, not when it was posted.
     */
    private Uri mRetryUri;

    private ScreenShotUtil() {
    }

    /**
     * Moves the lower time bound used by checkScreenShot; the value is compared with dateTaken in
     * milliseconds and with dateAdded times 1000, so it must be epoch milliseconds.
     */
    public void resetStartListenTime(long time){
        mStartListenTime = time;
    }

    /**
     * Returns the one shared instance, building it on the first call.
     */
    public static ScreenShotUtil getInstance() {
        if (mInstance == null) {
            synchronized (ScreenShotUtil.class) {
                mInstance = new ScreenShotUtil();
            }
        }
        return mInstance;
    }

    private boolean isRegistered;
    private Context mContext;

    /**
     * The context is stored on every call, even when already registered, because getRealScreenSize
     * and the content-URI path lookup read mContext. The rest runs only while unregistered. If any
     * step throws, isRegistered stays false and a later call tries again.
     */
    public void register(Context context, CallbackListener callbackListener) {
        mContext = context;
        if (!isRegistered) {
            try {
                if (sScreenRealSize == null) {
                    sScreenRealSize = getRealScreenSize();
                    if (sScreenRealSize != null) {
                        Log.d(TAG, "Screen Real Size: " + sScreenRealSize.x + " * " + sScreenRealSize.y);
                    } else {
                        Log.w(TAG, "Get screen real size failed.");
                    }
                }
                // The resolver and listener are replaced on each fresh registration, which matters
                // because unregister sets the listener to null.
                mContentResolver = context.getContentResolver();
                mCallbackListener = callbackListener;

                // 启动一个线程来读取媒体数据库
                // Started once: the observers keep its handler across later register calls.
                if (mWorkHandler == null) {
                    // The thread is never quit here; unregister leaves it running so the observers
                    // that hold its handler can be registered again.
                    HandlerThread screenShotThread = new HandlerThread(TAG);
                    screenShotThread.start();
                    mWorkHandler = new Handler(screenShotThread.getLooper());
                }

                // From Q on the URIs are built from the volume names; earlier releases use the
                // fixed internal and external content URIs.
                Uri uriInternal;
                Uri uriExternal;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    uriInternal = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_INTERNAL);
                    uriExternal = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    uriInternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }

                // Observers are built once and reused, so each keeps the first URI and handler it
                // was given.
                if (mInternalObserver == null) {
                    mInternalObserver = new MediaContentObserver(uriInternal, mWorkHandler);
                }
                if (mExternalObserver == null) {
                    mExternalObserver = new MediaContentObserver(uriExternal, mWorkHandler);
                }
                // 注册内容观察者
                mContentResolver.registerContentObserver(uriInternal, true, mInternalObserver);
                mContentResolver.registerContentObserver(uriExternal, true, mExternalObserver);

                // Registration time becomes the earliest accepted image time, so images saved
                // before listening started are ignored.
                mStartListenTime = getCurrentTimeMills();
                isRegistered = true;
            } catch (Exception e) {
                Log.e("startListening", e.getMessage());
            }
        }
    }

    /**
     * 停止监听
     */
    public void unregister() {
        // The observers and worker thread are kept for reuse; clearing the listener makes any
        // pending shotCallBack skip its call.
        if (isRegistered) {
            try {
                if (mContentResolver != null) {
                    if (mInternalObserver != null) {
                        mContentResolver.unregisterContentObserver(mInternalObserver);
                    }
                    if (mExternalObserver != null) {
                        mContentResolver.unregisterContentObserver(mExternalObserver);
                    }
                }
                // With the start time at 0, the lower-bound checks in checkScreenShot accept any
                // positive timestamp until register sets it again.
                mStartListenTime = 0;
                mCallbackListener = null;
                isRegistered = false;
            } catch (Exception e) {
                Log.e("stopListening", e.getMessage());
            }
        }
    }

    /**
     * 回调接口
     */
    public interface CallbackListener {
        /**
         * 截屏后回调此方法
         */
        void onShot(String imagePath);
    }

    /**
     * Each observer remembers the volume URI it was registered for and queries that whole table,
     * not the URI of the changed row.
     */
    private class MediaContentObserver extends ContentObserver {
        private Uri mUri;

        MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
            mUri = uri;
        }

        /**
         * Called on mWorkHandler's thread, because that handler was passed to the ContentObserver
         * constructor.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange0：");
            handleUri(mUri);
        }
        /**
         * The time is taken at notification, before the query, so the 30-second window is measured
         * from when the change was reported.
         */
        private void handleUri(Uri uri) {
            long now = getCurrentTimeMills();
            Log.d(TAG, "图片数据库发生变化："+now+ "========uri："+uri);
            handleMediaContentChange(uri, now, false);
        }
    }

    /**
     *
     * @param uri 接收到内容变化通知的引用
     * @param now 事件触发时间
     * @param isRetry 是否为重试调用。当接收到内容变更通知，但是查询相册数据库为空时，会延时重试，此时
     *                isRetry 为 true
     */
    private void handleMediaContentChange(Uri uri, long now, boolean isRetry) {
        // Pre-O releases put the row limit into the sort-order string as LIMIT 1; O and later pass
        // the limit through the query-arguments bundle.
        Cursor cursor = null;
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                // 数据改变时查询数据库中最后加入的一条数据
                cursor = mContentResolver.query(
                        uri,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                MEDIA_PROJECTIONS_API_29 : MEDIA_PROJECTIONS_API_16,
                        null, null,"date_added DESC LIMIT 1");
            } else {
                cursor = mContentResolver.query(
                        uri,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                MEDIA_PROJECTIONS_API_29 : MEDIA_PROJECTIONS_API_16,
                        createQueryArgsBundle(null, null, 1, 0), null);
            }

            // True only when the newest row passes checkScreenShot (or the earlier relative-path
            // keyword test); false sends control to the bucket-name fallback.
            boolean isCursorLatestMediaAvail = false;

            // A non-null cursor with no rows is handled like a null one.
            if (cursor != null && cursor.moveToFirst()) {
                // 获取各列的索引
                isCursorLatestMediaAvail = handleCursorData(cursor, now, uri);
            } else if (!isRetry){
                // 查询为空时数据库可能还未插入，延时重试一次
                mRetryUri = uri;
                // The retry passes isRetry as true, so a second empty result goes on to the
                // bucket-name fallback instead of posting yet another retry.
                mWorkHandler.postDelayed(retryQuery, 100);
                Log.e(TAG,"可能数据库还未插入，需要延时处理一下"+(cursor ==  null ? false : true)+"=============");
                // The early return still runs the finally block, which closes an empty cursor that
                // was returned.
                return;
            }
            // Reached when the newest row was rejected, or when the retry came back empty too.
            if (!isCursorLatestMediaAvail) {
                // 最新的一条图片数据不符合截屏标准
                if (cursor != null && !cursor.isClosed()) {
                    // Closed and set to null before the cursor variable is reused, so the finally
                    // block only closes the second query's cursor.
                    cursor.close();
                    cursor = null;
                }

                // 按相册名称检索最新的截屏图片
                String name = "%screen%shot%";
                // The LIKE pattern uses % to match any run of characters, so a bucket name with
                // "screen" somewhere before "shot" matches.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    cursor = mContentResolver.query(uri,Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            MEDIA_PROJECTIONS_API_29 : MEDIA_PROJECTIONS_API_16,
                            createQueryArgsBundle("bucket_display_name like?", new String[]{name}, 1, 0), null);
                } else {
                    cursor = mContentResolver.query(uri, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                    MEDIA_PROJECTIONS_API_29 : MEDIA_PROJECTIONS_API_16, "bucket_display_name like?",
                            new String[]{name},"date_added desc limit 1");
                }
                // The result of this second check is not needed; when it passes, handleCursorData
                // already schedules the callback itself.
                if (cursor != null && cursor.moveToFirst()) {
                    // 获取各列的索引
                    handleCursorData(cursor, now, uri);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            // Closes whichever cursor is still open, including the empty one left by the retry
            // branch's early return.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析 Cursor 中的内容
     *
     * @return 此条内容是否符合截屏的条件
     */
    private boolean handleCursorData(Cursor cursor, long now, Uri uri) {
        // The ID column is the only required one; its absence throws, and the caller's catch logs
        // it.
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        // Other lookups return -1 for a missing column, and the reads below rely on the
        // projections having included them.
        int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        int relativePathIndex = -1;
        // RELATIVE_PATH is read only from Q on, matching MEDIA_PROJECTIONS_API_29.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            relativePathIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.RELATIVE_PATH);
        }
        int nameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
        int dateModifiedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
        int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
        int bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
        int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
        long id = cursor.getLong(idIndex);
        String name = cursor.getString(nameIndex);
        String bucketDisplayName = cursor.getString(bucketDisplayNameIndex);
        // Below Q, path stays empty, so the relative-path tests in both this method and
        // checkScreenShot are skipped.
        String data = "";
        String path = "";
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            data = cursor.getString(dataIndex);
        } else {
            path = cursor.getString(relativePathIndex);

            // DATA is the third column of MEDIA_PROJECTIONS_API_29, so when present its index is
            // greater than 0.
            if (dataIndex > 0){
                Log.w(TAG,"handleCursorData========data:"+cursor.getString(dataIndex));
                data = cursor.getString(dataIndex);
            }else{
                Uri imageUri = ContentUris.withAppendedId(uri, id);
                data = RealPathFromUriUtils.getRealPathFromUri(mContext, imageUri);
                if (data == null) {
                    data = imageUri.toString();
                }
            }

            Log.w(TAG,"handleCursorData========dataIndex:"+dataIndex+
                    "=========id："+id+"   relativePath:"+path+" ===data:"+data+"============bucketDisplayName:"+bucketDisplayName+"==========name:"+name);


            // From Q on, a file path whose relative folder has no screenshot keyword is rejected
            // here, before any time checks. Content URIs skip this test, because checkScreenShot
            // matches them against the relative path instead.
            if (path != null && !path.isEmpty() && !data.startsWith("content://")) {
                boolean isScreenShot = false;
                for (String keyword : KEYWORDS) {
                    if (path.toLowerCase().contains(keyword)) {
                        isScreenShot = true;
                        break;
                    }
                }
                if (!isScreenShot) {
                    Log.w(TAG, "handleCursorData==return======isScreenShot:" + isScreenShot);
                    return false;
                }
            }

        }
        // MediaStore stores DATE_TAKEN in milliseconds but DATE_ADDED and DATE_MODIFIED in
        // seconds; checkScreenShot scales the latter by 1000.
        long dateTaken = cursor.getLong(dateTakenIndex);
        long dateAdded = cursor.getLong(dateAddedIndex);
        long dateModify = cursor.getLong(dateModifiedIndex);
        Log.w(TAG,"handleCursorData========" +
                "name:"+name+
                "====+====data="+data+
                "===dateTaken:"+dateTaken+
                "===dateAdded:"+dateAdded+
                "===dateModify:"+dateModify+
                "====mStartListenTime:"+mStartListenTime+
                "=======now:"+now);

        // Width and height stay 0 when their columns are missing, and 0 by 0 always fits inside
        // the screen-size check.
        int width = 0, height = 0;
        if (widthIndex >= 0 && heightIndex >= 0) {
            width = cursor.getInt(widthIndex);
            height = cursor.getInt(heightIndex);
        }

        readDateTimeFromExif(Uri.fromFile(new File(data)), mContentResolver);

        // On acceptance the path is recorded and the debounced callback is scheduled; the boolean
        // result lets handleMediaContentChange decide whether to try the bucket-name fallback.
        boolean isScreenShot = checkScreenShot(data,path, dateTaken, dateAdded, dateModify, width, height, now);
        if (isScreenShot) {
            lastTime = now;
            handleMediaRowData(data,path, dateTaken, dateAdded, dateModify, width, height, now);
        } else {
            Log.w(TAG, "Media content changed, but not screenshot: path = " + data
                    + "; size = " + width + " * " + height
                    + "; date = " + dateTaken);
        }
        return isScreenShot;
    }

    /**
     * The path is recorded in lastDatas before the listener check, so later duplicates are
     * filtered even when no listener is set.
     */
    private void handleMediaRowData(String imgPath,String relativePath, long dateTaken, long dateAdded, long dateModify, int width, int height, long now) {
        // 记录图片并延时回调
        lastDatas.put(imgPath);
        Log.d(TAG, "ScreenShot: path = " + imgPath
                + "; size = " + width + " * " + height
                + "; date = " + dateAdded+" taken:"+dateTaken + " modify"+dateModify);

        if (mCallbackListener != null) {
            // 短时间内多次触发时只回调最后一张图片
            System.out.println(Thread.currentThread().getName()+" begin time: "+System.currentTimeMillis());
            // Cancelling the pending callback and posting a new one 500 ms later makes this a
            // debounce. For example, shots accepted at 0 ms and 300 ms give one call at about 800
            // ms with the second path.
            uiThreadHandler.removeCallbacks(shotCallBack);

            // Set on the worker thread just before posting, so the main-thread runnable reads the
            // newest path.
            lastData = imgPath;
            uiThreadHandler.postDelayed(shotCallBack,500);

        }
    }

    /**
     * Runs on the main thread through uiThreadHandler, so the listener is always called on the
     * main thread.
     */
    private final Runnable shotCallBack = new Runnable() {
        @Override
        public void run() {

            // An empty path, or a listener cleared by unregister, makes the run do nothing.
            String imgPath = lastData;
            if (imgPath != null && imgPath.length() > 0 && mCallbackListener != null) {
                mCallbackListener.onShot(imgPath);
                long now = getCurrentTimeMills();
                System.out.println(Thread.currentThread().getName()+" end time: "+System.currentTimeMillis() + "  current:"+now);
            }
        }
    };

    /**
     * Posted on the worker handler by handleMediaContentChange when a query returns no rows.
     */
    private final Runnable retryQuery = new Runnable() {
        @Override
        public void run() {
            // 重试一下
            long now = getCurrentTimeMills();
            // The retry queries the URI whose query came back empty.
            Uri uri = mRetryUri;
            Log.d("ScreenShot", "retryQuery图片数据库："+now+ "========uri："+uri);
            // A fresh timestamp is taken, so the time window is measured from the retry, about 100
            // ms after the notification.
            handleMediaContentChange(uri, now, true);
        }
    };

    /**
     * Formats the current instant in GMT to whole seconds and parses it back with the same zone,
     * so the result is the epoch time in milliseconds with the sub-second part dropped. For
     * example, an instant ending in .789 seconds comes back ending in .000.
     */
    private long getCurrentTimeMills(){
        TimeZone gmtT = TimeZone.getTimeZone("GMT");
        String gmtDisplayName = gmtT.getDisplayName(false, TimeZone.SHORT);
        //格林威治时间
        Date dlt = new Date();
        // The pattern has no milliseconds field, which is what truncates the value when it is
        // parsed.
        SimpleDateFormat bjSdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        bjSdf.setTimeZone(gmtT);
        String bjTime = bjSdf.format(dlt);
        Date dt1 = new Date();
        // If parsing fails, dt1 keeps the full-precision Date created above.
        try {
            dt1 = bjSdf.parse(bjTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long now = dt1.getTime();
        Log.d(TAG, "getCurrentTimeMills："+ "shotName:" +gmtDisplayName+ "============current: "+now +bjSdf.format(dt1) + "====System.currentTimeMillis():"+System.currentTimeMillis());
        return now;
    }

    /**
     * 判断截屏的标准
     * @param now 查询获取时的系统时间
     */
    private boolean checkScreenShot(String imagePath,String relativePath,long dateTaken, long dateAdded, long dateModify, int width, int height, long now) {
        //表示当前时间相对于GMT Time1970/1/1的毫秒数时间
        long time = now - dateTaken;
        // dateAdded is in seconds. For example, now = 1,000,040,000 ms and dateAdded = 1,000,000 s
        // gives time1 = 40,000 ms, which is over the 30,000 ms timeout and rejects the image.
        long time1 = now - dateAdded * 1000;
        long dateAddedMs = dateAdded * 1000;
        // 判断图片添加时间
        if (dateTaken > 0 && (dateTaken < mStartListenTime || time > SCREENSHOT_TIMEOUT)) {
            Log.d(TAG, "ScreenShot:checkScreenShot========== dateTaken："+dateTaken+"时间不对，mStartListenTime:"+mStartListenTime+"====time要小于30秒:"+time);
            return false;
        }
        // A dateAdded of 0 skips this test, just as a dateTaken of 0 skips the one above. Because
        // now is truncated to seconds, time or time1 can come out slightly negative, and that
        // passes.
        if (dateAdded > 0 && (dateAddedMs < mStartListenTime || time1 > SCREENSHOT_TIMEOUT)) {
            Log.d(TAG, "ScreenShot:checkScreenShot========== dateAdded："+dateAddedMs+" now:"+now+"时间不对，mStartListenTime:"+mStartListenTime+"====time1要小于30秒:"+time1);
            return false;
        }

        //判断图片宽高是否符合截屏，横竖两个方向都超出屏幕尺寸则不是截屏
        if (sScreenRealSize != null) {
            Log.d(TAG, "checkScreenShot ScreenShot: width = " + width + "; sScreenRealSize.x = " + sScreenRealSize.x + " height "+height +"; sScreenRealSize.y = "+sScreenRealSize.y);
            // Passes if the image fits the screen in either orientation. With a 1080 by 2400
            // screen, a 2400 by 1080 image passes on the second test, while 1440 by 2560 fails
            // both tests and is rejected.
            if (!((width <= sScreenRealSize.x && height <= sScreenRealSize.y)
                    || (height <= sScreenRealSize.x && width <= sScreenRealSize.y))) {
                Log.d(TAG, "checkScreenShot ScreenShot: 图片尺寸超出屏幕, 则认为当前没有截屏 ");
                return false;
            }
        }

        // Null, empty and one-character paths are rejected before any matching.
        if (TextUtils.isEmpty(imagePath) || imagePath.length() < 2) {
            Log.d(TAG, "checkScreenShot ScreenShot: 路径判断,无效路径, 则认为当前没有截屏 "+imagePath);
            return false;
        }
        if(!TextUtils.isEmpty(imagePath)){
            // Paths containing uri_to_file are excluded, as the log message explains.
            if(imagePath.contains("uri_to_file")){
                Log.d(TAG, "checkScreenShot ScreenShot: 路径判断,使用uri_to_file 转换content://会生成新的图片，需过滤, 则认为当前没有截屏 "+imagePath);
                return false;
            }

            // Any path among the four most recently accepted is rejected, whatever its timestamps.
            if (lastDatas.containsKey(imagePath)) {
                Log.d(TAG, "checkScreenShot ScreenShot: 路径判断,重复图片，需过滤, 则认为当前没有截屏 "+imagePath);
                return false;
            }

            //判断路径中是否包含截屏关键字，content:// 路径使用相对路径判断
            boolean hasKeyword = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imagePath.startsWith("content://")
                    && relativePath != null && !relativePath.isEmpty()){
                for (String keyword : KEYWORDS) {
                    if (relativePath.toLowerCase().contains(keyword)) {
                        hasKeyword = true;
                        Log.d(TAG, "checkScreenShot ScreenShot: 路径判断,命中keyword： "+keyword+"路径："+relativePath+" time:"+time+"  time1:"+time1 + " dateAdded："+dateAddedMs+" now:"+now+" dateTaken："+dateTaken);
                        break;
                    }
                }
            }else {
                // Matching is a case-insensitive substring test on the lowercased path, so short
                // entries such as "cap" or "shot" also match inside longer words.
                for (String keyword : KEYWORDS) {
                    if (imagePath.toLowerCase().contains(keyword)) {
                        hasKeyword = true;
                        Log.d(TAG, "checkScreenShot ScreenShot: 路径判断,命中keyword： "+keyword+"路径："+imagePath+" time:"+time+"  time1:"+time1+" dateAdded："+dateAddedMs+" now:"+now+" dateTaken："+dateTaken);
                        break;
                    }
                }
            }
            // A keyword match accepts at once, because the time and size tests above have already
            // passed.
            if (hasKeyword) return true;

            // Without a keyword, the else branch accepts a row whose timestamps look freshly
            // created. One case is dateTaken 0 with dateAdded equal to dateModify, added no
            // earlier than the start time. The other is dateTaken in seconds equal to dateAdded,
            // for example 1,700,000,000,123 ms divided by 1000 giving 1,700,000,000.
            if (TextUtils.equals(lastData,imagePath) && !imagePath.startsWith("content://")){
                if (time < 1000) {
                    Log.d(TAG, "checkScreenShot ScreenShot: 更改资源文件名也会触发，并且传递过来的是之前的截屏文件，一般不会超过1秒,lastData： "+lastData + "data："+ imagePath);
                    return true;
                }
            }else{
                // dateTaken 为 0 时以 dateAdded 判断
                if (dateTaken == 0 && dateAdded == dateModify && (dateAddedMs - mStartListenTime) >= 0){
                    Log.d(TAG, "checkScreenShot ScreenShot: 命中，有效时间,lastData： "+lastData + "data："+ imagePath);
                    return true;
                }
                // dateTaken 换算成秒后与 dateAdded 一致
                if (dateTaken / 1000 == dateAdded && (dateTaken - mStartListenTime) >= 0){
                    Log.d(TAG, "checkScreenShot ScreenShot: 命中，有效时间,lastData： "+lastData + "data："+ imagePath);
                    return true;
                }
            }

        } else {
            Log.d(TAG, "checkScreenShot data为空，默认不命中："+ imagePath);
            return false;
        }

        Log.e(TAG, "checkScreenShot =================data不为空，规则未命中===================："+ imagePath);

        return false;
    }
    /**
     * Builds the bundle for the O-and-later query overload, always sorted newest first by date
     * added, then by date modified.
     */
    private Bundle createQueryArgsBundle(String selection, String[] selectionArgs, int limit, int offset) {
        Bundle queryArgs = new Bundle();
        // A null selection or null arguments are left out, so the query matches all rows.
        if (selection != null) {
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        }
        if (selectionArgs != null) {
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        }
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_added DESC, date_modified DESC");
        // From R on, the limit and offset are sent as the raw SQL string "1 offset 0" for the
        // values used here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            queryArgs.putString("android:query-arg-sql-limit", limit + " offset " + offset);
        } else {
            // Below R, the limit is fixed at 1 and no offset is sent; every caller here passes 1
            // and 0.
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
        }
        return queryArgs;
    }
    /**
     * 获取屏幕的真实尺寸
     */
    private Point getRealScreenSize() {
        // The point is filled in place by each branch, and the fallback in the catch block
        // overwrites it.
        Point point = new Point();
        // Needs mContext to be set, which is why register stores the context before calling this.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            // From S on, this gives the bounds of the current window, which can differ from the
            // full display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                WindowMetrics metrics = wm.getCurrentWindowMetrics();
                //获取窗口的边界宽高
                Rect rect = metrics.getBounds();
                int realWidth = rect.width();
                int realHeight = rect.height();
                point.set(realWidth,realHeight);
            }else{
                // On R, getRealMetrics gives the full display size including system bars.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R){
                    Display d = wm.getDefaultDisplay();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    d.getRealMetrics(displayMetrics);
                    //屏幕绝对尺寸 高
                    int displayHeight = displayMetrics.heightPixels;
                    //屏幕绝对尺寸 宽
                    int displayWidth = displayMetrics.widthPixels;
                    point.set(displayWidth,displayHeight);
                }else {
                    // Below R, getRealSize fills the point directly with the full display size.
                    wm.getDefaultDisplay().getRealSize(point);
                }
            }
        } catch (Exception e) {
            //获取屏幕宽高，随着旋转，宽高也会随之更改
            Display d = wm.getDefaultDisplay();
            // getWidth and getHeight describe the usable area in the current orientation, which
            // can be smaller than the real size.
            point.set(d.getWidth(), d.getHeight());
            e.printStackTrace();
        }

        return point;
    }

    /**
     * 检查指定的截屏是否处理过
     */
    private boolean checkCallback(String data) {
        // Returns true for a path already recorded, and otherwise records it and returns false.
        if (sHasCallbackPaths.contains(data)) {
            Log.d(TAG, "ScreenShot: imgPath has done; imagePath = " + data);
            return true;
        }
        // 最多缓存20条记录，满了移除最早的5条
        if (sHasCallbackPaths.size() >= 20) {
            // When the list has 20 entries, the five oldest are removed before the new path is
            // added, so it drops to 16.
            for (int i = 0; i < 5; i++) {
                sHasCallbackPaths.remove(0);
            }
        }
        sHasCallbackPaths.add(data);
        return false;
    }
    // 读取图片 Exif 中的时间信息
    private static String readDateTimeFromExif(Uri uri, ContentResolver cr) {
        // Opens the URI, reads the EXIF date fields, logs them, and returns the main date-time
        // string, or an empty string if it cannot be read.
        InputStream is = null;
        String datetimeStr = "";
        String offsetTime = "";
        try {
            is = cr.openInputStream(uri);
            // Reading EXIF from a stream needs the N-or-later ExifInterface constructor; earlier
            // releases leave both strings empty.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                ExifInterface exif = new ExifInterface(is);
                datetimeStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
                // From R on, the offset, digitized and original times are joined into one string
                // that is used only in the log line.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    offsetTime = exif.getAttribute(ExifInterface.TAG_OFFSET_TIME);  //拍摄日期时间的时区偏移
                    String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                    String dateTime1 = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                    offsetTime = offsetTime+dateTime+dateTime1;
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "readExif: ", e);
            // Any failure, including a missing file, is logged and swallowed; datetimeStr keeps
            // its value, which is empty if the failure happened before it was read.
            offsetTime = "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {
                    Log.e(TAG, "readExif: ", e);
                }
            }
        }

        Log.i(TAG, "readExif: " + datetimeStr + " offset:"+offsetTime);
        // Returns null when the EXIF data has no date-time tag.
        return datetimeStr;
    }
    /**
     * 判断URI是否真实存在
     *
     * @param context    上下文对象
     * @param uriToQuery NonNull 需要判断的URI
     * @return 是否存在
     */
    public static boolean isContentUriExists(final Context context, final Uri uriToQuery) {
        // A null context gives false without touching the URI.
        if (context == null) {
            return false;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        // check for a content provider
        try {
            // Existence is tested by opening the URI for reading; only FileNotFoundException is
            // caught here, so other failures such as a SecurityException reach the caller.
            final AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(uriToQuery, "r");
            if (descriptor == null) {
                return false;
            }
            // The descriptor is opened only to probe the URI, so it is closed at once, and a
            // failure to close does not change the result.
            try {
                descriptor.close();
            } catch (final IOException ignored) {
            }
            return true;
        } catch (FileNotFoundException ignored) {
            // fallthrough
        }
        return false;
    }
    /**
     * A LinkedHashMap in insertion order, used as a bounded set of recent paths; putting a key
     * again does not refresh its position.
     */
    private static class DataCache extends LinkedHashMap<String, Boolean> {
        private final int cacheSize;

        private DataCache(int cacheSize) {
            this.cacheSize = cacheSize;
        }

        /**
         * Stores only the key; the Boolean value is always true and is never read.
         */
        private void put(String key) {
            super.put(key, true);
        }

        /**
         * Checked after each insertion, so a fifth distinct path evicts the earliest one inserted
         * and the map never holds more than cacheSize entries.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > cacheSize;
        }
    }
}
