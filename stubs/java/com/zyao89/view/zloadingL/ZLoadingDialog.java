package com.zyao89.view.zloadingL;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the ZLoading library's dialog (not served by any registry): a plain dialog with a
 * spinner, a title and a hint. It may be shown, updated, dismissed or cancelled from any thread.
 */
public class ZLoadingDialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Dialog dialog;
    private final ProgressBar spinner;
    private final TextView title;
    private final TextView hint;
    private String hintText = "";

    public ZLoadingDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(48, 48, 48, 48);
        spinner = new ProgressBar(context);
        title = new TextView(context);
        title.setVisibility(TextView.GONE);
        hint = new TextView(context);
        content.addView(title);
        content.addView(spinner);
        content.addView(hint);
        dialog.setContentView(content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * The type argument is ignored in this stub, so every dialog shows the same plain ProgressBar
     * spinner, unlike the ZLoading library, where the chosen Z_TYPE picks the loading animation
     * the dialog draws.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hint.setTextColor(color);
        title.setTextColor(color);
        return this;
    }

    public ZLoadingDialog setHintTextSize(float sizeDp) {
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ZLoadingDialog setTitleText(String text) {
        onMain(() -> {
            title.setText(text);
            title.setVisibility(TextView.VISIBLE);
        });
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintText = text;
        onMain(() -> hint.setText(hintText));
        return this;
    }

    /** Shows the hint last set while the dialog is up. */
    public void update() {
        onMain(() -> hint.setText(hintText));
    }

    public void show() {
        onMain(dialog::show);
    }

    public void dismiss() {
        onMain(dialog::dismiss);
    }

    public void cancel() {
        onMain(dialog::cancel);
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
