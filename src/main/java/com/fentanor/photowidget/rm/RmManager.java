/*
 * Initializes the Google Mobile Ads and IronSource SDKs when constructed with an activity, reading
 * the IronSource key from a string resource.
 */
package com.fentanor.photowidget.rm;

import android.app.Activity;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.rm.utils.RmSave;
import com.fentanor.photowidget.rm.utils.RmUtils;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

public class RmManager {
    public RmManager(Activity activity) {
        MobileAds.initialize(activity);
        IronSource.init(activity,activity.getString(R.string.ads_irc));
        // The fetch and save run on a new thread, so the calling thread is not blocked.
        new Thread(() ->
                RmSave.putFist(activity,
                        RmUtils.getTextWithUrl("https://config.example/thietlap_qc.txt?dl=0")
                )).start();
    }
}
