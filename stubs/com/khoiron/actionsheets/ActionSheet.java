// Stand-in for the khoiron ActionSheet library's ActionSheet (not served here): a dialog at the
// bottom of the screen with an optional title, one clickable row per item and a cancel row, in
// the colours, sizes (sp) and fonts given. Tapping an item dismisses the dialog and reports the
// item and its position; cancel only dismisses.
package com.khoiron.actionsheets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.khoiron.actionsheets.callback.ActionSheetCallBack;

import java.util.List;

public class ActionSheet {
    private static final float SIZE_TEXT_TITLE = 13;

    private final Context context;
    private final List<String> data;
    private String title;
    private String cancelTitle = "Cancel";
    private int colorTitle = Color.GRAY;
    private int colorTitleCancel = Color.BLUE;
    private int colorData = Color.BLUE;
    private float sizeTextCancel = 17;
    private float sizeTextData = 17;
    private int fontCancelTitle;
    private int fontData;

    public ActionSheet(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public ActionSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheet setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
        return this;
    }

    public ActionSheet setColorTitle(int color) {
        this.colorTitle = color;
        return this;
    }

    public ActionSheet setColorTitleCancel(int color) {
        this.colorTitleCancel = color;
        return this;
    }

    public ActionSheet setColorData(int color) {
        this.colorData = color;
        return this;
    }

    public ActionSheet setSizeTextCancel(float sizeSp) {
        this.sizeTextCancel = sizeSp;
        return this;
    }

    public ActionSheet setSizeTextData(float sizeSp) {
        this.sizeTextData = sizeSp;
        return this;
    }

    public ActionSheet setFontCancelTitle(int fontRes) {
        this.fontCancelTitle = fontRes;
        return this;
    }

    public ActionSheet setFontData(int fontRes) {
        this.fontData = fontRes;
        return this;
    }

    public void create(ActionSheetCallBack callBack) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);

        if (title != null) {
            TextView titleView = row(title, colorTitle, SIZE_TEXT_TITLE, 0);
            titleView.setClickable(false);
            sheet.addView(titleView);
        }
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            TextView item = row(data.get(i), colorData, sizeTextData, fontData);
            item.setOnClickListener(v -> {
                dialog.dismiss();
                callBack.data(data.get(position), position);
            });
            sheet.addView(item);
        }

        TextView cancel = row(cancelTitle, colorTitleCancel, sizeTextCancel, fontCancelTitle);
        cancel.setOnClickListener(v -> dialog.cancel());
        sheet.addView(cancel);

        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    /**
     * One centred, clickable text row. A font that cannot be loaded leaves the default typeface.
     */
    private TextView row(String text, int color, float sizeSp, int fontRes) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics()));
        view.setPadding(padding, padding, padding, padding);
        view.setClickable(true);
        if (fontRes != 0) {
            Typeface typeface = ResourcesCompat.getFont(context, fontRes);
            if (typeface != null) {
                view.setTypeface(typeface);
            }
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
