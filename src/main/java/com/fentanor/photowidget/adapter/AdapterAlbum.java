/*
 * Feeds a RecyclerView with a title row followed by album rows, and passes taps on album rows to a
 * callback as album indexes. Position 0 is the only title row. Every later position is an album
 * row whose album is arrAlbum[position - 1], and the count adds trailing album rows that are bound
 * with no album.
 */
package com.fentanor.photowidget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.custom.ViewItemAlbum;
import com.fentanor.photowidget.custom.ViewItemTitleAlbum;
import com.fentanor.photowidget.item.ItemAlbum;

import java.util.ArrayList;

public class AdapterAlbum extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<ItemAlbum> arrAlbum;
    private final ItemAlbumClick itemAlbumClick;

    public AdapterAlbum(ArrayList<ItemAlbum> arrAlbum, ItemAlbumClick itemAlbumClick) {
        this.arrAlbum = arrAlbum;
        this.itemAlbumClick = itemAlbumClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        if (position == 0) {
            return new HolderTop(new ViewItemTitleAlbum(viewGroup.getContext()));
        } else return new HolderAlbum(new ViewItemAlbum(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HolderAlbum) {
            // With n albums the count is n + 3: positions 1..n show albums 0..n-1, and positions n
            // + 1 and n + 2 get null. For n = 5 the count is 8, and positions 6 and 7 are bound
            // with null.
            if (position > arrAlbum.size()) {
                ((HolderAlbum) viewHolder).viewItemAlbum.setAlbum(null);
            } else {
                ((HolderAlbum) viewHolder).viewItemAlbum.setAlbum(arrAlbum.get(position - 1));
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrAlbum.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        else return 1;
    }

    class HolderTop extends RecyclerView.ViewHolder {

        public HolderTop(@NonNull ViewItemTitleAlbum itemView) {
            super(itemView);
        }
    }

    class HolderAlbum extends RecyclerView.ViewHolder {
        ViewItemAlbum viewItemAlbum;

        public HolderAlbum(@NonNull ViewItemAlbum itemView) {
            super(itemView);
            viewItemAlbum = itemView;
            // Subtracts one to skip the title row, so a tap at position 3 reports album index 2;
            // the trailing rows report n and n + 1, which are past the end of arrAlbum.
            viewItemAlbum.setOnClickListener(v -> itemAlbumClick.onItemClick(getLayoutPosition() - 1));
        }
    }

    public interface ItemAlbumClick {
        void onItemClick(int pos);
    }
}
