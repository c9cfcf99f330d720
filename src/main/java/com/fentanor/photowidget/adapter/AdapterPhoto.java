/*
 * Feeds a RecyclerView of photo tiles where adapter position 0 is an extra tile with no photo, and
 * positions 1..n show the stored photo names, so every list index is shifted by one. A tile click
 * reports the raw layout position through PhotoResult.onPickPhoto. A delete click reports the list
 * index, which is the position minus one, through onDeletePhoto.
 */
package com.fentanor.photowidget.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.custom.ViewItemPhoto;

import java.util.ArrayList;

public class AdapterPhoto extends RecyclerView.Adapter<AdapterPhoto.Holder> {
    private final ArrayList<String> arrPhoto;
    private final PhotoResult photoResult;

    public AdapterPhoto(ArrayList<String> arrPhoto, PhotoResult photoResult) {
        this.arrPhoto = arrPhoto;
        this.photoResult = photoResult;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new ViewItemPhoto(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Position 0 binds null; with two names the count is 3, and position 2 shows the name at
        // index 1.
        if (position == 0) {
            holder.viewItem.setPhoto(null);
        } else {
            holder.viewItem.setPhoto(arrPhoto.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The extra one counts the leading empty tile, so an empty list still yields one item.
        return arrPhoto.size() + 1;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ViewItemPhoto viewItem;

        public Holder(ViewItemPhoto itemView) {
            super(itemView);
            this.viewItem = itemView;
            itemView.setOnDelClick(view -> photoResult.onDeletePhoto(getLayoutPosition() - 1));
            itemView.setOnClickListener(view -> photoResult.onPickPhoto(getLayoutPosition()));
        }
    }

    public interface PhotoResult {
        void onDeletePhoto(int pos);

        void onPickPhoto(int pos);
    }
}
