/*
 * Shows a list of minute choices and reports the picked delay in seconds through TimeResult.
 * onCreate builds one row per entry of min, using each minute count as that row's view id, and
 * plays the opening animations. Every tap, whether on a row, the cancel label or the backdrop,
 * goes through onClick to hideDialog. hideDialog animates the panel and backdrop out and only then
 * cancels and decides whether to report a result.
 */
package com.fentanor.photowidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.custom.TextM;
import com.fentanor.photowidget.utils.OtherUtils;

public class DialogTime extends Dialog implements View.OnClickListener {
    private LinearLayout llAdd, llDialog;
    private View vDialog;
    private final TimeResult timeResult;
    private final int[] min;

    public DialogTime(Context context, TimeResult timeResult) {
        super(context, R.style.ThemeLight);
        this.timeResult = timeResult;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Minute options in display order. Each value also becomes its row's id, so a value
        // outside 1..60 would never be reported by hideDialog.
        min = new int[]{1,3,5,10,30,60};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ios);
        this.llAdd = findViewById(R.id.ll_add);
        this.llDialog = findViewById(R.id.ll_dialog);
        ((TextView) findViewById(R.id.tv_cancel_dialog)).setOnClickListener(this);
        vDialog = findViewById(R.id.v_dialog);
        vDialog.setOnClickListener(this);
        OtherUtils.anim(this.llDialog, R.anim.show_dialog, false);
        OtherUtils.anim(vDialog, R.anim.fade_in, false);
        // Each option gets a divider above it, so six values give six dividers and six rows.
        for (int m : min) {
            addDivider();
            addText(m, m + " " + getContext().getString(R.string.minutes));
        }
    }

    @Override
    public void onClick(View v) {
        hideDialog(v.getId());
    }

    public void hideDialog(int i) {
        OtherUtils.anim(llDialog, R.anim.hide_dialog, true);
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The backdrop is hidden when its fade ends, and cancel and any result follow 50
                // ms later on the calling thread's looper.
                vDialog.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                    cancel();
                    // Only ids from 1 to 60 produce a result. For example, the "10 minutes" row
                    // reports 10 * 60 = 600 seconds, and any other id just closes the dialog.
                    if (i >= 1 && i <= 60) {
                        timeResult.onTimeResult(i * 60);
                    }
                }, 50);
            }
        });
        vDialog.startAnimation(loadAnimation);
    }

    void addText(int id, String text) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the list width at the
        // height of its text.
        this.llAdd.addView(createText(id, text), new LinearLayout.LayoutParams(-1, -2));
    }

    void addDivider() {
        // Full width and exactly 1 pixel tall, drawn as a grey line by viewDivider.
        this.llAdd.addView(viewDivider(), new LinearLayout.LayoutParams(-1, 1));
    }

    private TextM createText(int i, String s) {
        TextM t = new TextM(getContext());
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        // The id carries the minute count back to hideDialog through onClick.
        t.setId(i);
        t.setText(s);
        t.setTextColor(Color.BLACK);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int p = (int) getContext().getResources().getDimension(com.intuit.sdp.R.dimen._9sdp);
        t.setPadding(0, p, 0, p);
        t.setOnClickListener(this);
        return t;
    }

    private View viewDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#C2C2C2"));
        return view;
    }

    public interface TimeResult {
        void onTimeResult(int delay);
    }
}
