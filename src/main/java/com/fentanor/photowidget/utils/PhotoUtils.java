/*
 * Builds a widget bitmap for an album. makePhoto sizes a canvas from the screen width and the
 * album's ratio, then clips it to either a mask shape parsed from path-data strings or a rounded
 * rectangle. It fills the canvas white, draws the current photo and calls drawBorder. A border is
 * painted only for unmasked albums with a positive border value: the first drawBorder clips the
 * canvas to a ring between two rounded rectangles, and the second fills that ring with tiled asset
 * images, one solid colour or a gradient. makePhoto may also reset the album's photo index.
 */
package com.fentanor.photowidget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import androidx.core.graphics.PathParser;

import com.fentanor.photowidget.item.ItemAlbum;
import com.fentanor.photowidget.item.ItemBorder;

import java.util.ArrayList;

/*
 * Renders an album into a bitmap with its mask or rounded-corner clip, and paints the
 * border, either as a tiled image from assets or as a solid colour or gradient.
 */
public class PhotoUtils {
    public static Bitmap makePhoto(Context context, ItemAlbum item) {
        // The width is at least 1000 px: on a 1080 px screen 1080*4/5 = 864, so max stays 1000,
        // while a 1440 px screen gives 1152.
        int max = Math.max(1000, OtherUtils.getWidthScreen(context) * 4 / 5);
        // The height keeps the album's Y:X ratio at width max, so a 3:4 ratio with max 1000 gives
        // 750; integer division truncates the result.
        int ratioY = item.getRatioY() * max / item.getRatioX();
        Bitmap bitmapMask = Bitmap.createBitmap(max, ratioY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapMask);
        if (item.getMask() != -1) {
            Path path = new Path();
            ArrayList<String[]> arr = PhotoUtils.arrMaskDefault();
            // Each mask entry is a group of path-data strings merged into one path, and getMask()
            // is used directly as the list index.
            for (String s : arr.get(item.getMask())) {
                Path path1 = PathParser.createPathFromPathData(s);
                path.addPath(path1);
            }
            RectF rect = new RectF();
            path.computeBounds(rect, true);
            // scale into the mask's own coordinate space to clip, then scale back
            float size = Math.max(rect.width() + rect.left * 2, rect.height() + rect.top * 2);
            float ratio = max / size;
            canvas.scale(ratio, ratio);
            canvas.clipPath(path);
            ratio = 1 / ratio;
            canvas.scale(ratio, ratio);

        } else {
            // getRound() is a percentage of the width, so round 10 with max 1000 gives a 100 px
            // corner radius.
            float round = max * item.getRound();
            round /= 100f;
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, max, ratioY), round, round, Path.Direction.CW);
            canvas.clipPath(path);
        }

        // The white fill shows inside the clip when there are no photos or the photo fails to
        // decode.
        canvas.drawColor(Color.WHITE);

        if (item.getArrPhoto().size() > 0) {
            // This wraps the index back to the first photo when it has run past the end of the
            // list, and it writes the new value into the item.
            if (item.getStepPhoto() >= item.getArrPhoto().size()) {
                item.setStepPhoto(0);
            }

            String t = item.getArrPhoto().get(item.getStepPhoto());
            Bitmap btmImg = BitmapFactory.decodeFile(OtherUtils.makePathPhoto(context) + "/" + t);
            if (btmImg != null) {
                // The photo is stretched to the full canvas whatever its own aspect ratio, and it
                // is recycled once its pixels have been drawn.
                canvas.drawBitmap(btmImg, null, new RectF(0, 0, max, ratioY), new Paint(Paint.FILTER_BITMAP_FLAG));
                btmImg.recycle();
            }
        }

        drawBorder(context, max, ratioY, canvas, item);

        return bitmapMask;
    }

    public static void drawBorder(Context context, int width, int height, Canvas canvas, ItemAlbum item) {
        ItemBorder itemBorder = item.getItemBorder();

        Path path = new Path();
        if (item.getMask() == -1 && itemBorder != null) {
            if (item.getBorder() > 0) {
                // The border is at most a sixth of the height, so border 50 with height 750 gives
                // 750/6*50/100 = 62.5 px. The inner radius shrinks to half the outer radius at
                // border 100.
                float border = height / 6f * item.getBorder() / 100;
                float rRound = width * item.getRound();
                rRound /= 100f;
                float radius = rRound - rRound / 2 * item.getBorder() / 100;
                path.addRoundRect(new RectF(0, 0, width, height), rRound, rRound, Path.Direction.CW);
                // The inner rectangle runs counter-clockwise, so under the path's default non-zero
                // fill rule the clip covers only the ring between the two outlines.
                path.addRoundRect(new RectF(border, border, width - border, height - border), radius, radius, Path.Direction.CCW);
                canvas.clipPath(path);
                drawBorder(context, canvas, width, height, itemBorder);
            }
        }
    }

    public static void drawBorder(Context context, Canvas canvas, int width, int height, ItemBorder itemBorder) {
        if (itemBorder.path != null) {
            Bitmap bitmap = OtherUtils.getBitmapFromAsset(context, "border/" + itemBorder.path);
            if (bitmap != null) {
                float range = 1;
                // Tiling continues while the previous tile still starts before the edge, so a 100
                // px tile over 250 px draws rows 0 to 3 and reaches 400 px; the clip crops the
                // overflow.
                for (int i = 0; (i - 1) * bitmap.getHeight() < height; i++) {
                    for (int j = 0; (j - 1) * bitmap.getWidth() < width; j++) {
                        canvas.drawBitmap(bitmap,
                                null,
                                new RectF(j * bitmap.getWidth(),
                                        i * bitmap.getHeight(),
                                        (j + range) * bitmap.getWidth(),
                                        (i + range) * bitmap.getHeight()), null);
                    }
                }
            }
        } else if (itemBorder.arrColor != null) {
            // A single colour fills the clipped area directly, without a shader.
            if (itemBorder.arrColor.size() == 1) {
                canvas.drawColor(itemBorder.arrColor.get(0));
            } else {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                int[] arrColor = new int[itemBorder.arrColor.size()];

                for (int i = 0; i < itemBorder.arrColor.size(); i++) {
                    arrColor[i] = itemBorder.arrColor.get(i);
                }

                if (itemBorder.radian) {
                    // The sweep gradient turns around the centre and uses the colours returned by
                    // changeColorGradient rather than the raw list.
                    int[] clr = OtherUtils.changeColorGradient(arrColor);
                    paint.setShader(new SweepGradient(width / 2f, height / 2f, clr, null));
                } else {
                    // angle picks the direction: 0 runs top to bottom, 2 right to left, 4 bottom
                    // to top and 6 left to right, and odd values are diagonals. Any other value
                    // leaves the paint without a shader, so it fills with the paint's default
                    // colour.
                    switch (itemBorder.angle) {
                        case 0:
                            paint.setShader(new LinearGradient(0, 0, 0, height, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        case 1:
                            paint.setShader(new LinearGradient(width, 0, 0, height, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        case 2:
                            paint.setShader(new LinearGradient(width, 0, 0, 0, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        case 3:
                            paint.setShader(new LinearGradient(width, height, 0, 0, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        case 4:
                            paint.setShader(new LinearGradient(0, height, 0, 0, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        case 5:
                            paint.setShader(new LinearGradient(0, height, width, 0, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        case 6:
                            paint.setShader(new LinearGradient(0, 0, width, 0, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        case 7:
                            paint.setShader(new LinearGradient(0, 0, width, height, arrColor, null, Shader.TileMode.CLAMP));
                            break;
                        default:
                            break;
                    }
                }
                // drawPaint covers the whole canvas, so only the caller's clip keeps this fill
                // inside the border ring.
                canvas.drawPaint(paint);
            }
        }
    }
}
