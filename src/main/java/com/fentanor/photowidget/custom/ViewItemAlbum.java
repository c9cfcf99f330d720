/*
 * Builds, in code, a vertical album tile sized from the screen width. It holds a rounded square
 * card with a center-cropped thumbnail, a row with the album name and a widget icon, then a grey
 * photo-count line. setAlbum fills these from an ItemAlbum and hides the tile for null. It loads
 * the first photo with Glide from the app photo folder and shows the icon only when the album has
 * a positive widget id.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.item.ItemAlbum;
import com.fentanor.photowidget.utils.OtherUtils;
import com.bumptech.glide.Glide;

public class ViewItemAlbum extends LinearLayout {
    private final TextM tvName;
    private final ImageView imThumb;
    private final ImageView imWidget;
    private final TextL tvNum;

    public ViewItemAlbum(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        int wScreen = OtherUtils.getWidthScreen(context);
        int margin = (int) getResources().getDimension(R.dimen.mar_rv);
        // Two tiles share the width and each has a margin on both sides, so six margins come off
        // the screen width. With 1080 px and a 20 px margin this gives (1080 - 120) / 2 = 480 px
        // squares.
        int wImagePreview = (wScreen - margin * 6) / 2;

        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.WHITE);
        // Corner radius scales with the tile, 48 px for a 480 px tile, and the card shadow depth
        // is half a margin.
        cardView.setRadius(wImagePreview / 10f);
        cardView.setCardElevation(margin / 2f);
        LayoutParams lp = new LayoutParams(wImagePreview, wImagePreview);
        lp.setMargins(margin, margin, margin, margin);
        addView(cardView, lp);

        imThumb = new ImageView(context);
        imThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cardView.addView(imThumb, CardView.LayoutParams.MATCH_PARENT, CardView.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        tvName = new TextM(context);
        tvName.setTextColor(Color.BLACK);
        // Text sizes are raw pixels taken as a share of screen width, 4% here (43.2 px on a 1080
        // px screen), so the system font scale does not change them.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, wScreen * 4f / 100);
        tvName.setSingleLine();
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the name take whatever the icon leaves and end in an
        // ellipsis, rather than pushing the icon out of the row.
        LayoutParams lp1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp1.setMargins(margin * 5 / 4, 0, margin, 0);
        linearLayout.addView(tvName, lp1);

        imWidget = new ImageView(context);
        imWidget.setImageResource(R.drawable.ic_notification);
        LayoutParams lp2 = new LayoutParams(margin * 2, margin * 2);
        lp2.setMargins(0, 0, margin * 5 / 4, 0);
        linearLayout.addView(imWidget, lp2);

        tvNum = new TextL(context);
        tvNum.setTextColor(Color.parseColor("#a2a2a2"));
        tvNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, wScreen * 3.8f / 100);
        tvNum.setSingleLine();
        tvNum.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp3.setMargins(margin * 5 / 4, 0, margin, 0);
        addView(tvNum, lp3);
    }

    public void setAlbum(ItemAlbum itemAlbum) {
        if (itemAlbum == null) {
            // INVISIBLE rather than GONE keeps the tile's space, so a null slot leaves a blank
            // gap.
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        // A null or empty name falls back to the unknown string.
        if (itemAlbum.getName() != null && !itemAlbum.getName().isEmpty())
            tvName.setText(itemAlbum.getName());
        else
            tvName.setText(R.string.unknown);
        tvNum.setText(itemAlbum.getArrPhoto().size() + " " + getContext().getString(R.string.image));
        // The first stored name is the cover, resolved under the app photo directory. An album
        // with no photos shows the add-photo image instead.
        if (!itemAlbum.getArrPhoto().isEmpty())
            Glide.with(getContext()).load(OtherUtils.makePathPhoto(getContext()) + "/" + itemAlbum.getArrPhoto().get(0)).into(imThumb);
        else
            imThumb.setImageResource(R.drawable.im_thumb_add_photo);
        // A zero or negative widget id means none is linked, so the icon is removed from the row.
        if (itemAlbum.getIdWidget() <= 0)
            imWidget.setVisibility(GONE);
        else
            imWidget.setVisibility(VISIBLE);
    }
}
