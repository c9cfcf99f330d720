/*
 * Shows a star rating dialog whose one action button opens either feedback or the store rating
 * page, chosen by the current rating. The field start holds that rating: the bar listener updates
 * it and change relabels the button, while onClick reads it to pick the action. Both actions mark
 * the app as rated through MyShare before launching. Only the first constructor sets a RateResult,
 * which hears onEnd from either closing path.
 */
package com.fentanor.photowidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.utils.ActionUtils;
import com.fentanor.photowidget.utils.MyShare;

public class DialogRate extends Dialog {
    private RateResult rateResult;
    private float start;
    private TextView tvRate;

    public DialogRate(@NonNull Context context, RateResult rateResult) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.rateResult = rateResult;
    }

    /**
     * Leaves rateResult null, so neither close nor the action button reports onEnd.
     */
    public DialogRate(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        AppCompatRatingBar ratingBar = findViewById(R.id.rate_bar);
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            start = rating;
            change();
        });
        // The rating starts at 5, so the button first shows the rate-now label. change writes to
        // tvRate, which is why the first call comes only after tvRate is found.
        start = 5f;
        tvRate = findViewById(R.id.tv_create);
        tvRate.setOnClickListener(this::onClick);
        change();
        findViewById(R.id.im_close).setOnClickListener(v -> {
            cancel();
            if (rateResult != null) {
                rateResult.onEnd();
            }
        });
    }

    private void change() {
        // Ratings below 4 count as low, so 3.5 shows the feedback label and 4.0 shows rate now.
        if (start < 4) {
            tvRate.setText(R.string.feedback);
        } else {
            tvRate.setText(R.string.rate_now);
        }
    }

    private void onClick(View v) {
        if (v.getId() == R.id.tv_create) {
            if (start < 4f) {
                feedback();
            } else {
                rate();
            }
        }
        cancel();
        if (rateResult != null) {
            // The callback fires 150 ms after cancel, on a Handler bound to the calling thread's
            // looper, whereas the close button calls onEnd at once.
            new Handler().postDelayed(() -> rateResult.onEnd(), 150);
        }
    }

    private void feedback() {
        MyShare.rated(getContext());
        ActionUtils.feedback(getContext());
    }

    private void rate() {
        MyShare.rated(getContext());
        ActionUtils.ratePkg(getContext(), getContext().getPackageName());
    }

    public interface RateResult {
        void onEnd();
    }
}
