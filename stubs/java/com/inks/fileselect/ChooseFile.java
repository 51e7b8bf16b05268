package com.inks.fileselect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.io.File;

/**
 * Stand-in for the fileselect library's single-file chooser: tapping a file hands its path and
 * name back and closes the popup.
 */
public class ChooseFile extends FilePopup {

    public interface onChooseFileBack {
        void onChooseBack(String path, String filename);
    }

    private onChooseFileBack back;

    public void setOnChooseFileBack(onChooseFileBack back) {
        this.back = back;
    }

    public void popupChoose(Activity activity, View anchor, Window window, LayoutInflater inflater, boolean dim) {
        show(activity, anchor, window, dim, ListView.CHOICE_MODE_NONE, "Cancel");
    }

    @Override
    void onFileClick(File file, int position) {
        popup.dismiss();
        if (back != null) {
            back.onChooseBack(file.getAbsolutePath(), file.getName());
        }
    }

    @Override
    void onButtonClick() {
        popup.dismiss();
    }
}
