/*
 * Shows a non-cancelable dialog listing nine fixed size pairs in a horizontal list and remembers
 * the last pair the list reports as picked. On OK it closes and hands that pair to the caller's
 * SizeResult, while Cancel only closes.
 */
package com.fentanor.photowidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.adapter.AdapterSize;
import com.fentanor.photowidget.item.ItemSize;

import java.util.ArrayList;

public class DialogChooseSize extends Dialog {

    private final AdapterSize.SizeResult sizeResult;
    private final ArrayList<ItemSize> arrSize;
    /**
     * Stays null until the adapter's callback first fires, so pressing OK before any pick passes
     * null to onResult.
     */
    private ItemSize itemSize;

    public DialogChooseSize(Context context, AdapterSize.SizeResult sizeResult) {
        super(context);
        this.sizeResult = sizeResult;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        // Each non-square pair is listed in both orders, such as 2,3 and 3,2, so both orientations
        // are offered.
        arrSize = new ArrayList<>();
        arrSize.add(new ItemSize(1, 1));
        arrSize.add(new ItemSize(2, 3));
        arrSize.add(new ItemSize(3, 2));
        arrSize.add(new ItemSize(5, 7));
        arrSize.add(new ItemSize(7, 5));
        arrSize.add(new ItemSize(3, 4));
        arrSize.add(new ItemSize(4, 3));
        arrSize.add(new ItemSize(16, 9));
        arrSize.add(new ItemSize(9, 16));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_size);
        RecyclerView rvSize = findViewById(R.id.rv_size);
        rvSize.setAdapter(new AdapterSize(arrSize, itemSize -> this.itemSize = itemSize));
        rvSize.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.tv_cancel).setOnClickListener(view -> cancel());
        findViewById(R.id.tv_ok).setOnClickListener(view -> {
            // The dialog closes first, and then the result is delivered with whatever itemSize
            // holds at that moment.
            cancel();
            sizeResult.onResult(itemSize);
        });
    }
}
