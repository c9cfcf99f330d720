/*
 * Draws one circular swatch inside a square 14% of the screen width wide, either for a default
 * color (mode 1) or for a border choice (mode 2). The outer layout only owns the size and an
 * optional left margin. The inner ViewColor keeps one shared Paint whose color or shader is set by
 * the matching setColor overload and read in onDraw, and it adds a green ring when the swatch is
 * chosen. A border item with no colors and angle 1 draws as a clipped photo or a grey plus sign;
 * other angles without colors draw as a ring.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.View;
import android.widget.LinearLayout;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.item.ItemBorder;
import com.fentanor.photowidget.item.ItemColorDefault;
import com.fentanor.photowidget.utils.OtherUtils;

public class ViewItemColor extends LinearLayout {
    private final ViewColor viewColor;
    /**
     * Side of the square swatch; the gradients use it for their coordinates, so they line up with
     * the circle only while the view keeps this size.
     */
    private final int size;

    public ViewItemColor(Context context) {
        super(context);
        int wImageColor = OtherUtils.getWidthScreen(context) * 14 / 100;
        size = wImageColor;
        viewColor = new ViewColor(context);
        addView(viewColor, wImageColor, wImageColor);
    }

    public void setColor(ItemColorDefault ic, boolean choose) {
        viewColor.setColor(ic, choose);
    }

    public void setColor(ItemBorder itemBorder, boolean choose) {
        viewColor.setColor(itemBorder, choose);
    }

    /**
     * Adds a left margin of one forty-fifth of the screen width, 24 px on a 1080 px screen. The
     * cast holds because the constructor added viewColor to this LinearLayout.
     */
    public void onTop() {
        LayoutParams layoutParams = (LayoutParams) viewColor.getLayoutParams();
        layoutParams.setMargins(OtherUtils.getWidthScreen(getContext()) / 45, 0, 0, 0);
        viewColor.setLayoutParams(layoutParams);
    }

    class ViewColor extends View {
        private final Paint paint, pChoose;
        private int mode; //1 - default color, 2 - item border
        /**
         * Photo for the angle-1 placeholder; every border bind recycles and clears it. onDraw
         * falls back to the plus sign while it is null or recycled.
         */
        private Bitmap bmPhoto;
        /**
         * Source square cropped from bmPhoto; it is computed once and reused on later draws.
         */
        private Rect rBm;
        private RectF rect;
        /**
         * path and rect are built on the first angle-1 draw from the width at that moment, then
         * reused.
         */
        private Path path;
        private boolean choose;
        private ItemBorder itemBorder;

        public ViewColor(Context context) {
            super(context);
            int wImageAdd = OtherUtils.getWidthScreen(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // Soft shadow with a radius of 1% of screen width in faint translucent black. It is
            // cleared while the plus sign is drawn and restored afterwards.
            paint.setShadowLayer(wImageAdd / 100f, 0, 0, Color.parseColor("#20000000"));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            pChoose = new Paint(Paint.ANTI_ALIAS_FLAG);
            pChoose.setStyle(Paint.Style.STROKE);
            pChoose.setColor(Color.parseColor("#0C9059"));
            // The selection ring stroke is 1.4 times the stroke_sel dimension.
            pChoose.setStrokeWidth(getResources().getDimension(R.dimen.stroke_sel) * 1.4f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mode == 1) {
                // A radius of 7.2/20 of the width leaves room for the shadow and for the selection
                // ring at 8.5/20. On a 151 px swatch these are about 54 px and 64 px.
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20, paint);
            } else if (itemBorder != null && (itemBorder.arrColor == null || itemBorder.arrColor.size() <= 0)) {
                if (itemBorder.angle == 1) { //angle 1
                    if (path == null) {
                        path = new Path();
                        path.addCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20, Path.Direction.CW);
                        // rect bounds the clip circle, spanning 2.8/20 to 17.2/20 of the width,
                        // which is the centre plus or minus 7.2/20.
                        rect = new RectF(getWidth() * 2.8f / 20, getWidth() * 2.8f / 20, getWidth() * 17.2f / 20, getWidth() * 17.2f / 20);
                    }
                    // save and restore bracket the clip so the selection ring drawn afterwards is
                    // not cut off by the circle.
                    canvas.save();
                    canvas.clipPath(path);
                    if (bmPhoto != null && !bmPhoto.isRecycled()) {
                        if (rBm == null)
                            rBm = new Rect((bmPhoto.getWidth() - bmPhoto.getHeight()) / 2, 0, (bmPhoto.getWidth() + bmPhoto.getHeight()) / 2, bmPhoto.getHeight());
                        canvas.drawBitmap(bmPhoto, rBm, rect, null);
                    } else {
                        canvas.drawColor(Color.parseColor("#D9D9D9"));
                        // The shadow is dropped so the plus strokes stay crisp, then put back so
                        // later fills keep it.
                        paint.clearShadowLayer();
                        paint.setStrokeWidth(getWidth() / 15f);
                        paint.setColor(Color.parseColor("#A5A5A5"));
                        // Two strokes across the middle third of each axis form the plus sign.
                        canvas.drawLine(getWidth() / 2f, getHeight() / 3f, getWidth() / 2f, getHeight() * 2 / 3f, paint);
                        canvas.drawLine(getWidth() / 3f, getHeight() / 2f, getWidth() * 2 / 3f, getHeight() / 2f, paint);
                        paint.setShadowLayer(OtherUtils.getWidthScreen(getContext()) / 100f, 0, 0, Color.parseColor("#20000000"));
                    }
                    canvas.restore();
                } else { //other angles: ring
                    // The shared paint switches to stroke for the ring and back to fill, so the
                    // next draw is unaffected.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(getWidth() / 15f);
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            } else {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20, paint);
            }
            if (choose)
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 8.5f / 20, pChoose);
        }

        public void setColor(ItemColorDefault ic, boolean choose) {
            // mode decides which onDraw branch runs, so it is set before anything else.
            mode = 1;
            this.choose = choose;
            if (ic != null) {
                // A single color clears any old shader, because a shader overrides the paint
                // color. Otherwise a gradient runs diagonally from corner to corner of the swatch.
                if (ic.single) {
                    paint.setColor(ic.cS);
                    paint.setShader(null);
                } else {
                    paint.setShader(new LinearGradient(0, 0, size, size,
                            ic.getColors(), null, Shader.TileMode.CLAMP));
                }
            } else {
                // A null item shows a rainbow sweep around the centre; the first and last stops
                // match, so there is no seam where the sweep wraps.
                paint.setShader(new SweepGradient(size / 2f, size / 2f,
                        new int[]{
                                Color.parseColor("#FF0000"),
                                Color.parseColor("#FFE600"),
                                Color.parseColor("#00FF38"),
                                Color.parseColor("#207691"),
                                Color.parseColor("#A72E8D"),
                                Color.parseColor("#FF0000")
                        }, null));
            }
            invalidate();
        }

        public void setColor(ItemBorder itemBorder, boolean choose) {
            mode = 2;
            this.choose = choose;
            this.itemBorder = itemBorder;
            // Any previous photo is recycled, so each border bind starts without one.
            if (bmPhoto != null) {
                bmPhoto.recycle();
                bmPhoto = null;
            }
            if (itemBorder != null) {
                // Angle 2 uses the same rainbow sweep as a null item.
                if (itemBorder.angle == 2) {
                    paint.setShader(new SweepGradient(size / 2f, size / 2f,
                            new int[]{
                                    Color.parseColor("#FF0000"),
                                    Color.parseColor("#FFE600"),
                                    Color.parseColor("#00FF38"),
                                    Color.parseColor("#207691"),
                                    Color.parseColor("#A72E8D"),
                                    Color.parseColor("#FF0000")
                            }, null));
                } else {
                    paint.setShader(null);
                    // borders without colors are drawn as a placeholder in onDraw
                    if (itemBorder.arrColor != null && !itemBorder.arrColor.isEmpty())
                        paint.setColor(itemBorder.arrColor.get(0));
                }
            } else {
                // A null border never draws as chosen and shows the rainbow fill.
                this.choose = false;
                paint.setShader(new SweepGradient(size / 2f, size / 2f,
                        new int[]{
                                Color.parseColor("#FF0000"),
                                Color.parseColor("#FFE600"),
                                Color.parseColor("#00FF38"),
                                Color.parseColor("#207691"),
                                Color.parseColor("#A72E8D"),
                                Color.parseColor("#FF0000")
                        }, null));
            }
            invalidate();
        }
    }
}
