/*
 * Shows a help screen that pages through six guide images and shows the matching guide text for
 * the current page. onCreate fills the image list before wiring the pager, because the adapter is
 * built from that list. A tab strip is linked to the pager so that swiping and tapping a tab stay
 * in step, and each tab selection swaps in the text for that index. A back button closes the
 * screen through the default back handling.
 */
package com.fentanor.photowidget.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.fentanor.photowidget.R;
import com.fentanor.photowidget.view.adapter.HelpPhotoAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelp extends AppCompatActivity {

    /**
     * Drawable resource ids, one per help page. Their order sets the page order and must line up
     * with the text cases in onTabSelected.
     */
    private List<Integer> mListImageHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        changeStatusBarColor();
        // Must run before initRecyclerView, which hands this list to the adapter; in the other
        // order the adapter would receive null.
        initDataHelp();
        initRecyclerView();
    }

    private void initRecyclerView() {
        ImageButton btnBack = findViewById(R.id.help_btn_back);
        btnBack.setOnClickListener(view -> onBackPressed());

        final TextView tvHelpContent = findViewById(R.id.tv_guide);
        HelpPhotoAdapter adapter = new HelpPhotoAdapter(mListImageHelp);
        ViewPager2 viewPager2 = findViewById(R.id.photo_help_pager);
        viewPager2.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tab_help_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The text follows the selected tab index, so index 2 shows help_3. Indices past 5
                // leave the previous text in place, so a seventh image also needs a seventh case
                // here.
                switch (tab.getPosition()) {
                    case 0:
                        tvHelpContent.setText(getResources().getString(R.string.help_1));
                        break;
                    case 1:
                        tvHelpContent.setText(getResources().getString(R.string.help_2));
                        break;
                    case 2:
                        tvHelpContent.setText(getResources().getString(R.string.help_3));
                        break;
                    case 3:
                        tvHelpContent.setText(getResources().getString(R.string.help_4));
                        break;
                    case 4:
                        tvHelpContent.setText(getResources().getString(R.string.help_5));
                        break;
                    case 5:
                        tvHelpContent.setText(getResources().getString(R.string.help_6));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The mediator creates one tab per adapter item and keeps tab selection and pager page
        // linked in both directions. The true argument rebuilds the tabs when the adapter data
        // changes. The empty configure callback leaves the tabs without text or icon.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
            }
        });
        tabLayoutMediator.attach();
    }

    private void initDataHelp() {
        mListImageHelp = new ArrayList<>();
        mListImageHelp.add(R.drawable.help_1);
        mListImageHelp.add(R.drawable.help_2);
        mListImageHelp.add(R.drawable.help_3);
        mListImageHelp.add(R.drawable.help_4);
        mListImageHelp.add(R.drawable.help_5);
        mListImageHelp.add(R.drawable.help_6);
    }

    private void changeStatusBarColor() {
        Window w = getWindow();
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        // Light status bar icons suit the light background colour set above. From Android O on,
        // the navigation bar icons are switched to dark as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //this code for make status bar icon color dark
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //this code for make status bar icon color dark
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
