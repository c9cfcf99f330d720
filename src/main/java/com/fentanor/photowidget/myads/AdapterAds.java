/*
 * Binds each ItemAds to a row inflated from the layout resource passed in; the name goes to one
 * text view and the icon address is loaded into an image view by Glide.
 */
package com.fentanor.photowidget.myads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.fentanor.photowidget.R;

import java.util.List;

/**
 * Rows of ActivityAds' list: the app's name and icon. Taps are handled by the list's listener.
 */
public class AdapterAds extends ArrayAdapter<ItemAds> {
    private final int resource;

    public AdapterAds(Context context, int resource, List<ItemAds> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; a new one is inflated only when the list has none
            // to give, and it is not attached because the list adds it itself.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ItemAds itemAds = getItem(position);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        ImageView imIcon = convertView.findViewById(R.id.im_icon);
        tvName.setText(itemAds.getNam());
        Glide.with(getContext()).load(itemAds.getImg()).into(imIcon);
        return convertView;
    }
}
