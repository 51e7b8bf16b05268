/*
 * Pops up a centered, dimming dialog where the user types a whole number and sends it to the
 * device as a one-byte frame-rate command over the TCP client held by MyApplication. The field
 * starts from MainActivity.imageSwitchingTime in whole seconds. The confirm button parses, frames,
 * logs and writes the command, then closes the dialog. Sending needs myApplication.tcpClient to be
 * set, which happens once the TCP service has connected.
 */
package com.renvonia.matrix256_driver;

import android.app.Activity;
import android.content.Context;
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
import com.renvonia.matrix256_driver.net.ClientConstants.IControlCmd;
import com.renvonia.matrix256_driver.utils.DataTransfor;
import com.renvonia.matrix256_driver.utils.DisplayUtils;
import com.renvonia.matrix256_driver.utils.ScreenData;
import com.vise.log.ViseLog;

public class FrameRateDialog extends PopupWindow {
    private Activity activity;
    private Context context;
    private ClientConstants cmdManager;
    private MyApplication myApplication;

    public FrameRateDialog(final Context context, MyApplication myApplication, ClientConstants cmdManager) {
        super(context);
        this.activity = (Activity) context;
        this.context = context;
        this.cmdManager = cmdManager;
        this.myApplication = myApplication;
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.radio_dialog_bg));//设置dialog背景
        setWidth((int) (ScreenData.getInstance().getDisplayWidth() * 0.9));
        setOutsideTouchable(true);
        setFocusable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_fps, null, false);
        setContentView(view);
        EditText editTime = view.findViewById(R.id.time_edit);
        // The value is cast to int and then divided as integers, so 2500 ms shows as 2, not 2.5.
        editTime.setText(String.valueOf((int)MainActivity.imageSwitchingTime/1000));
        ImageView btn = view.findViewById(R.id.time_btn);
        btn.setOnClickListener(new
        View.OnClickListener() {
            public void onClick(View v) {
                int time;
                try {
                    time = Integer.parseInt(String.valueOf(editTime.getText()));
                } catch (NumberFormatException e) {
                    // An empty field shows the parse error and the dialog stays open.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // For a non-negative number this hex round trip gives back the same value, e.g. 30
                // becomes "1e" and then 30 again.
                time = Integer.parseInt(Integer.toHexString(time),16);
                // Frame is CMD_FPS_HEAD, one value byte, then CMD_TAIL. Only the low 8 bits are
                // sent, e.g. 300 goes out as 44.
                byte[] cmd = new byte[]{IControlCmd.CMD_FPS_HEAD[0], IControlCmd.CMD_FPS_HEAD[1], (byte) time,
                        IControlCmd.CMD_TAIL[0], IControlCmd.CMD_TAIL[1]};
                // The whole frame is logged in hex before it is written, so the exact bytes sent
                // can be checked in the log.
                ViseLog.i("cmd:"+DataTransfor.bytesToHex(cmd));
                myApplication.tcpClient.writeBytes(cmd);
                // Reached only after a successful parse, so a bad entry leaves the dialog open for
                // another try.
                closeDialog();
            }
        });
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Also covers a touch outside or the back key, which dismiss the window without calling
        // closeDialog.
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

    /**
     * dismiss fires the listener above, which sets the same opacity of 1 that the next line sets.
     */
    public void closeDialog() {
        dismiss();
        DisplayUtils.setBgAlpha(activity, 1);
    }
}
