/*
 * Exercises the settings screen, both purchase screens and the help pager under Robolectric.
 * Settings tests click rows and then check what each row stored through TinyDB or RmSave, which
 * activity it started and which toast it showed. The paid flag written by RmSave.putPay only shows
 * on a newly built screen. Purchases are driven from outside by broadcasting the store's
 * PURCHASES_UPDATED intent, so the purchase screens react through their own listener path. Started
 * intents, dialogs and toasts are read through Robolectric shadows after each click.
 */
package com.fentanor.photowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.fentanor.photowidget.activity.ActivityHelp;
import com.fentanor.photowidget.activity.SettingActivity;
import com.fentanor.photowidget.custom.ViewItemPremium;
import com.fentanor.photowidget.rm.nativenew.ViewNative;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.ultils.TinyDB;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPremiumTest {
    /**
     * The Robolectric application shared by every activity built here and by the TinyDB and RmSave
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new SettingActivity through setup, so it reads the stored settings again;
     * the interval test relies on this to check persistence.
     */
    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, or null when
     * none does; used for bottom-sheet options and premium row titles.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The store reports a purchase the way it does on a device: its PURCHASES_UPDATED broadcast. */
    private void storeReports(String sku, int jsonState) {
        // Response code 0 plus a JSON purchase whose productId and purchaseState change per call;
        // tests expect only their sku in state 0 to count as completed.
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        update.putExtra("RESPONSE_CODE", 0);
        update.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"purchaseState\":" + jsonState
                + ",\"purchaseToken\":\"token\",\"acknowledged\":true}");
        update.putExtra("INAPP_DATA_SIGNATURE", "signature");
        app.sendBroadcast(update);
        // Broadcast receivers run on the main looper, so idling delivers the update before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void intervalIsShownAndEachPositionIsStoredAsItself() {
        SettingActivity a = settings();
        TextView label = a.findViewById(R.id.tv_setting_refresh_time);
        String[] options = app.getResources().getStringArray(R.array.photo_refresh_time);
        // Seven options, positions 0 to 6; a fresh install shows option 0.
        assertEquals(7, options.length);
        assertEquals(options[0], label.getText().toString());
        for (int position = 0; position < options.length; position++) {
            // Each pass reopens the picker and picks one option by its text. The sheet must close
            // and the label must show that option.
            a.findViewById(R.id.rl_setting_photo_refresh_time).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            findText(sheet.getWindow().getDecorView(), options[position]).performClick();
            assertFalse(sheet.isShowing());
            assertEquals(options[position], label.getText().toString());
            // AlarmReceiver reads the interval through TinyDB.
            assertEquals(position, new TinyDB(app).getInt("key_repeat_time"));
        }
        // The loop ends on position 6, so a newly built screen must show option 6.
        TextView reopened = settings().findViewById(R.id.tv_setting_refresh_time);
        assertEquals(options[6], reopened.getText().toString());
    }

    @Test
    public void policyOpensBrowserOrToastsWhenNoneResolves() {
        SettingActivity a = settings();
        a.findViewById(R.id.rl_setting_policy).performClick();
        // The first click resolves because Robolectric, by default, lets any started intent
        // through.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());

        // checkActivities(true) makes startActivity fail when nothing resolves the intent; that
        // failure must lead to a toast and no started activity.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.rl_setting_policy).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("No browser available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAppStoresRatedFlagAndOpensStorePage() {
        SettingActivity a = settings();
        a.findViewById(R.id.rl_setting_rating_app).performClick();
        // The rated flag is written, and the store page's market URI carries this app's package
        // id.
        assertTrue(new TinyDB(app).getBoolean("key_user_rating"));
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void freeUserSeesPromotionAndUpsellPaidUserSeesPurchasedAndNoAd() {
        // A free user gets exactly one ViewNative in ll_native and the go_premium label.
        SettingActivity free = settings();
        LinearLayout ads = free.findViewById(R.id.ll_native);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof ViewNative);
        assertEquals(app.getString(R.string.go_premium),
                ((TextView) free.findViewById(R.id.tv_premium_status)).getText().toString());

        // The paid flag is read when the screen is built, so a new SettingActivity is needed to
        // see it.
        RmSave.putPay(app, true);
        SettingActivity paid = settings();
        assertEquals(0, ((LinearLayout) paid.findViewById(R.id.ll_native)).getChildCount());
        assertEquals(app.getString(R.string.premium_purchased),
                ((TextView) paid.findViewById(R.id.tv_premium_status)).getText().toString());
        View row = paid.findViewById(R.id.rl_setting_remove_ads);
        // The remove-ads row becomes unclickable, and even a forced click starts nothing.
        assertFalse(row.isClickable());
        row.performClick();
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void goPremiumOpensPurchaseScreenAndOnlyOkMarksPurchase() {
        SettingActivity a = settings();
        View row = a.findViewById(R.id.rl_setting_remove_ads);
        TextView status = a.findViewById(R.id.tv_premium_status);
        row.performClick();
        // The upsell opens for a result, and only RESULT_OK may change the status.
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.fentanor.photowidget.activity.ActivityPremium.class.getName(),
                open.intent.getComponent().getClassName());

        // A cancelled result keeps the go_premium label and leaves the row clickable, so the user
        // can try again.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.go_premium), status.getText().toString());
        assertTrue(row.isClickable());

        // RESULT_OK changes the label, disables the row and toasts reload_app.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.premium_purchased), status.getText().toString());
        assertFalse(row.isClickable());
        assertEquals(app.getString(R.string.reload_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseScreenReturnsOkOnlyAfterCompletedPurchase() {
        ActivityController<com.fentanor.photowidget.activity.ActivityPremium> first =
                Robolectric.buildActivity(com.fentanor.photowidget.activity.ActivityPremium.class).setup();
        // No store here: billing cannot connect, so the purchase reports onNotConnect.
        first.get().findViewById(R.id.txv_premium__purchase).performClick();
        // Closing after the purchase that could not connect must finish with RESULT_CANCELED.
        first.get().findViewById(R.id.imv_premium__close).performClick();
        assertTrue(first.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first.get()).getResultCode());
        // The first screen is torn down before a second one is built to try the broadcast path.
        first.pause().stop().destroy();

        com.fentanor.photowidget.activity.ActivityPremium p =
                Robolectric.buildActivity(com.fentanor.photowidget.activity.ActivityPremium.class).setup().get();
        p.findViewById(R.id.txv_premium__purchase).performClick();
        // Another product's purchase is ignored, and id_pay in state 4 does not set the paid flag.
        // Only id_pay in state 0 does.
        storeReports("other.product", 0);
        storeReports(app.getString(R.string.id_pay), 4);
        assertFalse(RmSave.getPay(app));
        storeReports(app.getString(R.string.id_pay), 0);
        assertTrue(RmSave.getPay(app));
        // Closing after the completed purchase returns RESULT_OK.
        p.findViewById(R.id.imv_premium__close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void rootPremiumShowsFourRowsAndClosesAfterCompletedPurchase() {
        // This is the ActivityPremium in this package, not the activity package's screen used
        // above; it lists four ViewItemPremium rows in the titles' order.
        ActivityPremium p = Robolectric.buildActivity(ActivityPremium.class).setup().get();
        LinearLayout rows = p.findViewById(R.id.ll_content);
        assertEquals(4, rows.getChildCount());
        int[] titles = {R.string.no_ads, R.string.unlock_all_widget, R.string.add_image, R.string.support};
        for (int i = 0; i < 4; i++) {
            assertTrue(rows.getChildAt(i) instanceof ViewItemPremium);
            assertTrue(findText(rows.getChildAt(i), app.getString(titles[i])) != null);
        }
        p.findViewById(R.id.tv_go_premium).performClick();
        // Tapping go premium alone leaves the screen open. The completion broadcast closes it with
        // a Done toast and sets the paid flag.
        assertFalse(p.isFinishing());
        storeReports(app.getString(R.string.id_pay), 0);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        assertTrue(RmSave.getPay(app));
    }

    @Test
    public void helpHasSixPagesWithDotsAndGuideTextFollowsPage() {
        ActivityHelp h = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        ViewPager2 pager = h.findViewById(R.id.photo_help_pager);
        TabLayout dots = h.findViewById(R.id.tab_help_layout);
        TextView guide = h.findViewById(R.id.tv_guide);
        // Six pages and six tab dots kept in step, with help_1 shown on page 0.
        assertEquals(6, pager.getAdapter().getItemCount());
        assertEquals(6, dots.getTabCount());
        assertEquals(app.getString(R.string.help_1), guide.getText().toString());

        // Without smooth scrolling the page changes at once, so the guide shows help_3 with no
        // idling.
        pager.setCurrentItem(2, false);
        assertEquals(app.getString(R.string.help_3), guide.getText().toString());
        // Tapping the last dot moves the pager to page 5, so the dots drive the pager as well as
        // follow it.
        dots.getTabAt(5).view.performClick();
        assertEquals(5, pager.getCurrentItem());
        assertEquals(app.getString(R.string.help_6), guide.getText().toString());

        // The back button finishes the help screen.
        h.findViewById(R.id.help_btn_back).performClick();
        assertTrue(h.isFinishing());
    }
}
