/*
 * Shows a premium upgrade screen: it lays out four feature rows in a list container and starts an
 * in-app purchase when the go-premium button is tapped. onCreate builds the billing helper that
 * both the purchase handler and onDestroy use, so the helper must exist before either of them
 * runs. A finished purchase shows a short toast and closes the screen. The other purchase outcomes
 * get empty callbacks and change nothing.
 */
package com.fentanor.photowidget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentanor.photowidget.custom.ViewItemPremium;
import com.fentanor.photowidget.rm.a_pro.MyBilling;
import com.fentanor.photowidget.rm.a_pro.MyBillingResult;

public class ActivityPremium extends BaseActivity {
    private MyBilling myBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so these light grey bar colors replace the ones the
        // base class set, while the base class's light system-bar flags stay in effect.
        Window window = getWindow();
        window.setNavigationBarColor(Color.parseColor("#F3F3F3"));
        window.setStatusBarColor(Color.parseColor("#F3F3F3"));
        setContentView(R.layout.activity_premium);
        findViewById(R.id.tv_go_premium).setOnClickListener(view -> onGoPremium());

        LinearLayout llContent = findViewById(R.id.ll_content);
        ViewItemPremium view1 = new ViewItemPremium(this);
        // Each row takes a feature icon, a label string and two status drawables; the first three
        // rows pass ic_basic and then im_done_pro.
        view1.setData(R.drawable.ic_pro_ads, R.string.no_ads, R.drawable.ic_basic, R.drawable.im_done_pro);
        llContent.addView(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewItemPremium view2 = new ViewItemPremium(this);
        view2.setData(R.drawable.ic_unlock_pro, R.string.unlock_all_widget, R.drawable.ic_basic, R.drawable.im_done_pro);
        llContent.addView(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewItemPremium view3 = new ViewItemPremium(this);
        view3.setData(R.drawable.ic_image_pro, R.string.add_image, R.drawable.ic_basic, R.drawable.im_done_pro);
        llContent.addView(view3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewItemPremium view4 = new ViewItemPremium(this);
        // Unlike the three rows above, this row passes im_done_pro in both status slots.
        view4.setData(R.drawable.ic_support, R.string.support, R.drawable.im_done_pro, R.drawable.im_done_pro);
        llContent.addView(view4, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Created last in onCreate; onGoPremium and onDestroy both dereference this field, so it
        // must be set before either can run.
        myBilling = new MyBilling(this, null);
    }

    private void onGoPremium() {
        // The product id comes from the id_pay string resource; only onPurchasesDone acts, and the
        // three other callbacks are empty.
        myBilling.makePurchase(getString(R.string.id_pay), new MyBillingResult() {
            @Override
            public void onPurchasesDone() {
                Toast.makeText(ActivityPremium.this, "Done", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onPurchasesProcessing() {

            }

            @Override
            public void onNotConnect() {

            }

            @Override
            public void onPurchasesCancel() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the billing helper before the activity's own teardown runs.
        myBilling.onDestroy();
        super.onDestroy();
    }
}
