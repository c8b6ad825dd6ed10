/*
 * Application subclass offering three helpers: the external storage root path with a fixed
 * fallback, a JPEG thumbnail of an image file, and a long toast for messages.
 */
package com.lanberio.filebrowserlibrary;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class FileBrowser extends Application {

    /**
     * Above Android 9, a lookup failure is reported by toast before returning the same fixed
     * fallback path that older versions use silently.
     */
    public String GetDefaultPath(Context context) {
        // Determine the base storage path
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                return Environment.getExternalStorageDirectory().getPath();
            } catch (Exception e) {
                Log(context, "Android 10+ may not fully supports this feature.");
                return "/storage/emulated/0";
            }
        } else {
            try {
                return Environment.getExternalStorageDirectory().getPath();
            } catch (Exception e) {
                return "/storage/emulated/0";
            }
        }
    }

    public byte[] GetThumbnail(Context context, String path, int size) {
        // Center-cropped square thumbnail, encoded as JPEG; null when the file can't be decoded
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), size, size);
        if (bitmap == null) return null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Quality 50 of 100 trades detail for size; for example, a size of 96 yields a 96x96 JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
        return outStream.toByteArray();
    }

    public void Log(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
