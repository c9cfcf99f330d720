/*
 * Shows a two-button prompt whose title, message and both button labels are passed to the
 * constructor and copied into the dialog_rating layout in onCreate. Each button dismisses the
 * dialog first and then reports the choice to IRatingDialog: the negative button as onRemindLater,
 * the positive one as onRatingNow.
 */
package com.fentanor.photowidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentanor.photowidget.R;

public class RatingDialog extends Dialog {
    /**
     * cancelBtn becomes the label of the button that triggers onRemindLater.
     */
    public RatingDialog(Context context, String title, String msg, String positiveBtn, String cancelBtn, IRatingDialog listener) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.positiveButton = positiveBtn;
        this.negativeBtn = cancelBtn;
        this.iRatingDialog = listener;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        TextView tvTitle = findViewById(R.id.tv_scan_result_title);
        tvTitle.setText(title);

        TextView tvNote = findViewById(R.id.tv_scan_result_content);
        tvNote.setText(msg);

        TextView tvCancel = findViewById(R.id.tv_cancel_scan_result);
        tvCancel.setText(negativeBtn);
        tvCancel.setOnClickListener(view -> {
            dismiss();
            iRatingDialog.onRemindLater();
        });

        TextView tvAddNote = findViewById(R.id.tv_add_to_note);
        tvAddNote.setText(positiveButton);
        tvAddNote.setOnClickListener(view -> {
            dismiss();
            iRatingDialog.onRatingNow();
        });
    }

    /**
     * One of its two methods is called per button tap; closing the dialog another way, such as
     * with the back key, calls neither.
     */
    public interface  IRatingDialog{
        void onRemindLater();
        void onRatingNow();
    }

    private String title;
    private String msg;
    private String positiveButton;
    private String negativeBtn;

    private IRatingDialog iRatingDialog;
}
