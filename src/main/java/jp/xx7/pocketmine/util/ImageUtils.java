/*
 * Scales a bitmap to the display's width and passes null straight through.
 */
package jp.xx7.pocketmine.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

public final class ImageUtils {

    /**
     * Scales the bitmap to the display's width, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmapToDisplaySize(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Integer math keeps the ratio: a 400x300 bitmap on a 1080-wide display gives 300*1080/400
        // = 810; Math.max keeps very wide images from getting height 0.
        int height = Math.max(1, bitmap.getHeight() * size.x / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, size.x, height, true);
    }
}
