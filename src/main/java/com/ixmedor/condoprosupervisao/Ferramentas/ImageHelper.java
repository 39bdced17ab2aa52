/*
 * Decodes bitmaps from a file path or a byte array at a power-of-two sample size, so a large image
 * is loaded near the requested size instead of at full resolution. It also keeps a static LRU
 * memory cache measured in kilobytes. InitImageCache must run before the instance add and get
 * methods, because both use the static cache it creates.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

public class ImageHelper {
    private static LruCache<String,Bitmap> mMemoryCache;

    /**
     * Doubles the factor while half of each side, divided by it, is still larger than the request.
     * For a 4000x3000 image and a 500x500 request, the halves are 2000 and 1500: factor 1 gives
     * 2000 and 1500, so 2; factor 2 gives 1000 and 750, so 4; factor 4 gives 500, which is not
     * above 500, so the result is 4 and the decode is 1000x750. An image already within bounds
     * gets 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource( String path,
                                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels. The second
        // pass decodes at the chosen factor.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(byte[] path,
                                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode as the path version, over the whole byte array.
        BitmapFactory.decodeByteArray(path, 0, path.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(path, 0, path.length,options);
    }
    public static void InitImageCache(){
        // Runtime.maxMemory is in bytes and is converted to kilobytes, so the budget of one eighth
        // is in the same unit that sizeOf reports.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // If the key is already cached, the earlier bitmap is kept and the new one is ignored.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
