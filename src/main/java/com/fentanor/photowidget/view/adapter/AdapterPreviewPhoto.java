/*
 * Renders one shared bitmap in three preview rows, each sizing its image from the display width in
 * pixels when the holder is created. setBmShow swaps the bitmap and rebinds every row; until one
 * is set, each row shows its own drawable instead. Because sizes are fixed in the holder
 * constructors, they follow the display width, not the width of the parent view.
 */
package com.fentanor.photowidget.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;

/**
 * Always shows exactly three rows, one per widget size. The position doubles as the view type, so
 * positions 0, 1 and 2 always get SmallPreviewHolder, MediumPreviewHolder and LargePreviewHolder.
 */
public class AdapterPreviewPhoto extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setBmShow is called, and null again if a caller passes null, which brings back
     * the per-row drawables.
     */
    private Bitmap bmShow;

    public void setBmShow(Bitmap bmShow) {
        this.bmShow = bmShow;
        // The whole list is rebound because all three rows show the same bitmap.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        if (viewType == 0) {
            return new SmallPreviewHolder(view);
        }
        if (viewType == 1) {
            return new MediumPreviewHolder(view);
        }
        return new LargePreviewHolder(view);
    }

    class SmallPreviewHolder extends RecyclerView.ViewHolder {
        ImageView im;
        public SmallPreviewHolder(@NonNull View itemView) {
            super(itemView);
            int dp15 = (int) itemView.getResources().getDimension(R.dimen._15dp);
            int w = itemView.getResources().getDisplayMetrics().widthPixels;
            View rl = itemView.findViewById(R.id.rl);
            ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
            // The row spans the screen minus 15dp on each side; on a 1080 px screen with 15dp at
            // 45 px this is 990 px.
            layoutParams.width = w - 2 * dp15;
            rl.setLayoutParams(layoutParams);
            im = itemView.findViewById(R.id.im_preview);
            // A square 40% of the screen width, with a left margin computed against the full
            // screen width: with w = 1080 the side is 432 px and the margin (1080 - 432) / 2 = 324
            // px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(4 * w / 10, 4 * w / 10);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins((w - 4 * w / 10) / 2, 0, 0, 0);
            im.setLayoutParams(lp);
        }
    }

    class MediumPreviewHolder extends RecyclerView.ViewHolder {
        ImageView im;
        public MediumPreviewHolder(@NonNull View itemView) {
            super(itemView);
            int w = itemView.getResources().getDisplayMetrics().widthPixels;
            im = itemView.findViewById(R.id.im_preview);
            // Width is 80% of the screen and height is scaled by 377/800, evaluated left to right
            // in integer math: w = 1080 gives 864 px wide and 864 * 377 / 800 = 407 px tall.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(8 * w / 10, 8 * w / 10 * 377/800);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            im.setLayoutParams(lp);
        }
    }

    class LargePreviewHolder extends RecyclerView.ViewHolder {
        ImageView im;
        public LargePreviewHolder(@NonNull View itemView) {
            super(itemView);
            int dp15 = (int) itemView.getResources().getDimension(R.dimen._15dp);
            int w = itemView.getResources().getDisplayMetrics().widthPixels;
            View rl = itemView.findViewById(R.id.rl);
            ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
            // Only 15dp is removed here, against 15dp on each side for the small row.
            layoutParams.width = w - dp15;
            rl.setLayoutParams(layoutParams);
            im = itemView.findViewById(R.id.im_preview);
            // A square 80% of the screen width; its left margin w / 10 - dp15 gives 108 - 45 = 63
            // px on a 1080 px screen with 15dp at 45 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(8 * w / 10, 8 * w / 10);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(w / 10 - dp15, 0, 0, 0);
            im.setLayoutParams(lp);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any type other than 0 or 1 goes to LargePreviewHolder, matching onCreateViewHolder.
        if (holder.getItemViewType() == 0) {
            SmallPreviewHolder h = (SmallPreviewHolder) holder;
            if (bmShow != null) {
                h.im.setImageBitmap(bmShow);
            }
            else {
                h.im.setImageResource(R.drawable.im_preview);
            }
        }
        else if (holder.getItemViewType() == 1) {
            MediumPreviewHolder h = (MediumPreviewHolder) holder;
            if (bmShow != null) {
                h.im.setImageBitmap(bmShow);
            }
            else {
                h.im.setImageResource(R.drawable.im_photo_mark2);
            }
        }
        else {
            LargePreviewHolder h = (LargePreviewHolder) holder;
            if (bmShow != null) {
                h.im.setImageBitmap(bmShow);
            }
            else {
                h.im.setImageResource(R.drawable.im_photo_mark3);
            }
        }

    }
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder of one size
        // for a row of another size.
        return position;
    }

    @Override
    public int getItemCount() {
        // The count stays 3 whether or not a bitmap has been set.
        return 3;
    }
}
