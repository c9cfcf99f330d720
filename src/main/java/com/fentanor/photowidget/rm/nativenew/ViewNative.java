/*
 * Picks one promoted app and shows it as a card, or hides itself. The constructor starts
 * loadItemNative, which works on a worker thread. It reads the config from RmSave and drops the
 * host app and any package that is installed, already clicked or excluded. It then picks one
 * candidate weighted by num. A Handler message carries the result back: message 1 calls init with
 * the chosen item, and message 2 hides the view. Tapping the action button hands the package to
 * RmUtils.ratePkg and records it as clicked.
 */
package com.fentanor.photowidget.rm.nativenew;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.rm.utils.RmUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

public class ViewNative extends RelativeLayout {
    private ItemNative itemNative;

    public ViewNative(Context context) {
        super(context);
        loadItemNative();
    }

    private void loadItemNative() {
        // The Handler is built on the constructor's thread, so its callback runs there. The worker
        // thread never touches views; it only signals through what: 1 shows itemNative, and any
        // other value hides the view.
        Handler handler = new Handler(message -> {
            if (message.what == 1) {
                if (itemNative != null) {
                    init(itemNative);
                } else setVisibility(View.GONE);
            } else {
                setVisibility(View.GONE);
            }
            return true;
        });
        // Config parsing and package lookups run here, away from the thread that built the view.
        new Thread(() -> {
            AdsNativeItem adsNativeItem = RmSave.getItemNative(getContext());
            if (adsNativeItem == null) {
                handler.sendEmptyMessage(2);
                return;
            }
            if (adsNativeItem.gone != null && adsNativeItem.gone.size() > 0) {
                for (String s : adsNativeItem.gone) {
                    if (s.equals(getContext().getPackageName())) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                }
            }
            if (adsNativeItem.apps == null || adsNativeItem.apps.size() == 0) {
                handler.sendEmptyMessage(2);
                return;
            }
            ArrayList<String> arrAppClick = RmSave.arrAppClick(getContext());
            ArrayList<ItemNative> arrNative = new ArrayList<>();
            int totalWeight = 0;
            ItemRemove itemRemove = null;
            // Only the first remove entry whose pkg matches the host package is used; any later
            // duplicates are ignored.
            if (adsNativeItem.remove != null && adsNativeItem.remove.size() > 0) {
                for (ItemRemove r : adsNativeItem.remove) {
                    if (r.pkg.equals(getContext().getPackageName())) {
                        itemRemove = r;
                        break;
                    }
                }
            }
            // skip apps that are installed, already clicked or excluded for this package
            for (ItemNative item : adsNativeItem.apps) {
                // The host app never promotes itself.
                if (item.pkg.equals(getContext().getPackageName())) {
                    continue;
                }
                // isInstall doubles as a skip flag. The installed check runs first, then the click
                // history, then the host's exclusion list, and each later check runs only if the
                // earlier ones passed.
                boolean isInstall = RmUtils.isPackageInstalled(getContext(), item.pkg);
                if (!isInstall) {
                    for (String s : arrAppClick) {
                        if (s.equals(item.pkg)) {
                            isInstall = true;
                            break;
                        }
                    }
                    if (!isInstall) {
                        if (itemRemove != null && itemRemove.app != null && itemRemove.app.size() > 0) {
                            for (String s : itemRemove.app) {
                                if (s.equals(item.pkg)) {
                                    isInstall = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (isInstall) continue;
                arrNative.add(item);
                // totalWeight sums the weights of the remaining candidates; nextInt needs it above
                // zero, so a sum of zero hides the view like an empty list.
                totalWeight += item.num;
            }
            if (arrNative.size() == 0 || totalWeight <= 0) {
                handler.sendEmptyMessage(2);
                return;
            }
            // weighted random pick by num
            Random random = new Random();
            // nextInt returns a value from 0 to totalWeight-1. With weights 3 and 1, totalWeight
            // is 4: nextRan 0, 1 or 2 stops at the first item (running sum 3), and nextRan 3 stops
            // at the second (running sum 4). That gives a 3:1 chance.
            int nextRan = random.nextInt(totalWeight);
            int runningWeight = 0;
            // Walks the cumulative weights until the running sum passes nextRan.
            for (ItemNative item : arrNative) {
                runningWeight += item.num;
                if (nextRan < runningWeight) {
                    itemNative = item;
                    handler.sendEmptyMessage(1);
                    return;
                }
            }
            itemNative = arrNative.get(0);
            handler.sendEmptyMessage(1);
        }).start();
    }

    /**
     * Replaces any children with a freshly inflated card bound to the given item. Clicks still act
     * on the field itemNative, not on this parameter, so a direct call with a different item shows
     * one app but acts on another.
     */
    public void init(ItemNative itemNative) {
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_ads_other, null, false);
        view.setId(123);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView im_icon = view.findViewById(R.id.im_icon);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        ImageView im_header = view.findViewById(R.id.im_header);
        view.findViewById(R.id.tv_action).setOnClickListener(this::actionClick);
        Glide.with(getContext()).load(itemNative.icon).into(im_icon);
        Glide.with(getContext()).load(itemNative.cover).into(im_header);
        tv_title.setText(itemNative.title);
        tv_content.setText(itemNative.content);
    }

    /**
     * Passes the package to RmUtils.ratePkg and stores it with RmSave.putAppClick; loadItemNative
     * skips packages found in RmSave.arrAppClick. A tap before a pick has been made does nothing.
     */
    private void actionClick(View view) {
        if (itemNative == null) return;
        RmUtils.ratePkg(getContext(), itemNative.pkg);
        RmSave.putAppClick(getContext(), itemNative.pkg);
    }
}
