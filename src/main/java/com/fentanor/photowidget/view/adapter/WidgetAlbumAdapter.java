/*
 * Lists Realm albums one per row with no extra tile, so adapter positions equal indices in the
 * collection. Each row shows the album name, its photo count and either its decoded thumbnail or
 * one fixed placeholder. Tile sizes come from the IWidgetAlbum callback when a holder is created.
 * Taps are passed on as adapter positions, which the callback resolves against the same
 * collection.
 */
package com.fentanor.photowidget.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.ultils.AssetFileUlti;
import com.bumptech.glide.Glide;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class WidgetAlbumAdapter extends RealmRecyclerViewAdapter<Album, RecyclerView.ViewHolder> {
    private IWidgetAlbum iWidgetAlbum;
    /**
     * Holds the same collection given to the superclass and is read only by getItemCount.
     */
    OrderedRealmCollection<Album> mData;

    public WidgetAlbumAdapter(OrderedRealmCollection<Album> mData, boolean autoUpdate, IWidgetAlbum iWidgetAlbum) {
        super(mData, autoUpdate);
        this.iWidgetAlbum = iWidgetAlbum;
        this.mData = mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)  {
        return new AlbumHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_album_item, parent, false));

    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView albumThumbnail;
        TextView tvAlbumName;
        TextView tvNumberPhoto;

        public AlbumHolder(@NonNull View itemView) {
            super(itemView);
            albumThumbnail = itemView.findViewById(R.id.img_album_thumbnail);
            // Applied once per holder at creation, so recycled rows keep the size returned when
            // they were inflated.
            albumThumbnail.getLayoutParams().height = iWidgetAlbum.getMaxItemHeightInPx();
            albumThumbnail.getLayoutParams().width = iWidgetAlbum.getMaxItemWidthInPx();
            tvAlbumName = itemView.findViewById(R.id.tv_album_name_item);
            tvNumberPhoto = itemView.findViewById(R.id.tv_num_photo_in_album);

            // The reported position is the album's index, since no tile comes before the albums.
            itemView.setOnClickListener(v -> iWidgetAlbum.onAlbumSelected(getAdapterPosition()));
        }

        private void bindView(Album album) {
            if (album == null) {
                return;
            }
            tvAlbumName.setText(album.getAlbumName());
            // String concatenation turns the count into text; setText given a bare int would read
            // it as a string resource id.
            tvNumberPhoto.setText(album.getNumberPhoto() + "");
            if (album.getThumbnail()!= null) {
                Photo thumbnailPhoto = album.getThumbnail();
                Bitmap thumbnailBM = AssetFileUlti.getBitmap(thumbnailPhoto.getPhotoByteArr(), thumbnailPhoto.getPhotoOrientCode());
                Glide.with(albumThumbnail).load(thumbnailBM).into(albumThumbnail);
            } else {
                // Unlike AlbumAdapter, the placeholder does not change with any view type.
                Glide.with(albumThumbnail).load(R.drawable.no_image_thumbnail).into(albumThumbnail);
            }
        }
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumHolder h = (AlbumHolder) holder;
        // There is no position offset here: row n binds album n.
        h.bindView(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface IWidgetAlbum {
        int getMaxItemHeightInPx();

        int getMaxItemWidthInPx();

        void onAlbumSelected(int position);
    }
}
