/*
 * Lists border choices for a photo and reports the one the user picks through BorderResult. The
 * list is built once: a null entry at index 0 opens a color wheel, then come the two built-in
 * names border_default and border_gradient, then every file found in the border assets folder. The
 * path field holds the name of the current choice. Binding marks the row whose name equals it, and
 * each click that changes the choice redraws both the old and the new row. Three inner view
 * classes share BaseView, which owns the green selection-ring paint.
 */
package com.fentanor.photowidget.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.dialog.DialogColorGradient;
import com.fentanor.photowidget.item.ItemBorder;
import com.fentanor.photowidget.utils.OtherUtils;
import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;

public class AdapterBorder extends RecyclerView.Adapter<AdapterBorder.Holder> {
    private final ArrayList<ItemBorder> arrBorder;
    /**
     * Name of the currently selected entry; it may start as any string or as null, and then no row
     * is marked until a click sets it.
     */
    private String path;
    private final BorderResult borderResult;

    public AdapterBorder(Context context, String path, BorderResult borderResult) {
        this.borderResult = borderResult;
        this.path = path;
        arrBorder = new ArrayList<>();
        // Index 0 is kept null as the color-picker slot; getItemViewType, binding and the click
        // handler all test for null to find it.
        arrBorder.add(null);
        arrBorder.add(new ItemBorder("border_default"));
        arrBorder.add(new ItemBorder("border_gradient"));
        try {
            // Asset file names are added as given; if listing fails the error is printed and the
            // list keeps only the three fixed entries.
            String[] arr = context.getAssets().list("border");
            if (arr != null && arr.length > 0) {
                for (String s : arr) {
                    arrBorder.add(new ItemBorder(s));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the null slot to type 0, the two built-in names to type 1 and asset files to type
        // 2; onCreateViewHolder relies on these numbers.
        ItemBorder itemBorder = arrBorder.get(position);
        if (itemBorder == null) {
            return 0;
        } else if (itemBorder.path.equals("border_default") || itemBorder.path.equals("border_gradient")) {
            return 1;
        } else {
            return 2;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Only the null slot gets HolderTop, whose constructor calls onTop to give this first
            // item a left margin.
            return new HolderTop(new ViewItemColorBorder(parent.getContext()));
        } else if (viewType == 1) {
            return new Holder(new ViewItemColorBorder(parent.getContext()));
        } else return new Holder(new ViewItemBorderAssets(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemBorder itemBorder = arrBorder.get(position);
        if (itemBorder != null) {
            // Selection is matched by name with equals, so a null path marks nothing.
            boolean choose = itemBorder.path.equals(path);
            holder.baseView.setData(itemBorder.path, choose);
        } else {
            // The null slot is bound with a null path, which ViewColor draws as a filled gradient
            // circle that is never marked as selected.
            holder.baseView.setData(null, false);
        }
    }

    @Override
    public int getItemCount() {
        return arrBorder.size();
    }

    class HolderTop extends Holder {

        public HolderTop(@NonNull BaseView baseView) {
            super(baseView);
            baseView.onTop();
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        BaseView baseView;

        public Holder(@NonNull BaseView baseView) {
            super(baseView);
            this.baseView = baseView;
            baseView.setOnClickListener(v -> {
                // The entry is read at click time from the current layout position, so the
                // listener follows whatever row the holder is now showing.
                ItemBorder itemBorder = arrBorder.get(getLayoutPosition());
                if (itemBorder != null) {
                    if (itemBorder.path.equals("border_default")) {
                        // The default entry reports null as its result rather than an ItemBorder.
                        borderResult.onBorderResult(null);
                        // Finds the previously selected row by name before path is overwritten;
                        // pos stays -1 when the old path matches no entry, and then only the
                        // clicked row is redrawn.
                        int pos = -1;
                        for (ItemBorder item : arrBorder) {
                            if (item != null && item.path.equals(path)) {
                                pos = arrBorder.indexOf(item);
                                break;
                            }
                        }
                        path = "border_default";
                        if (pos != -1) {
                            notifyItemChanged(pos);
                        }
                        notifyItemChanged(getLayoutPosition());
                    } else if (itemBorder.path.equals("border_gradient")) {
                        // The gradient choice is reported only from the dialog's callback, so the
                        // selection moves only when the dialog delivers a result.
                        new DialogColorGradient(baseView.getContext(), itemBorder1 -> {
                            borderResult.onBorderResult(itemBorder1);
                            int pos = -1;
                            for (ItemBorder item : arrBorder) {
                                if (item != null && item.path.equals(path)) {
                                    pos = arrBorder.indexOf(item);
                                    break;
                                }
                            }
                            path = "border_gradient";
                            if (pos != -1) {
                                notifyItemChanged(pos);
                            }
                            notifyItemChanged(getLayoutPosition());
                        }).show();
                    } else {
                        borderResult.onBorderResult(itemBorder);
                        int pos = -1;
                        for (ItemBorder item : arrBorder) {
                            if (item != null && item.path.equals(path)) {
                                pos = arrBorder.indexOf(item);
                                break;
                            }
                        }
                        // Assets are reported as the list's own ItemBorder, and the asset file
                        // name becomes the selection.
                        path = itemBorder.path;
                        if (pos != -1) {
                            notifyItemChanged(pos);
                        }
                        notifyItemChanged(getLayoutPosition());
                    }
                } else {
                    // The null slot opens a flower-style color wheel with density 12; the
                    // color-selected listener and the cancel button do nothing.
                    ColorPickerDialogBuilder
                            .with(baseView.getContext())
                            .setTitle(baseView.getContext().getString(R.string.choose_color))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(selectedColor -> {
                            })
                            .setPositiveButton(baseView.getContext().getString(R.string.ok), (dialog, selectedColor, allColors) -> {
                                // Reports a new ItemBorder made from the picked color; this branch
                                // does not change path or redraw any row.
                                borderResult.onBorderResult(new ItemBorder(selectedColor));
                            })
                            .setNegativeButton(baseView.getContext().getString(R.string.cancel), (dialog, which) -> {
                            }).build().show();
                }
            });
        }
    }

    class ViewItemColorBorder extends BaseView {
        private final int size;
        private final ViewColor viewColor;

        public ViewItemColorBorder(Context context) {
            super(context);
            // Each item is a square 14 percent of the screen width: a 1080 px screen gives 1080 *
            // 14 / 100 = 151 px by integer division. ViewColor's shader center uses this same
            // size.
            size = OtherUtils.getWidthScreen(context) * 14 / 100;
            viewColor = new ViewColor(context);
            addView(viewColor, size, size);
        }

        @Override
        public void onTop() {
            LayoutParams layoutParams = (LayoutParams) viewColor.getLayoutParams();
            // Adds a left margin of one 45th of the screen width, for example 24 px on a 1080 px
            // screen.
            layoutParams.setMargins(OtherUtils.getWidthScreen(getContext()) / 45, 0, 0, 0);
            viewColor.setLayoutParams(layoutParams);
        }

        @Override
        public void setData(String path, boolean choose) {
            super.setData(path, choose);
            viewColor.setData(path, choose);
        }

        class ViewColor extends View {
            private final Paint paint;
            private boolean choose;
            private String path;

            public ViewColor(Context context) {
                super(context);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                // The text size is one 48th of the screen width and is used only for the Default
                // label.
                paint.setTextSize(OtherUtils.getWidthScreen(context) / 48f);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The paint style is set again in every branch because setData and earlier draws
                // leave it changed.
                if (path == null) {
                    paint.setStyle(Paint.Style.FILL);
                    // The radius is 0.36 of the width, for example 151 * 7.2 / 20 = 54.36 px; the
                    // same factor sizes the rings and the asset cut-out, so all items line up.
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20f, paint);
                } else if (path.equals("border_gradient")) {
                    paint.setStyle(Paint.Style.STROKE);
                    // The stroke is one 15th of the width, and the radius shrinks by half the
                    // stroke so the ring's outer edge stays at 0.36 of the width. For 151 px the
                    // stroke is about 10.07 and the radius about 49.33.
                    float sw = getWidth() / 15f;
                    paint.setStrokeWidth(sw);
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20f - sw / 2f, paint);
                } else {
                    // Reached for border_default, the only other name bound to this view.
                    paint.setStyle(Paint.Style.STROKE);
                    float sw = getResources().getDimension(R.dimen.stroke_sel) * 1.4f;
                    paint.setStrokeWidth(sw);
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20f - sw / 2f, paint);

                    paint.setStyle(Paint.Style.FILL);
                    // The label sits at 55 percent of the height, a little below center, using the
                    // paint's centered alignment.
                    canvas.drawText("Default", getWidth() / 2f, getHeight() * 55 / 100f, paint);
                }
                if (choose) {
                    // The selection ring uses BaseView's green pChoose at 0.425 of the width,
                    // outside the 0.36 circle; for a 151 px item that is about 64.2 px.
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 8.5f / 20f, pChoose);
                }
            }

            public void setData(String path, boolean choose) {
                this.choose = choose;
                this.path = path;
                if (path == null || path.equals("border_gradient")) {
                    // The sweep is centered at size / 2, which is the view's center because
                    // ViewColor is added at size by size. The first and last stops are the same
                    // color, so the sweep shows no seam.
                    paint.setShader(new SweepGradient(
                            size / 2f,
                            size / 2f,
                            new int[]{
                                    Color.parseColor("#FF0000"),
                                    Color.parseColor("#FFE600"),
                                    Color.parseColor("#00FF38"),
                                    Color.parseColor("#207691"),
                                    Color.parseColor("#A72E8D"),
                                    Color.parseColor("#FF0000"),
                            }, null));

                } else {
                    // Clearing the shader matters because a recycled view may still carry the
                    // gradient from an earlier bind.
                    paint.setShader(null);
                    paint.setColor(Color.parseColor("#B0B0B0"));
                }
                invalidate();
            }
        }
    }

    class ViewItemBorderAssets extends BaseView {
        private final ImageView im;
        private final ViewTop viewTop;

        public ViewItemBorderAssets(Context context) {
            super(context);
            // Same 14 percent square as ViewItemColorBorder, with the overlay stacked on the image
            // at the same size.
            int size = OtherUtils.getWidthScreen(context) * 14 / 100;
            im = new ImageView(context);
            addView(im, size, size);
            viewTop = new ViewTop(context);
            addView(viewTop, size, size);
        }

        @Override
        public void setData(String path, boolean choose) {
            super.setData(path, choose);
            // Loads the thumbnail through Glide from the app's border assets folder, by file name.
            Glide.with(getContext()).load("file:///android_asset/border/" + path).into(im);
            viewTop.setChoose(choose);
        }

        class ViewTop extends View {
            private final Paint p;
            private Path path;
            private boolean choose;

            public ViewTop(Context context) {
                super(context);
                p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(Color.WHITE);
            }

            public void setChoose(boolean choose) {
                this.choose = choose;
                invalidate();
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The overlay path is built once, on the first draw, from the size at that moment,
                // and then reused on later draws.
                if (path == null) {
                    path = new Path();
                    // The rectangle runs clockwise and the circle counterclockwise, so under the
                    // default winding fill the circle is left out. The white paint covers only the
                    // corners, and the image shows through a circle 0.36 of the width.
                    path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                    path.addCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 7.2f / 20f, Path.Direction.CCW);
                }
                canvas.drawPath(path, p);
                if (choose) {
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() * 8.5f / 20f, pChoose);
                }
            }
        }
    }

    class BaseView extends RelativeLayout {
        /**
         * Shared by every item view: the green stroke used for the selection ring, 1.4 times the
         * stroke_sel dimension.
         */
        final Paint pChoose;

        public BaseView(Context context) {
            super(context);
            pChoose = new Paint(Paint.ANTI_ALIAS_FLAG);
            pChoose.setStyle(Paint.Style.STROKE);
            pChoose.setColor(Color.parseColor("#0C9059"));
            pChoose.setStrokeWidth(getResources().getDimension(R.dimen.stroke_sel) * 1.4f);
        }

        /**
         * No-op defaults; both subclasses override setData, and only ViewItemColorBorder overrides
         * onTop.
         */
        public void setData(String path, boolean choose) {

        }

        public void onTop() {

        }
    }

}
