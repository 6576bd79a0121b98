package de.brirarex.jskatforandroid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes bitmap resources at a reduced size to save memory
 */
public class BitmapHelper {
    /**
     * Sub-sampling used when decoding, set from the heap size by the menu
     */
    public static int IN_SAMPLE_SIZE = 1;
    /**
     * Scale of the decoded bitmaps, 1 keeps the (sub-sampled) size
     */
    public static float IMAGE_QUALITY = 1f;

    /**
     * Decodes the resource sub-sampled and scaled by IMAGE_QUALITY
     */
    public static Drawable getDrawable(Resources res, int resId) {
        // Without the sub-sampling and scaling, full-size bitmaps would use more memory.
        Bitmap bitmap = decode(res, resId);
        if (bitmap == null) {
            // decodeResource returns null for resources it cannot decode as a bitmap. Those fall
            // back to the resource's own drawable, unscaled.
            return res.getDrawable(resId, null);
        }
        // The size is rounded; a width of 200 with quality 0.75 becomes 150.
        return getDrawable(res, bitmap, Math.round(bitmap.getWidth() * IMAGE_QUALITY), Math.round(bitmap.getHeight() * IMAGE_QUALITY));
    }

    /**
     * Decodes the resource sub-sampled and scaled to the given view size; a size of 0 (a view not
     * laid out) keeps the decoded size.
     */
    public static Drawable getDrawable(Resources res, int resId, int width, int height) {
        Bitmap bitmap = decode(res, resId);
        if (bitmap == null) {
            return res.getDrawable(resId, null);
        }
        return getDrawable(res, bitmap, width, height);
    }

    private static Bitmap decode(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds this down to a power of 2. A value of 2 halves width and height,
        // leaving a quarter of the pixels.
        options.inSampleSize = IN_SAMPLE_SIZE;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static Drawable getDrawable(Resources res, Bitmap bitmap, int width, int height) {
        // The bitmap is copied only when both sizes are known and one of them differs.
        if (width > 0 && height > 0 && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new BitmapDrawable(res, bitmap);
    }
}
