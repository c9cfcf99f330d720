/*
 * Shows a non-cancelable confirmation dialog from a layout: OK runs the caller's
 * DeleteResult.onDelete and then closes, while Cancel only closes.
 */
package com.fentanor.photowidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.fentanor.photowidget.R;

public class DialogDelete extends Dialog {
    private final DeleteResult deleteResult;

    public DialogDelete(Context context, DeleteResult deleteResult) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.deleteResult = deleteResult;
        // Back presses and outside taps are ignored, so only the two buttons close it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> cancel());
        findViewById(R.id.tv_ok).setOnClickListener(view -> {
            // The callback runs while the dialog is still showing, and cancel follows it.
            deleteResult.onDelete();
            cancel();
        });
    }

    public interface DeleteResult {
        void onDelete();
    }
}
