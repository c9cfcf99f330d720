/*
 * Shows information with a transparent window background; its only action is a close button that
 * dismisses it, and all its text comes from the dialog_info layout.
 */
package com.fentanor.photowidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentanor.photowidget.R;

public class InfoDialog extends Dialog {
    public InfoDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        TextView tvClose = findViewById(R.id.tv_close_dialog_info);
        tvClose.setOnClickListener(view -> dismiss());
    }
}
