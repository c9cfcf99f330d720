/*
 * Shows a dialog that asks for an album name and passes it to the ICreateNewAlbum listener when
 * the positive button is tapped. The longer constructor supplies the title, subtitle and button
 * label, and onCreate copies them into the layout. The cancel button only closes the dialog.
 */
package com.fentanor.photowidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanor.photowidget.R;

public class CreateAlbumDialog extends Dialog {

    /**
     * This constructor leaves the title, subtitle and button label unset and keeps the default
     * window background, unlike the five-argument constructor.
     */
    public CreateAlbumDialog(Context context, ICreateNewAlbum listener) {
        super(context);
        iCreateNewAlbum = listener;
    }

    public interface ICreateNewAlbum {
        void onCreateAlbum(String albumName);
    }

    /**
     * Called once for each accepted name, after the dialog has been dismissed.
     */
    private ICreateNewAlbum iCreateNewAlbum;

    private String title;
    private String subtitle;
    private String positiveButton;

    /**
     * Clears the window background so that only the layout's own shape shows.
     */
    public CreateAlbumDialog(Context context, String title, String subtitle, String positiveBtn, ICreateNewAlbum listener) {
        super(context);
        iCreateNewAlbum = listener;
        this.title = title;
        this.subtitle = subtitle;
        this.positiveButton = positiveBtn;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_album);

        TextView tvTitle = findViewById(R.id.tv_dialog_new_album_title);
        tvTitle.setText(title);

        TextView tvSubTitle = findViewById(R.id.tv_dialog_new_album_sub_title);
        tvSubTitle.setText(subtitle);

        EditText edName = findViewById(R.id.ed_album_name);
        TextView tvSave = findViewById(R.id.tv_save_new_tag);
        tvSave.setText(positiveButton);
        tvSave.setOnClickListener(view -> {
            String albumName = edName.getText().toString();
            // A blank or whitespace-only name only shows a toast and keeps the dialog open; a
            // non-blank name is passed on trimmed.
            if (albumName.trim().equals("")) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.album_name_empty), Toast.LENGTH_SHORT).show();
            } else {
                    // The dialog is dismissed before the listener runs, so it is already closing
                    // when the listener receives the name.
                    dismiss();
                    iCreateNewAlbum.onCreateAlbum(albumName.trim());
            }
        });

        TextView tvCancel = findViewById(R.id.tv_cancel_new_tag);
        tvCancel.setOnClickListener(view -> cancel());

    }

}
