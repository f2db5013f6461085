/*
 * Resolves a media content Uri to a file path from a single MediaStore query that asks for three
 * columns at once.
 */
package com.velnelin.share;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class RealPathFromUriUtils {

    /**
     * The file path of a media content Uri: its data column, or else its relative path and display
     * name under the primary external storage. Null when the row or both are missing.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME};
        // The try-with-resources closes the cursor on every return, the early nulls included.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A non-null data column wins; when it is null, the path is rebuilt from the other two
            // columns.
            if (dataIndex >= 0 && cursor.getString(dataIndex) != null) {
                return cursor.getString(dataIndex);
            }
            int relativeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (relativeIndex < 0 || nameIndex < 0 || cursor.getString(nameIndex) == null) {
                return null;
            }
            // A null relative path puts the name directly under the storage root; a relative path
            // of DCIM/ with the name a.jpg gives root/DCIM/a.jpg.
            String relativePath = cursor.getString(relativeIndex) == null ? "" : cursor.getString(relativeIndex);
            return new File(new File(Environment.getExternalStorageDirectory(), relativePath), cursor.getString(nameIndex)).getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
