/*
 * Shows the fixed palette from OtherUtils.getArrBg as color items and reports a newly tapped item
 * through OnColorResult. The color field holds the current choice and starts at the first palette
 * entry. Binding marks rows that match it. A click that changes the choice redraws the old and new
 * rows before reporting.
 */
package com.fentanor.photowidget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.custom.ViewItemColor;
import com.fentanor.photowidget.item.ItemColorDefault;
import com.fentanor.photowidget.utils.OtherUtils;

import java.util.ArrayList;

public class AdapterColorGradient extends RecyclerView.Adapter<AdapterColorGradient.Holder> {
    private final ArrayList<ItemColorDefault> arrColor;
    private final boolean isAll;
    private ItemColorDefault color;
    private final OnColorResult onColorResult;

    public AdapterColorGradient(OnColorResult onColorResult) {
        this.onColorResult = onColorResult;
        arrColor = OtherUtils.getArrBg();
        // getArrBg must return at least one item, since the first one is taken as the initial
        // choice.
        color = arrColor.get(0);
        isAll = false;
    }


    @Override
    public int getItemViewType(int position) {
        // With isAll false, as the constructor sets it, every position is type 1; type 0 for
        // position 0 applies only when isAll is true.
        if (!isAll) return 1;
        else {
            if (position == 0) {
                return 0;
            } else return 1;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HolderTop(new ViewItemColor(parent.getContext()));
        } else return new Holder(new ViewItemColor(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        boolean choose = false;
        if (color != null) {
            // A null color marks no row.
            choose = color.check(arrColor.get(position));
        }
        holder.viewItemColor.setColor(arrColor.get(position), choose);
    }

    @Override
    public int getItemCount() {
        return arrColor.size();
    }

    class HolderTop extends Holder {

        public HolderTop(@NonNull ViewItemColor itemView) {
            super(itemView);
            itemView.onTop();
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        ViewItemColor viewItemColor;

        public Holder(@NonNull ViewItemColor itemView) {
            super(itemView);
            viewItemColor = itemView;
            itemView.setOnClickListener(v -> {
                ItemColorDefault item = arrColor.get(getLayoutPosition());
                int pos = -1;
                // Looks up the row of the current choice with check and stops at the first match;
                // pos stays -1 if color is null or matches nothing.
                for (int i = 0; i < arrColor.size(); i++) {
                    if (color != null) {
                        if (arrColor.get(i).check(color)) {
                            pos = i;
                            break;
                        }
                    }
                }
                // Tapping the row already chosen does nothing and reports nothing. Otherwise, with
                // the choice at 2 and a tap at 5, rows 2 and 5 are redrawn and item 5 is reported.
                if (pos != getLayoutPosition()) {
                    color = item;
                    if (pos != -1) {
                        notifyItemChanged(pos);
                    }
                    notifyItemChanged(getLayoutPosition());
                    onColorResult.onItemColorClick(color);
                }
            });
        }
    }
}
