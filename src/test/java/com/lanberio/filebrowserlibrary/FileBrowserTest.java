/*
 * Tests FileBrowser under Robolectric: its default path, the JPEG thumbnail it builds from an
 * image file, and the toast it shows for a message. It also checks that the app manifest declares
 * the C2D message permission with signature protection.
 */
package com.lanberio.filebrowserlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import com.lanberio.ind40.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FileBrowser browser = new FileBrowser();

    @Test
    public void defaultPathIsExternalStorage() {
        assertEquals(Environment.getExternalStorageDirectory().getPath(), browser.GetDefaultPath(app));
    }

    @Test
    public void thumbnailIsCenterCropJpeg() throws Exception {
        // The 200 by 100 blue picture gets a red 100 by 100 square at x 50 to 150. A centred
        // square crop is therefore all red, while scaling the whole picture would leave blue at
        // the corners.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(50, 0, 150, 100);
        canvas.drawColor(Color.RED);
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] jpeg = browser.GetThumbnail(app, file.getPath(), 40);
        // FF D8 is the JPEG start-of-image marker, so the result is JPEG and not the source PNG
        // bytes.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(40, thumbnail.getWidth());
        assertEquals(40, thumbnail.getHeight());
        for (int corner : new int[] {thumbnail.getPixel(0, 0), thumbnail.getPixel(39, 39)}) {
            // Loose bounds on red and blue allow for JPEG compression shifting the colours
            // slightly.
            assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);
        }
        // An unreadable path is expected to yield null instead of an exception.
        assertNull(browser.GetThumbnail(app, new File(app.getCacheDir(), "missing.png").getPath(), 40));
    }

    @Test
    public void logShowsToast() {
        browser.Log(app, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appDeclaresC2dPermission() throws Exception {
        // getPermissionInfo throws NameNotFoundException when the permission is not declared, so
        // the test fails before the protection check.
        PermissionInfo info = app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}
