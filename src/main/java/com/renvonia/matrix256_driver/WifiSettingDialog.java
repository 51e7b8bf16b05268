/*
 * Pops up a centered, dimming dialog that collects a Wi-Fi name and password and sends them to the
 * device as one framed command over MyApplication's TCP client. On confirm, the name is wrapped as
 * #*name*# and the password as $&password&$, and DataTransfor.getAsciiHex turns each into bytes.
 * The pieces are copied in the order head, name, password, tail into one array, which is written
 * in a single call. The fields are sent as typed with no length or empty check, so an empty name
 * still goes out as #**#.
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

import androidx.core.content.ContextCompat;

import com.renvonia.matrix256_driver.net.ClientConstants;
import com.renvonia.matrix256_driver.net.ClientConstants.IControlCmd;
import com.renvonia.matrix256_driver.utils.DataTransfor;
import com.renvonia.matrix256_driver.utils.DisplayUtils;
import com.renvonia.matrix256_driver.utils.ScreenData;
import com.vise.log.ViseLog;

public class WifiSettingDialog extends PopupWindow {
    private Activity activity;
    private Context context;
    private ClientConstants cmdManager;
    private MyApplication myApplication;

    public WifiSettingDialog(final Context context, MyApplication myApplication, ClientConstants cmdManager) {
        super(context);
        this.activity = (Activity) context;
        this.context = context;
        this.cmdManager = cmdManager;
        this.myApplication = myApplication;
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.radio_dialog_bg));//设置dialog背景
        setWidth((int) (ScreenData.getInstance().getDisplayWidth() * 0.9));
        setOutsideTouchable(true);
        setFocusable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_wifi_setting_view, null, false);
        setContentView(view);
        EditText id = view.findViewById(R.id.id);
        EditText psd = view.findViewById(R.id.password);
        ImageView btn = view.findViewById(R.id.time_btn);
        btn.setOnClickListener(new
                                       View.OnClickListener() {
                                           public void onClick(View v) {
                                               String idStr = String.valueOf(id.getText());
                                               String psdStr = String.valueOf(psd.getText());
                                               // The markers are part of the bytes sent and bracket
                                               // each field within the frame.
                                               byte[] idData = DataTransfor.getAsciiHex("#*" + idStr + "*#");
                                               byte[] psdData = DataTransfor.getAsciiHex("$&" + psdStr + "&$");
                                               // Sized to fit the four parts exactly, so the copies
                                               // below fill it with no gap or spare byte.
                                               byte[] data = new byte[IControlCmd.CMD_WIFI_SETING_HEAD.length
                                                       + idData.length + psdData.length + IControlCmd.CMD_TAIL.length];
                                               // Each copy starts where the previous part ended.
                                               // With, say, a 2-byte head, 6 id bytes and 8
                                               // password bytes, the id lands at 2, the password at
                                               // 8 and the tail at 16.
                                               System.arraycopy(IControlCmd.CMD_WIFI_SETING_HEAD, 0,
                                                       data, 0,IControlCmd.CMD_WIFI_SETING_HEAD.length);
                                               System.arraycopy(idData, 0, data,
                                                       IControlCmd.CMD_WIFI_SETING_HEAD.length, idData.length);
                                               System.arraycopy(psdData,0, data,
                                                       IControlCmd.CMD_WIFI_SETING_HEAD.length+idData.length,psdData.length);
                                               System.arraycopy(IControlCmd.CMD_TAIL,0,data,
                                                       IControlCmd.CMD_WIFI_SETING_HEAD.length+idData.length+psdData.length,IControlCmd.CMD_TAIL.length);
                                               // 数据中含有密码，只记录长度
                                               ViseLog.d("Wifi:"+data.length+" bytes");
                                               // Needs tcpClient to have been set by the service
                                               // connection in MyApplication before the button is
                                               // pressed.
                                               myApplication.tcpClient.writeBytes(data);
                                               closeDialog();
                                           }
                                       });

        ImageView closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Covers dismissal by an outside touch or the back key, which do not pass through
        // closeDialog.
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                DisplayUtils.setBgAlpha(activity, 1);
            }
        });
    }

    /**
     * Dims the window behind to half opacity before showing the dialog in the middle of rootView's
     * window.
     */
    public void showDialog(View rootView) {
        DisplayUtils.setBgAlpha(activity, 0.5f);
        showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public void closeDialog() {
        dismiss();
        DisplayUtils.setBgAlpha(activity, 1);
    }
}
