/*
 * Full-screen upgrade screen that starts an in-app purchase and reports the outcome to its caller
 * when it closes. onCreate wires the purchase button before it creates the billing helper; that
 * order works because a click can only arrive after onCreate has returned. A successful purchase
 * callback sets a flag, and onBackPressed turns that flag into RESULT_OK or RESULT_CANCELED. The
 * billing helper is released in onDestroy.
 */
package com.fentanor.photowidget.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.a_pro.MyBilling;
import com.fentanor.photowidget.rm.a_pro.MyBillingResult;

public class ActivityPremium extends AppCompatActivity {
    private MyBilling billingHD;
    /**
     * Set only by onPurchasesDone and read when the screen closes, so the caller sees RESULT_OK
     * only after a completed purchase.
     */
    private boolean isPurchasedSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.premium_layout);
        changeStatusBarColor();
        initView();
        initBilling();
    }

    private void initView() {
        TextView txvPremiumPurchase = findViewById(R.id.txv_premium__purchase);
        // The product id comes from a string resource. The processing, cancel and not-connected
        // outcomes change nothing, so the result stays cancelled.
        txvPremiumPurchase.setOnClickListener(view -> billingHD.makePurchase(getString(R.string.id_pay), new MyBillingResult() {
            @Override
            public void onPurchasesDone() {
                isPurchasedSuccess = true;
            }

            @Override
            public void onPurchasesProcessing() {
            }

            @Override
            public void onPurchasesCancel() {
            }

            @Override
            public void onNotConnect() {
            }
        }));
        ImageButton imvPremiumExit = findViewById(R.id.imv_premium__close);
        imvPremiumExit.setOnClickListener(view -> onBackPressed());
    }

    private void initBilling() {
        billingHD = new MyBilling(this, null);
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity and
        // delivers whatever result is set at that moment. The close button routes through here
        // too.
        if (isPurchasedSuccess) {
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    private void changeStatusBarColor() {
        Window w = getWindow();
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        // The navigation bar gets the same background colour as the status bar, so the system bars
        // match the full-screen layout.
        w.setNavigationBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //this code for make status bar icon color dark
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //this code for make status bar icon color dark
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (billingHD != null) billingHD.onDestroy();
        super.onDestroy();
    }
}
