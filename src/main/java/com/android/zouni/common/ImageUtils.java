package com.android.zouni.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the publish form and the article rows.
 */
public class ImageUtils {
    private static final int JPEG_QUALITY = 90;

    /**
     * A new bitmap scaled to w x h; the caller recycles the source.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            // createScaledBitmap would hand back the source itself.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Saves the bitmap as a JPEG in Config.FOLDER_TMP and returns its path, or null on failure.
     */
    public static String savePhoto(Bitmap bitmap) {
        File folder = new File(Config.FOLDER_TMP);
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            ToolUtils.printLog("[ImageUtils.savePhoto]ex=" + e.getMessage());
            return null;
        }
    }

    /**
     * Decodes Base64 image text into a Bitmap; null when empty or undecodable.
     */
    public static Bitmap strToBitmap(String src) {
        try {
            byte[] bytes = Base64.decode(src, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            ToolUtils.printLog("[ImageUtils.strToBitmap]ex=" + e.getMessage());
            return null;
        }
    }
}
