/*
 * Lists size options as a single-choice RecyclerView. The pos field holds the selected adapter
 * position, and each bind marks the row at pos as chosen. A click updates pos, reports the chosen
 * ItemSize through SizeResult and redraws the old and new rows.
 */
package com.fentanor.photowidget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.custom.ViewSize;
import com.fentanor.photowidget.item.ItemSize;

import java.util.ArrayList;

public class AdapterSize extends RecyclerView.Adapter<AdapterSize.ViewHolder> {

    /**
     * -1 means nothing is selected; no bound position equals it, so no row starts marked.
     */
    private int pos = -1;
    private final ArrayList<ItemSize> arrSize;
    private final SizeResult sizeResult;

    public AdapterSize(ArrayList<ItemSize> arrSize, SizeResult sizeResult) {
        this.arrSize = arrSize;
        this.sizeResult = sizeResult;
    }

    @Override
    public AdapterSize.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_size, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.viewSize.setItemSize(arrSize.get(position), position == pos);
    }

    @Override
    public int getItemCount() {
        return arrSize.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewSize viewSize;

        public ViewHolder(View itemView) {
            super(itemView);
            viewSize = itemView.findViewById(R.id.view_size);
            viewSize.setOnClickListener(view -> {
                // The previous selection is kept so that row can be rebound unselected. For
                // example, moving from row 2 to row 5 refreshes rows 2 and 5 only, and the
                // callback runs before either redraw.
                int lastPos = pos;
                pos = getLayoutPosition();
                sizeResult.onResult(arrSize.get(pos));
                if (lastPos != -1)
                    notifyItemChanged(lastPos);
                notifyItemChanged(pos);
            });
        }
    }

    public interface SizeResult {
        void onResult(ItemSize itemSize);
    }
}
