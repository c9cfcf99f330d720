/*
 * Builds one photo slot: a rounded card that shows either a stored photo or an add-photo
 * placeholder, with a small delete button pinned to the end edge of the card's container. All
 * sizes come from the screen width. setPhoto switches between the two states, and setOnDelClick
 * sets the delete button's click listener.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.utils.OtherUtils;
import com.bumptech.glide.Glide;

public class ViewItemPhoto extends RelativeLayout {

    private final ImageView im;
    private final View vDel;

    public ViewItemPhoto(Context context) {
        super(context);

        int widthScreen = OtherUtils.getWidthScreen(context);
        // On a 1000 px wide screen the margin is 20 and the card 160 px, giving elevation 4, a
        // corner radius of about 22.9 and a 40 px delete button.
        int margin = widthScreen / 50;
        int size = widthScreen * 16 / 100;
        setPadding(margin, 0, 0, 0);
        RelativeLayout container = new RelativeLayout(context);
        // The id lets vDel align its end edge with this container.
        container.setId(565656);
        addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        CardView cardView = new CardView(context);

        cardView.setCardElevation((float) margin / 5);
        cardView.setRadius((float) size / 7);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin * 3 / 4);
        container.addView(cardView, params);

        im = new ImageView(context);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT, so the image fills the whole card and is center-cropped.
        cardView.addView(im, -1, -1);

        vDel = new View(context);
        vDel.setBackgroundResource(R.drawable.ic_del);
        int sizeDel = margin * 2;
        RelativeLayout.LayoutParams paramsDel = new RelativeLayout.LayoutParams(sizeDel, sizeDel);
        paramsDel.addRule(RelativeLayout.ALIGN_END, container.getId());
        addView(vDel, paramsDel);
    }

    public void setPhoto(String name) {
        // A null or empty name shows the placeholder and hides the delete button; otherwise Glide
        // loads the file at the photo folder path joined with the name.
        if (name != null && !name.isEmpty()) {
            Glide.with(im)
                    .load(OtherUtils.makePathPhoto(getContext()) + "/" + name)
                    .into(im);
            vDel.setVisibility(VISIBLE);
        }
        else {
            im.setImageResource(R.drawable.ic_add_photo);
            vDel.setVisibility(GONE);
        }
    }

    public void setOnDelClick(OnClickListener l) {
        vDel.setOnClickListener(l);
    }
}
