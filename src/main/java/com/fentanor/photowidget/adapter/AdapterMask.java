/*
 * Lists mask shapes from PhotoUtils.arrMaskDefault with an extra null entry in front, and reports
 * taps as an index into the mask list as it was returned.
 */
package com.fentanor.photowidget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.custom.ViewItemMask;
import com.fentanor.photowidget.utils.PhotoUtils;

import java.util.ArrayList;

public class AdapterMask extends RecyclerView.Adapter<AdapterMask.Holder> {
    private final ArrayList<String[]> arr;
    private final MaskResult onItemClick;

    public AdapterMask(MaskResult onItemClick) {
        this.onItemClick = onItemClick;
        arr = PhotoUtils.arrMaskDefault();
        // Inserts null at index 0 of the list arrMaskDefault returned, shifting every mask down
        // one row; that first row is bound with a null mask.
        arr.add(0, null);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new ViewItemMask(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.mask.setMask(arr.get(position));
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    public interface MaskResult {
        void onMaskResult(int pos);
    }


    public class Holder extends RecyclerView.ViewHolder {
        ViewItemMask mask;

        public Holder(@NonNull ViewItemMask itemView) {
            super(itemView);
            this.mask = itemView;
            // Subtracts one to undo the inserted null entry, so the first row reports -1 and row 3
            // reports mask index 2.
            itemView.setOnClickListener(v -> onItemClick.onMaskResult(getLayoutPosition() - 1));
        }
    }
}
