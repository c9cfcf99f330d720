/*
 * Drives the album screen end to end under Robolectric against the default Realm. Each test seeds
 * albums and photos through album(), opens PhotosActivity with the album id in its intent, acts
 * through real views and dialogs, and then checks both the stored Realm rows and what the preview
 * pager and photo strip show. Work done off the main thread is waited on by await(), which idles
 * the main looper between short sleeps. What a preview page shows is read back as the width of its
 * bitmap. Picker, crop and permission results are fed straight back to the activity, and a small
 * content provider answers the downloads and media authorities.
 */
package com.fentanor.photowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.activity.MainActivity;
import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.ultils.AssetFileUlti;
import com.fentanor.photowidget.view.dialog.CreateAlbumDialog;
import com.fentanor.photowidget.view.dialog.DeleteAlbumDialog;
import com.fentanor.photowidget.view.dialog.LoadingDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.Sort;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumScreenTest {
    /**
     * Robolectric's application; it supplies the package manager, the cache directory and
     * permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened before each test and closed after it, so helpers that use it only work between the
     * two.
     */
    private Realm realm;

    @Before
    public void openRealm() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void closeRealm() {
        realm.close();
    }

    // ---- jobs ----

    @Test
    public void opensTheAlbumOfItsIntentWithNameAndPhotos() throws Exception {
        // A second album is stored first, so the title and the two-item strip show that the
        // intent's id picks the album, not the first row.
        album(1, "Other", 0, image(10, 10));
        album(2, "Trip", 0, image(30, 10), image(40, 10));
        PhotosActivity a = open(2);
        assertEquals("Trip", ((TextView) a.findViewById(R.id.tv_photos_album_title)).getText().toString());
        assertEquals(2, strip(a).getAdapter().getItemCount());
        // Preview page 0 shows the first photo, recognised by its 30 px width.
        awaitPreview(a, 0, 30);
    }

    @Test
    public void addPhotosAsksPermissionThenSavesPickedImagesScaledWithOrientation() throws Exception {
        album(1, "Trip", 0);
        PhotosActivity a = open(1);
        a.findViewById(R.id.tv_add_photo).performClick();
        // The permission asked must be one the manifest declares, or it is denied at once.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is recorded as a started-for-result entry with code 300; reading
        // it here consumes it, so pick() next finds the picker.
        assertEquals(300, shadowOf(a).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request on its own, so the grant is delivered by hand
        // with the same code.
        a.onRequestPermissionsResult(300, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Uri jpeg = primaryDocument("DCIM/turned.jpg");
        File jpegFile = storage("DCIM/turned.jpg");
        write(image(40, 20), Bitmap.CompressFormat.JPEG, jpegFile);
        // EXIF orientation is set after writing, so the stored pixels stay 40x20 landscape and the
        // photo row must carry the rotate-90 code.
        ExifInterface exif = new ExifInterface(jpegFile.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // These bytes do not decode: of the three picked items only two are saved, and the batch
        // still finishes.
        Uri broken = primaryDocument("DCIM/broken.jpg");
        try (FileOutputStream out = new FileOutputStream(storage("DCIM/broken.jpg"))) {
            out.write("not an image".getBytes());
        }
        Uri png = primaryDocument("DCIM/wide.png");
        write(image(60, 20), Bitmap.CompressFormat.PNG, storage("DCIM/wide.png"));
        // A ClipData with three items is the multi-select result, in the order jpeg, broken, png.
        ClipData clip = ClipData.newRawUri("", jpeg);
        clip.addItem(new ClipData.Item(broken));
        clip.addItem(new ClipData.Item(png));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(a, picked);

        // The loading dialog must be up right after the result arrives; await then idles until it
        // closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        await(() -> !loading.isShowing());
        List<Photo> photos = photos(1);
        assertEquals(2, photos.size());
        assertEquals(2, realm.where(Album.class).equalTo("id", 1).findFirst().getNumberPhoto());
        assertEquals(2, strip(a).getAdapter().getItemCount());
        assertEquals(jpeg.toString(), photos.get(0).getUri());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, photos.get(0).getPhotoOrientCode());
        assertEquals(png.toString(), photos.get(1).getUri());
        // The album thumbnail is the first photo saved from the batch.
        assertEquals(photos.get(0), realm.where(Album.class).equalTo("id", 1).findFirst().getThumbnail());
        await(() -> ((ImageView) stripItem(a, 1).findViewById(R.id.im_item_photo)).getDrawable() != null);
        // Stored scaled to cover the small widget's 500x500 mask, un-turned; shown turned.
        assertSize(1000, 500, photos.get(0).getPhotoByteArr());
        // 60x20 scaled by 500/20 = 25 gives 1500x500, and 40x20 likewise gives 1000x500.
        assertSize(1500, 500, photos.get(1).getPhotoByteArr());
        // Page 0 shows the last-saved PNG at 1500 wide; tapping the jpeg shows it turned, so its
        // 1000x500 becomes 500 wide.
        awaitPreview(a, 0, 1500);
        stripItem(a, 0).performClick();
        awaitPreview(a, 0, 500);
    }

    @Test
    public void previewPagerHasThreePagesAndSnappingSavesTheWidgetType() throws Exception {
        album(1, "Trip", 0, image(30, 10));
        PhotosActivity a = open(1);
        RecyclerView pager = a.findViewById(R.id.rc_photos_preview);
        // One photo still yields three pages; after each snap, the saved widget type equals the
        // page index, 2 and then 1.
        assertEquals(3, pager.getAdapter().getItemCount());
        awaitPreview(a, 0, 30);
        pager.smoothScrollToPosition(2);
        await(() -> realm.where(Album.class).equalTo("id", 1).findFirst().getWidgetType() == 2);
        // Every page shows the same photo, 30 px wide.
        assertEquals(30, previewWidth(a, 2));
        pager.smoothScrollToPosition(1);
        await(() -> realm.where(Album.class).equalTo("id", 1).findFirst().getWidgetType() == 1);
        assertEquals(30, previewWidth(a, 1));
    }

    @Test
    public void stripTapPreviewsAndRemoveDeletesThePhoto() throws Exception {
        album(1, "Trip", 0, image(30, 10), image(40, 10), image(50, 10));
        PhotosActivity a = open(1);
        awaitPreview(a, 0, 30);
        stripItem(a, 1).performClick();
        awaitPreview(a, 0, 40);
        // Removal deletes the row and lowers the album count before any idle; the strip adapter
        // only shrinks after the looper runs.
        stripItem(a, 2).findViewById(R.id.im_remove).performClick();
        assertEquals(2, photos(1).size());
        assertEquals(2, realm.where(Album.class).equalTo("id", 1).findFirst().getNumberPhoto());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, strip(a).getAdapter().getItemCount());
        // The preview stays on the tapped second photo, 40 wide, since it was not the one removed.
        assertEquals(40, previewWidth(a, 0));
    }

    @Test
    public void resizeCropsToTheWidgetTypeAndReplacesTheStoredImage() throws Exception {
        // The medium type gives the 1061:500 aspect; the 1200x600 source is larger than the bound.
        album(1, "Trip", PhotosActivity.WIDGET_TYPE_MEDIUM, image(1200, 600));
        String uri = photos(1).get(0).getUri();
        PhotosActivity a = open(1);
        stripItem(a, 0).findViewById(R.id.im_resize).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built from the app's own intent and set up with no input, and
        // whatever result it sets is handed back to the album screen.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
        // 1061:500 cut of 1200x600 is 1200x566, then held within 1087x1087.
        assertSize(1087, 513, photos(1).get(0).getPhotoByteArr());
        // Cropping replaces the stored bytes but keeps the photo's uri.
        assertEquals(uri, photos(1).get(0).getUri());
        awaitPreview(a, 0, 1087);
    }

    @Test
    public void manageAlbumRenamesRejectingBlankNames() throws Exception {
        album(1, "Trip", 0);
        PhotosActivity a = open(1);
        a.findViewById(R.id.tv_photos_manage).performClick();
        clickText(ShadowDialog.getLatestDialog(), a.getString(R.string.rename_album));
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename instanceof CreateAlbumDialog);
        ((EditText) rename.findViewById(R.id.ed_album_name)).setText("   ");
        rename.findViewById(R.id.tv_save_new_tag).performClick();
        assertTrue(rename.isShowing());
        assertEquals(a.getString(R.string.album_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Trip", realm.where(Album.class).equalTo("id", 1).findFirst().getAlbumName());
        ((EditText) rename.findViewById(R.id.ed_album_name)).setText("Summer");
        rename.findViewById(R.id.tv_save_new_tag).performClick();
        assertFalse(rename.isShowing());
        assertEquals("Summer", realm.where(Album.class).equalTo("id", 1).findFirst().getAlbumName());
        assertEquals("Summer", ((TextView) a.findViewById(R.id.tv_photos_album_title)).getText().toString());
    }

    @Test
    public void manageAlbumDeletesAfterConfirmationAndTheListReloads() throws Exception {
        album(1, "Trip", 0, image(30, 10));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView albums = main.findViewById(R.id.rc_album);
        // With one stored album the list holds two items, and position 1 opens it; the started
        // intent is reused so the screen gets exactly the extras MainActivity sent.
        assertEquals(2, albums.getAdapter().getItemCount());
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        PhotosActivity a = Robolectric.buildActivity(PhotosActivity.class, opened.intent).setup().get();

        a.findViewById(R.id.tv_photos_manage).performClick();
        clickText(ShadowDialog.getLatestDialog(), a.getString(R.string.delete_album));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteAlbumDialog);
        // Cancelling the confirmation leaves the album stored.
        confirm.findViewById(R.id.tv_cancel_delete_tag).performClick();
        assertEquals(1, realm.where(Album.class).findAll().size());

        a.findViewById(R.id.tv_photos_manage).performClick();
        clickText(ShadowDialog.getLatestDialog(), a.getString(R.string.delete_album));
        // Confirming removes the album and its photos, and the screen finishes with RESULT_OK;
        // once that result reaches MainActivity, its list drops to one item.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_tag).performClick();
        assertEquals(0, realm.where(Album.class).findAll().size());
        assertEquals(0, photos(1).size());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(main).receiveResult(opened.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, albums.getAdapter().getItemCount());
    }

    @Test
    public void backGivesResultOkOnlyWhenTheAlbumChanged() throws Exception {
        album(1, "Trip", 0, image(30, 10), image(40, 10));
        PhotosActivity unchanged = open(1);
        unchanged.findViewById(R.id.btn_photos_back).performClick();
        assertTrue(unchanged.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        // A single removal is enough to turn the back result into RESULT_OK.
        PhotosActivity removed = open(1);
        stripItem(removed, 0).findViewById(R.id.im_remove).performClick();
        removed.findViewById(R.id.btn_photos_back).performClick();
        assertTrue(removed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(removed).getResultCode());
    }

    // ---- rules ----

    @Test
    public void getBitmapTurnsByTheExifOrientationCode() {
        // Left half red, right half blue.
        byte[] bytes = png(image(40, 20));
        Bitmap same = AssetFileUlti.getBitmap(bytes, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(40, same.getWidth());
        assertEquals(Color.RED, same.getPixel(5, 10));
        // On image(40, 20), 180 degrees moves the blue right half to the left, so (5,10) reads
        // blue.
        Bitmap half = AssetFileUlti.getBitmap(bytes, ExifInterface.ORIENTATION_ROTATE_180);
        assertEquals(40, half.getWidth());
        assertEquals(Color.BLUE, half.getPixel(5, 10));
        // A 90 degree turn gives 20x40 with the red half on top, so (10,5) is red; 270 puts blue
        // on top instead.
        Bitmap right = AssetFileUlti.getBitmap(bytes, ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals(20, right.getWidth());
        assertEquals(Color.RED, right.getPixel(10, 5));
        Bitmap left = AssetFileUlti.getBitmap(bytes, ExifInterface.ORIENTATION_ROTATE_270);
        assertEquals(40, left.getHeight());
        assertEquals(Color.BLUE, left.getPixel(10, 5));
        // Undecodable bytes give null rather than an exception.
        assertNull(AssetFileUlti.getBitmap("x".getBytes(), ExifInterface.ORIENTATION_NORMAL));
    }

    @Test
    public void savedPhotosCoverTheMediumMaskFromDownloadsAndMediaStore() throws Exception {
        album(1, "Trip", PhotosActivity.WIDGET_TYPE_MEDIUM);
        // One provider class answers both authorities; each uri's answer comes from
        // Columns.VALUES.
        Robolectric.setupContentProvider(Columns.class, "com.android.providers.downloads.documents");
        Robolectric.setupContentProvider(Columns.class, "media");
        // Granting ahead lets the add click go straight to the picker, which pick() expects as the
        // next started activity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotosActivity a = open(1);

        // A square photo is widened to the 1061x500 mask's width, a wide one heightened to its height.
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "12");
        // The downloads document answers with a bare file name, and the file is written under
        // Download in external storage.
        Columns.VALUES.put(download, "square.png");
        write(image(40, 40), Bitmap.CompressFormat.PNG, storage("Download/square.png"));
        a.findViewById(R.id.tv_add_photo).performClick();
        pick(a, new Intent().setData(download));
        // The wait covers both the saved row and the closed dialog, so the next add click starts
        // from an idle screen.
        await(() -> photos(1).size() == 1 && !ShadowDialog.getLatestDialog().isShowing());

        Uri media = Uri.parse("content://media/external/images/media/7");
        File wide = new File(app.getCacheDir(), "wide.png");
        // The media uri answers with an absolute path in the cache directory.
        Columns.VALUES.put(media, wide.getAbsolutePath());
        write(image(90, 20), Bitmap.CompressFormat.PNG, wide);
        a.findViewById(R.id.tv_add_photo).performClick();
        pick(a, new Intent().setData(media));
        await(() -> photos(1).size() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        // 40x40 scaled by 1061/40 gives 1061x1061; 90x20 scaled by 500/20 = 25 gives 2250x500.
        assertSize(1061, 1061, photos(1).get(0).getPhotoByteArr());
        assertSize(2250, 500, photos(1).get(1).getPhotoByteArr());
        assertEquals(media.toString(), photos(1).get(1).getUri());

        // A uri that is no document is copied in, and the rest of its batch is saved too.
        File shared = new File(app.getCacheDir(), "shared.png");
        write(image(20, 20), Bitmap.CompressFormat.PNG, shared);
        write(image(20, 20), Bitmap.CompressFormat.PNG, storage("DCIM/square.png"));
        // The file uri comes first and a primary-storage document second; since photos() sorts by
        // id, index 2 is the copied file.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(shared));
        clip.addItem(new ClipData.Item(primaryDocument("DCIM/square.png")));
        Intent both = new Intent();
        both.setClipData(clip);
        a.findViewById(R.id.tv_add_photo).performClick();
        pick(a, both);
        await(() -> photos(1).size() == 4 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Uri.fromFile(shared).toString(), photos(1).get(2).getUri());
        // 20x20 scaled by 1061/20 covers the mask at 1061x1061.
        assertSize(1061, 1061, photos(1).get(2).getPhotoByteArr());
    }

    @Test
    public void removalKeepsThePreviewIndexOnTheShownPhoto() throws Exception {
        album(1, "Trip", 0, image(30, 10), image(40, 10), image(50, 10));
        PhotosActivity a = open(1);
        // Tapping the third photo puts it, 50 wide, on preview page 0.
        stripItem(a, 2).performClick();
        awaitPreview(a, 0, 50);
        // Removing an earlier photo moves the shown one to index 1 ...
        stripItem(a, 0).findViewById(R.id.im_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, previewWidth(a, 0));
        // ... so removing index 1 removes the shown photo and the preview falls back to the first.
        stripItem(a, 1).findViewById(R.id.im_remove).performClick();
        awaitPreview(a, 0, 40);
    }

    // ---- helpers ----

    /** Answers every query with one row holding the value stored for the uri in each column asked. */
    public static class Columns extends ContentProvider {
        /**
         * Static, so a test can fill it before Robolectric's provider instance answers a query;
         * keys are full uris.
         */
        static final Map<Uri, String> VALUES = new HashMap<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are whatever projection the caller asks for, and the row holds
            // only this uri's value, or null when none was stored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{VALUES.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update are not exercised here and answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stores an album and its photos (PNG bytes, uri of a PNG file in the cache). */
    private void album(int id, String name, int widgetType, Bitmap... images) throws IOException {
        // Photo ids continue after the largest stored one, starting at 0 on an empty table, so a
        // second album() call never overwrites earlier photos.
        Number max = realm.where(Photo.class).max("id");
        int next = max == null ? 0 : max.intValue() + 1;
        for (Bitmap image : images) {
            // The file name carries the id, so every photo gets its own cache file and uri.
            File file = new File(app.getCacheDir(), "photo" + next + ".png");
            write(image, Bitmap.CompressFormat.PNG, file);
            Photo photo = new Photo();
            photo.setId(next++);
            photo.setAlbumId(id);
            photo.setPhotoByteArr(png(image));
            photo.setUri(Uri.fromFile(file).toString());
            realm.executeTransaction(r -> r.insertOrUpdate(photo));
        }
        Album album = new Album();
        album.setId(id);
        album.setAlbumName(name);
        album.setWidgetType(widgetType);
        // The photo count is set to the number of images; no thumbnail is set.
        album.setNumberPhoto(images.length);
        realm.executeTransaction(r -> r.insertOrUpdate(album));
    }

    private List<Photo> photos(int albumId) {
        // Sorting by id makes list index equal insertion order, which the tests index into.
        return realm.where(Photo.class).equalTo("albumId", albumId).sort("id", Sort.ASCENDING).findAll();
    }

    private PhotosActivity open(int albumId) {
        // The extra key must match the one PhotosActivity reads; setup() runs it through create,
        // start and resume.
        Intent intent = new Intent(app, PhotosActivity.class).putExtra("extra_album_id", albumId);
        return Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
    }

    private static void pick(PhotosActivity a, Intent data) {
        // Must follow an add-photo click: the next started-for-result entry must be the picker
        // with code 200, a chooser wrapping a multi-select GET_CONTENT request for images.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, picker.requestCode);
        Intent asked = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        assertTrue(asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The chosen data arrives as RESULT_OK, as if the user confirmed the picker.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    /** Lets worker threads finish and the main looper run what they post. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling plus a 10 ms sleep, about 10 s, after which the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitPreview(PhotosActivity a, int page, int width) throws InterruptedException {
        await(() -> previewWidth(a, page) == width);
    }

    private static int previewWidth(PhotosActivity a, int page) {
        RecyclerView pager = a.findViewById(R.id.rc_photos_preview);
        RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(page);
        // An unbound page or a non-bitmap drawable gives -1, which keeps await polling instead of
        // throwing.
        if (holder == null) {
            return -1;
        }
        Drawable d = ((ImageView) holder.itemView.findViewById(R.id.im_preview)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static RecyclerView strip(PhotosActivity a) {
        return a.findViewById(R.id.rv_photo_list);
    }

    private static View stripItem(PhotosActivity a, int position) {
        // Idling first lets pending adapter changes be laid out; an unbound position still throws
        // a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return strip(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickText(Dialog dialog, String text) {
        // Fails unless a matching view was found and its click was handled.
        assertTrue(clickText(dialog.getWindow().getDecorView(), text));
    }

    /**
     * Searches depth first for a TextView whose whole text equals the given one; if its click
     * returns false, the search goes on to later views.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Left half red, right half blue. */
    private static Bitmap image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue starts at width/2f, so on a 40 px image x 0 to 19 is red and 20 to 39 is blue.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, blue);
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so decoded pixels match the bitmap
        // exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        // Parent directories are created so nested targets can be opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
    }

    private static File storage(String relative) {
        // The parent is created here, so callers may write to the returned file at once.
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        return file;
    }

    private static Uri primaryDocument(String relative) {
        // The document id is "primary:" plus the same relative path storage() uses, so the uri and
        // the file name the same place.
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + relative);
    }

    private static void assertSize(int width, int height, byte[] bytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is decoded; comparing "WxH" strings reports both dimensions on a mismatch.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        assertEquals(width + "x" + height, bounds.outWidth + "x" + bounds.outHeight);
    }
}
