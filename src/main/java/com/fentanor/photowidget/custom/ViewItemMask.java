/*
 * Wraps a mask preview in a padded square cell 14% of the screen width wide, with margins of one
 * fiftieth of it: 151 px and 21 px on a 1080 px screen. setMask passes the string array on to the
 * preview unchanged.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.widget.RelativeLayout;

import com.fentanor.photowidget.utils.OtherUtils;

public class ViewItemMask extends RelativeLayout {
    private final ViewMaskPreview im;

    public ViewItemMask(Context context) {
        super(context);
        int wScreen = OtherUtils.getWidthScreen(context);
        int margin = wScreen / 50;
        int sizeIm = wScreen * 14 / 100;
        setPadding(margin, 0, 0, 0);
        LayoutParams lp = new LayoutParams(sizeIm, sizeIm);
        lp.setMargins(margin, margin, margin / 2, margin * 3 / 4);
        im = new ViewMaskPreview(context);
        addView(im, lp);
    }

    public void setMask(String[] arr) {
        im.setData(arr);
    }
}
