/*
 * Asks the user to confirm an album deletion: cancel closes the dialog, and delete closes it and
 * then calls IDeleteAlbum.onDeleteAlbum. The dialog holds no album data, so the listener must know
 * what to delete.
 */
package com.fentanor.photowidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentanor.photowidget.R;

public class DeleteAlbumDialog extends Dialog {

    public interface IDeleteAlbum {
        void onDeleteAlbum();
    }

    private IDeleteAlbum iDeleteAlbum;

    public DeleteAlbumDialog(Context context, IDeleteAlbum listener) {
        super(context);
        iDeleteAlbum = listener;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_delete);

        TextView tvCancel = findViewById(R.id.tv_cancel_delete_tag);
        tvCancel.setOnClickListener(view -> cancel());

        TextView tvDelete = findViewById(R.id.tv_delete_tag);
        // Calls cancel rather than dismiss before the callback, so any cancel listener set on the
        // dialog also fires on delete.
        tvDelete.setOnClickListener(view -> {
            cancel();
            iDeleteAlbum.onDeleteAlbum();
        });
    }
}
