/*
 * A text view that switches its typeface to the bundled medium font as soon as it is built, after
 * the superclass has set itself up.
 */
package com.fentanor.photowidget.custom;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.fentanor.photowidget.R;

/**
 * A text view in the medium font.
 */
public class TextM extends AppCompatTextView {

    public TextM(Context context) {
        super(context);
        setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
    }
}
