/*
 * A popup window that collects sixteen voltage values, checks their format as they are typed, and
 * sends them as one debug frame over the app's TCP client. The constructor sizes the popup,
 * inflates its layout and calls initView. initView binds the fields, adds the range filters and
 * the shared decimal watcher, and wires up the buttons. Pressing the voltage button reads every
 * field in a fixed order, builds the frame through ClientConstants, writes it, then closes the
 * popup. showDialog dims the activity behind the popup, and closing or dismissing it restores full
 * brightness.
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
import com.renvonia.matrix256_driver.net.ClientConstants;
import com.renvonia.matrix256_driver.utils.DataTransfor;
import com.renvonia.matrix256_driver.utils.DecimalWatcher;
import com.renvonia.matrix256_driver.utils.DisplayUtils;
import com.renvonia.matrix256_driver.utils.InputFilterMinMaxA;
import com.renvonia.matrix256_driver.utils.ScreenData;
import com.vise.log.ViseLog;

public class DebugSettingDialog extends PopupWindow {

  private Context context;
  /**
   * The constructor sets this by casting the given context, so the popup can only be built from an
   * Activity; any other context throws ClassCastException.
   */
  private Activity activity;
  private MyApplication myApplication;
  private ClientConstants clientConstants;

  private EditText vonEdit;
  private EditText voffEdit;
  private EditText vddEdit;
  private EditText vssEdit;
  private EditText vhEdit;
  private EditText vlEdit;
  private EditText vshEdit;
  private EditText vslEdit;
  private EditText vp1Edit;
  private EditText vp2Edit;
  private EditText vmhEdit;
  private EditText vmlEdit;
  private EditText vgaEdit;
  private EditText vgbEdit;
  private EditText vgcEdit;
  private EditText vcoEdit;

  private ImageView closeBtn;
  private ImageView voltageBtn;

  /**
   * A single watcher instance is attached to all sixteen fields, so any state it keeps is shared
   * by them.
   */
  private DecimalWatcher decimalWatcher = new DecimalWatcher(-1, 3);
  /**
   * Each filter array is shared by several fields. setFilters replaces a field's existing filters
   * with the array's contents.
   */
  private InputFilter[] inputFilter10={new InputFilterMinMaxA(-10f,10f)};
  private InputFilter[] inputFilter15={new InputFilterMinMaxA(-15f,15f)};


  public DebugSettingDialog(Context context, MyApplication myApplication, ClientConstants clientConstants) {
    super(context);
    this.activity = (Activity) context;
    this.context = context;
    this.clientConstants = clientConstants;
    this.myApplication = myApplication;
    setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.radio_dialog_bg));
    // The width is 90% of the display width, e.g. 1080 px becomes 972 px; the height keeps the
    // PopupWindow default.
    setWidth((int) (ScreenData.getInstance().getDisplayWidth()*0.9));
    setOutsideTouchable(true);
    // Focusable lets the EditText fields inside the popup take focus and receive keyboard input.
    setFocusable(true);
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_debug,null,false);
    setContentView(contentView);
    initView(contentView);

  }

  private void initView(View contentView) {

    vonEdit = contentView.findViewById(R.id.von_edit);
    voffEdit = contentView.findViewById(R.id.voff_edit);
    vddEdit = contentView.findViewById(R.id.vdd_edit);
    vssEdit = contentView.findViewById(R.id.vss_edit);
    vhEdit = contentView.findViewById(R.id.vh_edit);
    vlEdit = contentView.findViewById(R.id.vl_edit);
    vshEdit = contentView.findViewById(R.id.vsh_edit);
    vslEdit = contentView.findViewById(R.id.vsl_edit);
    vp1Edit = contentView.findViewById(R.id.vp1_edit);
    vp2Edit = contentView.findViewById(R.id.vp2_edit);
    vmhEdit = contentView.findViewById(R.id.vmh_edit);
    vmlEdit = contentView.findViewById(R.id.vml_edit);
    vgaEdit = contentView.findViewById(R.id.vga_edit);
    vgbEdit = contentView.findViewById(R.id.vgb_edit);
    vgcEdit = contentView.findViewById(R.id.vgc_edit);
    vcoEdit = contentView.findViewById(R.id.vco_edit);


    // Only these six fields get a range filter: the first four allow -15 to 15 and vh/vl allow -10
    // to 10. The other ten have no range limit.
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
    vshEdit.addTextChangedListener(decimalWatcher);
    vslEdit.addTextChangedListener(decimalWatcher);
    vp1Edit.addTextChangedListener(decimalWatcher);
    vp2Edit.addTextChangedListener(decimalWatcher);
    vmhEdit.addTextChangedListener(decimalWatcher);
    vmlEdit.addTextChangedListener(decimalWatcher);
    vgaEdit.addTextChangedListener(decimalWatcher);
    vgbEdit.addTextChangedListener(decimalWatcher);
    vgcEdit.addTextChangedListener(decimalWatcher);
    vcoEdit.addTextChangedListener(decimalWatcher);

    closeBtn = contentView.findViewById(R.id.close_btn);
    closeBtn.setOnClickListener(v -> {
      closeDialog();
    });

    voltageBtn = contentView.findViewById(R.id.voltage_btn);
    // The popup closes even when sending fails, because sendVoltage catches its own exceptions.
    voltageBtn.setOnClickListener(v -> {
      sendVoltage();
      closeDialog();
    });

    // Dismissals by an outside touch or the back key skip closeDialog, so this listener is what
    // restores the background alpha in those cases.
    this.setOnDismissListener(() -> {
      DisplayUtils.setBgAlpha(activity,1f);
    });



  }

  private void sendVoltage(){
    try {
      // The array order sets the order of the values passed on to the frame. An empty field or a
      // partial entry such as "-" makes parseFloat throw, which jumps to the catch so nothing is
      // sent.
      float[] arr={Float.parseFloat(vonEdit.getText().toString()),Float.parseFloat(voffEdit.getText().toString())
              ,Float.parseFloat(vddEdit.getText().toString()), Float.parseFloat(vssEdit.getText().toString())
              ,Float.parseFloat(vhEdit.getText().toString()), Float.parseFloat(vlEdit.getText().toString())
              ,Float.parseFloat(vshEdit.getText().toString()), Float.parseFloat(vslEdit.getText().toString())
              ,Float.parseFloat(vp1Edit.getText().toString()), Float.parseFloat(vp2Edit.getText().toString())
              ,Float.parseFloat(vmhEdit.getText().toString()), Float.parseFloat(vmlEdit.getText().toString())
              ,Float.parseFloat(vgaEdit.getText().toString()), Float.parseFloat(vgbEdit.getText().toString())
              ,Float.parseFloat(vgcEdit.getText().toString()), Float.parseFloat(vcoEdit.getText().toString())};

      // The raw floats are first converted by getVoltage, and its result is then passed to
      // getDebugVoltageFrameData to build the bytes that are written.
      byte[] de =clientConstants.getDebugVoltageFrameData(clientConstants.getVoltage(arr));

      // The exact bytes are logged as hex before the write.
      ViseLog.i("setting data:"+ DataTransfor.bytesToHex(de));
      myApplication.tcpClient.writeBytes(de);
    }catch (Exception e){
      // Parse errors and errors thrown by the frame builders or the write all end here and appear
      // as a long toast showing the exception message.
      Toast.makeText(myApplication,e.getMessage(),Toast.LENGTH_LONG).show();
    }
  }

  public void showDialog(View rootView){
    // The activity is dimmed to half alpha before the popup is shown centred over rootView.
    DisplayUtils.setBgAlpha(activity,0.5f);

    this.showAtLocation(rootView, Gravity.CENTER,0,0);
  }

  /**
   * Setting alpha back to 1 here repeats what the dismiss listener already does when dismiss runs.
   */
  public void closeDialog(){
    this.dismiss();
    DisplayUtils.setBgAlpha(activity,1f);
  }
}
