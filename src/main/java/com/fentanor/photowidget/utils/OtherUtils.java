/*
 * Static helpers for a photo widget app. They check permissions, build rounded backgrounds sized
 * from the display, and run show/hide animations. They also resolve the app's storage paths, load
 * asset bitmaps, expand gradient color arrays and trigger the widget's background refresh. The
 * rest delete files, launch an image picker, show toasts and supply a fixed palette of background
 * presets. The methods keep no shared state: each works only on the Context, View, launcher or
 * values passed in. Pixel sizes come from the current display metrics, so the same call yields
 * larger radii and strokes on larger screens.
 */
package com.fentanor.photowidget.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.item.ItemColorDefault;
import com.fentanor.photowidget.service.MyService;
import com.fentanor.photowidget.service.MyTimerBroadcast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.drakeet.support.toast.ToastCompat;

public class OtherUtils {

    /**
     * Returns true only when the permission is currently granted; a denied permission gives false.
     */
    public static boolean checkPer(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes the smaller of width and height, so the result is the short side in either
     * orientation. For example, a 1080x2340 display gives 1080 whether held upright or sideways.
     */
    public static int getWidthScreen(Context context) {
        return Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    public static GradientDrawable bgLayout(Context context, int colorBg) {
        // 4/80 is 5% of the current widthPixels, not the short side, so the radius changes with
        // orientation. For example, a width of 1080 gives 54 px and 2340 gives 117 px.
        float radius = 4f * context.getResources().getDisplayMetrics().widthPixels / 80f;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(colorBg);
        return gradientDrawable;
    }

    public static GradientDrawable bgStyleIconWeather(Context context, int colorBg, boolean isStroke) {
        final int widthScreen = getWidthScreen(context);
        // Unlike bgLayout, this radius is 5% of the short side, so it stays fixed across rotation:
        // a 1080 short side gives 54 px.
        final float radius = 5f * widthScreen / 100f;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);

        // Keeps the RGB of colorBg but forces alpha to 95 of 255, about 37% opacity, whatever
        // alpha the input had.
        gradientDrawable.setColor(Color.argb(95, Color.red(colorBg),
                Color.green(colorBg), Color.blue(colorBg)));

        if (isStroke) {
            // The stroke width uses integer division, so a 1080 px short side gives 5 px and
            // anything under 200 px gives 0. The stroke uses colorBg unchanged, so it is drawn
            // more opaque than the fill.
            gradientDrawable.setStroke(widthScreen / 200, colorBg);
        }

        return gradientDrawable;
    }

    /**
     * Loads the animation resource with the view's own context and hands it to the Animation
     * overload below.
     */
    public static void anim(View vBg, int anim, boolean visible) {
        anim(vBg, AnimationUtils.loadAnimation(vBg.getContext(), anim), visible);
    }

    public static void anim(View vBg, Animation animation, boolean visible) {
        // Visibility changes only when the animation ends, not when it starts. true leaves the
        // view GONE and false leaves it VISIBLE, so the flag describes the state before the
        // animation. Setting the listener replaces any listener already on this Animation object.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible) {
                    vBg.setVisibility(View.GONE);
                } else {
                    vBg.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        vBg.startAnimation(animation);
    }

    /**
     * Builds the photo folder under getStore and creates any missing parents. The boolean from
     * mkdirs is ignored, so the path is returned even if creation failed.
     */
    public static String makePathPhoto(Context context) {
        String path = getStore(context) + "/photo";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getStore(Context context) {
        // From API 29 on, the app-specific external files directory is used. When
        // getExternalFilesDir returns null, as it can when shared storage is unavailable, a fixed
        // path built from the package name is returned instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File externalFilesDir = context.getExternalFilesDir(null);
            return externalFilesDir == null ? "/storage/emulated/0/Android/data/" + context.getPackageName() :
                    externalFilesDir.getAbsolutePath();
        } else {
            // Before API 29, the same package-named folder is built under the external storage
            // root.
            return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName();
        }
    }

    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap;
        // Any IOException from opening or closing the asset falls back to the bundled placeholder
        // drawable. Data that opens but cannot be decoded is not an exception here: decodeStream
        // then returns null, and that null is returned as is.
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.im_no_album);
        }
        return bitmap;
    }

    /**
     * Expands a two- or three-color gradient into a longer sequence that sweeps back and forth.
     * The input array is never modified: new arrays are built for lengths 2 and 3, and any other
     * length returns the same array unchanged.
     */
    public static int[] changeColorGradient(int[] colorGradient) {
        int colorW;
        if (colorGradient.length == 2) {
            // With [A, B] the result has 12 entries: A,B,B,A,A,B,B,A,A,B,B,A.
            colorW = colorGradient[0];
            colorGradient = new int[]{colorGradient[0], colorGradient[1],
                    colorGradient[1], colorW,
                    colorW, colorGradient[1],
                    colorGradient[1], colorW,
                    colorW, colorGradient[1],
                    colorGradient[1], colorW};
        } else if (colorGradient.length == 3) {
            // With [A, B, C] the result has 14 entries: A,B,B,C,C,B,B,A,A,B,B,C,C,A.
            colorW = colorGradient[2];
            colorGradient = new int[]{colorGradient[0], colorGradient[1],
                    colorGradient[1], colorW,
                    colorW, colorGradient[1],
                    colorGradient[1], colorGradient[0],
                    colorGradient[0], colorGradient[1],
                    colorGradient[1], colorW,
                    colorW, colorGradient[0]};
        }
        return colorGradient;
    }

    public static void startServiceWidget(Context context) {
        try {
            // On Android 8.0 and later, background services are restricted, so the refresh goes
            // through MyTimerBroadcast. The alarm is cancelled before being set again; older
            // versions start MyService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyTimerBroadcast.cancelAlarm(context);
                MyTimerBroadcast.setAlarm(context);
            } else {
                context.startService(new Intent(context, MyService.class));
            }
        } catch (Exception e) {
        }
    }

    public static void deleteFile(String pathDeleteFile) {
        // Deletion runs on a new unmanaged thread, so the method returns before the file is gone
        // and never reports whether delete succeeded. Callers cannot assume the file is already
        // removed when this returns.
        new Thread(() -> {
            File file = new File(pathDeleteFile);
            if (file.exists()) {
                file.delete();
            }
        }).start();
    }

    public static void pickPhoto(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // The chooser carries a fixed title string, and the chosen result is delivered to the
        // launcher's registered callback.
        launcher.launch(Intent.createChooser(intent, "Remi Widget"));
    }

    public static void myToast(Context context, String contentToast) {
        // API 25 alone takes the ToastCompat path; every other version uses the platform Toast,
        // both with the short duration.
        if (Build.VERSION.SDK_INT == 25)
            ToastCompat.makeText(context, contentToast, Toast.LENGTH_SHORT).show();
        else Toast.makeText(context, contentToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same version split as the String overload, but the text is a string resource id.
     */
    public static void myToast(Context context, int res) {
        if (Build.VERSION.SDK_INT == 25)
            ToastCompat.makeText(context, res, Toast.LENGTH_SHORT).show();
        else Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new list on every call, so callers may change it freely. It holds 58 presets, and
     * the trailing comment on each line is its list index. Entries 10-17 and 41-49 pass three
     * parsed colors. The rest pass 0 as the middle argument, so only their first and last colors
     * are set. Inserting or removing an entry shifts the index of every later one.
     */
    public static ArrayList<ItemColorDefault> getArrBg() {

        ArrayList<ItemColorDefault> arrColor = new ArrayList<>();

        arrColor.add(new ItemColorDefault(Color.parseColor("#1CD6FF"), 0, Color.parseColor("#26E3AB")));//0
        arrColor.add(new ItemColorDefault(Color.parseColor("#1CFF69"), 0, Color.parseColor("#26E372")));//1
        arrColor.add(new ItemColorDefault(Color.parseColor("#fe5f75"), 0, Color.parseColor("#fc9842")));//2
        arrColor.add(new ItemColorDefault(Color.parseColor("#f5e3e6"), 0, Color.parseColor("#d9e4f5")));//3
        arrColor.add(new ItemColorDefault(Color.parseColor("#f67062"), 0, Color.parseColor("#fc5296")));//4
        arrColor.add(new ItemColorDefault(Color.parseColor("#d5d0e5"), 0, Color.parseColor("#f3e6e8")));//5
        arrColor.add(new ItemColorDefault(Color.parseColor("#55d284"), 0, Color.parseColor("#f2cf07")));//6
        arrColor.add(new ItemColorDefault(Color.parseColor("#eb6b9d"), 0, Color.parseColor("#ee8c68")));//7
        arrColor.add(new ItemColorDefault(Color.parseColor("#e975a8"), 0, Color.parseColor("#726cf8")));//8
        arrColor.add(new ItemColorDefault(Color.parseColor("#E73333"), 0, Color.parseColor("#FF9A9A")));//9
        arrColor.add(new ItemColorDefault(Color.parseColor("#fcfa67"), Color.parseColor("#8cfc6b"), Color.parseColor("#54d169")));//10

        arrColor.add(new ItemColorDefault(Color.parseColor("#feb16d"), Color.parseColor("#e33981"), Color.parseColor("#ba3a69")));//11
        arrColor.add(new ItemColorDefault(Color.parseColor("#ffa3d5"), Color.parseColor("#d76aff"), Color.parseColor("#7d17a2")));//12
        arrColor.add(new ItemColorDefault(Color.parseColor("#5ff9ff"), Color.parseColor("#34e3af"), Color.parseColor("#29b58b")));//13
        arrColor.add(new ItemColorDefault(Color.parseColor("#b9c3ff"), Color.parseColor("#14c1e0"), Color.parseColor("#009fd5")));//14
        arrColor.add(new ItemColorDefault(Color.parseColor("#e1ff7e"), Color.parseColor("#ff9d00"), Color.parseColor("#e58f52")));//15
        arrColor.add(new ItemColorDefault(Color.parseColor("#74276c"), Color.parseColor("#c53364"), Color.parseColor("#fd8263")));//16
        arrColor.add(new ItemColorDefault(Color.parseColor("#274b74"), Color.parseColor("#8233c5"), Color.parseColor("#e863fd")));//17
        arrColor.add(new ItemColorDefault(Color.parseColor("#6CC6F3"), 0, Color.parseColor("#F29BF5")));//18
        arrColor.add(new ItemColorDefault(Color.parseColor("#80ff72"), 0, Color.parseColor("#7ee8fa")));//19
        arrColor.add(new ItemColorDefault(Color.parseColor("#B279A7"), 0, Color.parseColor("#D387AB")));//20
        arrColor.add(new ItemColorDefault(Color.parseColor("#D387AB"), 0, Color.parseColor("#E899DC")));//21
        arrColor.add(new ItemColorDefault(Color.parseColor("#a7acd9"), 0, Color.parseColor("#9e8fb2")));//22
        arrColor.add(new ItemColorDefault(Color.parseColor("#e7a977"), 0, Color.parseColor("#ebbe9b")));//23
        arrColor.add(new ItemColorDefault(Color.parseColor("#ff928b"), 0, Color.parseColor("#ffac81")));//24
        arrColor.add(new ItemColorDefault(Color.parseColor("#233329"), 0, Color.parseColor("#63d471")));//25
        arrColor.add(new ItemColorDefault(Color.parseColor("#fc575e"), 0, Color.parseColor("#90d5ec")));//26
        arrColor.add(new ItemColorDefault(Color.parseColor("#fb8085"), 0, Color.parseColor("#f9c1b1")));//27
        arrColor.add(new ItemColorDefault(Color.parseColor("#3eadcf"), 0, Color.parseColor("#abe9cd")));//28
        arrColor.add(new ItemColorDefault(Color.parseColor("#a88beb"), 0, Color.parseColor("#f8ceec")));//29
        arrColor.add(new ItemColorDefault(Color.parseColor("#f1a7f1"), 0, Color.parseColor("#fad0c4")));//30
        arrColor.add(new ItemColorDefault(Color.parseColor("#ff8489"), 0, Color.parseColor("#d5adc8")));//31
        arrColor.add(new ItemColorDefault(Color.parseColor("#f9d976"), 0, Color.parseColor("#f39f86")));//32
        arrColor.add(new ItemColorDefault(Color.parseColor("#fb7ba2"), 0, Color.parseColor("#fce043")));//33
        arrColor.add(new ItemColorDefault(Color.parseColor("#b58ecc"), 0, Color.parseColor("#5de6de")));//34
        arrColor.add(new ItemColorDefault(Color.parseColor("#d99ec9"), 0, Color.parseColor("#f6f0c4")));//35
        arrColor.add(new ItemColorDefault(Color.parseColor("#0bab64"), 0, Color.parseColor("#3bb78f")));//36
        arrColor.add(new ItemColorDefault(Color.parseColor("#6782b4"), 0, Color.parseColor("#b1bfd8")));//37
        arrColor.add(new ItemColorDefault(Color.parseColor("#9795ef"), 0, Color.parseColor("#f9c5d1")));//38
        arrColor.add(new ItemColorDefault(Color.parseColor("#f53803"), 0, Color.parseColor("#f5d020")));//39
        arrColor.add(new ItemColorDefault(Color.parseColor("#dad2f3"), 0, Color.parseColor("#fba8a4")));//40
        arrColor.add(new ItemColorDefault(Color.parseColor("#574bcd"), Color.parseColor("#2999ad"), Color.parseColor("#41e975")));//41
        arrColor.add(new ItemColorDefault(Color.parseColor("#363553"), Color.parseColor("#903775"), Color.parseColor("#e8458b")));//42
        arrColor.add(new ItemColorDefault(Color.parseColor("#5c2774"), Color.parseColor("#335cc5"), Color.parseColor("#637ffd")));//43
        arrColor.add(new ItemColorDefault(Color.parseColor("#ea5a6f"), Color.parseColor("#de791e"), Color.parseColor("#fccf3a")));//44
        arrColor.add(new ItemColorDefault(Color.parseColor("#f17b41"), Color.parseColor("#e05ba2"), Color.parseColor("#cd4bc9")));//45
        arrColor.add(new ItemColorDefault(Color.parseColor("#8929ad"), Color.parseColor("#436aac"), Color.parseColor("#43b7b8")));//46
        arrColor.add(new ItemColorDefault(Color.parseColor("#276174"), Color.parseColor("#33c58e"), Color.parseColor("#63fd88")));//47
        arrColor.add(new ItemColorDefault(Color.parseColor("#274b74"), Color.parseColor("#8233c5"), Color.parseColor("#e963fd")));//48
        arrColor.add(new ItemColorDefault(Color.parseColor("#879af2"), Color.parseColor("#d3208b"), Color.parseColor("#fda000")));//49
        arrColor.add(new ItemColorDefault(Color.parseColor("#07a3b2"), 0, Color.parseColor("#d9ecc7")));//50
        arrColor.add(new ItemColorDefault(Color.parseColor("#849b5c"), 0, Color.parseColor("#bfffc7")));//51
        arrColor.add(new ItemColorDefault(Color.parseColor("#eae5c9"), 0, Color.parseColor("#6cc6cb")));//52
        arrColor.add(new ItemColorDefault(Color.parseColor("#eef3d2"), 0, Color.parseColor("#fc8884")));//53
        arrColor.add(new ItemColorDefault(Color.parseColor("#50d5b7"), 0, Color.parseColor("#067d68")));//54
        arrColor.add(new ItemColorDefault(Color.parseColor("#b51f1a"), 0, Color.parseColor("#f98ef6")));//55
        arrColor.add(new ItemColorDefault(Color.parseColor("#9fa5d5"), 0, Color.parseColor("#e8f5c8")));//56
        arrColor.add(new ItemColorDefault(Color.parseColor("#014871"), 0, Color.parseColor("#a0ebcf")));//57

        return arrColor;
    }
}
