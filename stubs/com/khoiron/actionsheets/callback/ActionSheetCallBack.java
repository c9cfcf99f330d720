// Stand-in for the khoiron ActionSheet library's ActionSheetCallBack: the item a user tapped.
package com.khoiron.actionsheets.callback;

public interface ActionSheetCallBack {
    void data(String data, int position);
}
