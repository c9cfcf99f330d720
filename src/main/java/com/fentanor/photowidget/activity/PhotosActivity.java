/*
 * Shows one album's photos stored in Realm and lets the user add, crop and remove photos, rename
 * or delete the album, and pin or refresh a home-screen widget for it. onCreate reads the album id
 * from the intent and loads the album's photos, sorted by id, into a live RealmResults. It then
 * builds two horizontal lists: a snapping preview pager, whose centred page sets the widget type,
 * and a strip of thumbnails that drives the preview. Picked photos are decoded and scaled to a
 * mask asset's size in a background transaction; the album's count and thumbnail are written back
 * afterwards. The static updateWidget draws an album's next photo onto a widget, using its own
 * Realm and reaching the open screen through the static activity field.
 */
package com.fentanor.photowidget.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.receiver.AlarmReceiver;
import com.fentanor.photowidget.ultils.AssetFileUlti;
import com.fentanor.photowidget.ultils.MySharePref;
import com.fentanor.photowidget.ultils.OtherUtils;
import com.fentanor.photowidget.view.adapter.AdapterPhoto;
import com.fentanor.photowidget.view.adapter.AdapterPreviewPhoto;
import com.fentanor.photowidget.view.adapter.PhotoAdapter;
import com.fentanor.photowidget.view.dialog.CreateAlbumDialog;
import com.fentanor.photowidget.view.dialog.DeleteAlbumDialog;
import com.fentanor.photowidget.view.dialog.LoadingDialog;
import com.fentanor.photowidget.view.dialog.NewWidgetDialog;
import com.fentanor.photowidget.view.widget.LargePhotoWidgetProvider;
import com.fentanor.photowidget.view.widget.MediumPhotoWidgetProvider;
import com.fentanor.photowidget.view.widget.SmallPhotoWidgetProvider;
import com.fentanor.photowidget.view.widget.WidgetCreatedReceiver;
import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.khoiron.actionsheets.ActionSheet;
import com.khoiron.actionsheets.callback.ActionSheetCallBack;
import com.yalantis.ucrop.UCrop;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends AppCompatActivity {

    /**
     * Widget type codes stored on the album. They double as page positions in the preview pager,
     * because the snapped page index is written straight into mWidgetType (0 small, 1 medium, 2
     * large).
     */
    public static final int WIDGET_TYPE_SMALL = 0;
    public static final int WIDGET_TYPE_MEDIUM = 1;
    public static final int WIDGET_TYPE_LARGE = 2;

    /**
     * Preview list found in initView. initSnapRecyclerView makes it a snapping horizontal pager;
     * initRecyclerView instead turns it into a vertical grid over mListPhoto.
     */
    private RecyclerView mRcPhoto;
    private Realm mRealm;
    /**
     * Taken from the "extra_album_id" extra, defaulting to 0 when the extra is absent.
     */
    private int mAlbumId;
    /**
     * Managed Realm object, so every setter call on it below sits inside a transaction on mRealm.
     */
    private Album mAlbum;
    TextView mTvAddPhoto;
    TextView tvManageAlbum;
    TextView mTvCreateWidget;
    /**
     * The widget of this screen's album, read from the album when the screen opens.
     */
    private int mWidgetId;
    private RecyclerView mRcListPhoto;
    private AdapterPhoto mAdapterPhoto;
    /**
     * Index into mListPhoto of the photo drawn in the preview. The remove callback keeps it
     * pointing at the same photo when an earlier one is deleted.
     */
    private int mPositionPhotoShowInPreview;
    /**
     * Index of the photo handed to UCrop; onActivityResult writes the cropped bytes back at this
     * index.
     */
    private int mPositionPhotoCrop;
    private @Nullable
    MySharePref mySharePref = null;
    /**
     * Mirrors the "key_alarm_set_flag" preference. Once it is true, requestAddWidget no longer
     * schedules the refresh alarm.
     */
    private boolean isAlarmSet = false;
    /**
     * Live query of this album's photos in ascending id order. Adapter positions index straight
     * into it, so it shrinks as soon as a delete transaction commits.
     */
    private RealmResults<Photo> mListPhoto;
    /**
     * Running count, adjusted by every add and remove and copied into the album. onBackPressed
     * compares it with mOriginNumPhotoInAlbum, the count read when the screen opened.
     */
    private int mNumberPhotoInAlbum;
    private int mOriginNumPhotoInAlbum;
    /**
     * One of the WIDGET_TYPE_* codes. It stays 0 (small) when no album matched the id.
     */
    private int mWidgetType;
    private PhotoAdapter mPhotoAdapter;
    private SpacingItemDecoration spacingItemDecoration;
    private AdapterPreviewPhoto adapterPreviewPhoto;
    // Cờ đánh dấu có update lại thumbnail album hay không do đã thay đổi hình ảnh trong album
    private boolean mIsEditModeEnabled = false;
    // Cờ đánh dấu album đã được đổi tên hoặc bị xóa
    private boolean mIsAlbumChanged = false;
    /**
     * Set to the latest instance in onCreate, so the static updateWidget can finish this screen
     * after a widget is created.
     */
    public static Activity activity;
    LoadingDialog mLoadingDialog;
    /**
     * Filled by getMaxAlbumItemWidth and read by the grid adapter's size callbacks.
     */
    int mMaxPhotoItemWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        changeStatusBarColor();
        mRealm = Realm.getDefaultInstance();
        activity = this;
        // Order matters: getPhotos must set mAlbum before initView reads the album name, and
        // initView must find mRcPhoto before initSnapRecyclerView configures it.
        getDataIntent();
        getPhotos();
        initView();
        initSnapRecyclerView();
        initListPhotoRecycleView();
    }

    private void getDataIntent() {
        Intent intent = getIntent();
        mAlbumId = intent.getIntExtra("extra_album_id", 0);
        // The preferences helper is created here because requestAddWidget later reads the repeat
        // option and the alarm flag through it.
        mySharePref = new MySharePref(PhotosActivity.this);
        isAlarmSet = mySharePref.getAlarmFlag("key_alarm_set_flag");
    }

    private void getPhotos() {
        // When no album matches mAlbumId, mAlbum stays null and the type, both counts and the
        // widget id keep their default of 0.
        mListPhoto = mRealm.where(Photo.class)
                .equalTo("albumId", mAlbumId)
                .sort("id", Sort.ASCENDING).findAll();
        mAlbum = mRealm.where(Album.class).equalTo("id", mAlbumId).findFirst();
        if (mAlbum != null) {
            // Get widget type
            mWidgetType = mAlbum.getWidgetType();
            // Both counts start from the album's stored number, not from mListPhoto.size().
            mOriginNumPhotoInAlbum = mNumberPhotoInAlbum = mAlbum.getNumberPhoto();
            mWidgetId = mAlbum.getWidgetId();
        }
    }

    /**
     * Rebuilds mRcPhoto as a vertical staggered grid over mListPhoto, sized for the current widget
     * type. It is rerun whenever a type is picked in showDialogWidgetType.
     */
    private void initRecyclerView() {
        getMaxAlbumItemWidth();
        // The previous decoration is removed first so that repeated calls don't stack their
        // spacing.
        if (spacingItemDecoration != null && mRcPhoto != null) {
            mRcPhoto.removeItemDecoration(spacingItemDecoration);
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.app_margin_horizontal);
        StaggeredGridLayoutManager layoutManager;
        // Large and medium use one full-width column; small uses two columns with margin gaps.
        // Example: a 1080 px screen with a 48 px margin gives a 984 px item width, or 492 px for
        // small.
        if (mWidgetType == WIDGET_TYPE_LARGE || mWidgetType == WIDGET_TYPE_MEDIUM) {
            layoutManager = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
            spacingItemDecoration = new SpacingItemDecoration(
                    new Spacing(0,
                            margin,
                            new Rect(0, 0, 0, 0),
                            new Rect(0, 0, 0, margin)));
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            spacingItemDecoration = new SpacingItemDecoration(
                    new Spacing(
                            margin,
                            margin,
                            new Rect(0, 0, 0, 0),
                            new Rect(0, 0, 0, margin)));
        }

        mPhotoAdapter = new PhotoAdapter(mListPhoto, true, new PhotoAdapter.IPhoto() {
            @Override
            public int getMaxItemWidthInPx() {
                return mMaxPhotoItemWidth;
            }

            @Override
            public int getMaxItemHeightInPx() {
                // Large and small items are square. Medium items are half as tall as they are
                // wide, so the 984 px example gives a height of 492 px.
                if (mWidgetType == WIDGET_TYPE_LARGE)
                    return mMaxPhotoItemWidth;
                else if (mWidgetType == WIDGET_TYPE_MEDIUM)
                    return mMaxPhotoItemWidth / 2;
                else
                    return mMaxPhotoItemWidth;
            }

            @Override
            public void onRemovePhoto(int pos) {
                // Deletion happens inside the transaction so mListPhoto shrinks on commit. pos
                // must be a valid index into the list as it stood before the delete.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        // Đánh dấu là hình ảnh đã thay đổi
                        mIsEditModeEnabled = true;

                        // Tiến hành xóa hình ảnh
                        mListPhoto.get(pos).deleteFromRealm();
                        mNumberPhotoInAlbum -= 1;
                        if (mWidgetId > 0) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.widget_updated), Toast.LENGTH_SHORT).show();
                        }
                        setPhotoCount();

                        // The album's stored count is updated in the same transaction as the
                        // delete, so the two stay in step.
                        mAlbum.setNumberPhoto(mNumberPhotoInAlbum);
                    }
                });
            }
        });
        mRcPhoto.addItemDecoration(spacingItemDecoration);
        mRcPhoto.setLayoutManager(layoutManager);
        mRcPhoto.setAdapter(mPhotoAdapter);
    }

    /**
     * Turns the preview into a pager in which each page is one widget size. When scrolling
     * settles, the centred page's position becomes mWidgetType and is saved to the album at once.
     */
    private void initSnapRecyclerView() {
        adapterPreviewPhoto = new AdapterPreviewPhoto();
        mRcPhoto.setAdapter(adapterPreviewPhoto);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(PhotosActivity.this, RecyclerView.HORIZONTAL, false);
        mRcPhoto.setLayoutManager(mLayoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRcPhoto);
        mRcPhoto.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(mLayoutManager);
                    // findSnapView returns null when the layout has no child views; in that case
                    // the type is left unchanged.
                    if (centerView == null)
                        return;
                    int position = mLayoutManager.getPosition(centerView);
                    mWidgetType = position;
                    saveWidgetType();
                }
            }
        });
        // For an album that already has a widget, the pager moves to the page for the stored type.
        if (mWidgetId > 0) {
            mRcPhoto.smoothScrollToPosition(mAlbum.getWidgetType());
        }
        mPositionPhotoShowInPreview = 0;
        // The preview always opens on the first photo.
        showPreviewImage(0);
    }

    /**
     * Decodes one photo for the preview off the main thread. An empty or missing list clears the
     * preview instead. position must be below mListPhoto.size().
     */
    private void showPreviewImage(int position) {
        if (mListPhoto == null || mListPhoto.size() == 0) {
            adapterPreviewPhoto.setBmShow(null);
            return;
        }
        // The Handler runs on the main looper, so setBmShow is always called on the UI thread,
        // even though the bitmap comes from a worker thread.
        Handler handler = new Handler(getMainLooper(), message -> {
            if (message.what == 1) {
                Bitmap bitmap = (Bitmap) message.obj;
                adapterPreviewPhoto.setBmShow(bitmap);
            }
            return true;
        });
        // Bytes and orientation are read here on the main thread, because a managed Realm object
        // can only be used on the thread that queried it. The worker thread receives only plain
        // values.
        byte[] imgByte = mListPhoto.get(position).getPhotoByteArr();
        int orientCode = mListPhoto.get(position).getPhotoOrientCode();
        new Thread(() -> {
            Bitmap bm = AssetFileUlti.getBitmap(imgByte, orientCode);
            Message message = new Message();
            message.what = 1;
            message.obj = bm;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Builds the thumbnail strip over the same mListPhoto. Its callbacks remove a photo, select a
     * photo for the preview, or crop a photo.
     */
    private void initListPhotoRecycleView() {
        mRcListPhoto = findViewById(R.id.rv_photo_list);
        mAdapterPhoto = new AdapterPhoto(mListPhoto, true, new AdapterPhoto.RemovePhoto() {
            @Override
            public void onRemove(int pos) {
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        mListPhoto.get(pos).deleteFromRealm();
                        mNumberPhotoInAlbum -= 1;
                        setPhotoCount();
                        mAlbum.setNumberPhoto(mNumberPhotoInAlbum);
                        // Keeps the preview index valid after a removal. Removing the shown photo
                        // resets to the first one; removing an earlier one shifts the index down
                        // (showing 3, removing 1, now showing 2).
                        if (pos == mPositionPhotoShowInPreview) {
                            mPositionPhotoShowInPreview = 0;
                            showPreviewImage(0);
                        } else if (mPositionPhotoShowInPreview > pos) {
                            mPositionPhotoShowInPreview -= 1;
                        }
                    }
                });
            }

            @Override
            public void onSelected(int position) {
                mPositionPhotoShowInPreview = position;
                showPreviewImage(position);
            }

            // Starts UCrop on the stored uri. Medium uses a 1061:500 aspect with a 1087 px cap,
            // large uses 1:1 with the same cap, and small uses 1:1 capped at 800 px. The result
            // arrives in onActivityResult under UCrop.REQUEST_CROP.
            @Override
            public void onResize(int position) {
                mPositionPhotoCrop = position;
                int widthCrop = 1087;
                int heightCrop = 1087;
                int a = 1, b = 1;
                if (mWidgetType == WIDGET_TYPE_MEDIUM) {
                    a = 1061;
                    b = 500;
                } else {
                    if (mWidgetType == WIDGET_TYPE_SMALL) {
                        widthCrop = 800;
                        heightCrop = 800;
                    }
                }
                try {
                    // The output file in the cache dir is named by the current time in
                    // milliseconds, so each crop writes to a separate file.
                    String destinationFileName = System.currentTimeMillis() + ".jpg";
                    UCrop.of(Uri.parse(mListPhoto.get(position).getUri()), Uri.fromFile(new File(getCacheDir(), destinationFileName)))
                            .withAspectRatio(a, b)
                            .withMaxResultSize(widthCrop, heightCrop)
                            .start(PhotosActivity.this);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Cannot open image", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRcListPhoto.setAdapter(mAdapterPhoto);
        mRcListPhoto.setLayoutManager(new LinearLayoutManager(PhotosActivity.this, RecyclerView.HORIZONTAL, false));
    }

    private void getMaxAlbumItemWidth() {
        // Items fill the screen width minus both margins. Small items take half of that, matching
        // the two-column grid.
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int margin = getResources().getDimensionPixelSize(R.dimen.app_margin_horizontal);
        if (mWidgetType == WIDGET_TYPE_LARGE || mWidgetType == WIDGET_TYPE_MEDIUM) {
            mMaxPhotoItemWidth = maxWidth - margin * 2;
        } else {
            mMaxPhotoItemWidth = (maxWidth - margin * 2) / 2;
        }
    }

    private void initView() {
        mTvAddPhoto = findViewById(R.id.tv_add_photo);
        mTvCreateWidget = findViewById(R.id.tv_add_widget);
        mRcPhoto = findViewById(R.id.rc_photos_preview);
        setPhotoCount();
        ((TextView) findViewById(R.id.tv_photos_album_title)).setText(mAlbum.getAlbumName());
        // For an album that already has a widget, the button reads as an update action from the
        // start.
        if (mWidgetId > 0) {
            mTvCreateWidget.setText(getResources().getString(R.string.update_widget));
        }
        // With an existing widget the button redraws it. Otherwise a pin request is made only if
        // the album has at least one photo.
        mTvCreateWidget.setOnClickListener(view -> {
            if (mWidgetId > 0) {
                mTvCreateWidget.setText(getResources().getString(R.string.update_widget));
                updateExistWidget();
            } else {
                if (mListPhoto.size() == 0)
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_add_photo), Toast.LENGTH_SHORT).show();
                else
                    requestAddWidget();
            }
        });
        findViewById(R.id.btn_photos_back).setOnClickListener(view -> {
            onBackPressed();
        });
        // The picker opens here only when the permission is already held. If it is not, a request
        // is made and onRequestPermissionsResult opens the picker on grant.
        mTvAddPhoto.setOnClickListener(view -> {
            if (checkReadStoragePermission()) {
                openPhotoPicker();
            }
        });
        tvManageAlbum = findViewById(R.id.tv_photos_manage);
        tvManageAlbum.setOnClickListener(v -> showDialogManageAlbum());
    }

    private void showDialogManageAlbum() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.rename_album));
        list.add(getResources().getString(R.string.delete_album));
        new ActionSheet(this, list)
                .setTitle(getResources().getString(R.string.manage_album))
                .setCancelTitle(getResources().getString(R.string.cancel))
                .setColorTitle(getResources().getColor(R.color.ios_sys_second_label, null))
                .setColorTitleCancel(getResources().getColor(R.color.ios_sys_blue, null))
                .setColorData(getResources().getColor(R.color.ios_sys_blue, null))
                .setSizeTextData(17F)
                .setSizeTextCancel(17F)
                .setFontData(R.font.roboto_medium)
                .setFontCancelTitle(R.font.roboto_bold)
                .create(new ActionSheetCallBack() {
            @Override
            public void data(String data, int position) {
                // The sheet lists rename first, so position 0 renames and any other position
                // deletes.
                if (position == 0) {
                    showDialogRenameAlbum();
                } else {
                    showDialogConfirmDeleteAlbum();
                }
            }
        });
    }

    private void showDialogRenameAlbum() {
        // Reuses the album-name dialog for renaming. The new name is written in a transaction, and
        // mIsAlbumChanged makes back navigation report RESULT_OK.
        new CreateAlbumDialog(PhotosActivity.this,
                getResources().getString(R.string.rename_album),
                getResources().getString(R.string.rename_album_desc),
                getResources().getString(R.string.confirm),
                new CreateAlbumDialog.ICreateNewAlbum() {
            @Override
            public void onCreateAlbum(String albumName) {
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        mAlbum.setAlbumName(albumName);
                        mIsAlbumChanged = true;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.changed_name), Toast.LENGTH_SHORT).show();
                        ((TextView) findViewById(R.id.tv_photos_album_title)).setText(mAlbum.getAlbumName());
                    }
                });
            }
        }).show();
    }

    private void showDialogConfirmDeleteAlbum() {
        new DeleteAlbumDialog(PhotosActivity.this, new DeleteAlbumDialog.IDeleteAlbum() {
            @Override
            public void onDeleteAlbum() {
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        // The album's photos are deleted before the album itself, all in one
                        // transaction. The flag is set so the caller is told, and then the screen
                        // is left.
                        mListPhoto.deleteAllFromRealm();
                        mNumberPhotoInAlbum = 0;
                        if (mAlbum == null)
                            return;
                        mAlbum.deleteFromRealm();
                        mIsAlbumChanged = true;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleted_album), 
                                Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                });
            }
        }).show();
    }

    private void updateExistWidget() {
        // Passes isCreated false, so the widget advances to the album's next photo. The screen
        // then closes.
        updateWidget(getPackageName(), this, mAlbumId, mWidgetId, false);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.widget_been_updated), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Saves the chosen type on the album before asking for confirmation. The pin request is sent
     * only from the dialog's callback.
     */
    private void createWidget() {
        //save widget type
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                mAlbum.setWidgetType(mWidgetType);
            }
        });
        new NewWidgetDialog(PhotosActivity.this, new NewWidgetDialog.INewWidget() {
            @Override
            public void onCreateNewWidget() {
                requestAddWidget();
            }
        }).show();
    }

    /**
     * Asks the launcher to pin a widget whose provider matches mWidgetType. Devices without pin
     * support, or older than API 26, are sent to the help screen instead, and this screen
     * finishes.
     */
    private void requestAddWidget() {
        AppWidgetManager manager = getSystemService(AppWidgetManager.class);
        if (manager == null)
            return;
        ComponentName componentName;
        if (mWidgetType == WIDGET_TYPE_LARGE) {
            componentName = new ComponentName(PhotosActivity.this, LargePhotoWidgetProvider.class);
        } else if (mWidgetType == WIDGET_TYPE_MEDIUM) {
            componentName = new ComponentName(PhotosActivity.this, MediumPhotoWidgetProvider.class);
        } else {
            componentName = new ComponentName(PhotosActivity.this, SmallPhotoWidgetProvider.class);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported()) {
            // WidgetCreatedReceiver gets the album id and type through this intent. Request code
            // 202 with FLAG_UPDATE_CURRENT makes a later request replace the extras of an earlier
            // one.
            Intent intent = new Intent(PhotosActivity.this, WidgetCreatedReceiver.class);
            intent.putExtra("extra_widget_album_id", mAlbumId);
            intent.putExtra("extra_widget_type", mWidgetType);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(PhotosActivity.this, 202,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.requestPinAppWidget(componentName,
                    null,
                    pendingIntent);
            // The refresh alarm is scheduled when the pin request is made, not when the widget is
            // actually placed, and only while the flag is unset. It is a one-shot alarm, request
            // code 400, firing after the stored repeat interval.
            if (!isAlarmSet) {
                Intent alarmIntent = new Intent(PhotosActivity.this, AlarmReceiver.class);
                PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(), 400, alarmIntent, 0);
                int repeatTime = mySharePref.getPhotoRefreshIntOpt("key_repeat_time");
                // A negative option means none has been stored yet; it is treated as option 0 and
                // saved.
                if (repeatTime < 0) {
                    repeatTime = 0;
                    mySharePref.putRefreshIntOptions("key_repeat_time", repeatTime);
                }
                long repeatTimeMilis = OtherUtils.getPhotoRepeatTime(repeatTime);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatTimeMilis, alarmPendingIntent);
                isAlarmSet = true;
                mySharePref.putAlarmSetFlag("key_alarm_set_flag", true);
                Log.i("Alarm", "set");
            }
        } else {
            startActivity(new Intent(PhotosActivity.this, ActivityHelp.class));
            finish();
        }
    }

    /**
     * Draws an album's photo onto a widget, using its own Realm, which it closes on every exit
     * path shown here. isCreated true binds the widget to the album and shows the first photo.
     * isCreated false advances to the next photo by id, wrapping around.
     */
    public static void updateWidget(String packageName, Context context, int albumId, int widgetId, boolean isCreated) {
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget_photo_layout);
        // Clears the container so the widget holds only the one image child added below.
        remoteViews.removeAllViews(R.id.ll_widget_main);
        Realm realm = Realm.getDefaultInstance();
        final Album currentAlbum = realm.where(Album.class).equalTo("id", albumId).findFirst();
        Bitmap bm = null;
        if (currentAlbum != null) {
            int widgetType = currentAlbum.getWidgetType();
            Photo photo = null;
            // On creation, the lowest-id photo becomes the current one and the widget id is stored
            // on the album. This is what later makes mWidgetId positive on this screen.
            if (isCreated) {
                photo = realm.where(Photo.class)
                        .equalTo("albumId", albumId)
                        .sort("id", Sort.ASCENDING)
                        .findFirst();
                final int photoId = photo.getId();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        currentAlbum.setWidgetId(widgetId);
                        currentAlbum.setCurrentPhotoId(photoId);
                    }
                });
                Toast.makeText(context, context.getResources().getString(R.string.create_widget_success), Toast.LENGTH_SHORT).show();
                // Finish activity create widget
                try {
                    // activity is the last PhotosActivity created in this process. If there is
                    // none, the exception is swallowed.
                    activity.finish();
                } catch (Exception e) {
                }
            } else {
                int currentPhotoId = currentAlbum.getCurrentPhotoId();
                // Get next photo
                photo = realm.where(Photo.class)
                        .equalTo("albumId", albumId)
                        .sort("id", Sort.ASCENDING)
                        .greaterThan("id", currentPhotoId)
                        .findFirst();
                if (photo == null) {
                    photo = realm.where(Photo.class)
                            .equalTo("albumId", albumId)
                            .sort("id", Sort.ASCENDING)
                            .findFirst();
                    // An album with no photos leaves the widget as it was.
                    if (photo == null) {
                        realm.close();
                        return;
                    }
                }
                final int nextPhoto = photo.getId();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        currentAlbum.setCurrentPhotoId(nextPhoto);
                    }
                });
            }
            // The bitmap is drawn for the album's stored type, not for any type passed in.
            bm = OtherUtils.getWidgetDrawBitmap(context, photo, widgetType);
        }
        // When there is no bitmap, because the album was missing or drawing failed, the widget is
        // not updated.
        if (bm == null) {
            Log.i("BM", "failed");
        } else {
            Log.i("BM", "add View");
            RemoteViews child = new RemoteViews(packageName, R.layout.widget_child_image_view);
            child.setImageViewBitmap(R.id.img_child_widget, bm);
            remoteViews.addView(R.id.ll_widget_main, child);
            Intent intent = new Intent(context, PhotosActivity.class);
            intent.putExtra("extra_album_id", albumId);
            // The widget id is used as the request code because PendingIntents that differ only in
            // extras count as equal. Without it, every widget would open the same album.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.ll_widget_main, pendingIntent);
            Log.i("BM", "update widget");
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        }
        realm.close();
    }

    /**
     * Lets the user pick a size from a sheet. Positions 0, 1 and 2 map to small, medium and large;
     * the grid is rebuilt and the type saved for each.
     */
    private void showDialogWidgetType() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.small_widget_preview));
        list.add(getResources().getString(R.string.medium_widget_preview));
        list.add(getResources().getString(R.string.large_widget_preview));

        new ActionSheet(this, list)
                .setTitle(getResources().getString(R.string.choose_size_widget))
                .setCancelTitle(getResources().getString(R.string.cancel))
                .setFontCancelTitle(R.font.roboto_bold)
                .setColorTitleCancel(getResources().getColor(R.color.ios_sys_blue, null))
                .setFontData(R.font.roboto_medium)
                .setColorData(getResources().getColor(R.color.ios_sys_blue, null))
                .setSizeTextData(17F)
                .setSizeTextCancel(17F)
                .create(new ActionSheetCallBack() {
            @Override
            public void data(String data, int position) {
                if (position == 0) {
                    mWidgetType = WIDGET_TYPE_SMALL;
                    initRecyclerView();
                    saveWidgetType();
                } else
                    if (position == 1) {
                    mWidgetType = WIDGET_TYPE_MEDIUM;
                    initRecyclerView();
                    saveWidgetType();
                } else
                    if (position == 2) {
                    mWidgetType = WIDGET_TYPE_LARGE;
                    initRecyclerView();
                    saveWidgetType();
                }
                // Re-enables the create button once a type is chosen, but only if it was disabled
                // and the album has photos.
                if (!mTvCreateWidget.isClickable() && mListPhoto.size() > 0) {
                    mTvCreateWidget.setBackgroundResource(R.drawable.bg_button_create_widget);
                    mTvCreateWidget.setTextColor(getResources().getColor(R.color.black, null));
                    mTvCreateWidget.setClickable(true);
                }
            }
        });
    }

    /**
     * Writes mWidgetType synchronously; mAlbum must not be null.
     */
    private void saveWidgetType() {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                mAlbum.setWidgetType(mWidgetType);
            }
        });
    }

    private void setPhotoCount() {
        String photo;
        // Counts of 0 and 1 both take the singular label; higher counts take the plural.
        if (mNumberPhotoInAlbum <= 1)
            photo = getResources().getString(R.string.photo);
        else
            photo = getResources().getString(R.string.photos);
    }

    private void openPhotoPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 200 is matched in onActivityResult. Multiple selection is allowed, and the
        // chooser shows every app that serves images.
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), 200);
    }

    private void handlePickPhotos(Intent data) {
        if (data == null)
            return;
        List<Uri> listUri = new ArrayList<>();
        // A multi-select result comes in ClipData, so ClipData is checked before the single uri in
        // getData.
        if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                Uri imageUri = data.getClipData().getItemAt(i).getUri();
                listUri.add(imageUri);
            }
        } else if (data.getData() != null) {
            listUri.add(data.getData());
        }
        savePhotosToDatabase(listUri);
    }

    /**
     * Imports the picked images in a Realm async transaction running on a background thread. A
     * loading dialog stays up until the success or error callback dismisses it. An empty or null
     * list returns before the dialog is shown.
     */
    private void savePhotosToDatabase(final List<Uri> listUri) {
        if (listUri == null || listUri.size() == 0)
            return;
        mLoadingDialog = new LoadingDialog(PhotosActivity.this);
        mLoadingDialog.show();
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                for (Uri imageUri : listUri) {
                    Bitmap bm = null;
                    String path = null;
                    // Images from this provider are decoded from a stream, because no file path is
                    // resolved up front. The path is looked up afterwards for the orientation
                    // read.
                    if ("com.google.android.apps.photos.contentprovider".equals(imageUri.getAuthority())) {
                        InputStream inputStream = null;
                        try {
                            inputStream = getContentResolver().openInputStream(imageUri);
                            bm = BitmapFactory.decodeStream(inputStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                    path = AssetFileUlti.getPathFromInputStreamUri(PhotosActivity.this, imageUri);
                                } catch (IOException e) {
                                }
                            }
                        }
                    } else {
                        path = getImagePathFromUri(imageUri);
                        bm = BitmapFactory.decodeFile(path, null);
                    }
                    // If stream decoding failed, decoding by file path is tried. An image that
                    // still fails is skipped without counting it.
                    if (bm == null) {
                        bm = BitmapFactory.decodeFile(path, null);
                    }

                    if (bm == null) {
                        continue;
                    }
                    Bitmap maskBitmap;
                    // The mask matching the current widget type sets the target size. Only its
                    // width and height are used here.
                    if (mWidgetType == WIDGET_TYPE_SMALL) {
                        maskBitmap = OtherUtils.getBitmapFromAsset(PhotosActivity.this, "mask/im_photo_mark1_large.png");
                    } else if (mWidgetType == WIDGET_TYPE_MEDIUM) {
                        maskBitmap = OtherUtils.getBitmapFromAsset(PhotosActivity.this, "mask/im_photo_mark2_large.png");
                    } else {
                        maskBitmap = OtherUtils.getBitmapFromAsset(PhotosActivity.this, "mask/im_photo_mark3_large.png");
                    }
                    // Scales the image so it covers the mask, keeping the image's own ratio.
                    // Example: a 1000x500 mask (ratio 2) and an 800x800 image (ratio 1) gives a
                    // 1000x1000 result.
                    float maskRatio = (float) maskBitmap.getWidth() / maskBitmap.getHeight();
                    float imgRatio = (float) bm.getWidth() / bm.getHeight();
                    int left;
                    int top;
                    if (maskRatio > imgRatio) {
                        bm = Bitmap.createScaledBitmap(bm, maskBitmap.getWidth(), (int) (maskBitmap.getWidth() / imgRatio), false);
                        top = (bm.getHeight() - maskBitmap.getHeight()) / 2;
                    } else {
                        bm = Bitmap.createScaledBitmap(bm, (int) (maskBitmap.getHeight() * imgRatio), maskBitmap.getHeight(), false);
                        left = (bm.getWidth() - maskBitmap.getWidth()) / 2;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect, and the stored bytes
                    // are the full scaled bitmap.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] imgByte = stream.toByteArray();

                    // Get orientation
                    int orientCode = AssetFileUlti.getOrientationCode(path);

                    // The new id is the highest id across all photos plus one, or 0 when the table
                    // is empty. It is queried per image inside the same transaction, so each
                    // insert sees the one before it.
                    Number currentIdNum = realm.where(Photo.class).max("id");
                    int nextId = 0;
                    if (currentIdNum != null) {
                        nextId = currentIdNum.intValue() + 1;
                    }

                    Photo photo = new Photo();
                    photo.setId(nextId);
                    photo.setAlbumId(mAlbumId);
                    photo.setPhotoByteArr(imgByte);
                    photo.setPhotoOrientCode(orientCode);
                    photo.setUri(imageUri.toString());

                    realm.insertOrUpdate(photo);

                    // This count is changed on the background thread. The error callback resets it
                    // to the album's stored count.
                    mNumberPhotoInAlbum += 1;
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The callback runs on the thread that started the transaction. It persists the
                // count, shows the newest photo (the last one by id) and then makes sure the album
                // has a thumbnail.
                saveNumberPhoto();
                Log.d("IMAGE", "Success");
                mListPhoto = mRealm.where(Photo.class).equalTo("albumId", mAlbumId).sort("id", Sort.ASCENDING).findAll();
                mRcListPhoto.scrollToPosition(mListPhoto.size() - 1);
                mPositionPhotoShowInPreview = mListPhoto.size() - 1;
                showPreviewImage(mPositionPhotoShowInPreview);
                mLoadingDialog.dismiss();
                // Kiểm tra và cập nhật lại thumbnail album
                refreshThumbnailInAlbum();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                //if fails: nothing was saved, so the count goes back to the stored one
                mNumberPhotoInAlbum = mAlbum.getNumberPhoto();
                Log.d("IMAGE", error.getMessage());
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Persists the running count. If the album was empty when the screen opened and now has
     * photos, it also sets a photo from this album as the thumbnail.
     */
    private void saveNumberPhoto() {
        setPhotoCount();
        Photo photo = null;
        if (mOriginNumPhotoInAlbum == 0 && mNumberPhotoInAlbum > 0) {
            photo = mRealm.where(Photo.class).equalTo("albumId", mAlbumId).findFirst();
        }
        final Photo finalPhoto = photo;
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Update lại thumbnail album nếu chưa có ảnh
                mAlbum.setNumberPhoto(mNumberPhotoInAlbum);
                if (finalPhoto != null)
                    mAlbum.setThumbnail(finalPhoto);
            }
        });
    }

    /**
     * Method này dùng để kiểm tra và cập nhật thumbnail album
     */
    private void refreshThumbnailInAlbum() {
        if (mAlbum.getThumbnail() == null) {
            // The lookup runs outside the transaction. If the album has no photos, the thumbnail
            // stays unset.
            Photo photo = mRealm.where(Photo.class).equalTo("albumId", mAlbumId).findFirst();
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    if (photo != null)
                        mAlbum.setThumbnail(photo);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While mIsEditModeEnabled is set, back only refreshes the thumbnail and stays on this
        // screen.
        if (mIsEditModeEnabled) {
            refreshThumbnailInAlbum();
            return;
        }
        // RESULT_OK tells the caller to reload when the photo count differs from the one at open,
        // or when the album was renamed or deleted.
        if (mOriginNumPhotoInAlbum == 0 && mNumberPhotoInAlbum > 0 || mOriginNumPhotoInAlbum != mNumberPhotoInAlbum || mIsAlbumChanged)
            setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    private boolean checkReadStoragePermission() {
        // Checks and requests the external write permission. Request code 300 routes the answer to
        // onRequestPermissionsResult.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    300
            );
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only if the first requested permission was granted. A denial does
        // nothing further.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhotoPicker();
        }
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_main));
        // Light bar flags make the system icons dark: the status bar only on API 23 to 25, and
        // both bars on 26 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's Realm is closed here. updateWidget opens and closes its own instance
        // instead.
        if (mRealm != null)
            mRealm.close();
        // Cancels an open loading dialog so it is not left showing after the activity is
        // destroyed.
        if (mLoadingDialog != null)
            mLoadingDialog.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 200 brings picked images. The crop result is decoded, re-encoded as PNG and written
        // over the bytes of the photo at mPositionPhotoCrop.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            handlePickPhotos(data);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // Any exception here, for example a cancelled crop with no output uri, is printed and
            // the photo is left unchanged.
            try (InputStream inputStream = getContentResolver().openInputStream(UCrop.getOutput(data))) {
                Bitmap bm = BitmapFactory.decodeStream(inputStream, null, null);
                if (bm != null) {
                    mPositionPhotoShowInPreview = mPositionPhotoCrop;

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    final byte[] imgByteArr = stream.toByteArray();

                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            // Only the bytes change. The stored uri still points at the source
                            // image, so a later crop starts from the uncropped original.
                            mListPhoto.get(mPositionPhotoCrop).setPhotoByteArr(imgByteArr);
                        }
                    });
                    showPreviewImage(mPositionPhotoShowInPreview);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a picked content uri into a file path. It handles storage documents, media store uris
     * and download documents, then falls back to the generic handling at the end.
     */
    private String getImagePathFromUri(Uri uri) {

        String[] projection = new String[] {
                MediaStore.Images.Media.DATA
        };
        // ExternalStorageProvider
        if (AssetFileUlti.isExternalStorageDocument(uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // A storage document id looks like "primary:DCIM/a.jpg". Its primary volume maps to
            // the external storage root plus the part after the colon.
            final String[] split = docId.split(":");
            final String type = split[0];

            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else {
                // For another volume, the second external media dir is cut at "Android" to get
                // that volume's root. When there is only one media dir, control falls through to
                // the generic handling below.
                File[] externalCacheDirs = getExternalMediaDirs();
                if (externalCacheDirs.length > 1) {
                    File file = externalCacheDirs[1];
                    String filePath = file.getAbsolutePath();
                    return filePath.substring(0, filePath.indexOf("Android")) + split[1];
                }
            }
        } else if (uri.getPath() != null && uri.getPath().contains("external/images/media")) {
            // Media store uris are queried for their DATA column. With no row, an empty string is
            // returned.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            String filePath = "";
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(projection[0]);
                filePath = cursor.getString(index);
            }
            cursor.close();
            return filePath;
        } else if (AssetFileUlti.isDownloadsDocument(uri)) {
            // Downloads are tried in this order: a file name under Download, a "raw:" id that
            // names an existing file, a numeric id under each known downloads uri, and finally a
            // copy into the document cache dir.
            String fileName = AssetFileUlti.getFilePath(this, uri);
            if (fileName != null) {
                return Environment.getExternalStorageDirectory()
                        .toString() + "/Download/" + fileName;
            }
            String id = DocumentsContract.getDocumentId(uri);
            if (id.startsWith("raw:")) {
                id = id.replaceFirst("raw:", "");
                File file = new File(id);
                if (file.exists()) return id;
            }
            String[] contentUriPrefixesToTry = new String[]
                    {
                            "content://downloads/public_downloads",
                            "content://downloads/my_downloads",
                            "content://downloads/all_downloads"
                    };
            for (String contentUriPrefix : contentUriPrefixesToTry) {
                try {
                    // A non-numeric id makes Long.valueOf throw. The exception is caught for each
                    // prefix, so the loop moves on and ends in the copy fallback.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix),
                            Long.valueOf(id));
                    String path = AssetFileUlti.getDataColumn(this, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File file = AssetFileUlti.generateFileName(AssetFileUlti.getFileName(this, uri),
                    AssetFileUlti.getDocumentCacheDir(this));
            String destinationPath = null;
            if (file != null) {
                destinationPath = file.getAbsolutePath();
                AssetFileUlti.saveFileFromUri(this, uri, destinationPath);
            }

            return destinationPath;
        }

        // Other documents use the part after the colon, either as a DCIM path under the storage
        // root or as a media store _ID. Any other uri is copied to a local file.
        final String[] docParts = DocumentsContract.isDocumentUri(this, uri) ? DocumentsContract.getDocumentId(uri).split(":") : new String[0];
        if (docParts.length < 2)
            return AssetFileUlti.getPathFromInputStreamUri(this, uri);
        final String id = docParts[1];

        if (id.contains("DCIM"))
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + id;

        // The id is looked up as a media store _ID in external images, giving an empty string when
        // no row matches.
        String selection = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{id}, null);
        String filePath = "";
        int columnIndex = cursor.getColumnIndex(projection[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * Builds the light-bar flags once and sets them together: the status bar from API 23 and the
     * navigation bar from 26. Only the navigation bar colour is changed.
     */
    private void changeNavigationBarColor() {
        int flags = 0x0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_main));
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
