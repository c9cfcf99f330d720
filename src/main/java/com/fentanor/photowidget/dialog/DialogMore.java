/*
 * Shows an animated menu panel over a backdrop view, offering rename and delete actions to the
 * caller's MoreResult. onCreate plays entry animations on both views. Any click, including one on
 * the backdrop, plays the exit animations. Once the backdrop has faded out, the dialog closes, and
 * only the rename or delete button triggers its callback.
 */
package com.fentanor.photowidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.utils.OtherUtils;

public class DialogMore extends Dialog implements View.OnClickListener {

    private final MoreResult moreResult;
    private View vDialog;
    private LinearLayout llDialog;

    public DialogMore(Context context, MoreResult moreResult) {
        // Uses the ThemeLight style with a transparent window background, so the layout's own
        // views supply everything visible.
        super(context, R.style.ThemeLight);
        this.moreResult = moreResult;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more);

        llDialog = findViewById(R.id.ll_dialog);

        findViewById(R.id.tv_cancel_dialog).setOnClickListener(this);
        findViewById(R.id.tv_rename).setOnClickListener(this);
        findViewById(R.id.tv_del).setOnClickListener(this);
        vDialog = findViewById(R.id.v_dialog);
        vDialog.setOnClickListener(this);

        OtherUtils.anim(llDialog, R.anim.show_dialog, false);
        OtherUtils.anim(vDialog, R.anim.fade_in, false);
    }

    @Override
    public void onClick(View v) {
        // Every registered view, including the backdrop and the cancel button, lands here, so the
        // exit animation runs whichever view was clicked.
        OtherUtils.anim(llDialog, R.anim.hide_dialog, true);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vDialog.setVisibility(View.GONE);
                // Waits 50 ms after the backdrop fade ends before closing, on a Handler bound to
                // the looper of the thread running this callback. The clicked view's id picks the
                // callback, and cancel or backdrop clicks invoke none.
                new Handler().postDelayed(() -> {
                    cancel();
                    if (v.getId()==R.id.tv_rename) moreResult.onEditName();
                    else if (v.getId()==R.id.tv_del) moreResult.onDelAlbum();
                }, 50);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vDialog.startAnimation(fadeOut);
    }

    public interface MoreResult {
        void onEditName();
        void onDelAlbum();
    }
}
