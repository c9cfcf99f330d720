/*
 * Shows eight gradient direction items and keeps the chosen one as an index in angle. Each click
 * moves the choice to the tapped row, redraws the old and new rows, and reports the index to the
 * optional OnItemClick callback.
 */
package com.fentanor.photowidget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.custom.ViewItemModeGradient;

public class AdapterGradientMode extends RecyclerView.Adapter<AdapterGradientMode.Holder> {
    private int angle;
    private final OnItemClick onItemClick;

    public AdapterGradientMode(int angle, OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        this.angle = angle;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new ViewItemModeGradient(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each item gets its own position as its mode and is marked when that position equals
        // angle.
        holder.viewItemModeGradient.setData(position, angle == position);
    }

    @Override
    public int getItemCount() {
        return 8;
    }

    class Holder extends RecyclerView.ViewHolder {
        ViewItemModeGradient viewItemModeGradient;

        public Holder(@NonNull ViewItemModeGradient itemView) {
            super(itemView);
            viewItemModeGradient = itemView;
            itemView.setOnClickListener(v -> {
                // Keeps the old index so its row can be redrawn; tapping the chosen row redraws it
                // twice and still reports it.
                int pos = angle;
                angle = getLayoutPosition();
                notifyItemChanged(pos);
                notifyItemChanged(getLayoutPosition());
                // The callback may be null, and then the click only moves the selection.
                if (onItemClick != null) {
                    onItemClick.onItemClick(getLayoutPosition());
                }
            });
        }
    }
}
