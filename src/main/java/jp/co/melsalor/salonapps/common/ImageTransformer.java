package jp.co.melsalor.salonapps.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image to the given fraction of the screen width, keeping
 * its aspect ratio (1.0 = full width, 0.3 = list thumbnail).
 */
public class ImageTransformer implements Transformation {

    private int targetWidth;

    public ImageTransformer(Activity activity, double ratio) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Fixed once from the screen width at construction. For example, 1080 px × 0.3 = 324.
        targetWidth = (int) (size.x * ratio);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Keeps the aspect ratio: 800×600 scaled to width 324 gives height 243. The clamp to 1
        // below avoids a zero height for very wide images.
        int targetHeight = (int) ((double) source.getHeight() * targetWidth / source.getWidth());
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, Math.max(targetHeight, 1), true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so it must differ for each targetWidth.
        return "width=" + targetWidth;
    }
}
