/*
 * Drives MainActivity under Robolectric, with Realm and the default preferences as its state. Each
 * test seeds or creates albums, works the screen through clicks, key events and dialog buttons,
 * drains the main looper with idle, and then checks list rows, dialogs, toasts, started intents
 * and stored values. The helpers lay the list out on a fixed area so rows can be fetched by
 * adapter position; position 0 is the create tile and the albums follow, newest first.
 */
package com.fentanor.photowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fentanor.photowidget.activity.MainActivity;
import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.activity.SettingActivity;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.ultils.TinyDB;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import io.realm.Realm;

/** The album list (MainActivity), run as a user runs it: its intent, taps, dialogs, back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {

    private ActivityController<MainActivity> controller;

    /**
     * setup runs create, start, resume and visible. The controller is kept so a test can destroy
     * the activity and start a new one over the same stored state.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        // Runs everything posted to the main looper, such as adapter updates and dialog
        // dismissals, which would otherwise stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out on a phone-sized area, so every row has its holder. */
    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rc_album);
        // Without a measure and a layout the RecyclerView creates no holders, and
        // findViewHolderForAdapterPosition returns null for any row outside this area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    static View row(Activity a, int position) {
        // Throws NullPointerException when the position has no laid-out holder.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the create tile, types the name and taps "create"; returns the dialog. */
    static Dialog createAlbum(Activity a, String name) {
        row(a, 0).performClick();
        // Row 0 is the create tile; its click shows the name dialog, which is taken as the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_album_name)).setText(name);
        dialog.findViewById(R.id.tv_save_new_tag).performClick();
        idle();
        return dialog;
    }

    private static int spanCount(Activity a) {
        return ((StaggeredGridLayoutManager) list(a).getLayoutManager()).getSpanCount();
    }

    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static boolean tapText(View root, String text) {
        // Searches depth-first: the first TextView whose text matches exactly is clicked, and the
        // search stops once the click reports it was handled.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The centre pixel of what Glide has put into the row's thumbnail, once it has. */
    private static int thumbnailColor(Activity a, int position) throws InterruptedException {
        ImageView image = row(a, position).findViewById(R.id.img_album_thumbnail);
        // Glide decodes off the main thread and posts the result, so this polls up to 100 times,
        // 20 ms apart, which is about two seconds in all.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // The view wraps what it shows in a RoundedDrawable, whose source bitmap holds the loaded
        // pixels.
        Bitmap shown = ((RoundedDrawable) image.getDrawable()).getSourceBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * NATIVE graphics give real pixel data, which the PNG compression, the resource decoding and
     * getPixel need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsCreateTileThenAlbumsNewestFirstWithThumbnailOrPlaceholder() throws Exception {
        // A solid 40x40 red PNG, so the centre pixel of its thumbnail must be red.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Realm realm = Realm.getDefaultInstance();
        // withPhoto keeps the default id and empty is given id 1, so they are two albums; only
        // withPhoto gets a thumbnail and a count of 1.
        realm.executeTransaction(r -> {
            Photo photo = new Photo();
            photo.setPhotoByteArr(png.toByteArray());
            r.insertOrUpdate(photo);
            Album withPhoto = new Album();
            withPhoto.setAlbumName("Trip");
            withPhoto.setNumberPhoto(1);
            r.insertOrUpdate(withPhoto);
            // findFirst is enough here because withPhoto is the only album stored at this point
            // and the photo is the only photo.
            r.where(Album.class).findFirst().setThumbnail(r.where(Photo.class).findFirst());
            Album empty = new Album();
            empty.setId(1);
            empty.setAlbumName("Family");
            r.insertOrUpdate(empty);
        });
        realm.close();
        // The medium view type, chosen in an earlier run: one column and the medium placeholder.
        new TinyDB(RuntimeEnvironment.getApplication()).putInt("key_album_view_type", MainActivity.VIEW_TYPE_MEDIUM);

        MainActivity a = start();
        // The create tile plus two albums; Family, inserted later, comes before Trip.
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals(1, spanCount(a));
        assertNotNull(row(a, 0).findViewById(R.id.img_plus_background));
        assertEquals("Family", text(row(a, 1), R.id.tv_album_name_item));
        assertEquals("0", text(row(a, 1), R.id.tv_num_photo_in_album));
        // An album without a thumbnail shows the placeholder of the current view type, so the
        // medium placeholder's centre pixel is the expected value.
        Bitmap placeholder = BitmapFactory.decodeResource(a.getResources(), R.drawable.no_photo_medium);
        assertEquals(placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2),
                thumbnailColor(a, 1));
        assertEquals("Trip", text(row(a, 2), R.id.tv_album_name_item));
        assertEquals("1", text(row(a, 2), R.id.tv_num_photo_in_album));
        assertEquals(Color.RED, thumbnailColor(a, 2));
    }

    @Test
    public void createTileMakesAlbumThatAppearsFirst() {
        MainActivity a = start();
        Dialog dialog = createAlbum(a, "Trip");
        assertFalse(dialog.isShowing());
        createAlbum(a, "Family");
        // Each new album goes right after the create tile and pushes older ones down.
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("Family", text(row(a, 1), R.id.tv_album_name_item));
        assertEquals("Trip", text(row(a, 2), R.id.tv_album_name_item));
    }

    @Test
    public void blankNameShowsToastAndKeepsDialogOpen() {
        MainActivity a = start();
        // A name of only spaces counts as blank, so the name is trimmed before the check.
        Dialog dialog = createAlbum(a, "   ");
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.album_name_empty), ShadowToast.getTextOfLatestToast());
        // Only the create tile: nothing was stored.
        assertEquals(1, list(a).getAdapter().getItemCount());
        // The same dialog still takes a name, without its surrounding spaces.
        ((EditText) dialog.findViewById(R.id.ed_album_name)).setText("  Trip  ");
        dialog.findViewById(R.id.tv_save_new_tag).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Trip", text(row(a, 1), R.id.tv_album_name_item));
    }

    @Test
    public void cancelAddsNothing() {
        MainActivity a = start();
        row(a, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_album_name)).setText("Trip");
        dialog.findViewById(R.id.tv_cancel_new_tag).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The typed name is dropped and the list keeps only the create tile.
        assertEquals(1, list(a).getAdapter().getItemCount());
    }

    @Test
    public void viewModeChoiceRelaysListUpdatesLabelAndPersists() {
        MainActivity a = start();
        // With no stored view type the grid has two columns.
        assertEquals(2, spanCount(a));
        a.findViewById(R.id.tv_select_album_view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The option is found by its visible label and clicked; false means no view in the sheet
        // showed that text.
        assertTrue(tapText(sheet.getWindow().getDecorView(), a.getString(R.string.view_type_large)));
        idle();
        assertFalse(sheet.isShowing());
        assertEquals(1, spanCount(a));
        assertEquals(a.getString(R.string.view_type_large), text(a.getWindow().getDecorView(), R.id.tv_select_album_view));

        // A new activity after destroy reads the choice back from the stored preferences, so large
        // still gives one column.
        controller.pause().stop().destroy();
        assertEquals(1, spanCount(start()));
    }

    @Test
    public void tappingAnAlbumOpensPhotosForThatAlbumAndOkResultReloads() {
        MainActivity a = start();
        createAlbum(a, "Trip");
        createAlbum(a, "Family");
        // Adapter position 2 is the second album of the list, the older one (id 0).
        row(a, 2).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the album's id, not its adapter position.
        assertEquals(0, open.getIntExtra("extra_album_id", -1));

        // The album screen deletes the album and answers RESULT_OK.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.where(Album.class).equalTo("id", 0).findFirst().deleteFromRealm());
        realm.close();
        // receiveResult delivers the result for the started intent; with RESULT_OK the list is
        // reloaded from Realm, so the deleted album is gone.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(2, list(a).getAdapter().getItemCount());
        // Family is now the only album, right after the create tile.
        assertEquals("Family", text(row(a, 1), R.id.tv_album_name_item));
    }

    @Test
    public void backOffersRatingOnceAndLaterExits() {
        MainActivity a = start();
        // The first back press shows the rating dialog instead of leaving.
        pressBack(a);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(a.isFinishing());
        // Declining closes the dialog and finishes the activity.
        rating.findViewById(R.id.tv_cancel_scan_result).performClick();
        assertFalse(rating.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateNowIsStoredOpensStoreAndLaterBackExits() {
        MainActivity a = start();
        pressBack(a);
        // The rate button stores key_user_rating and starts a market details intent for this
        // package.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_to_note).performClick();
        assertTrue(new TinyDB(a).getBoolean("key_user_rating"));
        assertEquals("market://details?id=" + a.getPackageName(),
                shadowOf(a).getNextStartedActivity().getDataString());
        controller.pause().stop().destroy();

        // A user who has rated leaves at the first back press.
        MainActivity next = start();
        // The latest dialog is kept so the test can tell that back opened no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        pressBack(next);
        assertTrue(next.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsLabelOpensSettings() {
        MainActivity a = start();
        a.findViewById(R.id.tv_app_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideOpensVideoAppElseWebLink() {
        MainActivity a = start();
        a.findViewById(R.id.btn_open_guide_video).performClick();
        // By default Robolectric records a started intent without resolving it, so the app-scheme
        // intent counts as started.
        assertEquals("vnd.youtube:sgicXq0WpkQ", shadowOf(a).getNextStartedActivity().getDataString());

        // No app takes the app scheme; a browser takes the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=sgicXq0WpkQ"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for the web intent lets that start succeed.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        a.findViewById(R.id.btn_open_guide_video).performClick();
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
        // Only the web intent was recorded; the app-scheme attempt that threw was not.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
