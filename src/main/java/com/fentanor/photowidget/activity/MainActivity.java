/*
 * Home screen that lists the photo albums stored in Realm, as a two-column grid or a single
 * column, and lets the user add an album, open one, switch the layout, watch a guide video or
 * reach settings. Albums come from a Realm query sorted by id, newest first, and are shown through
 * an adapter whose first position is a create-album cell, so album indices are shifted by one.
 * Opening an album may first show an interstitial ad; the album opens when the ad is closed, fails
 * to show or is missing. The chosen layout and whether the user has rated the app are kept in
 * TinyDB, and leaving the screen can first bring up a one-time rating prompt.
 */
package com.fentanor.photowidget.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.rm.ads.FullManager;
import com.fentanor.photowidget.rm.itf.ShowAdsListen;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.ultils.OtherUtils;
import com.fentanor.photowidget.ultils.TinyDB;
import com.fentanor.photowidget.view.adapter.AlbumAdapter;
import com.fentanor.photowidget.view.dialog.CreateAlbumDialog;
import com.fentanor.photowidget.view.dialog.RatingDialog;
import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.khoiron.actionsheets.ActionSheet;
import com.khoiron.actionsheets.callback.ActionSheetCallBack;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Layout modes saved under key_album_view_type. SMALL gives two columns; MEDIUM and LARGE give
     * one column with different item heights.
     */
    public static final int VIEW_TYPE_SMALL = 0;
    public static final int VIEW_TYPE_MEDIUM = 1;
    public static final int VIEW_TYPE_LARGE = 2;
    private RecyclerView mRcAlbum;
    /**
     * max album item width
     */
    private int mMaxAlbumItemWidth;
    /**
     * Opened in onCreate and closed in onDestroy. mListAlbum is a query result taken from this
     * instance.
     */
    private Realm mRealm;
    private AlbumAdapter mAlbumAdapter;
    //list album
    RealmResults<Album> mListAlbum;
    /**
     * Index into mListAlbum, which is the adapter position minus one.
     */
    int mSelectedAlbumPosition;
    TextView tvSelectViewMode;
    int mViewType;
    boolean isUserHasRated;
    /**
     * space in item
     */
    SpacingItemDecoration spacingItemDecoration;
    /**
     * Read from the launch intent, defaulting to true, and only logged in this class.
     */
    boolean isIRSadsShow;
    /**
     * Raw adapter position of the last tap. It is kept in a field so that openAlbum can run later
     * from an ad callback.
     */
    int selectedPosition;
    /**
     * Limits the rating prompt to one showing per activity instance.
     */
    boolean isRatingBoxShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        changeStatusBarColor();
        // Realm has to be open before getUserData queries the albums, and the saved view type has
        // to be loaded before initRecyclerView chooses a layout.
        mRealm = Realm.getDefaultInstance();
        getUserData();
        FullManager.getInstance().loadAds(this);
        initView();
        initRecyclerView();
    }

    private void getUserData() {
        isIRSadsShow = getIntent().getBooleanExtra("is_first_load", true);
        Log.i("ADS", "IS_FIRST_LOADED 2: " + isIRSadsShow);
        //get list album
        mListAlbum = mRealm.where(Album.class).sort("id", Sort.DESCENDING).findAll();
        TinyDB tinyDB = new TinyDB(getApplicationContext());
        mViewType = tinyDB.getInt("key_album_view_type");
        isUserHasRated = tinyDB.getBoolean("key_user_rating");
    }

    private void initView() {
        mRcAlbum = findViewById(R.id.rc_album);
        tvSelectViewMode = findViewById(R.id.tv_select_album_view);
        tvSelectViewMode.setOnClickListener(view -> showDialogViewMode());
        TextView tv_app_setting = findViewById(R.id.tv_app_setting);
        tv_app_setting.setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, SettingActivity.class)));
        ImageView btnOpenGuideVideo = findViewById(R.id.btn_open_guide_video);
        btnOpenGuideVideo.setOnClickListener(v -> openGuideVideo("sgicXq0WpkQ"));
    }

    private void openGuideVideo(String videoId) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            // Tries the YouTube app scheme first. If no app handles it, startActivity throws
            // ActivityNotFoundException and the web address is opened instead.
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    private void showDialogViewMode() {
        List<String> listViewType = new ArrayList<>();
        listViewType.add(getResources().getString(R.string.view_type_small));
        listViewType.add(getResources().getString(R.string.view_type_medium));
        listViewType.add(getResources().getString(R.string.view_type_large));

        new ActionSheet(this, listViewType)
                .setTitle(getResources().getString(R.string.choose_album_view_type))
                .setCancelTitle(getResources().getString(R.string.cancel))
                .setColorTitle(getResources().getColor(R.color.ios_sys_second_label, null))
                .setColorTitleCancel(getResources().getColor(R.color.ios_sys_blue, null))
                .setColorData(getResources().getColor(R.color.ios_sys_blue, null))
                .setSizeTextCancel(17)
                .setFontCancelTitle(R.font.roboto_bold)
                .setSizeTextData(17)
                .setFontData(R.font.roboto_medium)
                .create(new ActionSheetCallBack() {
                    @Override
                    public void data(String data, int position) {
                        // Each choice stores the new mode, updates the label and rebuilds the
                        // list, so the layout manager, the spacing and the item sizes are all
                        // recomputed. Cancelling leaves everything as it was.
                        TinyDB tinyDB = new TinyDB(getApplicationContext());
                        if (position == 0) {
                            mViewType = VIEW_TYPE_SMALL;
                            tvSelectViewMode.setText(getResources().getString(R.string.view_type_small));
                            tinyDB.putInt("key_album_view_type", mViewType);
                            initRecyclerView();
                        } else if (position == 1) {
                            mViewType = VIEW_TYPE_MEDIUM;
                            tvSelectViewMode.setText(getResources().getString(R.string.view_type_medium));
                            tinyDB.putInt("key_album_view_type", mViewType);
                            initRecyclerView();
                        } else if (position == 2) {
                            mViewType = VIEW_TYPE_LARGE;
                            tvSelectViewMode.setText(getResources().getString(R.string.view_type_large));
                            tinyDB.putInt("key_album_view_type", mViewType);
                            initRecyclerView();
                        }
                    }
                });
    }

    private void initRecyclerView() {
        // The width is recomputed first because the adapter callbacks built below read
        // mMaxAlbumItemWidth.
        getMaxAlbumItemWidth();
        //for re-init item space
        if (spacingItemDecoration != null && mRcAlbum != null) {
            // Without removing the old decoration, every change of view type would add another one
            // and the spacing would stack.
            mRcAlbum.removeItemDecoration(spacingItemDecoration);
        }
        //space between items
        int spacingDimen = getResources().getDimensionPixelSize(R.dimen.app_margin_horizontal);
        //init layout manager
        StaggeredGridLayoutManager layoutManager;
        // One column for MEDIUM and LARGE; two columns for SMALL and for any other stored value.
        // Both decorations put half the margin below each item, and only the two-column one passes
        // a nonzero first spacing value.
        if (mViewType == VIEW_TYPE_LARGE || mViewType == VIEW_TYPE_MEDIUM) {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            spacingItemDecoration = new SpacingItemDecoration(new Spacing(0, spacingDimen,
                    new Rect(0, 0, 0, 0),
                    new Rect(0, 0, 0, spacingDimen / 2)));
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            spacingItemDecoration = new SpacingItemDecoration(new Spacing(spacingDimen, spacingDimen,
                    new Rect(0, 0, 0, 0),
                    new Rect(0, 0, 0, spacingDimen / 2)));
        }
        //init adapter
        mAlbumAdapter = new AlbumAdapter(mListAlbum, true, new AlbumAdapter.IAlbum() {
            @Override
            public int getMaxItemWidthInPx() {
                return mMaxAlbumItemWidth;
            }

            @Override
            public int getMaxItemHeightInPx() {
                // Item height per mode for a maximum width W: LARGE gives W (square), MEDIUM gives
                // W/2, and SMALL gives the column width. With W = 984, MEDIUM items are 492 px
                // tall.
                if (mViewType == VIEW_TYPE_LARGE) {
                    return mMaxAlbumItemWidth;
                } else if (mViewType == VIEW_TYPE_MEDIUM) {
                    return mMaxAlbumItemWidth / 2;
                } else {
                    return mMaxAlbumItemWidth;
                }
            }

            @Override
            public int getAlbumViewType() {
                return mViewType;
            }

            @Override
            public void onAlbumSelected(int selectedPosition) {
                MainActivity.this.selectedPosition = selectedPosition;
                // Position 0 is the create-album cell. A tap on any other position opens an album,
                // behind an interstitial ad when one is loaded.
                if (MainActivity.this.selectedPosition == 0) {
                    //create new album
                    showDialogCreateAlbum();
                } else if (FullManager.getInstance().isAdAvailable()) {
                    FullManager.getInstance().showAds(MainActivity.this, showAdsListen);
                } else {
                    openAlbum();
                }
            }

        });
        mRcAlbum.addItemDecoration(spacingItemDecoration);
        mRcAlbum.setLayoutManager(layoutManager);
        mRcAlbum.setAdapter(mAlbumAdapter);
    }

    private void openAlbum() {
        // Steps back past the create cell, so tapping position 3 opens mListAlbum.get(2).
        // Out-of-range indices, such as after the list has changed, are ignored.
        mSelectedAlbumPosition = selectedPosition - 1;
        if (mSelectedAlbumPosition < 0 || mSelectedAlbumPosition >= mListAlbum.size())
            return;
        //open selected album
        Intent intent = new Intent(MainActivity.this, PhotosActivity.class);
        intent.putExtra("extra_album_id", mListAlbum.get(mSelectedAlbumPosition).getId());
        // Request code 201 must match the check in onActivityResult, which reloads the albums.
        startActivityForResult(intent, 201);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == RESULT_OK) {
            // The list is re-queried only when PhotosActivity returns RESULT_OK; any other result
            // leaves the list as it is.
            mListAlbum = mRealm.where(Album.class).sort("id", Sort.DESCENDING).findAll();
            mAlbumAdapter.updateData(mListAlbum);
        }
    }

    private void showDialogCreateAlbum() {
        new CreateAlbumDialog(this,
                getResources().getString(R.string.create_album),
                getResources().getString(R.string.create_album_des),
                getResources().getString(R.string.create),
                new CreateAlbumDialog.ICreateNewAlbum() {
                    @Override
                    public void onCreateAlbum(String newName) {
                        createAlbum(newName);
                    }
                }).show();
    }

    private void createAlbum(final String newName) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The next id is one above the largest stored id, or 0 when the table is empty:
                // ids 0, 1 and 4 give 5. Doing this inside the transaction keeps the read and the
                // insert together. As the highest id, the new album sorts first in the descending
                // list.
                Number currentIdNum = realm.where(Album.class).max("id");
                int newId;
                if (currentIdNum == null) {
                    newId = 0;
                } else {
                    newId = currentIdNum.intValue() + 1;
                }
                Album mAlbum = new Album();
                mAlbum.setId(newId);
                mAlbum.setAlbumName(newName);
                mAlbum.setNumberPhoto(0);
                mAlbum.setWidgetType(0);
                realm.insertOrUpdate(mAlbum);
            }
        });
        // Re-queried after the transaction commits, so the new album appears right after the
        // create cell.
        mListAlbum = mRealm.where(Album.class).sort("id", Sort.DESCENDING).findAll();
        mAlbumAdapter.updateData(mListAlbum);
    }

    /**
     * get max album item width for the current view type
     */
    private void getMaxAlbumItemWidth() {
        // Example: a 1080 px screen with a 48 px margin gives 1080 - 96 = 984 for one column and
        // 984 / 2 = 492 for two columns. Integer division drops an odd leftover pixel.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int spacing = getResources().getDimensionPixelSize(R.dimen.app_margin_horizontal);
        if (mViewType == VIEW_TYPE_LARGE || mViewType == VIEW_TYPE_MEDIUM) {
            this.mMaxAlbumItemWidth = screenWidth - spacing * 2;
        } else {
            this.mMaxAlbumItemWidth = (screenWidth - spacing * 2) / 2;
        }
    }

    private void changeStatusBarColor() {
        Window w = getWindow();
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRealm != null) {
            // Releases the Realm instance opened in onCreate.
            mRealm.close();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press shows the rating dialog instead of leaving, unless the user has
        // already rated. Once the dialog has been shown, later presses take the default path.
        if (!isUserHasRated && !isRatingBoxShown) {
            showRatingDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showRatingDialog() {
        isRatingBoxShown = true;
        new RatingDialog(this,
                getResources().getString(R.string.thank_you),
                getResources().getString(R.string.rating_box_msg),
                getResources().getString(R.string.rate_now),
                getResources().getString(R.string.later),
                new RatingDialog.IRatingDialog() {
                    @Override
                    public void onRemindLater() {
                        // isRatingBoxShown is already true, so this call takes the default path
                        // and leaves the screen.
                        onBackPressed();
                    }

                    @Override
                    public void onRatingNow() {
                        // Stored so that later sessions skip the prompt. The screen stays open
                        // while the store page for this package is opened.
                        isUserHasRated = true;
                        TinyDB tinyDB = new TinyDB(getApplicationContext());
                        tinyDB.putBoolean("key_user_rating", true);
                        OtherUtils.ratePkg(MainActivity.this, getPackageName());
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the lifecycle on to the shared interstitial manager, which was asked to load ads
        // in onCreate.
        FullManager.getInstance().onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        FullManager.getInstance().onPause(this);
    }

    /**
     * Held in a field so the same listener is passed each time. The album opens after the ad
     * closes, fails to show or is missing; onShowed does nothing and waits for the close.
     */
    private final ShowAdsListen showAdsListen = new ShowAdsListen() {
        @Override
        public void onShowed() {

        }

        @Override
        public void onShowError() {
            openAlbum();
        }

        @Override
        public void onCloseAds() {
            openAlbum();
        }

        @Override
        public void onClickAds() {
            // Records the click time through RmSave. Opening the album is left to onCloseAds.
            RmSave.putTimeAdsClick(MainActivity.this);
        }

        @Override
        public void onAdsIsNull() {
            openAlbum();
        }

    };
}
