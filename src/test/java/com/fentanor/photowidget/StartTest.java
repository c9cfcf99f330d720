/*
 * Checks the cold start: the package's launcher intent must resolve to SplashActivity, which,
 * after the main looper has run two seconds of posted work, finishes and starts MainActivity. The
 * album screen built from that started intent must then show a single tile.
 */
package com.fentanor.photowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.activity.MainActivity;
import com.fentanor.photowidget.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallGoesFromSplashToAlbumList() {
        // The intent comes from the package manager, so the manifest's launcher entry is checked
        // as well.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the splash through create, start and resume, so its ad load and its delay
        // are already queued on the main looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The app-open ad never fills, so the splash opens the list after its short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the captured intent gives it whatever extras the splash put
        // there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView albums = main.findViewById(R.id.rc_album);
        // A fresh install has only the "create album" tile.
        assertEquals(1, albums.getAdapter().getItemCount());
    }
}
