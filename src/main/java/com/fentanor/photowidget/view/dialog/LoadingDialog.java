/*
 * Shows a blocking progress dialog that the user cannot cancel, spinning its image with the
 * OtherUtils rotation animation until code calls cancel.
 */
package com.fentanor.photowidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.ultils.OtherUtils;

public class LoadingDialog extends Dialog {
    private ImageView imgLoading;

    public LoadingDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.dialog_waiting);
        imgLoading = findViewById(R.id.im_loading);

        imgLoading.startAnimation(OtherUtils.animRotate());
    }

    /**
     * Stops the rotation before closing; the null check covers cancel being called before onCreate
     * has run.
     */
    @Override
    public void cancel() {
        if (imgLoading != null) {
            imgLoading.clearAnimation();
        }
        super.cancel();
    }
}
