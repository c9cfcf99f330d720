/*
 * Stacks the album heading and, below it, a native view, but only for users that RmSave does not
 * report as paid; this check runs once, when the view is built.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.nativenew.ViewNative;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.utils.OtherUtils;

public class ViewItemTitleAlbum extends LinearLayout {

    public ViewItemTitleAlbum(Context context) {
        super(context);
        setOrientation(VERTICAL);

        int widthScreen = OtherUtils.getWidthScreen(context);
        int margin = (int) getResources().getDimension(R.dimen.mar_rv);

        TextB textB = new TextB(context);
        textB.setText(R.string.my_album);
        textB.setTextColor(Color.BLACK);
        // Text size is 6.5 percent of the screen width in pixels, so a 1080 px screen gives 70.2
        // px.
        textB.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthScreen * 6.5F / 100);
        textB.setPadding(margin / 2, margin * 3 / 2, margin / 2, margin / 4);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        addView(textB, -1, -2);

        if (!RmSave.getPay(context)) {
            ViewNative nativeNew = new ViewNative(context);
            addView(nativeNew, -1, -2);
        }
    }
}
