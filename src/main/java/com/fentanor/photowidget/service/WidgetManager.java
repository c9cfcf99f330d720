package com.fentanor.photowidget.service;

import android.content.Context;

import com.fentanor.photowidget.item.ItemAlbum;
import com.fentanor.photowidget.utils.BaseProvider;
import com.fentanor.photowidget.utils.MyShare;

import java.util.ArrayList;

public class WidgetManager {
    private final Context context;

    public WidgetManager(Context context) {
        this.context = context;
    }

    /**
     * Does nothing unless auto-change is on and at least one album exists. When both hold, it
     * moves every album to its next photo, saves the list and refreshes all widgets.
     */
    public void checkAllWidget() {
        boolean isAutoChange = MyShare.isChangePhoto(context);
        ArrayList<ItemAlbum> arrAlbum = MyShare.getArrAlbum(context);
        if (arrAlbum.size() == 0) return;
        boolean isChange = false;
        for (ItemAlbum album : arrAlbum) {
            if (isAutoChange) {
                int step = album.getStepPhoto() + 1;
                // The step wraps around: with 3 photos, step 2 becomes 3 and is reset to 0. With
                // no photos, the step is always set to 0.
                if (step >= album.getArrPhoto().size()) step = 0;
                album.setStepPhoto(step);
                isChange = true;
            }
        }
        if (isChange) {
            MyShare.putArrAlbum(context, arrAlbum);
            BaseProvider.updateAll(context);
        }
    }

}
