/*
 * Drives the widget features through Robolectric. Albums and photos are written straight into the
 * default Realm, and widgets are bound in the shadow AppWidgetManager. The tests then click
 * activity views, send broadcasts or call PhotosActivity.updateWidget directly. Results are read
 * back from Realm, from the view the shadow manager inflated for each widget, from the latest
 * toast and from the shadow AlarmManager's pending alarms. Each photo is a small JPEG of one solid
 * colour picked by its id, so the colour at the centre of a widget's picture tells which photo it
 * shows.
 */
package com.fentanor.photowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.activity.ActivityHelp;
import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.activity.SettingActivity;
import com.fentanor.photowidget.activity.SplashActivity;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.model.Photo;
import com.fentanor.photowidget.receiver.AlarmReceiver;
import com.fentanor.photowidget.ultils.MySharePref;
import com.fentanor.photowidget.view.widget.ConfigurationActivity;
import com.fentanor.photowidget.view.widget.LargePhotoWidgetProvider;
import com.fentanor.photowidget.view.widget.MediumPhotoWidgetProvider;
import com.fentanor.photowidget.view.widget.SmallPhotoWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import io.realm.Realm;

/**
 * Native graphics make Bitmap compression, decoding and getPixel work on real pixels, which
 * shownColour needs to tell the photos apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private static final long MINUTE = 60 * 1000L;
    /** Photo id k is a solid picture of COLOURS[k % 3]. */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    private Application app;
    private Realm realm;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        realm = Realm.getDefaultInstance();
        // These shadows let tests bind widget ids, read the views drawn for a widget and list
        // scheduled alarms.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        realm.close();
    }

    // ---- create widget (PhotosActivity) ----

    @Test
    public void createWidgetWithoutPhotosAsksForOne() {
        // An album with no photos and no widget; with pinning supported, only the empty album can
        // stop the widget from being made.
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, -1);
        widgets.setRequestPinAppWidgetSupported(true);
        PhotosActivity screen = openAlbum(1);
        screen.findViewById(R.id.tv_add_widget).performClick();
        idle();
        assertEquals(app.getString(R.string.please_add_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppWidgetManager.getInstance(app).getAppWidgetIds(provider(SmallPhotoWidgetProvider.class)).length);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void createWidgetPinsBindsFirstPhotoClosesAndSetsAlarmOnce() {
        // Album 1 holds photos 3 and 4; 3 % 3 = 0, so the first photo, which the widget must show,
        // is red.
        addAlbum(1, PhotosActivity.WIDGET_TYPE_MEDIUM, -1, 3, 4);
        widgets.setRequestPinAppWidgetSupported(true);
        PhotosActivity screen = openAlbum(1);
        // The launcher pins the widget and sends the callback with the new widget id filled in.
        screen.findViewById(R.id.tv_add_widget).performClick();
        idle();
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(provider(MediumPhotoWidgetProvider.class));
        assertEquals(1, ids.length);
        Album album = album(1);
        assertEquals(ids[0], album.getWidgetId());
        assertEquals(3, album.getCurrentPhotoId());
        assertEquals(COLOURS[0], shownColour(ids[0]));
        assertEquals(1061, shownBitmap(ids[0]).getWidth());
        assertEquals(app.getString(R.string.create_widget_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // With no interval saved, exactly one alarm is pending, due in 15 minutes.
        assertEquals(15 * MINUTE, onlyAlarmDelay());

        // A second album's widget keeps the first alarm, though the interval has changed since.
        new MySharePref(app).putRefreshIntOptions("key_repeat_time", 6);
        // Pin support is still on from above, so this click pins a small widget.
        addAlbum(2, PhotosActivity.WIDGET_TYPE_SMALL, -1, 5);
        openAlbum(2).findViewById(R.id.tv_add_widget).performClick();
        idle();
        assertTrue(album(2).getWidgetId() > 0);
        assertEquals(15 * MINUTE, onlyAlarmDelay());
    }

    @Test
    public void createWidgetWithoutPinSupportOpensHelp() {
        // setRequestPinAppWidgetSupported is not called here, and the test expects pinning to
        // count as unsupported.
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, -1, 0);
        PhotosActivity screen = openAlbum(1);
        screen.findViewById(R.id.tv_add_widget).performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // -1 is the no-widget value addAlbum wrote; it must be unchanged after the fallback.
        assertEquals(-1, album(1).getWidgetId());
    }

    // ---- update widget (PhotosActivity) ----

    @Test
    public void updateWidgetShowsNextPhotoAndCloses() {
        // bind puts a small widget on the home screen before its album exists, as for an album
        // that already has one.
        int id = bind(SmallPhotoWidgetProvider.class);
        // Photos 0 (red) and 1 (green); because the widget id is positive, addAlbum sets photo 0
        // as current.
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, id, 0, 1);
        PhotosActivity screen = openAlbum(1);
        TextView button = screen.findViewById(R.id.tv_add_widget);
        // An album that already has a widget shows the update label on the same button.
        assertEquals(app.getString(R.string.update_widget), button.getText().toString());
        button.performClick();
        idle();
        // One step moves from photo 0 to photo 1, so the widget turns green.
        assertEquals(1, album(1).getCurrentPhotoId());
        assertEquals(COLOURS[1], shownColour(id));
        assertEquals(app.getString(R.string.widget_been_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateWidgetDrawsOnThisAlbumsWidgetAfterTheAlarmDrewAnother() {
        int id = bind(SmallPhotoWidgetProvider.class);
        int other = bind(LargePhotoWidgetProvider.class);
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, id, 0, 1);
        addAlbum(2, PhotosActivity.WIDGET_TYPE_LARGE, other, 2, 5);
        // The screen is opened before the alarm fires, so anything it read about album 1 at
        // creation predates the alarm.
        PhotosActivity screen = openAlbum(1);
        // The alarm advances both bound albums: album 1 to photo 1 (green), album 2 to photo 5 (5
        // % 3 = 2, blue).
        fireAlarm();
        assertEquals(COLOURS[1], shownColour(id));
        screen.findViewById(R.id.tv_add_widget).performClick();
        idle();
        // The update wraps album 1 from photo 1 back to photo 0 (red) and must leave the large
        // widget on blue.
        assertEquals(COLOURS[0], shownColour(id));
        assertEquals(COLOURS[2], shownColour(other));
    }

    @Test
    public void nextPhotoSkipsOtherAlbumsAndWrapsToFirst() {
        int id = bind(LargePhotoWidgetProvider.class);
        addAlbum(1, PhotosActivity.WIDGET_TYPE_LARGE, id, 0, 2);
        addAlbum(2, PhotosActivity.WIDGET_TYPE_SMALL, -1, 1);
        // Called without any screen; photo 1 belongs to album 2, so the step after 0 within album
        // 1 is photo 2.
        PhotosActivity.updateWidget(app.getPackageName(), app, 1, id, false);
        assertEquals(2, album(1).getCurrentPhotoId());
        PhotosActivity.updateWidget(app.getPackageName(), app, 1, id, false);
        // From photo 2, the last one in album 1, it wraps to photo 0.
        assertEquals(0, album(1).getCurrentPhotoId());
        assertEquals(COLOURS[0], shownColour(id));
    }

    // ---- configuration (launcher's widget set-up) ----

    @Test
    public void configureBindsFreeAlbumWithProvidersType() {
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, -1, 0, 1);
        // Album 2 already has widget 90 but is still listed; only choosing it is refused, as
        // configureRefusesAlbumThatHasAWidget checks.
        addAlbum(2, PhotosActivity.WIDGET_TYPE_SMALL, 90, 2);
        // install registers the provider's info before binding, as when the launcher places a
        // widget and then opens its configuration.
        int id = install(MediumPhotoWidgetProvider.class);
        ConfigurationActivity screen = configure(id);
        RecyclerView list = screen.findViewById(R.id.rc_configure_album);
        assertEquals(2, list.getAdapter().getItemCount());
        // Highest id first: album 1 is the second tile.
        tapTile(list, 1);
        // RESULT_OK with the widget id in the result intent is what tells the launcher to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Album album = album(1);
        // The album takes the type of the provider it was configured from, medium here, replacing
        // small.
        assertEquals(PhotosActivity.WIDGET_TYPE_MEDIUM, album.getWidgetType());
        assertEquals(id, album.getWidgetId());
        assertEquals(0, album.getCurrentPhotoId());
        assertEquals(COLOURS[0], shownColour(id));
        assertEquals(15 * MINUTE, onlyAlarmDelay());
    }

    @Test
    public void configureStillListsAndBindsAfterTheUserLeftAndCameBack() {
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, -1, 0);
        int id = install(SmallPhotoWidgetProvider.class);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, ConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The activity is paused, stopped and restarted before any tap, so the album list must
        // still be filled after the restart.
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent)
                .setup().pause().stop().restart().start().resume().get();
        RecyclerView list = screen.findViewById(R.id.rc_configure_album);
        assertEquals(1, list.getAdapter().getItemCount());
        tapTile(list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, album(1).getWidgetId());
    }

    @Test
    public void configureRefusesAlbumThatHasAWidget() {
        // Widget id 90 is never bound in the shadow manager; the album only records it.
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, 90, 0);
        int id = install(LargePhotoWidgetProvider.class);
        ConfigurationActivity screen = configure(id);
        tapTile(screen.findViewById(R.id.rc_configure_album), 0);
        assertEquals(app.getString(R.string.widget_existed), ShadowToast.getTextOfLatestToast());
        // A cancelled result makes the launcher drop the new widget, while the album keeps id 90.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(90, album(1).getWidgetId());
    }

    @Test
    public void configureWithoutAlbumsOffersAddAlbum() {
        int id = install(SmallPhotoWidgetProvider.class);
        ConfigurationActivity screen = configure(id);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_configure_no_album).getVisibility());
        TextView button = screen.findViewById(R.id.tv_configure_pin_widget);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(R.string.add_album), button.getText().toString());
        // With no album to bind, the button opens the app at its splash screen and cancels the
        // configuration.
        button.performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    // ---- rotation, boot, provider broadcasts ----

    @Test
    public void alarmAdvancesEveryBoundWidgetAndSchedulesTheNext() {
        int small = bind(SmallPhotoWidgetProvider.class);
        int large = bind(LargePhotoWidgetProvider.class);
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, small, 0, 1);
        // Album 2 starts at photo 3 and steps to photo 5, shown blue since 5 % 3 = 2.
        addAlbum(2, PhotosActivity.WIDGET_TYPE_LARGE, large, 3, 5);
        // addAlbum sets no current photo when the widget id is not positive, and the alarm must
        // leave album 3 at -1.
        addAlbum(3, PhotosActivity.WIDGET_TYPE_SMALL, -1, 6, 7);
        fireAlarm();
        assertEquals(1, album(1).getCurrentPhotoId());
        assertEquals(5, album(2).getCurrentPhotoId());
        assertEquals(-1, album(3).getCurrentPhotoId());
        assertEquals(COLOURS[1], shownColour(small));
        assertEquals(COLOURS[2], shownColour(large));
        assertEquals(15 * MINUTE, onlyAlarmDelay());
    }

    @Test
    public void alarmWaitsTheIntervalChosenInSettings() {
        // Built without an intent; clicking the refresh-time row opens a chooser dialog.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[] labels = app.getResources().getStringArray(R.array.photo_refresh_time);
        assertEquals(7, labels.length);
        for (String label : labels) {
            settings.findViewById(R.id.rl_setting_photo_refresh_time).performClick();
            // The chooser is the latest dialog; tapText searches its content view for the option
            // whose text equals the label.
            tapText((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content), label);
            // Firing the alarm makes AlarmReceiver schedule the next one with the interval just
            // chosen.
            fireAlarm();
            String[] parts = label.split(" ");
            // A label whose second word starts with "minute" counts minutes, any other counts
            // hours, e.g. "2 hours" expects 2 × 60 × MINUTE.
            long unit = parts[1].startsWith("minute") ? MINUTE : 60 * MINUTE;
            assertEquals(label, Integer.parseInt(parts[0]) * unit, onlyAlarmDelay());
        }
    }

    @Test
    public void bootRearmsTheAlarmOnlyWhenSetAndRedraws() {
        int id = bind(MediumPhotoWidgetProvider.class);
        addAlbum(1, PhotosActivity.WIDGET_TYPE_MEDIUM, id, 0, 1);
        // The first boot has no alarm flag saved: the widget still advances (photo 0 to 1, green)
        // but no alarm is scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(COLOURS[1], shownColour(id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        new MySharePref(app).putAlarmSetFlag("key_alarm_set_flag", true);
        // With the flag set and interval option 2 saved, the next boot must advance photo 1 back
        // to 0 and schedule a 60-minute alarm.
        new MySharePref(app).putRefreshIntOptions("key_repeat_time", 2);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(0, album(1).getCurrentPhotoId());
        assertEquals(60 * MINUTE, onlyAlarmDelay());
    }

    @Test
    public void smallProviderBroadcastRearmsAndRedraws() {
        int id = bind(SmallPhotoWidgetProvider.class);
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, id, 0, 1);
        new MySharePref(app).putAlarmSetFlag("key_alarm_set_flag", true);
        // An update broadcast sent to the small provider for this widget id; with the alarm flag
        // set it must redraw with the next photo and schedule the 15-minute alarm.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(provider(SmallPhotoWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        app.sendBroadcast(update);
        idle();
        assertEquals(1, album(1).getCurrentPhotoId());
        assertEquals(COLOURS[1], shownColour(id));
        assertEquals(15 * MINUTE, onlyAlarmDelay());
    }

    // ---- removal ----

    @Test
    public void removingAWidgetFreesOnlyItsAlbum() {
        Class<?>[] providers = {SmallPhotoWidgetProvider.class, MediumPhotoWidgetProvider.class,
                LargePhotoWidgetProvider.class};
        int kept = bind(MediumPhotoWidgetProvider.class);
        // Album 9 holds a widget bound to the medium provider, though its type is small; none of
        // the deletions below may free it.
        addAlbum(9, PhotosActivity.WIDGET_TYPE_SMALL, kept, 9);
        for (int i = 0; i < providers.length; i++) {
            // Album i + 1 gets widget type i, unbound widget id 50 + i and a single photo with id
            // i.
            addAlbum(i + 1, i, 50 + i, i);
            Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .setComponent(new ComponentName(app, providers[i]))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 50 + i);
            app.sendBroadcast(deleted);
            idle();
            // Each deletion names one widget id; the album holding that id loses both its widget
            // and its current photo.
            assertEquals(providers[i].getSimpleName(), -1, album(i + 1).getWidgetId());
            assertEquals(-1, album(i + 1).getCurrentPhotoId());
        }
        assertEquals(kept, album(9).getWidgetId());
    }

    @Test
    public void freedAlbumCanBeChosenForANewWidget() {
        addAlbum(1, PhotosActivity.WIDGET_TYPE_SMALL, 50, 0);
        // The deletion comes from the large provider while the album's type is small; the test
        // expects the album to be freed by the widget id alone.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(provider(LargePhotoWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 50));
        idle();
        int id = install(LargePhotoWidgetProvider.class);
        ConfigurationActivity screen = configure(id);
        tapTile(screen.findViewById(R.id.rc_configure_album), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, album(1).getWidgetId());
        // The freed album then takes the type of the provider it is configured from.
        assertEquals(PhotosActivity.WIDGET_TYPE_LARGE, album(1).getWidgetType());
    }

    // ---- helpers ----

    private void addAlbum(int id, int widgetType, int widgetId, int... photoIds) {
        // One Realm transaction writes the photos first, then the album that counts them.
        realm.executeTransaction(r -> {
            for (int photoId : photoIds) {
                Photo photo = new Photo();
                photo.setId(photoId);
                photo.setAlbumId(id);
                // Photo k stores a JPEG of COLOURS[k % 3], e.g. photo 4 is green.
                photo.setPhotoByteArr(jpeg(COLOURS[photoId % 3]));
                r.insertOrUpdate(photo);
            }
            Album album = new Album();
            album.setId(id);
            album.setAlbumName("Album " + id);
            // numberPhoto is the number of ids passed, not a count read back from Realm.
            album.setNumberPhoto(photoIds.length);
            album.setWidgetType(widgetType);
            album.setWidgetId(widgetId);
            // Only an album with a positive widget id gets a current photo, its first; -1 or 0
            // leave the model's default.
            if (widgetId > 0)
                album.setCurrentPhotoId(photoIds[0]);
            r.insertOrUpdate(album);
        });
    }

    private static byte[] jpeg(int colour) {
        // A 40 × 30 solid bitmap saved as JPEG at quality 90; JPEG shifts colours slightly, which
        // is why shownColour picks the nearest colour within a tolerance.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private Album album(int id) {
        // findFirst gives null when no album has this id.
        return realm.where(Album.class).equalTo("id", id).findFirst();
    }

    private PhotosActivity openAlbum(int albumId) {
        // The album id reaches PhotosActivity in the "extra_album_id" extra.
        Intent intent = new Intent(app, PhotosActivity.class).putExtra("extra_album_id", albumId);
        return Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
    }

    private ComponentName provider(Class<?> providerClass) {
        return new ComponentName(app, providerClass);
    }

    /**
     * Ids handed out by bind start at 10, so they never collide with the fixed unbound ids 50 to
     * 52 and 90 used in the tests.
     */
    private int nextId = 10;

    /** A widget of this provider already on the home screen. */
    private int bind(Class<? extends AppWidgetProvider> providerClass) {
        int id = nextId++;
        // Once bound, the id appears in getAppWidgetIds for that provider, and getViewFor can
        // return what was drawn for it.
        widgets.bindAppWidgetId(id, provider(providerClass));
        return id;
    }

    /** A widget the launcher has just placed, with its provider's info, before configuration. */
    private int install(Class<? extends AppWidgetProvider> providerClass) {
        // Registering the provider's info before binding is the only thing install adds to bind.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider(providerClass);
        widgets.addInstalledProvider(info);
        return bind(providerClass);
    }

    private ConfigurationActivity configure(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, ConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
    }

    private static void tapTile(RecyclerView list, int position) {
        // Idles first so the list has laid out its rows; findViewHolderForAdapterPosition gives
        // null for a position that has not been laid out.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles afterwards so the work the click posted has run before the caller asserts.
        idle();
    }

    private static void tapText(ViewGroup group, String text) {
        // Depth-first over the view tree; a return inside a nested group only ends that group's
        // loop, so the outer loops keep searching.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                tapText((ViewGroup) child, text);
            } else if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
    }

    private void fireAlarm() {
        // Sends, straight to AlarmReceiver, the broadcast the alarm would deliver, then runs the
        // work it posts.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle();
    }

    /** The delay of the one alarm pending (to the minute), which must start AlarmReceiver. */
    private long onlyAlarmDelay() {
        List<ShadowAlarmManager.ScheduledAlarm> pending = alarms.getScheduledAlarms();
        assertEquals(1, pending.size());
        // The pending intent must start AlarmReceiver, otherwise the alarm would not continue the
        // rotation.
        Intent target = shadowOf(pending.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), target.getComponent().getClassName());
        // Rounds the time left to whole minutes because some milliseconds pass between scheduling
        // and this call, e.g. 899,950 ms left gives 15 × MINUTE.
        return Math.round((pending.get(0).getTriggerAtMs() - System.currentTimeMillis()) / (double) MINUTE) * MINUTE;
    }

    private Bitmap shownBitmap(int widgetId) {
        // getViewFor holds the view the shadow built from the widget's last update; null means the
        // widget was never drawn.
        View root = widgets.getViewFor(widgetId);
        assertNotNull(root);
        ImageView image = root.findViewById(R.id.img_child_widget);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The one of COLOURS nearest to the centre of the widget's picture. */
    private int shownColour(int widgetId) {
        Bitmap bitmap = shownBitmap(widgetId);
        // Only the centre pixel is sampled, so JPEG artefacts at the picture's edges or scaling
        // borders do not count.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int best = COLOURS[0];
        for (int colour : COLOURS) {
            if (distance(pixel, colour) < distance(pixel, best))
                best = colour;
        }
        // The nearest colour must be within 60 in total, e.g. a pixel of (250, 3, 2) is 12 from
        // red and passes.
        assertTrue(distance(pixel, best) < 60);
        return best;
    }

    private static int distance(int a, int b) {
        // Sum of the absolute red, green and blue differences, ignoring alpha; it ranges from 0 to
        // 765.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward, unlike
        // the idleFor used in StartTest.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
