/*
 * Checks that Realm data outlives the screens and the process: albums made through the UI survive
 * a restart, the album list follows a commit from another Realm instance, deleting a thumbnail
 * photo clears the album's link and lowers its count, and a version 1 file is migrated when
 * opened. AlbumListTest's helpers create albums and read list rows. A process restart is imitated
 * by calling the Application's onCreate again, which reopens Realm on the same files folder. After
 * each start or click the tests idle the main looper, so queued work such as list refreshes runs
 * before anything is asserted.
 */
package com.fentanor.photowidget;

import static com.fentanor.photowidget.AlbumListTest.createAlbum;
import static com.fentanor.photowidget.AlbumListTest.idle;
import static com.fentanor.photowidget.AlbumListTest.list;
import static com.fentanor.photowidget.AlbumListTest.row;
import static com.fentanor.photowidget.AlbumListTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.activity.MainActivity;
import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.application.PhotoWidgetApplication;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** The Realm stand-in under the app's own code: the file, live lists, links and migration. */
@RunWith(RobolectricTestRunner.class)
public class RealmStoreTest {

    /**
     * Runs MainActivity through create, start and resume, then idles, so the album adapter already
     * reflects stored data when the caller reads it.
     */
    private static ActivityController<MainActivity> startList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle();
        return controller;
    }

    /** A new start of the app's process: the Application opens Realm again on the same folder. */
    private static void restartApp() {
        ((PhotoWidgetApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * The default Realm file inside the app's files directory; the migration test writes it by
     * hand before opening and reads it back afterwards.
     */
    private static File realmFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");
    }

    @Test
    public void albumsSurviveARestart() {
        // The first activity goes through pause, stop and destroy before the restart, as it would
        // when the app is left.
        ActivityController<MainActivity> first = startList();
        createAlbum(first.get(), "Trip");
        first.pause().stop().destroy();

        restartApp();
        MainActivity again = startList().get();
        // The count is one more than the albums: the single created album is at position 1, after
        // position 0.
        assertEquals(2, list(again).getAdapter().getItemCount());
        assertEquals("Trip", text(row(again, 1), R.id.tv_album_name_item));
    }

    @Test
    public void listFollowsACommitFromAnotherInstance() {
        MainActivity a = startList().get();
        createAlbum(a, "Trip");
        // This second instance commits on its own, with no call into the activity, so the list can
        // only update through Realm's change notifications.
        Realm other = Realm.getDefaultInstance();
        other.executeTransaction(r -> {
            Album album = new Album();
            // Id 7 differs from the album created through the UI, so insertOrUpdate adds a row;
            // the count of 3 below depends on that.
            album.setId(7);
            album.setAlbumName("Holiday");
            r.insertOrUpdate(album);
        });
        other.close();
        // Lets the posted refresh run on the main looper before the adapter is read.
        idle();
        assertEquals(3, list(a).getAdapter().getItemCount());
        // Holiday is at position 1, ahead of Trip, even though Trip was stored first.
        assertEquals("Holiday", text(row(a, 1), R.id.tv_album_name_item));
    }

    @Test
    public void removingTheThumbnailPhotoClearsTheAlbumLink() {
        // An 8x8 PNG gives each photo real image bytes that the photo strip can decode.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Photos 0 and 1; the first one found becomes the thumbnail, so only id 1 should
            // remain after the removal.
            for (int id = 0; id < 2; id++) {
                Photo photo = new Photo();
                photo.setId(id);
                photo.setPhotoByteArr(png.toByteArray());
                r.insertOrUpdate(photo);
            }
            Album album = new Album();
            album.setAlbumName("Trip");
            // Starting numberPhoto at 2 makes the drop to 1 after the removal visible.
            album.setNumberPhoto(2);
            r.insertOrUpdate(album);
            // The link is set on managed objects read back inside the same transaction, so the
            // album points at stored photo 0.
            r.where(Album.class).findFirst().setThumbnail(r.where(Photo.class).findFirst());
        });
        // Album id 0 matches the album above, whose id keeps the int default because setId is
        // never called.
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class)
                        .putExtra("extra_album_id", 0)).setup().get();
        idle();
        RecyclerView strip = photos.findViewById(R.id.rv_photo_list);
        // RecyclerView makes no view holders until it is measured and laid out, so the strip gets
        // a fixed 1080 by 300 size before position 0 is looked up.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        // Removes the first photo, which is the album's thumbnail.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_remove).performClick();
        idle();

        // Removing the linked photo must clear the thumbnail link and lower numberPhoto from 2 to
        // 1, leaving photo 1 as the only row.
        Album album = realm.where(Album.class).findFirst();
        assertNull(album.getThumbnail());
        assertEquals(1, album.getNumberPhoto());
        assertEquals(1, realm.where(Photo.class).findAll().get(0).getId());
        realm.close();
    }

    @Test
    public void anOlderStoredVersionIsMigrated() throws Exception {
        // A version 1 file in the stand-in's format (see stubs/io/realm/Store.java): Photo has no
        // "uri" yet, and the album's thumbnail links to Photo row 0.
        byte[] bytes = {1, 2, 3};
        // The LinkedHashMap keeps the class order fixed. Each array lists field names by column
        // position, and the row arrays below follow that order.
        Map<String, String[]> schema = new LinkedHashMap<>();
        schema.put(Album.class.getName(), new String[]{"id", "albumName", "numberPhoto", "thumbnail",
                "widgetType", "widgetId", "currentPhotoId"});
        schema.put(Photo.class.getName(), new String[]{"id", "albumId", "photoOrientCode", "photoByteArr"});
        Map<String, List<Object[]>> rows = new LinkedHashMap<>();
        rows.put(Album.class.getName(), new ArrayList<>(Collections.singletonList(
                new Object[]{3, "Old trip", 1, 0, 0, -1, -1})));
        rows.put(Photo.class.getName(), new ArrayList<>(Collections.singletonList(
                new Object[]{5, 3, 6, bytes})));
        // Layout is a version number, then the schema map, then the rows map; the restart must
        // read exactly this sequence.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(realmFile()))) {
            out.writeLong(1);
            out.writeObject(schema);
            out.writeObject(rows);
        }

        // Reopening Realm through the Application is what runs the migration from version 1.
        restartApp();
        MainActivity a = startList().get();
        assertEquals("Old trip", text(row(a, 1), R.id.tv_album_name_item));
        // The photo count column survives, so the row shows 1.
        assertEquals("1", text(row(a, 1), R.id.tv_num_photo_in_album));
        Realm realm = Realm.getDefaultInstance();
        Photo photo = realm.where(Photo.class).findFirst();
        // assertSame rather than assertEquals: the migrated thumbnail link must resolve to the
        // very Photo object the query returns.
        assertSame(photo, realm.where(Album.class).findFirst().getThumbnail());
        assertEquals(3, photo.getAlbumId());
        assertEquals(6, photo.getPhotoOrientCode());
        assertArrayEquals(bytes, photo.getPhotoByteArr());
        // The added uri field had no old value, so it reads as null.
        assertNull(photo.getUri());
        realm.close();
        // The file is stored again at the configured version, with the new field.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(realmFile()))) {
            // Version 2 shows the migrated data was written back, and uri is now column 4, after
            // the four original Photo fields.
            assertEquals(2, in.readLong());
            @SuppressWarnings("unchecked")
            Map<String, String[]> stored = (Map<String, String[]>) in.readObject();
            assertEquals("uri", stored.get(Photo.class.getName())[4]);
        }
    }
}
