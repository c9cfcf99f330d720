/*
 * Runs when a photo widget is placed: it reads the widget id, works out the widget's size from the
 * provider class, lists every stored album in a two-column grid, and binds the chosen album to the
 * widget. The onCreate steps must stay in order, because initView reads the album list and
 * initRecyclerView uses the view it finds. Picking an album already tied to a widget ends with a
 * cancelled result. Otherwise the screen schedules the refresh alarm, stores the widget type on
 * the album, redraws the widget and returns RESULT_OK with the widget id. One Realm instance is
 * opened in onCreate and closed in onDestroy.
 */
package com.fentanor.photowidget.view.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.activity.SplashActivity;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.receiver.AlarmReceiver;
import com.fentanor.photowidget.ultils.MySharePref;
import com.fentanor.photowidget.ultils.OtherUtils;
import com.fentanor.photowidget.view.adapter.WidgetAlbumAdapter;
import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class ConfigurationActivity extends AppCompatActivity{
    /**
     * Stays -1 until the launching intent supplies an id; it is returned to the host in both
     * results.
     */
    private int mWidgetId = -1;
    /**
     * Holds one of the PhotosActivity widget size constants and is written to the chosen album.
     */
    private int mWidgetType;

    private WidgetAlbumAdapter mAlbumAdapter;
    private RecyclerView mRcAlbum;
    private Realm mRealm;
    RealmResults<Album> mListAlbum;
    /**
     * Half of the screen width after both side margins are removed; it is used as both the width
     * and the height limit for grid items.
     */
    private int mMaxAlbumItemWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the result value in case of cancellation.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_configuration);
        changeStatusBarColor();
        mRealm = Realm.getDefaultInstance();
        getDataIntent();
        getAlbums();
        initView();
        initRecyclerView();
    }

    /**
     * An invalid id finishes the activity and returns early, leaving the type unset. finish takes
     * effect only after onCreate returns, so getAlbums and the view setup still run.
     */
    private void getDataIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, mWidgetId stays -1, mWidgetType stays small (0) and the screen stays
        // open.
        if (extras != null) {
            // The provider is later matched only by class-name suffix, so its package does not
            // affect the chosen type.
            mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
                return;
            }

            //Get widget type
            String provider = getSystemService(AppWidgetManager.class).getAppWidgetInfo(mWidgetId).provider.getClassName();
            // Type comes from the provider class name: medium, large, and small for anything
            // else. It is saved on the album when one is picked.
            if (provider.endsWith("MediumPhotoWidgetProvider")) {
                mWidgetType = PhotosActivity.WIDGET_TYPE_MEDIUM;
            } else if (provider.endsWith("LargePhotoWidgetProvider")) {
                mWidgetType = PhotosActivity.WIDGET_TYPE_LARGE;
            } else {
                mWidgetType = PhotosActivity.WIDGET_TYPE_SMALL;
            }
        }
    }

    private void getAlbums() {
        // Live results tied to mRealm, highest id first; they stop being usable once mRealm is
        // closed in onDestroy.
        mListAlbum = mRealm.where(Album.class).sort("id", Sort.DESCENDING).findAll();
    }

    /**
     * Shows the empty-state text and the add-album button only when there are no albums;
     * totalAlbum is 1 exactly in that case. When any album exists, the button is hidden and the
     * grid is the only way forward.
     */
    private void initView() {
        TextView tvNoAlbum = findViewById(R.id.tv_configure_no_album);
        TextView tvButton = findViewById(R.id.tv_configure_pin_widget);
        int totalAlbum = 0;
        if (mListAlbum.size() == 0) {
            tvNoAlbum.setVisibility(View.VISIBLE);
            totalAlbum = 1;
        } else {
            tvNoAlbum.setVisibility(View.GONE);
        }
        if (totalAlbum == 0) {
            tvButton.setText(getResources().getString(R.string.pin_to_home));
            tvButton.setVisibility(View.GONE);
        } else {
            tvButton.setText(getResources().getString(R.string.add_album));
            tvButton.setVisibility(View.VISIBLE);
        }
        // Opens SplashActivity and closes this screen without a new result, so the host still sees
        // RESULT_CANCELED.
        tvButton.setOnClickListener(view -> {
            startActivity(new Intent(ConfigurationActivity.this, SplashActivity.class));
            finish();
        });
        mRcAlbum = findViewById(R.id.rc_configure_album);
    }

    SpacingItemDecoration spacingItemDecoration;

    /**
     * Computes the item width first because the adapter callbacks read mMaxAlbumItemWidth; the two
     * vertical columns match the halving in getMaxAlbumItemWidth.
     */
    private void initRecyclerView() {
        getMaxAlbumItemWidth();
        int margin = getResources().getDimensionPixelSize(R.dimen.app_margin_horizontal);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        spacingItemDecoration = new SpacingItemDecoration(new Spacing(margin, margin, new Rect(0, 0, 0, 0), new Rect(0, 0, 0, margin / 2)));
        // The adapter receives the live results, so the positions it reports index straight into
        // mListAlbum.
        mAlbumAdapter = new WidgetAlbumAdapter(mListAlbum, true, new WidgetAlbumAdapter.IWidgetAlbum() {
            @Override
            public int getMaxItemWidthInPx() {
                return mMaxAlbumItemWidth;
            }

            @Override
            public int getMaxItemHeightInPx() {
                // Returning the width here caps each item to a square.
                return mMaxAlbumItemWidth;
            }

            @Override
            public void onAlbumSelected(int pos) {
                int albumId = mListAlbum.get(pos).getId();
                // A widget id above zero means the album already feeds a widget, so this pick is
                // refused and the host gets RESULT_CANCELED.
                if (mListAlbum.get(pos).getWidgetId() > 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.widget_existed), Toast.LENGTH_SHORT).show();
                    Intent returnValue = new Intent();
                    returnValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
                    setResult(RESULT_CANCELED, returnValue);
                    finish();
                } else {
                    // The alarm is set before the database write and the widget update; initAlarm
                    // schedules only when its stored flag is unset.
                    initAlarm();
                    // Looks the album up again by id inside the transaction, on the transaction's
                    // Realm; if the album is missing, the type write is skipped.
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Album album = realm.where(Album.class).equalTo("id", albumId).findFirst();
                            if (album != null) {
                                album.setWidgetType(mWidgetType);
                            }
                        }
                    });
                    // Redraws the widget with the chosen album once its type has been saved.
                    PhotosActivity.updateWidget(getPackageName(), getApplicationContext(), albumId, mWidgetId, true);
                    Intent returnValue = new Intent();
                    returnValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
                    setResult(RESULT_OK, returnValue);
                    finish();
                }
            }
        });

        mRcAlbum.addItemDecoration(spacingItemDecoration);
        mRcAlbum.setLayoutManager(staggeredGridLayoutManager);
        mRcAlbum.setAdapter(mAlbumAdapter);
    }


    /**
     * Schedules one AlarmReceiver broadcast, guarded by a stored flag so that later picks skip
     * this step while the flag is true. A negative stored refresh option is replaced by 0 and
     * saved back before OtherUtils.getPhotoRepeatTime turns it into a delay.
     */
    private void initAlarm() {
        MySharePref mySharePref = new MySharePref(this);
        boolean isAlarmSet = mySharePref.getAlarmFlag("key_alarm_set_flag");
        if (!isAlarmSet) {
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 400, intent, 0);
            int repeating = mySharePref.getPhotoRefreshIntOpt("key_repeat_time");
            if (repeating < 0) {
                mySharePref.putRefreshIntOptions("key_repeat_time", 0);
                repeating = 0;
            }
            long repeatTime = OtherUtils.getPhotoRepeatTime(repeating);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Sets a one-shot RTC_WAKEUP alarm at the current time plus the delay, which can wake
            // the device; set does not repeat.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatTime, pendingIntent);
            mySharePref.putAlarmSetFlag("key_alarm_set_flag", true);
            Log.i("Alarm", "set");
        }
    }

    /**
     * Example: a 1080 px wide screen with 48 px margins gives (1080 - 96) / 2 = 492 px, and
     * integer division drops any odd pixel.
     */
    private void getMaxAlbumItemWidth() {
        int widthScreen = getResources().getDisplayMetrics().widthPixels;
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.app_margin_horizontal);
        mMaxAlbumItemWidth = (widthScreen - paddingRight * 2) / 2;
    }

    /**
     * Paints both system bars with the app background colour and asks for dark icons; dark
     * navigation bar icons are requested only from Android O on, and below that only the status
     * bar flag is set.
     */
    private void changeStatusBarColor() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }


    /**
     * Closing the Realm here invalidates mListAlbum, so nothing may read those results afterwards.
     */
    @Override
    protected void onDestroy() {
        if (mRealm != null)
            mRealm.close();
        super.onDestroy();
    }
}
