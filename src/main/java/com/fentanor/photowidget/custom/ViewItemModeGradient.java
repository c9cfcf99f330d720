/*
 * Draws one square tile with a grey arrow inside a circle, turned to one of eight directions 45
 * degrees apart. The outer vertical LinearLayout sizes the tile to 14 percent of the screen width.
 * setData passes the direction index and the chosen flag to the inner ViewMode, which stores them
 * and redraws. When the tile is chosen only the circle outline turns green; the arrow stays grey.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.LinearLayout;

import com.fentanor.photowidget.utils.OtherUtils;

public class ViewItemModeGradient extends LinearLayout {

    /**
     * Needs a square size: the arrow is laid out from the width alone, but the rotation pivots on
     * the height's centre as well.
     */
    class ViewMode extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Built on the first draw from the width at that moment, then reused for every later draw.
         */
        private Path path;
        /**
         * Direction index: 1 to 7 rotate by index times 45 degrees; 0 or any other value leaves
         * the arrow unrotated.
         */
        private int angle;
        private boolean choose;


        public ViewMode(Context context) {
            super(context);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (path == null) {
                // Downward arrow; it is rotated below in 45 degree steps by angle
                int w = getWidth();
                path = new Path();
                path.moveTo((float) w / 2, (float) w / 4);
                path.lineTo((float) w / 2, (float) w * 3 / 4);
                path.lineTo((float) w / 2 - (float) w / 20, (float) w * 3 / 4 -  + (float) w / 20);

                path.lineTo((float) w / 2, (float) w * 3 / 4);
                path.lineTo((float) w / 2 + (float) w / 20, (float) w * 3 / 4 - (float) w / 20);

                path.lineTo((float) w / 2, (float) w * 3 / 4);

                // The stroke scales with the width but never goes below 3 px: a 140 px tile gives
                // 3.5 px, and a 100 px tile would give 2.5, which is raised to 3.
                float strokeWidth = (float) w / 40;
                if (strokeWidth < 3) {
                    strokeWidth = 3;
                }
                paint.setStrokeWidth(strokeWidth);
            }

            // Reset to grey on every draw, because a previous chosen draw left the paint green.
            paint.setColor(Color.parseColor("#B0B0B0"));

            // Saving and restoring limits the rotation to the arrow, so the circle below is drawn
            // unrotated.
            canvas.save();
            switch (angle) {
                case 1:
                    canvas.rotate(45, (float) getWidth() / 2, (float) getHeight() / 2);
                    break;

                case 2:
                    canvas.rotate(90, (float) getWidth() / 2, (float) getHeight() / 2);
                    break;

                case 3:
                    canvas.rotate(135, (float) getWidth() / 2, (float) getHeight() / 2);
                    break;

                case 4:
                    canvas.rotate(180, (float) getWidth() / 2, (float) getHeight() / 2);
                    break;

                case 5:
                    canvas.rotate(225, (float) getWidth() / 2, (float) getHeight() / 2);
                    break;

                case 6:
                    canvas.rotate(270, (float) getWidth() / 2, (float) getHeight() / 2);
                    break;

                case 7:
                    canvas.rotate(315, (float) getWidth() / 2, (float) getHeight() / 2);
                    break;
            }

            canvas.drawPath(path, paint);

            canvas.restore();
            if (choose) {
                paint.setColor(Color.parseColor("#0C9059"));
            }
            // The radius is 36 percent of the width, so a 140 px tile gets a 50.4 px ring around
            // the arrow.
            canvas.drawCircle((float) getWidth() / 2, (float) getHeight() / 2, (float) getWidth() * 72 / 200, paint);
        }

        public void setAngle(int angle, boolean choose) {
            this.angle = angle;
            this.choose = choose;
            invalidate();
        }
    }

    private final ViewMode viewMode;

    public ViewItemModeGradient(Context context) {
        super(context);
        setOrientation(VERTICAL);

        viewMode = new ViewMode(context);

        int widthScreen = OtherUtils.getWidthScreen(context);
        // For example, a 1080 px wide screen gives a 151 px square tile.
        int sizeItem = widthScreen * 14 / 100;
        addView(viewMode, sizeItem, sizeItem);
    }

    public void setData(int angle, boolean choose) {
        viewMode.setAngle(angle, choose);
    }
}
