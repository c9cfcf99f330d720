/*
 * Builds one settings row: an icon, a name beside it, and at the end either a time label or a next
 * arrow, with an optional thin divider under the text. The constructor only creates the icon and
 * the name; setData sizes and adds every child. For that reason setData must run exactly once per
 * row, because a second call would add imIcon and tvName again while they already have this
 * parent. setTime updates the label and does nothing for rows built without one.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.intuit.sdp.R;

public class ViewItemSetting extends RelativeLayout {

    private final ImageView imIcon;
    private final TextM tvName;
    /**
     * Stays null unless setData was called with isTime true.
     */
    private TextL tvTime;

    public ViewItemSetting(Context context) {
        super(context);

        imIcon = new ImageView(context);
        // Fixed id so the name, the end view and the divider can align against the icon with
        // RelativeLayout rules.
        imIcon.setId(123);

        tvName = new TextM(context);
        tvName.setTextColor(Color.BLACK);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setData(int idIcon, int idName, boolean isTime, boolean isLine) {
        int wImIcon = (int) getResources().getDimension(R.dimen._32sdp);
        int m = (int) getResources().getDimension(R.dimen._12sdp);
        // The vertical margin is two thirds of the start margin, for example 8 against 12.
        int m2 = m * 2 / 3;
        LayoutParams params = new LayoutParams(wImIcon, wImIcon);
        params.setMargins(m, m2, m2, m2);
        addView(imIcon, params);

        imIcon.setImageResource(idIcon);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Aligning top and bottom to the icon gives the name the icon's height, so CENTER_VERTICAL
        // centres the text on the icon.
        params.addRule(RelativeLayout.ALIGN_TOP, imIcon.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, imIcon.getId());
        params.addRule(RelativeLayout.END_OF, imIcon.getId());
        addView(tvName, params);
        tvName.setText(idName);

        if (isTime) {
            tvTime = new TextL(getContext());
            tvTime.setTextColor(Color.parseColor("#989898"));
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTime.setGravity(Gravity.CENTER_VERTICAL);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, imIcon.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, imIcon.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMargins(0, 0, m, 0);
            addView(tvTime, params);

        }
        else {
            ImageView imNext = new ImageView(getContext());
            imNext.setImageResource(com.fentanor.photowidget.R.drawable.im_next);
            // The arrow is 1.5 times m wide, for example 18 when m is 12.
            params = new LayoutParams((int) ((float) m * 3 / 2), LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, imIcon.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, imIcon.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMargins(0, 0, m, 0);
            addView(imNext, params);
        }

        // The divider is added only when isLine is false; it is 1 px tall, starts after the icon's
        // end and sits below it.
        if (!isLine) {
            View vLine = new View(getContext());
            vLine.setBackgroundColor(Color.parseColor("#C2C2C2"));
            params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            params.addRule(RelativeLayout.END_OF, imIcon.getId());
            params.addRule(RelativeLayout.BELOW, imIcon.getId());
            addView(vLine, params);
        }
    }

    public void setTime (int time) {
        // For example, time 5 gives "5 " followed by the min string resource.
        String text = time + " " + getContext().getString(com.fentanor.photowidget.R.string.min);
        if (tvTime != null) {
            tvTime.setText(text);
        }
    }
}
