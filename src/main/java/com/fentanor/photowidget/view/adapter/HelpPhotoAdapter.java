/*
 * Pages through a list of drawable resource ids, one image per item, loading each through Glide.
 * The list is kept by reference and its size is the item count, so changes made to it outside the
 * adapter show up only after a notify call.
 */
package com.fentanor.photowidget.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class HelpPhotoAdapter extends RecyclerView.Adapter<HelpPhotoAdapter.HelpPhotoViewHolder> {
    private List<Integer> listHelpPhoto;

    public HelpPhotoAdapter (List<Integer> listHelpPhoto) {
        this.listHelpPhoto = listHelpPhoto;
    }

    @NonNull
    @Override
    public HelpPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.help_photo_pager_item, parent, false);
        return new HelpPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpPhotoViewHolder holder, int position) {
        // The Integer is unboxed to an int here, so the list must not contain null.
        holder.bindView(listHelpPhoto.get(position));
    }

    @Override
    public int getItemCount() {
        return listHelpPhoto.size();
    }

    public static class HelpPhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView helpPhoto;
        public HelpPhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            helpPhoto = itemView.findViewById(R.id.help_photo);
        }

        public void bindView(int helpPhotoResId) {
            // Glide is bound to the view's context, so the load follows that context's lifecycle.
            Glide.with(itemView.getContext()).load(helpPhotoResId)
                    .into(helpPhoto);
        }
    }
}
