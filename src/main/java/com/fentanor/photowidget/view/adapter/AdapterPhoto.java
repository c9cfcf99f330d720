/*
 * Shows a Realm-backed list of photos as editable tiles, each decoded from the photo's stored
 * bytes and orientation code and then handed to Glide. Each tile reports three taps back through
 * the RemovePhoto callback: the remove icon, the resize icon and the tile itself, each with the
 * row's layout position. The callback receives only positions, so it must look the photo up in the
 * same collection to act on it.
 */
package com.fentanor.photowidget.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.ultils.AssetFileUlti;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class AdapterPhoto extends RealmRecyclerViewAdapter<Photo, RecyclerView.ViewHolder> {
    /**
     * Set once in the constructor and captured by the click listeners of every Holder.
     */
    private final RemovePhoto removePhoto;

    public AdapterPhoto(OrderedRealmCollection<Photo> mData, boolean autoUpdate, RemovePhoto removePhoto) {
        super(mData, autoUpdate);
        this.removePhoto = removePhoto;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_photo, parent, false);
        return new Holder(view);
    }

    class Holder extends RecyclerView.ViewHolder {
        RoundedImageView im;

        public Holder(@NonNull View itemView) {
            super(itemView);
            im = itemView.findViewById(R.id.im_item_photo);
            // Listeners are attached once per holder and read the position only at click time, so
            // a recycled holder reports the row it currently shows rather than the one it was
            // created for.
            itemView.findViewById(R.id.im_remove).setOnClickListener(v -> removePhoto.onRemove(getLayoutPosition()));
            itemView.findViewById(R.id.im_resize).setOnClickListener(v -> removePhoto.onResize(getLayoutPosition()));
            itemView.setOnClickListener(v -> removePhoto.onSelected(getLayoutPosition()));
        }

        private void bindView(Photo photo) {
            // On a null photo the method returns early and leaves the image view unchanged. A bitmap
            // that cannot be decoded is null, which Glide loads as an empty image.
            if (photo == null) {
                return;
            }

            Bitmap bitmap = AssetFileUlti.getBitmap(photo.getPhotoByteArr(), photo.getPhotoOrientCode());
            Glide.with(im).load(bitmap).into(im);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only Holder is ever created by this adapter, so this cast holds for its own holders.
        Holder h = (Holder) holder;
        h.bindView(getItem(position));
    }

    public interface RemovePhoto {
        void onRemove(int position);

        void onResize(int position);

        void onSelected(int position);
    }
}
