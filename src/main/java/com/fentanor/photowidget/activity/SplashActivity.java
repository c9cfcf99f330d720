/*
 * Splash screen that either opens MainActivity at once or first tries to show an app-open ad. Paid
 * users, and those for whom RmSave.isLoadAds is false, skip straight through without a layout, so
 * pr stays null and onResume and onPause never call OpenAdsManager. Otherwise an ad that is
 * already available is shown after 2.3 s, or a new one is loaded under a 14 s timeout. Each path
 * ends in startAc, or in finish when the screen is paused.
 */
package com.fentanor.photowidget.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.RmManager;
import com.fentanor.photowidget.rm.ads.OpenAdsManager;
import com.fentanor.photowidget.rm.itf.LoadAdsListen;
import com.fentanor.photowidget.rm.itf.ShowAdsListen;
import com.fentanor.photowidget.rm.utils.RmSave;

public class SplashActivity extends AppCompatActivity {
    private ProgressBar pr;
    private Handler handler;
    /**
     * True between onPause and onResume; a callback that fires while it is true finishes the
     * splash instead of opening MainActivity.
     */
    private boolean pause;
    /**
     * Time loading began, used to keep the splash visible for a minimum time.
     */
    private long timeLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RmSave.getPay(this) || !RmSave.isLoadAds(this)) {
            startAc();
            return;
        }
        RmSave.putNativeAds(this);
        new RmManager(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.BLACK);
        // LIGHT_NAVIGATION_BAR exists from API 26 (O) on, so older versions go without it.
        int value = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            value |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.getDecorView().setSystemUiVisibility(value);
        window.setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.splash_screen);
        pr = findViewById(R.id.pr);
        // A Handler made without a Looper uses the current thread's Looper, here the main one, so
        // the posted runnables run on the UI thread.
        handler = new Handler();

        if (OpenAdsManager.getInstance().isAdAvailable()) {
            handler.postDelayed(rShow, 2300);
        } else {
            timeLoad = System.currentTimeMillis();
            OpenAdsManager.getInstance().loadAds(this, loadAdsListen);
            // If neither load callback arrives within 14 s, rTimeOut ends the splash; both
            // callbacks remove it first.
            handler.postDelayed(rTimeOut, 14000);
        }
    }

    private final Runnable rShow = this::showAds;
    private final Runnable rStart = this::startAc;
    private final Runnable rTimeOut = new Runnable() {
        @Override
        public void run() {
            // While paused the splash just finishes instead of launching MainActivity.
            if (pause)
                finish();
            else startAc();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
        if (pr != null) {
            OpenAdsManager.getInstance().onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
        if (pr != null) {
            OpenAdsManager.getInstance().onPause(this);
        }
    }

    /**
     * Left empty so that back presses are ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() {

    }

    private final LoadAdsListen loadAdsListen = new LoadAdsListen() {
        @Override
        public void onLoaded() {
            handler.removeCallbacks(rTimeOut);
            if (pause) {
                finish();
                return;
            }
            // This keeps the splash up for at least about 1.5 s. A load done after 1.8 s shows the
            // ad at once, while one done after 0.6 s waits 1000 ms more, so the ad appears at
            // about 1.6 s.
            if (System.currentTimeMillis() - timeLoad > 1500) {
                showAds();
            } else {
                handler.postDelayed(rShow, 1000);
            }
        }

        @Override
        public void onLoadError() {
            handler.removeCallbacks(rTimeOut);
            // As in onLoaded: in the background, or once the timeout has opened MainActivity, the
            // splash only finishes.
            if (pause) {
                finish();
                return;
            }
            // Same timing as onLoaded, but it ends in MainActivity instead of an ad.
            if (System.currentTimeMillis() - timeLoad > 1500) {
                startAc();
            } else {
                handler.postDelayed(rStart, 1000);
            }
        }
    };

    private void startAc() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    private void showAds() {
        OpenAdsManager.getInstance().showAds(this, showAdsListen);
    }

    private final ShowAdsListen showAdsListen = new ShowAdsListen() {
        @Override
        public void onShowError() {
            startAc();
        }

        @Override
        public void onShowed() {
            // The spinner is hidden once the ad is on screen.
            pr.setVisibility(View.GONE);
        }

        @Override
        public void onCloseAds() {
            startAc();
        }

        @Override
        public void onClickAds() {
            // The click time is recorded through RmSave.
            RmSave.putTimeAdsClick(SplashActivity.this);
        }

        @Override
        public void onAdsIsNull() {
            startAc();
        }
    };
}
