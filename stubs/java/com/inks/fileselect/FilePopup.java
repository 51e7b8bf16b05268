package com.inks.fileselect;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared part of the stand-ins for the fileselect library's choosers (not served by any
 * registry): a popup that lists the folders and files of external storage; a folder opens on a
 * tap.
 */
abstract class FilePopup {

    PopupWindow popup;
    ListView list;
    final List<File> files = new ArrayList<>();

    void show(Activity activity, View anchor, Window window, boolean dim, int choiceMode, String buttonText) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        list = new ListView(activity);
        list.setChoiceMode(choiceMode);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button button = new Button(activity);
        button.setText(buttonText);
        content.addView(button);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels * 2 / 3, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                open(file);
            } else {
                onFileClick(file, position);
            }
        });
        button.setOnClickListener(v -> onButtonClick());
        if (dim) {
            setAlpha(window, 0.5f);
            popup.setOnDismissListener(() -> setAlpha(window, 1f));
        }
        open(Environment.getExternalStorageDirectory());
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void open(File dir) {
        files.clear();
        File[] found = dir.listFiles();
        if (found != null) {
            Arrays.sort(found);
            files.addAll(Arrays.asList(found));
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(list.getContext(),
                list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
                        ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_1, names));
    }

    private static void setAlpha(Window window, float alpha) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    abstract void onFileClick(File file, int position);

    abstract void onButtonClick();
}
