/*
 * Shows a list of promoted apps read as JSON from a remote text file, and opens the store page of
 * the app a user taps. onCreate builds the progress dialog and then calls initView. initView binds
 * an empty list to the adapter, shows the dialog and starts a worker thread. That thread lists the
 * launcher activities, downloads and parses the feed through getItemAds, and keeps only the
 * entries whose package has no launcher activity. It then posts the result to a main-thread
 * Handler, which fills the shared list and refreshes the adapter.
 */
package com.fentanor.photowidget.myads;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentanor.photowidget.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActivityAds extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Feed location read by getItemAds on the worker thread; its body must be a JSON array of
     * ItemAds objects.
     */
    public static final String LINK_ACTIVITY = "https://ads.example/data.txt";
    private ProgressDialog dialog;
    private AdapterAds adapterAds;
    /**
     * Backing list shared by adapterAds and onItemClick; only the Handler callback appends to it,
     * so adapter positions and list indexes stay aligned.
     */
    private ArrayList<ItemAds> arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        // Created before initView because initView shows it and the Handler later cancels it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        initView();
    }


    private void initView() {
        ListView lv = findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        arr = new ArrayList<>();
        adapterAds = new AdapterAds(this, R.layout.item_my_ads, arr);
        lv.setAdapter(adapterAds);
        // Built on the main thread, so this callback runs on the UI thread, where the dialog,
        // the adapter and its list may be touched. A message without a list reports the error.
        final Handler handler = new Handler(message -> {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            if (message.obj == null) {
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            } else {
                // The cast is unchecked; the worker only ever sends an ArrayList<ItemAds> or null.
                arr.addAll((ArrayList<ItemAds>) message.obj);
            }
            // Runs on both branches; on error the list is unchanged, so the redraw shows the same
            // rows.
            adapterAds.notifyDataSetChanged();
            return true;
        });
        dialog.show();
        new Thread(() -> {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager mPackageManager = getPackageManager();
            // Flags 0 means no extra filtering; an installed app without a launcher activity is
            // not found here, so it would still be listed.
            List<ResolveInfo> mApps = mPackageManager.queryIntentActivities(mainIntent, 0);
            ArrayList<ItemAds> arrayList = getItemAds(LINK_ACTIVITY);
            // Stays null when the download or parse fails, which the Handler shows as an error
            // toast. A feed of "[]" yields an empty list and no toast.
            ArrayList<ItemAds> notInstalled = null;
            if (arrayList != null) {
                notInstalled = new ArrayList<>();
                // only list apps that are not installed yet
                for (ItemAds ads : arrayList) {
                    boolean isAdd = true;
                    for (ResolveInfo resolveInfo : mApps) {
                        // Example: with feed packages a and b where only b has a launcher entry,
                        // only a is kept. Each ad is checked against every launcher entry.
                        if (resolveInfo.activityInfo.packageName.equals(ads.getPkg())) {
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd) {
                        notInstalled.add(ads);
                    }
                }
            }
            // The what code 1 is not read by the callback; only obj matters.
            handler.sendMessage(handler.obtainMessage(1, notInstalled));
        }).start();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes arr directly, which matches the adapter because both use the same list.
        ratePkg(this, arr.get(position).getPkg());
    }

    /**
     * Static, so any Context can open a store page; a null package does nothing.
     */
    public static void ratePkg(Context context, String pkg) {
        if (pkg == null)
            return;
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-activity context start the activity.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app handling the market scheme this throws ActivityNotFoundException, which
            // becomes the toast below.
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null on any read error, an empty body or a body that is not a JSON list. Lines are
     * joined without separators, which JSON parsing tolerates.
     */
    private ArrayList<ItemAds> getItemAds(String link) {
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(link);
            // try-with-resources closes the stream even when readLine throws. The outer catch
            // turns that failure, or a malformed URL, into null.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String str;
                while ((str = in.readLine()) != null) {
                    result.append(str);
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (result.length() > 0) {
            Type listType = new TypeToken<ArrayList<ItemAds>>() {
            }.getType();
            try {
                return new Gson().fromJson(result.toString(), listType);
            } catch (JsonParseException e) {
                return null;
            }
        }
        // Reached only when the body had no characters at all.
        return null;
    }
}
