/*
 * Vertical layout that, once built, asks MyAds for the ad list and appends one inflated row per
 * ad. Each row shows the ad's name and a rounded icon and, when clicked, opens the store page
 * through RmUtils. Thin, indented dividers separate the rows. All three constructors go through
 * init, so the view behaves the same whether it is created in code or inflated from XML. Rows
 * appear only when MyAds calls back.
 */
package com.fentanor.photowidget.myads.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.myads.ItemAds;
import com.fentanor.photowidget.myads.MyAds;
import com.fentanor.photowidget.rm.utils.RmUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ViewAds extends LinearLayout {

    public ViewAds(Context context) {
        super(context);
        init();
    }

    public ViewAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAds(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        MyAds.getItemAds(this::addAds);
    }

    private void addAds(final ArrayList<ItemAds> ads) {
        // An empty list adds nothing, so the view stays blank.
        if (ads.size() == 0)
            return;
        // Counts the rows added so far and is compared with size to skip the divider after the
        // last row. With 3 ads, dividers follow rows 1 and 2 only.
        int index = 0;
        for (final ItemAds ad : ads) {
            index += 1;
            // Inflated with no parent; addView below sets width to match_parent and height to
            // size_item_setting.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ads, null);
            // Each lambda captures its own ad, so every row opens its own package.
            view.setOnClickListener(view1 -> RmUtils.ratePkg(getContext(), ad.getPkg()));
            TextView tv = view.findViewById(R.id.tv_name);
            tv.setText(ad.getNam());
            ImageView img = view.findViewById(R.id.im_icon);
            // The icon is loaded at 150×150 px, center-cropped and then given 35 px rounded
            // corners, so the rounding applies to the cropped square.
            RequestOptions requestOptions = new RequestOptions()
                    .override(150, 150)
                    .transform(new CenterCrop(), new RoundedCorners(35));
            Glide.with(img).load(ad.getImg()).apply(requestOptions).into(img);
            addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.size_item_setting));
            // divider between items, not after the last one
            View vGach = new View(getContext());
            vGach.setBackgroundColor(Color.parseColor("#cccccc"));
            // The divider is one pixel high and full width, with a left margin of _15dp, so the
            // line starts indented.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins((int) getResources().getDimension(R.dimen._15dp), 0, 0, 0);
            if (index < ads.size()) {
                addView(vGach, layoutParams);
            }
        }
    }
}
