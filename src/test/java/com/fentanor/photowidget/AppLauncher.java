/*
 * Walks the app's chain of screens from its launcher activity. Each activity is built and resumed,
 * and the main looper advances in half-second steps until the screen finishes or starts another.
 * That started intent then becomes the next screen. The walk ends when nothing is started or an
 * intent has no component, and the last screen is drawn into a bitmap the size of its decor view.
 */
package com.fentanor.photowidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here: opens the manifest's launcher activity, lets each
 * screen run its course, follows every activity it starts until one stays, prints each screen's class
 * and visible texts, and writes a screenshot of the last one to target/launcher.png.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // The class named by the intent's component is loaded by reflection, so only explicit
            // intents reach this call.
            screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // At most 40 steps of 500 ms, 20 s of looper time; peek leaves the started intent in
            // place for the read that follows print.
            for (int i = 0; i < 40 && !screen.isFinishing()
                    && shadowOf(app).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            print(screen);
            intent = shadowOf(app).getNextStartedActivity();
            // An intent with no component targets another app and cannot be built here, so the
            // walk stops on the current screen.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  (opens outside the app: " + intent + ")");
                intent = null;
            }
        }
        View root = screen.getWindow().getDecorView();
        // The decor view's size follows the configured 360x640 dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName()
                + (screen.isFinishing() ? " (finished)" : ""));
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped whole, since both INVISIBLE and GONE differ from VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
