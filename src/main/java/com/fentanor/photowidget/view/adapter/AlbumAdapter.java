/*
 * Lists Realm albums behind an extra add tile at adapter position 0, so every album sits one row
 * lower than its index in the collection. The IAlbum callback supplies tile sizes and the current
 * view type when each holder is created. It receives taps as adapter positions: 0 for the add tile
 * and n for album n - 1. Album rows show the name, the photo count and either a decoded thumbnail
 * or a placeholder chosen by view type. onBindViewHolder, getItemCount, getItemViewType and
 * dataOffset all apply the same one-row shift and must change together.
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
import com.fentanor.photowidget.activity.MainActivity;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.ultils.AssetFileUlti;
import com.bumptech.glide.Glide;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class AlbumAdapter extends RealmRecyclerViewAdapter<Album, RecyclerView.ViewHolder> {
    private IAlbum iAlbum;
    /**
     * Holds the same collection given to the superclass and is read only by getItemCount.
     */
    OrderedRealmCollection<Album> mData;
    private static final int VIEW_TYPE_ADD_ALBUM = 0;
    private static final int VIEW_TYPE_ALBUM_ITEM = 1;

    public AlbumAdapter(OrderedRealmCollection<Album> data, boolean autoUpdate, IAlbum iAlbum) {
        super(data, autoUpdate);
        this.iAlbum = iAlbum;
        mData = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)  {
        if (viewType == VIEW_TYPE_ADD_ALBUM) {
            return new AddAlbumViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.recycler_album_plus_item, parent, false));
        } else {
            return new AlbumHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.recycler_album_item, parent, false));
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView albumThumbnail;
        TextView tvAlbumName;
        TextView tvNumberPhoto;

        public AlbumHolder(@NonNull View itemView) {
            super(itemView);
            albumThumbnail = itemView.findViewById(R.id.img_album_thumbnail);
            // Sizes are applied once at creation, so a holder keeps the dimensions the callback
            // returned when it was inflated, even after the callback starts returning other
            // values.
            albumThumbnail.getLayoutParams().height = iAlbum.getMaxItemHeightInPx();
            albumThumbnail.getLayoutParams().width = iAlbum.getMaxItemWidthInPx();
            tvAlbumName = itemView.findViewById(R.id.tv_album_name_item);
            tvNumberPhoto = itemView.findViewById(R.id.tv_num_photo_in_album);

            // Reports the adapter position, which counts the add tile, so the callback must
            // subtract one to reach the album.
            itemView.setOnClickListener(v -> iAlbum.onAlbumSelected(getAdapterPosition()));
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
                // The thumbnail is stored as bytes plus an orientation code and is decoded
                // synchronously on every bind.
                Bitmap thumbnailBM = AssetFileUlti.getBitmap(thumbnailPhoto.getPhotoByteArr(), thumbnailPhoto.getPhotoOrientCode());
                Glide.with(albumThumbnail).load(thumbnailBM).into(albumThumbnail);
            } else {
                // The placeholder follows the callback's view type: small and medium each pick
                // their own drawable, and any other value picks the large one.
                if (iAlbum.getAlbumViewType() == MainActivity.VIEW_TYPE_SMALL) {
                    Glide.with(albumThumbnail).load(R.drawable.no_image_thumbnail).into(albumThumbnail);
                } else if (iAlbum.getAlbumViewType() == MainActivity.VIEW_TYPE_MEDIUM) {
                    Glide.with(albumThumbnail).load(R.drawable.no_photo_medium).into(albumThumbnail);
                } else {
                    Glide.with(albumThumbnail).load(R.drawable.no_image_thumbnail_large).into(albumThumbnail);
                }


            }
        }
    }

    class AddAlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPlusBg;

        public AddAlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPlusBg = itemView.findViewById(R.id.img_plus_background);
            imgPlusBg.getLayoutParams().width = iAlbum.getMaxItemWidthInPx();
            // Only the small view type uses the full item height for the add tile. Other types use
            // half the item width, so a width of 400 px gives a 200 px tall tile.
            if (iAlbum.getAlbumViewType() == MainActivity.VIEW_TYPE_SMALL) {
                imgPlusBg.getLayoutParams().height = iAlbum.getMaxItemHeightInPx();
            } else {
                imgPlusBg.getLayoutParams().height = iAlbum.getMaxItemWidthInPx()/2;
            }

            // Always reports 0, which is the add tile's adapter position.
            itemView.setOnClickListener(view -> iAlbum.onAlbumSelected(0));
        }

        private void bindView() {
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 is always the add tile; position 3, for example, binds album index 2.
        if (position == 0)  {
            AddAlbumViewHolder h = (AddAlbumViewHolder) holder;
            h.bindView();
        } else {
            AlbumHolder h = (AlbumHolder) holder;
            h.bindView(getItem(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the album count, so an empty collection still shows the add tile.
        return mData.size() + 1;
    }

    @Override
    public int dataOffset() {
        // The add tile comes before the albums, so change notifications move down one row.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches onBindViewHolder: only position 0 gets the add-tile type.
        return (position > 0) ? VIEW_TYPE_ALBUM_ITEM : VIEW_TYPE_ADD_ALBUM;
    }

    public interface IAlbum {
        int getMaxItemHeightInPx();

        int getMaxItemWidthInPx();

        int getAlbumViewType();

        void onAlbumSelected(int position);
    }
}
