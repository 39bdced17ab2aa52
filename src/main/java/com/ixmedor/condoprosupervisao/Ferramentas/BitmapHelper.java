package com.ixmedor.condoprosupervisao.Ferramentas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a picture from a file and writes a compressed copy of it: JPEG at the given quality, or
 * lossless PNG (a drawn signature) when no quality is given.
 */
public class BitmapHelper {
    private final Bitmap bitmap;
    private final int quality;

    public BitmapHelper(Bitmap bitmap) {
        this(bitmap, -1);
    }

    public BitmapHelper(Bitmap bitmap, int quality) {
        this.bitmap = bitmap;
        this.quality = quality;
    }

    public static Bitmap getFromFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Writes the copy under the app's cache folder and returns it; null when it can't be written. */
    public File saveImage(Context context) {
        boolean jpeg = quality >= 0;
        File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + (jpeg ? ".jpg" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpeg ? quality : 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
