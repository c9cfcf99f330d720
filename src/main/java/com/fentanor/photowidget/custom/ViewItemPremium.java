/*
 * Lays out one horizontal comparison row: a leading icon, a title that takes the remaining width,
 * then two equal square images for the basic and pro columns. All three constructors run init, so
 * every child exists before setData is called. setData only sets the resource ids it is given.
 * Sizes come from the sdp dimension resources.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.intuit.sdp.R;

public class ViewItemPremium extends LinearLayout {

    private ImageView imIcon;
    private TextM tvTitle;
    private ImageView imBasic;
    private ImageView imPro;

    public ViewItemPremium(Context context) {
        super(context);
        init();
    }

    public ViewItemPremium(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewItemPremium(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init () {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pH = (int) getResources().getDimension(R.dimen._2sdp);
        setPadding(0, 0, pH, 0);

        int widthIcon = (int) getResources().getDimension(R.dimen._25sdp);
        int margin = (int) getResources().getDimension(R.dimen._10sdp);
        imIcon = new ImageView(getContext());
        LayoutParams params = new LayoutParams(widthIcon, widthIcon);
        // The horizontal margins are 1.5 times the vertical ones, for example 15 against 10 when
        // _10sdp resolves to 10.
        params.setMargins(margin * 3 / 2, margin, margin * 3 / 2, margin);
        addView(imIcon, params);

        tvTitle = new TextM(getContext());
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 lets the title take all the space left between the icon and the
        // two column images.
        params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        addView(tvTitle, params);

        int widthItem = (int) getResources().getDimension(R.dimen._35sdp);
        int p = (int) getResources().getDimension(R.dimen._5sdp);

        imBasic = new ImageView(getContext());
        imBasic.setPadding(p, p, p, p);
        addView(imBasic, widthItem, widthItem);

        imPro = new ImageView(getContext());
        imPro.setPadding(p, p, p, p);
        params = new LayoutParams(widthItem, widthItem);
        // Only the last image gets an end margin, which keeps it off the row's end edge.
        params.setMargins(0, 0, p, 0);
        addView(imPro, params);
    }

    /**
     * All four arguments are resource ids: drawables for the three images and a string resource
     * for the title.
     */
    public void setData(int icon, int textTitle, int idImBasic, int idImPremium) {
        imIcon.setImageResource(icon);

        tvTitle.setText(textTitle);

        imBasic.setImageResource(idImBasic);

        imPro.setImageResource(idImPremium);

    }
}
