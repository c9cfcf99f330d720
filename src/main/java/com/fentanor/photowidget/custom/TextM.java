package com.fentanor.photowidget.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.fentanor.photowidget.R;

/**
 * A text view in the medium font.
 */
public class TextM extends AppCompatTextView {

    public TextM(Context context) {
        super(context);
        init();
    }

    public TextM(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextM(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_medium));
    }
}
