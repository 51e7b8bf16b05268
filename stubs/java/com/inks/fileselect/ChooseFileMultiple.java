package com.inks.fileselect;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the fileselect library's multi-file chooser: files are ticked, and OK hands back
 * the paths of the ticked ones and closes the popup.
 */
public class ChooseFileMultiple extends FilePopup {

    public interface onChooseFileBack {
        void onChooseBack(ArrayList<String> paths);
    }

    private onChooseFileBack back;

    public void setOnChooseFileBack(onChooseFileBack back) {
        this.back = back;
    }

    public void popupChoose(Activity activity, View anchor, Window window, LayoutInflater inflater, boolean dim) {
        show(activity, anchor, window, dim, ListView.CHOICE_MODE_MULTIPLE, "OK");
    }

    @Override
    void onFileClick(File file, int position) {
        // the list view ticks the row itself
    }

    @Override
    void onButtonClick() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i) && files.get(i).isFile()) {
                paths.add(files.get(i).getAbsolutePath());
            }
        }
        popup.dismiss();
        if (back != null) {
            back.onChooseBack(paths);
        }
    }
}
