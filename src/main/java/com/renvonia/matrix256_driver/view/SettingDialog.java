/*
 * A popup collects six voltage values, checks their range and decimal format as they are typed,
 * and sends them as one byte frame over the application's TCP client. The constructor sizes the
 * window to 90% of the screen width, inflates the layout and wires the fields and buttons.
 * showDialog dims the activity behind it, and the dismiss listener restores full opacity however
 * the popup closes. A tap on the voltage button parses the six fields, builds the frame through
 * ClientConstants and writes it. A long press instead closes the popup and calls the listener's
 * debug-setting callback.
 */
package com.renvonia.matrix256_driver.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvonia.matrix256_driver.MyApplication;
import com.renvonia.matrix256_driver.R;
import com.renvonia.matrix256_driver.interfaces.SettingListener;
import com.renvonia.matrix256_driver.net.ClientConstants;
import com.renvonia.matrix256_driver.utils.DataTransfor;
import com.renvonia.matrix256_driver.utils.DecimalWatcher;
import com.renvonia.matrix256_driver.utils.DisplayUtils;
import com.renvonia.matrix256_driver.utils.InputFilterMinMaxA;
import com.renvonia.matrix256_driver.utils.ScreenData;
import com.vise.log.ViseLog;

public class SettingDialog extends PopupWindow {

    private Activity activity;
    private Context context;
    private ClientConstants clientConstants;
    private MyApplication myApplication;
    private SettingListener settingListener;
    private DebugSettingDialog debugSettingDialog;
    private ImageView closeBtn;
    private ImageView voltageBtn;
    /**
     * One watcher instance is attached to all six fields, so any state it keeps is shared between
     * them.
     */
    private DecimalWatcher decimalWatcher = new DecimalWatcher(-1, 3);

    private EditText vonEdit, voffEdit, vddEdit, vssEdit, vhEdit, vlEdit;

    /**
     * The filter arrays are shared by several fields: the first four fields take values from -15
     * to 15, and the last two from -10 to 10.
     */
    private InputFilter[] inputFilter10 = {new InputFilterMinMaxA(-10f,10f)};
    private InputFilter[] inputFilter15 = {new InputFilterMinMaxA(-15f,15f)};

    public SettingDialog(Context context,
                         MyApplication myApplication,
                         ClientConstants clientConstants,
                         SettingListener listener) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.context = context;
        this.clientConstants = clientConstants;
        this.myApplication = myApplication;
        this.settingListener = listener;

        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.radio_dialog_bg));
        // For example, a 1080-pixel-wide display gives a popup 972 pixels wide.
        int dialogWidth = (int) (ScreenData.getInstance().getDisplayWidth() * 0.9);
        setWidth(dialogWidth);
        setOutsideTouchable(true);
        setFocusable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null, false);
        debugSettingDialog = new DebugSettingDialog(context, myApplication, clientConstants);
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        vonEdit = view.findViewById(R.id.von_edit);
        voffEdit = view.findViewById(R.id.voff_edit);
        vddEdit = view.findViewById(R.id.vdd_edit);
        vssEdit = view.findViewById(R.id.vss_edit);
        vhEdit = view.findViewById(R.id.vh_edit);
        vlEdit = view.findViewById(R.id.vl_edit);

        vonEdit.setFilters(inputFilter15);
        voffEdit.setFilters(inputFilter15);
        vddEdit.setFilters(inputFilter15);
        vssEdit.setFilters(inputFilter15);
        vhEdit.setFilters(inputFilter10);
        vlEdit.setFilters(inputFilter10);

        vonEdit.addTextChangedListener(decimalWatcher);
        voffEdit.addTextChangedListener(decimalWatcher);
        vddEdit.addTextChangedListener(decimalWatcher);
        vssEdit.addTextChangedListener(decimalWatcher);
        vhEdit.addTextChangedListener(decimalWatcher);
        vlEdit.addTextChangedListener(decimalWatcher);

        closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        voltageBtn = view.findViewById(R.id.voltage_btn);
        // sendVoltage catches its own exceptions, so the popup closes even when sending fails.
        voltageBtn.setOnClickListener(v->{
            sendVoltage();
            closeDialog();
        });
        // Returning true consumes the long press, so the tap handler does not also send the
        // voltages.
        voltageBtn.setOnLongClickListener(v->{
            closeDialog();
            settingListener.onDebugSetting();
            return true;
        });

        // Touching outside the popup or pressing back dismisses it without calling closeDialog, so
        // the alpha is restored here as well.
        setOnDismissListener(() -> DisplayUtils.setBgAlpha(activity, 1.0f));
    }

    /**
     * Nothing is written unless all six fields parse. An empty or non-numeric field throws
     * NumberFormatException, and its message is shown as a toast.
     */
    private void sendVoltage(){
        try {
            float von = Float.parseFloat(vonEdit.getText().toString());
            float voff = Float.parseFloat(voffEdit.getText().toString());
            float vdd = Float.parseFloat(vddEdit.getText().toString());
            float vss = Float.parseFloat(vssEdit.getText().toString());
            float vh = Float.parseFloat(vhEdit.getText().toString());
            float vl = Float.parseFloat(vlEdit.getText().toString());
            // This order (von, voff, vdd, vss, vh, vl) is the order handed to getUserVoltage.
            float[] voltage = new float[]{von, voff, vdd, vss, vh, vl};


            byte[] setVolBytes = clientConstants.getVoltageFrameData(clientConstants.getUserVoltage(voltage));
            ViseLog.i("setting data:"+ DataTransfor.bytesToHex(setVolBytes));
            myApplication.tcpClient.writeBytes(setVolBytes);
        }catch (Exception e){
            Toast.makeText(myApplication,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    public void showDialog(View view) {
        DisplayUtils.setBgAlpha(activity, 0.5f);
        // The anchor view only supplies the window to attach to. The popup is centred with no
        // offset.
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void closeDialog() {
        dismiss();
        DisplayUtils.setBgAlpha(activity, 1.0f);
    }

}
