/*
 * Builds a color-gradient picker in code: a round preview, a sweep/linear toggle, a list of linear
 * directions and a grid of color presets, all sized from the screen width. Every control edits the
 * one ItemBorder held by the dialog and then calls updateLayout. That method repaints the preview
 * and brings the toggle and direction list in line with the border. OK closes the dialog and
 * passes that same ItemBorder object to ColorGradientResult, while Cancel closes without a
 * callback.
 */
package com.fentanor.photowidget.dialog;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.adapter.AdapterColorGradient;
import com.fentanor.photowidget.adapter.AdapterGradientMode;
import com.fentanor.photowidget.custom.TextM;
import com.fentanor.photowidget.item.ItemBorder;
import com.fentanor.photowidget.utils.OtherUtils;

public class DialogColorGradient extends Dialog {

    private final ColorGradientResult colorGradientResult;
    /**
     * The single state every control changes; it starts with two preset colors, and its radian and
     * angle keep whatever defaults ItemBorder gives them.
     */
    private final ItemBorder itemBorder;
    /**
     * These are kept as fields because updateLayout reads them after onCreate has built them.
     */
    private ViewPreview viewPreview;
    private TextM tvSweep;
    private TextM tvGradient;
    private RecyclerView rvMode;

    public DialogColorGradient(Context context, ColorGradientResult colorGradientResult) {
        super(context);
        this.colorGradientResult = colorGradientResult;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it, so only the two buttons do.
        setCancelable(false);

        itemBorder = new ItemBorder();
        itemBorder.addColor(Color.parseColor("#1CD6FF"), Color.parseColor("#26E3AB"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All sizes below are fractions of this width. With 1080 px the card is 972 px wide, the
        // title gets 43 px padding and 43.2 px text, and the preview is 360 px square.
        int widthScreen = OtherUtils.getWidthScreen(getContext());

        LinearLayout root = new LinearLayout(getContext());
        root.setGravity(Gravity.CENTER);

        LinearLayout llBackground = new LinearLayout(getContext());
        llBackground.setLayoutTransition(new LayoutTransition());
        llBackground.setOrientation(LinearLayout.VERTICAL);
        llBackground.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(llBackground, widthScreen * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(root);
        int width = widthScreen / 25;

        llBackground.setBackground(OtherUtils.bgLayout(getContext(), Color.WHITE));

        TextM textM = new TextM(getContext());
        textM.setTextColor(Color.parseColor("#454545"));
        textM.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4f * widthScreen / 100);
        textM.setPadding(width, width, width, width);
        textM.setText(R.string.color_gradient);
        llBackground.addView(textM, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        viewPreview = new ViewPreview(getContext());
        // The preview's side must equal the size ViewPreview.setData computes, or the gradient end
        // points would not line up with the drawn circle.
        llBackground.addView(viewPreview, widthScreen / 3, widthScreen / 3);

        // width is reused as a spacing unit and shrinks here to 1/50 of the screen (21 px at 1080
        // after integer division), then later to 1/35 (30 px) for the buttons.
        width = widthScreen / 50;

        LinearLayout llColorGradient = new LinearLayout(getContext());
        llColorGradient.setOrientation(LinearLayout.HORIZONTAL);
        View view = new View(getContext());
        // Three weight-1 spacers around the two toggles split the spare row width equally, so the
        // toggles sit evenly spaced across the row.
        llColorGradient.addView(view, new LinearLayout.LayoutParams(0, 10, 1));

        tvSweep = new TextM(getContext());
        tvSweep.setText(R.string.sweep);
        tvSweep.setTextColor(Color.parseColor("#0C9059"));
        tvSweep.setPadding(3 * width, width, 3 * width, width);
        tvSweep.setOnClickListener(view1 -> {
            // radian true selects the sweep gradient, and updateLayout then hides the direction
            // list, which only affects linear gradients.
            itemBorder.radian = true;
            updateLayout();
        });
        llColorGradient.addView(tvSweep, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View view1 = new View(getContext());
        llColorGradient.addView(view1, new LinearLayout.LayoutParams(0, 10, 1));

        tvGradient = new TextM(getContext());
        tvGradient.setText(R.string.linear);
        tvGradient.setTextColor(Color.parseColor("#0C9059"));
        tvGradient.setPadding(3 * width, width, 3 * width, width);
        tvGradient.setOnClickListener(view12 -> {
            itemBorder.radian = false;
            updateLayout();
        });
        llColorGradient.addView(tvGradient, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View view2 = new View(getContext());
        llColorGradient.addView(view2, new LinearLayout.LayoutParams(0, 10, 1));

        llBackground.addView(llColorGradient, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rvMode = new RecyclerView(getContext());
        // The adapter is seeded with the current angle. The callback ignores a repeat of the same
        // angle and otherwise stores it and repaints.
        rvMode.setAdapter(new AdapterGradientMode(itemBorder.angle, angle -> {
            if (itemBorder.angle != angle) {
                itemBorder.setAngle(angle);
                updateLayout();
            }
        }));
        rvMode.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(widthScreen / 25, 0, widthScreen / 25, 2 * width);
        llBackground.addView(rvMode, layoutParams);

        RecyclerView rvColor = new RecyclerView(getContext());
        rvColor.setAdapter(new AdapterColorGradient(itemColorDefault -> {
            // The chosen preset's colors are handed to itemBorder.addColor, and the preview is
            // redrawn from the result.
            itemBorder.addColor(itemColorDefault.getColors());
            updateLayout();
        }));
        // With a span count of 2 and horizontal orientation, presets form two rows that scroll
        // sideways.
        rvColor.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayout.HORIZONTAL, false));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(widthScreen / 25, 0, widthScreen / 25, width);
        llBackground.addView(rvColor, layoutParams1);

        LinearLayout llBtn = new LinearLayout(getContext());
        llBtn.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(width, 0, width, width);
        llBackground.addView(llBtn, layoutParams2);

        width = widthScreen / 35;

        TextM tvCancel = new TextM(getContext());
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.3f * widthScreen / 100);
        tvCancel.setPadding(0, width, 0, width);
        tvCancel.setGravity(Gravity.CENTER_HORIZONTAL);
        tvCancel.setOnClickListener(view13 -> onCancelClick());
        tvCancel.setText(R.string.cancel);
        tvCancel.setBackground(OtherUtils.bgLayout(getContext(), Color.parseColor("#b0b0b0")));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        layoutParams3.setMargins(0, 0, widthScreen / 50, 0);
        llBtn.addView(tvCancel, layoutParams3);

        TextM tvChoose = new TextM(getContext());
        tvChoose.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.3f * widthScreen / 100);
        tvChoose.setPadding(0, width, 0, width);
        tvChoose.setGravity(Gravity.CENTER_HORIZONTAL);
        tvChoose.setOnClickListener(view14 -> onChooseClick());
        tvChoose.setText(R.string.ok);
        tvChoose.setBackground(OtherUtils.bgLayout(getContext(), Color.parseColor("#0C9059")));
        // Equal weights split the button row between Cancel and OK, and Cancel's right margin
        // provides the gap.
        llBtn.addView(tvChoose, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // This must run after every view field is assigned, since updateLayout dereferences them;
        // it also sets the initial preview and toggle highlight.
        updateLayout();
    }

    /**
     * Repaints the preview, highlights whichever toggle matches radian and clears the other, and
     * shows the direction list only in linear mode.
     */
    private void updateLayout() {
        viewPreview.setData(itemBorder);
        if (itemBorder.radian) {
            tvSweep.setBackground(OtherUtils.bgStyleIconWeather(getContext(), Color.parseColor("#0C9059"), true));
            tvGradient.setBackgroundColor(Color.TRANSPARENT);
            rvMode.setVisibility(View.GONE);
        } else {
            tvGradient.setBackground(OtherUtils.bgStyleIconWeather(getContext(), Color.parseColor("#0C9059"), true));
            tvSweep.setBackgroundColor(Color.TRANSPARENT);
            rvMode.setVisibility(View.VISIBLE);
        }
    }

    private void onCancelClick() {
        cancel();
    }

    private void onChooseClick() {
        // Closes first, then passes the live itemBorder rather than a copy, so the receiver gets
        // the same object the dialog edited.
        cancel();
        colorGradientResult.onGradientResult(itemBorder);
    }

    /**
     * Draws a circle filled with a shader built from the current ItemBorder.
     */
    class ViewPreview extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ViewPreview(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
        }

        public void setData(ItemBorder border) {
            // Recomputed from the screen width so it matches the size given to this view in
            // onCreate, and it works even before the view has been laid out.
            int size = OtherUtils.getWidthScreen(getContext()) / 3;
            // Copies the color list into the int array the shader constructors take.
            int[] colors = new int[border.arrColor.size()];
            for (int i = 0; i < border.arrColor.size(); i++)
                colors[i] = border.arrColor.get(i);

            if (border.radian) {
                // A sweep gradient ignores angle and turns around the preview's center, using the
                // colors after OtherUtils.changeColorGradient.
                SweepGradient linearGradient = new SweepGradient(size / 2f, size / 2f,
                        OtherUtils.changeColorGradient(colors), null);
                paint.setShader(linearGradient);
            } else {
                // Each angle from 0 to 7 picks start and end points 45 degrees apart: 0 runs top
                // to bottom, 2 right to left, 4 bottom to top, and 6 left to right. Odd values run
                // diagonally, such as 7 from (0,0) to (size,size). Any other value matches no case
                // and keeps the previous shader. Null positions space the colors evenly, and CLAMP
                // extends the end colors past the line.
                switch (border.angle) {
                    case 0:
                        LinearGradient linearGradient = new LinearGradient(0, 0, 0, size,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                    case 1:
                        linearGradient = new LinearGradient(size, 0, 0, size,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                    case 2:
                        linearGradient = new LinearGradient(size, 0, 0, 0,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                    case 3:
                        linearGradient = new LinearGradient(size, size, 0, 0,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                    case 4:
                        linearGradient = new LinearGradient(0, size, 0, 0,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                    case 5:
                        linearGradient = new LinearGradient(0, size, size, 0,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                    case 6:
                        linearGradient = new LinearGradient(0, 0, size, 0,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                    case 7:
                        linearGradient = new LinearGradient(0, 0, size, size,
                                colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(linearGradient);
                        break;
                }
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The radius is 9/20 of the width, so the circle spans 90% of the view. In a 360 px
            // preview it is centered at 180,180 with radius 162.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 9f / 20, paint);
        }
    }

    /**
     * Implemented by the caller to receive the border when OK is pressed.
     */
    public interface ColorGradientResult {
        void onGradientResult(ItemBorder border);
    }
}
