/*
 * Tests splash routing, ad manager order, remote config reading and the cross-promotion views.
 * Remote text comes through a JVM-wide https URL handler instead of the network. serve registers a
 * body by host and path, and the handler returns it for matching URLs and passes other https
 * addresses to the default handler. An optional gate latch holds bodies back so the UI can be seen
 * before a download ends. waitFor polls while idling the main looper, because fetches run off the
 * main thread and post results back. Ad singletons are reset by reflection before each test.
 */
package com.fentanor.photowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentanor.photowidget.activity.MainActivity;
import com.fentanor.photowidget.activity.SettingActivity;
import com.fentanor.photowidget.activity.SplashActivity;
import com.fentanor.photowidget.myads.ActivityAds;
import com.fentanor.photowidget.rm.ads.FullManager;
import com.fentanor.photowidget.rm.ads.OpenAdsManager;
import com.fentanor.photowidget.rm.itf.ShowAdsListen;
import com.fentanor.photowidget.rm.nativenew.AdsNativeItem;
import com.fentanor.photowidget.rm.nativenew.ViewNative;
import com.fentanor.photowidget.rm.utils.ItemFist;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.rm.utils.RmUtils;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {
    /**
     * Keyed by host plus path, so scheme, port and query are ignored; concurrent because download
     * threads read it.
     */
    private static final Map<String, String> SERVED = new ConcurrentHashMap<>();
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM and throws on a second call,
     * so this flag makes later serve calls skip it.
     */
    private static boolean handlerSet;
    /** Served bodies are held back until this opens. */
    private static volatile CountDownLatch gate = new CountDownLatch(0);
    // The excluded apps outweigh the free one, so a broken exclusion shows up.
    private static final String PROMO = "{\"apps\":[" + app("com.fentanor.photowidget", "Host", 100)
            + "," + app("com.installed.app", "Installed", 100) + "," + app("com.clicked.app", "Clicked", 100)
            + "," + app("com.removed.app", "Removed", 100) + "," + app("com.free.app", "Free", 1)
            + "],\"remove\":[{\"pkg\":\"com.fentanor.photowidget\",\"app\":[\"com.removed.app\"]},"
            + "{\"pkg\":\"com.other.host\",\"app\":[\"com.free.app\"]}]}";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One app entry of a promotion config; num is the weight when one app is picked at random.
     */
    private static String app(String pkg, String title, int num) {
        return "{\"pkg\":\"" + pkg + "\",\"title\":\"" + title + "\",\"content\":\"c\",\"num\":" + num + "}";
    }

    /** Serves a body for an https address through this JVM's URL handler; other addresses go on as before. */
    private static void serve(String url, String body) throws Exception {
        if (!handlerSet) {
            // Built before the factory is installed, so it keeps the default https handler. Using
            // it as context below sends unserved addresses to that handler.
            URL platform = new URL("https://platform.invalid/");
            // Returning null for other protocols leaves them to Java's built-in handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws java.io.IOException {
                    String served = SERVED.get(u.getHost() + u.getPath());
                    if (served == null)
                        return new URL(platform, u.toString()).openConnection();
                    // connect does nothing; the body is produced only when the stream is read,
                    // which is where the gate holds it back.
                    return new URLConnection(u) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() throws java.io.IOException {
                            try {
                                // Blocks the reading thread until the test opens the gate; the
                                // default latch with count 0 returns at once.
                                gate.await();
                            } catch (InterruptedException e) {
                                // An interrupted wait reaches the reader as an I/O failure.
                                throw new java.io.InterruptedIOException();
                            }
                            return new ByteArrayInputStream(served.getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
            handlerSet = true;
        }
        URL u = new URL(url);
        // Serving the same address again replaces the earlier body.
        SERVED.put(u.getHost() + u.getPath(), body);
    }

    /**
     * Up to 200 polls of 25 ms, about five seconds, idling the main looper each time so posted
     * results are handled; fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sets a private static field; used to drop cached ads held in singletons.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reads IronSource's stored interstitial listener; tests use it to tell whether an IronSource
     * load was set up.
     */
    private static Object ironSourceListener() throws Exception {
        Field f = IronSource.class.getDeclaredField("interstitialListener");
        f.setAccessible(true);
        return f.get(null);
    }

    /** Stores a cross-promotion config through RmSave's own fetch. */
    private void storePromo(String json) throws Exception {
        // RmSave fetches from its own address in the background. Comparing Gson round trips means
        // the input's field order and spacing do not matter.
        serve(RmSave.LINK_NATIVE, json);
        RmSave.putNativeAds(app);
        String expected = new Gson().toJson(new Gson().fromJson(json, AdsNativeItem.class));
        waitFor(() -> expected.equals(new Gson().toJson(RmSave.getItemNative(app))));
    }

    /**
     * A plain Activity hosts a new ViewNative, which either fills itself with a promoted app or
     * hides; waiting for either covers both outcomes.
     */
    private ViewNative promo() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewNative v = new ViewNative(a);
        waitFor(() -> v.getChildCount() > 0 || v.getVisibility() == View.GONE);
        return v;
    }

    private static String title(ViewNative v) {
        // Null means the view is hidden, so absence can be asserted with the same call.
        return v.getVisibility() == View.GONE ? null : ((TextView) v.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Adds a launcher activity as well as the package, so queries for launcher apps find it;
     * installPackage alone does not make it appear in those queries.
     */
    private void installLauncherApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * FullManager and OpenAdsManager keep loaded ads in static fields that outlive a test, so they
     * and IronSource's listener are cleared first.
     */
    @Before
    public void freshAdManagers() throws Exception {
        setStatic(FullManager.class, "fullAds", null);
        setStatic(OpenAdsManager.class, "openAds", null);
        IronSource.setInterstitialListener(null);
    }

    /**
     * Opening the gate lets any download still blocked in getInputStream end, so it cannot hang a
     * later test.
     */
    @After
    public void stopServing() {
        SERVED.clear();
        gate.countDown();
    }

    @Test
    public void paidOrRecentAdClickGoesStraightToAlbums() {
        // A paid user skips the splash and goes straight to MainActivity.
        RmSave.putPay(app, true);
        SplashActivity paid = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(paid.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

        RmSave.putPay(app, false);
        // A recent ad click, inside the one-hour pause checked below, also skips the splash for a
        // free user.
        RmSave.putTimeAdsClick(app);
        SplashActivity clicked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(clicked.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(clicked).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashStoresRemoteConfigsIgnoresBackAndOpensAlbumsWhenNoAdComes() throws Exception {
        serve(RmSave.LINK_NATIVE, PROMO);
        // This config lists the device's own country under i, so googleFist turns false even
        // though adm is true.
        serve("https://config.example/thietlap_qc.txt", "{\"adm\":true,\"i\":[\"" + Locale.getDefault().getCountry() + "\"]}");
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The progress indicator shows while the configs load.
        assertEquals(View.VISIBLE, s.findViewById(R.id.pr).getVisibility());
        // Waits until both configs are stored: the promotion list exists and googleFist has turned
        // false.
        waitFor(() -> RmSave.getItemNative(app) != null && !RmSave.getGoogleFist(app));
        // Back is ignored during the splash; it neither finishes the splash nor starts anything.
        s.onBackPressed();
        assertFalse(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());

        // With no ad loaded, two more seconds on the clock make the splash give up and open the
        // album list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(s.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleFistFollowsCountryListsThenAdm() {
        // Order is g, then i, then adm. VN and US are in g and give true, IN only in i gives
        // false, and FR and null fall to adm, false here.
        ItemFist f = new Gson().fromJson("{\"adm\":false,\"g\":[\"VN\",\"US\"],\"i\":[\"US\",\"IN\"]}", ItemFist.class);
        assertTrue(f.googleFist("VN"));
        assertTrue(f.googleFist("US"));
        assertFalse(f.googleFist("IN"));
        assertFalse(f.googleFist("FR"));
        assertFalse(f.googleFist(null));
        assertTrue(new Gson().fromJson("{\"adm\":true}", ItemFist.class).googleFist("FR"));
    }

    @Test
    public void interstitialTriesConfiguredNetworkFirstThenTheOther() throws Exception {
        // A one-element array so the anonymous subclass can increment the count.
        int[] admobAsks = {0};
        // The AdMob load reads its ad unit id from the resources; IronSource needs none.
        ContextWrapper c = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                admobAsks[0]++;
                return super.getResources();
            }
        };
        // googleFist defaults to true, so the load asks AdMob at once and sets up IronSource only
        // after the main looper runs; neither yields an ad.
        FullManager fm = FullManager.getInstance();
        fm.loadAds(c);
        assertEquals(1, admobAsks[0]);
        assertNull(ironSourceListener());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ironSourceListener());
        assertFalse(fm.isAdAvailable());

        // The device country under i turns googleFist false, so IronSource is set up at once and
        // AdMob follows after idling, raising the count to 2.
        RmSave.putFist(app, "{\"adm\":true,\"i\":[\"" + Locale.getDefault().getCountry() + "\"]}");
        // Cleared so the next assert proves this load set it again.
        IronSource.setInterstitialListener(null);
        fm.loadAds(c);
        assertEquals(1, admobAsks[0]);
        assertNotNull(ironSourceListener());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, admobAsks[0]);
        assertFalse(fm.isAdAvailable());

        // With no ad, showing still reports the close the album list opens the album on.
        boolean[] closed = {false};
        fm.showAds(Robolectric.buildActivity(Activity.class).setup().get(), new ShowAdsListen() {
            public void onClickAds() { }
            public void onCloseAds() { closed[0] = true; }
            public void onShowed() { }
            public void onShowError() { }
            public void onAdsIsNull() { }
        });
        // onCloseAds is called synchronously even when there is no ad to show.
        assertTrue(closed[0]);
    }

    @Test
    public void remoteTextIsNullOnFailureAndStoredOnlyWhenPresent() throws Exception {
        // Local file URIs let getTextWithUrl be checked against a bad address, a missing file, an
        // empty file and a file with text.
        File dir = Files.createTempDirectory("remote").toFile();
        File empty = new File(dir, "empty.txt");
        File text = new File(dir, "text.txt");
        Files.write(empty.toPath(), new byte[0]);
        Files.write(text.toPath(), "{\"adm\":false}\n".getBytes(StandardCharsets.UTF_8));
        assertNull(RmUtils.getTextWithUrl("not a url"));
        assertNull(RmUtils.getTextWithUrl(new File(dir, "missing.txt").toURI().toString()));
        assertNull(RmUtils.getTextWithUrl(empty.toURI().toString()));
        // The trailing newline is dropped from the result.
        assertEquals("{\"adm\":false}", RmUtils.getTextWithUrl(text.toURI().toString()));

        // With no config stored, googleFist is true.
        assertTrue(RmSave.getGoogleFist(app));
        RmSave.putFist(app, RmUtils.getTextWithUrl(text.toURI().toString()));
        assertFalse(RmSave.getGoogleFist(app));
        // A failed fetch gives null, and putFist with null keeps the stored false instead of going
        // back to true.
        RmSave.putFist(app, RmUtils.getTextWithUrl(new File(dir, "missing.txt").toURI().toString()));
        assertFalse(RmSave.getGoogleFist(app));
    }

    @Test
    public void adClickPausesAdsForAnHour() {
        // isLoadAds stays true until an ad click is recorded.
        assertTrue(RmSave.isLoadAds(app));
        RmSave.putTimeAdsClick(app);
        assertFalse(RmSave.isLoadAds(app));
        long now = System.currentTimeMillis();
        // The one-hour window: 59 minutes ago is inside it and 61 minutes ago is not.
        assertTrue(RmUtils.wasLoadTimeLessThanNHoursAgo(now - 59 * 60_000L, 1));
        assertFalse(RmUtils.wasLoadTimeLessThanNHoursAgo(now - 61 * 60_000L, 1));
    }

    @Test
    public void settingsPromotesOneQualifyingAppAndItsTapOpensStoreAndIsRemembered() throws Exception {
        // PROMO excludes the host itself, the app removed for this host, an installed app and a
        // clicked app. The remove entry for another host must not hide Free, which is then the
        // only pick despite its weight of 1.
        storePromo(PROMO);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        RmSave.putAppClick(app, "com.clicked.app");

        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Settings adds the promotion as the first child of ll_native.
        ViewNative v = (ViewNative) ((ViewGroup) a.findViewById(R.id.ll_native)).getChildAt(0);
        waitFor(() -> v.getChildCount() > 0 || v.getVisibility() == View.GONE);
        assertEquals("Free", title(v));
        // The tap opens Free's store page and records the app as clicked.
        v.findViewById(R.id.tv_action).performClick();
        assertEquals(Uri.parse("market://details?id=com.free.app"), shadowOf(a).getNextStartedActivity().getData());
        assertTrue(RmSave.arrAppClick(app).contains("com.free.app"));
        // Every app is now excluded, so the view hides.
        assertNull(title(promo()));
    }

    @Test
    public void promotionPickIsWeightedByNumAndHidesWhenHostIsGone() throws Exception {
        // A weight of 0 is never picked, so with A at 0 only B can appear.
        storePromo("{\"apps\":[" + app("com.a", "A", 0) + "," + app("com.b", "B", 1) + "]}");
        assertEquals("B", title(promo()));

        storePromo("{\"apps\":[" + app("com.a", "A", 1) + "," + app("com.b", "B", 1) + "]}");
        boolean sawA = false, sawB = false;
        // With equal weights both titles should appear within 40 tries; missing one has a chance
        // of 2 in 2^40, one in 2^39.
        for (int i = 0; i < 40 && !(sawA && sawB); i++) {
            String t = title(promo());
            sawA |= "A".equals(t);
            sawB |= "B".equals(t);
        }
        assertTrue(sawA && sawB);

        // Listing the host package under gone hides the view even though B would qualify.
        storePromo("{\"gone\":[\"com.fentanor.photowidget\"],\"apps\":[" + app("com.b", "B", 1) + "]}");
        assertNull(title(promo()));

        // Weights that are all zero leave nothing to pick: hidden, as with no apps.
        storePromo("{\"apps\":[" + app("com.a", "A", 0) + "," + app("com.b", "B", 0) + "]}");
        assertNull(title(promo()));
    }

    @Test
    public void moreAppsListsNotInstalledAppsAndOpensStoreOnTap() throws Exception {
        // Of three entries com.installed.app already has a launcher activity, so two should be
        // listed.
        serve(ActivityAds.LINK_ACTIVITY, "[{\"pkg\":\"com.installed.app\",\"nam\":\"Installed\"},"
                + "{\"pkg\":\"com.new.one\",\"nam\":\"New One\"},{\"pkg\":\"com.new.two\",\"nam\":\"New Two\"}]");
        installLauncherApp("com.installed.app");
        // Closing the gate holds the body back, so the activity is built before its download can
        // return.
        gate = new CountDownLatch(1);
        ActivityAds a = Robolectric.buildActivity(ActivityAds.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        gate.countDown();
        // The download's result waits on the UI thread; the list is untouched until it is handled.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(25);
        // Checked before the main looper is idled, so a list filled straight from the download
        // thread would fail here.
        assertEquals(0, lv.getAdapter().getCount());
        // Loading ends with two rows and the progress dialog dismissed.
        waitFor(() -> lv.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        // Position 1 is New Two, so the remaining entries keep their input order once the
        // installed app is dropped.
        TextView name = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_name);
        assertEquals("New Two", name.getText().toString());
        // Tapping row 1 opens com.new.two's store page.
        lv.performItemClick(null, 1, 1);
        assertEquals(Uri.parse("market://details?id=com.new.two"), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsStopsLoadingAndSaysSoWhenTheListCannotBeRead() throws Exception {
        // An empty body and an HTML page both fail to parse as the app list. Each must dismiss the
        // dialog, show an error toast and leave the list empty.
        for (String body : new String[]{"", "<html>Not found</html>"}) {
            serve(ActivityAds.LINK_ACTIVITY, body);
            ActivityAds a = Robolectric.buildActivity(ActivityAds.class).setup().get();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("error", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ListView) a.findViewById(R.id.lv)).getAdapter().getCount());
        }
    }
}
