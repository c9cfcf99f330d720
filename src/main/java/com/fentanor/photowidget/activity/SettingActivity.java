/*
 * Settings screen that reads the saved photo refresh choice and premium flag, then wires up the
 * rows for refresh interval, privacy policy, rating and premium purchase. onCreate must call
 * getUserSetting before initView, because initView reads repeatTimeCode, listRepeatTime and
 * isPremiumPurchased, which getUserSetting fills. A refresh choice picked in the action sheet is
 * shown at once and stored as its list position under "key_repeat_time". Returning from the
 * premium screen with RESULT_OK switches the premium row to its purchased state without recreating
 * the activity.
 */
package com.fentanor.photowidget.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.nativenew.ViewNative;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.ultils.MySharePref;
import com.fentanor.photowidget.ultils.OtherUtils;
import com.fentanor.photowidget.ultils.TinyDB;
import com.khoiron.actionsheets.ActionSheet;
import com.khoiron.actionsheets.callback.ActionSheetCallBack;

import java.util.Arrays;
import java.util.List;

public class SettingActivity extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult to recognise the premium screen's result; results
     * with any other code are ignored there.
     */
    private static final int REQ_OPEN_PREMIUM = 66;
    private MySharePref mySharePref;
    TextView tvRepeatTime, tvPremiumStatus;
    int repeatTimeCode;
    RelativeLayout goPremium;
    List<String> listRepeatTime;
    boolean isPremiumPurchased = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        changeStatusBarColor();
        getUserSetting();
        initView();
    }

    private void getUserSetting() {
        mySharePref = new MySharePref(this);
        // A stored -1 is turned into 0, so the first entry of the photo_refresh_time array is
        // shown.
        repeatTimeCode = mySharePref.getPhotoRefreshIntOpt("key_repeat_time");
        if (repeatTimeCode == -1)
            repeatTimeCode = 0;
        // The list positions are the same indices that are saved as the refresh code, so a stored
        // code maps straight back to its label.
        listRepeatTime = Arrays.asList(getResources().getStringArray(R.array.photo_refresh_time));
        isPremiumPurchased = RmSave.getPay(this);
    }

    private void initView() {
        tvRepeatTime = findViewById(R.id.tv_setting_refresh_time);
        // The bounds check leaves the layout's own text in place when the saved code is past the
        // end of the array, for example code 6 with a five-entry array.
        if (repeatTimeCode >= 0 && repeatTimeCode < listRepeatTime.size())
            tvRepeatTime.setText(listRepeatTime.get(repeatTimeCode));
        ImageView imgBack = findViewById(R.id.img_back_setting);
        // The back arrow behaves exactly like the system back action.
        imgBack.setOnClickListener(view -> onBackPressed());
        RelativeLayout rlRefreshTime = findViewById(R.id.rl_setting_photo_refresh_time);
        rlRefreshTime.setOnClickListener(v -> showDialogLoopingTime());
        RelativeLayout rlPolicy = findViewById(R.id.rl_setting_policy);
        rlPolicy.setOnClickListener(v -> {
            // ACTION_VIEW throws ActivityNotFoundException when no app can open the page, and the
            // catch shows a toast instead of crashing.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(SettingActivity.this, "No browser available", Toast.LENGTH_SHORT).show();
            }
        });

        RelativeLayout rlRateApp = findViewById(R.id.rl_setting_rating_app);
        rlRateApp.setOnClickListener(view -> {
            // The "key_user_rating" flag is set to true before the store page opens, whether or
            // not the user actually rates.
            TinyDB tinyDB = new TinyDB(getApplicationContext());
            tinyDB.putBoolean("key_user_rating", true);
            OtherUtils.ratePkg(SettingActivity.this, getPackageName());
        });

        // The native ad is added only for users who have not paid, at full width and wrapping its
        // content height.
        if (!isPremiumPurchased) {
            LinearLayout llNativeAd = findViewById(R.id.ll_native);
            ViewNative viewNative = new ViewNative(this);
            llNativeAd.addView(viewNative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tvPremiumStatus = findViewById(R.id.tv_premium_status);
        goPremium = findViewById(R.id.rl_setting_remove_ads);
        if (isPremiumPurchased) {
            tvPremiumStatus.setText(getResources().getString(R.string.premium_purchased));
            // In the purchased state no click listener is attached, and the row is marked not
            // clickable.
            goPremium.setClickable(false);
        } else {
            tvPremiumStatus.setText(getResources().getString(R.string.go_premium));
            goPremium.setOnClickListener(v -> {
                Intent intent = new Intent(SettingActivity.this, ActivityPremium.class);
                // The activity is started for a result so that onActivityResult can update the row
                // after a purchase.
                startActivityForResult(intent, REQ_OPEN_PREMIUM);
            });
        }

    }

    private void showDialogLoopingTime() {
        // The sheet lists the same strings as listRepeatTime, so the tapped item's position is
        // also its index in that list.
        new ActionSheet(this, listRepeatTime)
                .setTitle(getResources().getString(R.string.photo_refresh_interval))
                .setCancelTitle(getResources().getString(R.string.cancel))
                .setColorTitle(getResources().getColor(R.color.ios_sys_second_label, null))
                .setColorTitleCancel(getResources().getColor(R.color.ios_sys_blue, null))
                .setColorData(getResources().getColor(R.color.ios_sys_blue, null))
                .setSizeTextData(17)
                .setSizeTextCancel(17)
                .setFontData(R.font.roboto_medium)
                .setFontCancelTitle(R.font.roboto_bold)
                .create(new ActionSheetCallBack() {
                    @Override
                    public void data(String data, int position) {
                        // The label changes only for a position inside the list.
                        if (position >= 0 && position < listRepeatTime.size())
                            tvRepeatTime.setText(listRepeatTime.get(position));
                        // Positions 0 through 6 are stored as the same number; tapping the third
                        // entry, position 2, stores 2. Any other position stores nothing, so the
                        // label could change while the saved value stays.
                        switch (position) {
                            case 0:
                                mySharePref.putRefreshIntOptions("key_repeat_time", 0);
                                break;
                            case 1:
                                mySharePref.putRefreshIntOptions("key_repeat_time", 1);
                                break;
                            case 2:
                                mySharePref.putRefreshIntOptions("key_repeat_time", 2);
                                break;
                            case 3:
                                mySharePref.putRefreshIntOptions("key_repeat_time", 3);
                                break;
                            case 4:
                                mySharePref.putRefreshIntOptions("key_repeat_time", 4);
                                break;
                            case 5:
                                mySharePref.putRefreshIntOptions("key_repeat_time", 5);
                                break;
                            case 6:
                                mySharePref.putRefreshIntOptions("key_repeat_time", 6);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the premium screen counts; a cancelled one leaves the row
        // as it was.
        if (requestCode == REQ_OPEN_PREMIUM && resultCode == RESULT_OK) {
            isPremiumPurchased = true;
            tvPremiumStatus.setText(getResources().getString(R.string.premium_purchased));
            goPremium.setClickable(false);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.reload_app), Toast.LENGTH_LONG).show();

        }
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // Both bars are painted app_color_bag.
        window.setStatusBarColor(ContextCompat.getColor(SettingActivity.this, R.color.app_color_bag));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_color_bag));
        // The light status bar flag asks for dark status icons. The light navigation bar flag is
        // added only from API 26 (O) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
