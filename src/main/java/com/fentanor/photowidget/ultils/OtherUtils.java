/*
 * Shared drawing and timing helpers: maps a refresh option index to a delay, builds the bitmap a
 * photo widget shows by filling its type's mask with the photo, loads assets as bitmaps and makes
 * a spinner animation. getWidgetDrawBitmap relies on AssetFileUlti.getBitmap to decode and
 * straighten the photo and on getBitmapFromAsset for the mask, and it returns null whenever either
 * step fails.
 */
package com.fentanor.photowidget.ultils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.rm.utils.RmUtils;

import java.io.IOException;
import java.io.InputStream;

public class OtherUtils {
    /**
     * All delays are in milliseconds; the L keeps the products in long.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * Delays of the R.array.photo_refresh_time options, in the same order: 15 minutes, 30 minutes,
     * 1, 3, 6, 12 and 24 hours.
     */
    private static final long[] REPEAT_TIMES = {15 * MINUTE, 30 * MINUTE, HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, 24 * HOUR};

    public static void ratePkg(Context context, String pkg) {
        RmUtils.ratePkg(context, pkg);
    }

    /**
     * An index outside the options gives the first option.
     */
    public static long getPhotoRepeatTime(int index) {
        // Index 2 gives HOUR, 3,600,000 ms; the -1 that MySharePref returns for an unset option
        // gives 15 minutes, 900,000 ms.
        if (index < 0 || index >= REPEAT_TIMES.length)
            return REPEAT_TIMES[0];
        return REPEAT_TIMES[index];
    }

    /**
     * The photo scaled to cover its widget type's mask, centred, and cut to the mask's shape. Null
     * when there is no photo, it cannot be decoded or the mask is missing.
     */
    public static Bitmap getWidgetDrawBitmap(Context context, Photo photo, int widgetType) {
        if (photo == null || photo.getPhotoByteArr() == null)
            return null;
        Bitmap bm = AssetFileUlti.getBitmap(photo.getPhotoByteArr(), photo.getPhotoOrientCode());
        if (bm == null)
            return null;
        String maskPath;
        // Any type other than small or medium uses the third mask.
        if (widgetType == PhotosActivity.WIDGET_TYPE_SMALL) {
            maskPath = "mask/im_photo_mark1_large.png";
        } else if (widgetType == PhotosActivity.WIDGET_TYPE_MEDIUM) {
            maskPath = "mask/im_photo_mark2_large.png";
        } else {
            maskPath = "mask/im_photo_mark3_large.png";
        }
        Bitmap mask = getBitmapFromAsset(context, maskPath);
        if (mask == null)
            return null;
        int width = mask.getWidth();
        int height = mask.getHeight();
        // Cover: the larger of the two scales fills the mask, the overflow is cut evenly on both
        // sides.
        float scale = Math.max((float) width / bm.getWidth(), (float) height / bm.getHeight());
        // A 400x200 mask and a 100x100 photo give a scale of max(4, 2) = 4 and a 400x400 draw at
        // top -100, so 100 px fall off the top and 100 px off the bottom.
        float drawWidth = bm.getWidth() * scale;
        float drawHeight = bm.getHeight() * scale;
        float left = (width - drawWidth) / 2;
        float top = (height - drawHeight) / 2;
        // The result takes the mask's size, so the asset and not the photo sets the widget image
        // size.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // FILTER_BITMAP_FLAG smooths the scaled photo.
        canvas.drawBitmap(bm, null, new RectF(left, top, left + drawWidth, top + drawHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        // Keeps the photo only where the mask is opaque.
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps what is already drawn, scaled by the mask's alpha, so soft mask edges fade
        // the photo rather than cut it hard.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        return result;
    }

    /**
     * Null when the asset is missing or cannot be decoded.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        try (InputStream inputStream = context.getAssets().open(filePath)) {
            // decodeStream returns null for data it cannot decode, so both kinds of failure end as
            // null.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * One turn a second around the view's centre, repeated until cleared.
     */
    public static Animation animRotate() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A linear interpolator keeps the speed even, so the repeats join without a pause.
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        return rotate;
    }
}
