/*
 * Shows a Realm-backed grid of photo thumbnails, each decoded from its stored bytes and
 * orientation code and then loaded with Glide. The IPhoto callback sets each thumbnail's size at
 * bind time and receives remove taps as adapter positions. A single edit-mode flag shared by all
 * rows controls whether the remove button is visible.
 */
package com.fentanor.photowidget.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.ultils.AssetFileUlti;
import com.bumptech.glide.Glide;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class PhotoAdapter extends RealmRecyclerViewAdapter<Photo, RecyclerView.ViewHolder> {
    /**
     * Read only in bindView, so a change made through enableEditMode shows on a row only when that
     * row is bound again.
     */
    private boolean isEditModeEnabled = false;
    private IPhoto iPhoto;

    public PhotoAdapter(OrderedRealmCollection<Photo> data, boolean autoUpdate, IPhoto iPhoto) {
        super(data, autoUpdate);
        this.iPhoto = iPhoto;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)  {
        return new PhotoHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_photo_item, parent, false));
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoThumbnail;
        ImageView btnRemovePhoto;

        public PhotoHolder(@NonNull View itemView) {
            super(itemView);
            photoThumbnail = itemView.findViewById(R.id.img_photo_thumbnail);
            btnRemovePhoto = itemView.findViewById(R.id.img_remove_photo);
            // Only the remove icon has a listener; taps elsewhere on the row do nothing in this
            // adapter.
            btnRemovePhoto.setOnClickListener(view -> iPhoto.onRemovePhoto(getAdapterPosition()));
        }

        private void bindView(Photo photo) {
            if (photo == null) {
                return;
            }

            // A bitmap that cannot be decoded is null, which Glide loads as an empty image, so a
            // recycled row never keeps its previous photo.
            Bitmap bitmap = AssetFileUlti.getBitmap(photo.getPhotoByteArr(), photo.getPhotoOrientCode());
            // Sizes are reapplied on every bind, unlike the album adapters, which set them once
            // when the holder is created.
            photoThumbnail.getLayoutParams().width = iPhoto.getMaxItemWidthInPx();
            photoThumbnail.getLayoutParams().height = iPhoto.getMaxItemHeightInPx();
            Glide.with(photoThumbnail).load(bitmap).into(photoThumbnail);
            // GONE takes the button out of the layout entirely rather than leaving an empty space.
            btnRemovePhoto.setVisibility(isEditModeEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoHolder h = (PhotoHolder) holder;
        h.bindView(getItem(position));
    }

    public void enableEditMode(boolean isEnable) {
        isEditModeEnabled = isEnable;
    }

    public interface IPhoto {
        int getMaxItemHeightInPx();

        int getMaxItemWidthInPx();

        void onRemovePhoto(int position);
    }
}
