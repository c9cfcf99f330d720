/*
 * Shows a dialog that asks for an album name and hands the trimmed text to a NameResult callback.
 * The constructor stores the callback and the edit flag. onCreate wires the buttons and, when
 * isEdit is true, swaps in the rename title and message. OK goes through onDone, which reports the
 * name and then closes, while Cancel closes without any callback.
 */
package com.fentanor.photowidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fentanor.photowidget.R;

public class DialogNewAlbum extends Dialog {
    private final NameResult nameResult;
    private EditText edtName;
    private final boolean isEdit;

    public DialogNewAlbum(Context context, boolean isEdit, NameResult name) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.nameResult = name;
        this.isEdit = isEdit;
        // Back presses and outside taps do not dismiss, so the dialog closes only through Cancel
        // or through OK with a non-blank name.
        setCancelable(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_album);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> cancel());
        edtName = findViewById(R.id.edt_name);
        edtName.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/FontsFree-Net-SFProDisplay-Thin.ttf"));
        findViewById(R.id.tv_ok).setOnClickListener(v -> onDone());
        if (isEdit) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.rename);
            ((TextView) findViewById(R.id.tv_content)).setText(R.string.content_rename);
        }
    }

    private void onDone() {
        // Surrounding whitespace is dropped, so "  Trip  " is reported as "Trip".
        String trim = edtName.getText().toString().trim();
        // Empty or blank input keeps the dialog open and never calls onName.
        if (trim.isEmpty()) {
            return;
        }
        nameResult.onName(trim);
        cancel();
    }

    public interface NameResult {
        void onName(String name);
    }

}
