/*
 * Offers to create a new widget: cancel dismisses the dialog, and the create button dismisses it
 * and then calls INewWidget.onCreateNewWidget.
 */
package com.fentanor.photowidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentanor.photowidget.R;

public class NewWidgetDialog extends Dialog {
    public interface INewWidget {
        void onCreateNewWidget();
    }

    private INewWidget iNewWidget;

    public NewWidgetDialog(Context context, INewWidget listener) {
        super(context);
        iNewWidget = listener;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_new_widget);

        TextView tvCancel = findViewById(R.id.tv_cancel_create_widget);
        // Uses dismiss, not cancel, so no cancel listener fires here.
        tvCancel.setOnClickListener(view -> dismiss());

        TextView tvCreateNew = findViewById(R.id.tv_create_new_widget);
        // The listener runs only from this button, once per tap, and only after dismiss.
        tvCreateNew.setOnClickListener(view -> {
            dismiss();
            iNewWidget.onCreateNewWidget();
        });
    }
}
