/*
 * Pops up a centered dialog that dims the window behind it and edits the image switching interval.
 * The user types the interval in seconds, and it is applied to the static
 * MainActivity.imageSwitchingTime in milliseconds. The constructor builds the view and wires both
 * buttons, and the caller then shows it with showDialog. A confirmed value is also saved to the
 * bitmap_time_setting preferences under the key time, so it survives a restart.
 */
package com.renvonia.matrix256_driver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvonia.matrix256_driver.activity.MainActivity;
import com.renvonia.matrix256_driver.net.ClientConstants;
import com.renvonia.matrix256_driver.utils.DisplayUtils;
import com.renvonia.matrix256_driver.utils.InputFilterMinMaxA;
import com.renvonia.matrix256_driver.utils.ScreenData;

public class BitmapTimeDialog extends PopupWindow {
    private Activity activity;
    private Context context;
    private ClientConstants cmdManager;
    private MyApplication myApplication;

    /**
     * Used only by the time field, with 1 and 10 as the bounds in seconds handed to
     * InputFilterMinMaxA.
     */
    private InputFilter[] inputFilter10 = {new InputFilterMinMaxA(1f, 10f)};

    public BitmapTimeDialog(final Context context, MyApplication myApplication, ClientConstants cmdManager) {
        super(context);
        this.activity = (Activity) context;
        this.context = context;
        this.cmdManager = cmdManager;
        this.myApplication = myApplication;
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.radio_dialog_bg));//设置dialog背景
        setWidth((int) (ScreenData.getInstance().getDisplayWidth() * 0.9));
        setOutsideTouchable(true);
        setFocusable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bitmap_time, null, false);
        setContentView(view);
        EditText editTime = view.findViewById(R.id.time_edit);
        editTime.setFilters(inputFilter10);
        // Shows the current interval in seconds, e.g. 2500 ms gives 2.5.
        editTime.setText(String.valueOf((float)MainActivity.imageSwitchingTime/1000.0));
        ImageView btn = view.findViewById(R.id.time_btn);
        btn.setOnClickListener(new
        View.OnClickListener() {
            public void onClick(View v) {
                String text = String.valueOf(editTime.getText());
                if (text.isEmpty()){
                    Toast.makeText(context,"Input Empty!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Seconds become whole milliseconds with any remainder truncated, e.g. 2.5 gives
                // 2500 and 0.0005 gives 0.
                long time = (long) (Float.parseFloat(text)*1000);
                // Values outside 200 to 10000 ms are dropped with no message and the dialog stays
                // open, e.g. 0.15 gives 150 and is ignored.
                if (time < 200 || time > 10000) return;
                MainActivity.imageSwitchingTime = time;
                SharedPreferences sharedPreferences = context.getSharedPreferences("bitmap_time_setting",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putLong("time", time);
                // apply writes the preference in the background, so the click does not wait on
                // storage.
                edit.apply();
                closeDialog();
            }
        });
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Restores opacity on any dismissal, including a touch outside or the back key, which do
        // not go through closeDialog.
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                DisplayUtils.setBgAlpha(activity, 1);
            }
        });
    }

    public void showDialog(View rootView) {
        DisplayUtils.setBgAlpha(activity, 0.5f);
        showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public void closeDialog() {
        dismiss();
        DisplayUtils.setBgAlpha(activity, 1);
    }
}
