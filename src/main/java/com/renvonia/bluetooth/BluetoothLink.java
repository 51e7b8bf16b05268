/*
 * Drives one classic Bluetooth RFCOMM link for a subclass: discovery fills two string lists shown
 * through ArrayAdapters, a chosen entry is connected on a background thread, and subclass code
 * then reads and writes the open socket's streams. Setup runs in order: setContext and setActivity
 * first, then setBluetoothListener, which builds the lists, the loading dialog and deviceInfo and
 * registers the broadcast receiver; setUuid and setConnectTimeout must be set before any connect.
 * The receiver, ConnectThread and the public methods share deviceInfo, the selected index and
 * type, the socket fields and the connect flag. Connection progress travels as numbered messages
 * through mStateHandler, which shows or hides the dialog and calls the listener.
 */
package com.renvonia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;
import com.renvonia.bluetooth.utils.Date;
import com.renvonia.bluetooth.utils.Permission;
import com.zyao89.view.zloadingL.ZLoadingDialog;
import com.zyao89.view.zloadingL.Z_TYPE;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 蓝牙链接工具类，该工具类主要完成蓝牙对象搜索、匹配到的蓝牙配对、数据的蓝牙发送
 */
public abstract class BluetoothLink {

    protected static final String TAG = "BluetoothLink";

    private final String THREAD_FLAG = "BluetoothLink-Connect-Thread";
    protected IBluetoothListener bluetoothListener;
    /**
     * Stored so a lost link can be reconnected to the same list entry; selectType 0 means the
     * paired list and 1 the available list.
     */
    private int selectID;                                 //选中的列表ID
    private int selectType;                               //选中的列表类型
    /**
     * Start of the current connection window; ConnectThread keeps retrying while the time since it
     * is below connectTimeout, and each connectDevice call moves it to the current time.
     */
    private long connectTimeStart;                        //连接开始时间
    /**
     * In the same unit as Date.getCurrTimeMillis; a value of zero or less makes ConnectThread skip
     * every attempt and report a timeout at once.
     */
    private long connectTimeout;                          //连接超时
    /**
     * When non-empty, a found device is kept only if the first two characters of its address occur
     * anywhere in this string; with a filter "AA,BB" a device whose address starts "BB" is listed
     * and one starting "CC" is dropped.
     */
    private String addrFilter;                            //地址过滤
    private Context context;
    private Activity activity;
    private ConnectThread connectThread;                  //蓝牙连接线程
    /**
     * Set by ConnectThread on success and cleared with the streams by closeDevice; the send
     * methods do nothing while the socket or output stream is null.
     */
    private BluetoothSocket _socket;                      //通信socket
    private BluetoothDevice _device;                      //蓝牙设备
    private String uuid;                                  //UUID
    private InputStream btIs;                             //输入流
    private OutputStream btOs;                            //输出流
    /**
     * Built lazily by readDataLine over btIs and dropped by closeDevice, so each new connection
     * gets a reader on its own stream.
     */
    private BufferedReader mbufferedReader;               //字节转换成字符串，使用这个流
    private String dataLineRead;                          //接收的蓝牙数据行（一行一行读）
    /**
     * Entries have the form name, newline, address, as built in the receiver; connectDevice splits
     * them back on the newline.
     */
    private List<String> bTPairedDeviceList;                      //配对过的列表
    private List<String> bTAvailableDeviceList;                   //匹配到的蓝牙列表
    private ArrayAdapter<String> bTPairedDeviceAdapter;           //配对的过列表对象
    private ArrayAdapter<String> bTAvailableDeviceAdapter;        //待配对的列表对象
    /**
     * Shared by the UI thread, the receiver and ConnectThread; an empty address means no device is
     * selected and stops the connect loop.
     */
    private BlueToothDeviceInfo deviceInfo;                       //记录当前匹配成功或正在匹配中的设备
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why search, stop and
     * disable check for null first.
     */
    private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothListenerReceiver bTReceiver = null;
    /**
     * Set true only by ConnectThread once the socket connects, and back to false by
     * closeDevice(true); while it stays true a failed attempt is reported and retried instead of
     * ending the loop.
     */
    private boolean connect = false;                               //连接状态
    private boolean enable = false;                                //是否允许蓝牙操作
    private ZLoadingDialog connectDialog;

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置连接使用的uuid
     *
     * @param uuid UUID
     */
    protected void setUuid(String uuid) {
        this.uuid = uuid;
    }

    protected void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    protected void setAddrFilter(String addrFilter) {
        this.addrFilter = addrFilter;
    }

    /**
     * 设置蓝牙监听对象
     *
     */
    protected void setBluetoothListener(IBluetoothListener bluetoothListener) {
        // Context and activity must already be set, since the adapters, the dialog and its colours
        // and text all use them. Each list and the dialog are built only once, so repeated calls
        // keep existing entries, while the receiver is registered again on every call.
        this.bluetoothListener = bluetoothListener;
        if (bTPairedDeviceList == null) {
            bTPairedDeviceList = new ArrayList<>();
            bTPairedDeviceAdapter = new ArrayAdapter<>(context, R.layout.device_name, bTPairedDeviceList);
        }
        if (bTAvailableDeviceList == null) {
            bTAvailableDeviceList = new ArrayList<>();
            bTAvailableDeviceAdapter = new ArrayAdapter<>(context, R.layout.device_name, bTAvailableDeviceList);
        }
        if (connectDialog == null) {
            connectDialog = new ZLoadingDialog(activity);
            int primaryDefaultColor = ContextCompat.getColor(context, R.color.color_default);
            int colorHighlighted = ContextCompat.getColor(context, R.color.color_white);
            int accentDefaultColor = ContextCompat.getColor(context, R.color.color_default_bg);
            // The dialog cannot be cancelled by touch or back, so it stays until a success,
            // failure or timeout message or closeDevice dismisses it.
            connectDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                    .setLoadingColor(primaryDefaultColor)
                    .setHintText(context.getResources().getString(R.string.NAL_device_connecting))
                    .setHintTextSize(14)
                    .setHintTextColor(accentDefaultColor)
                    .setDialogBackgroundColor(colorHighlighted)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false);
        }
        if(deviceInfo == null){
            deviceInfo = new BlueToothDeviceInfo();
        }
        registerReceiver();
    }

    public BlueToothDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public ArrayAdapter<String> getbTPairedDeviceAdapter() {
        return bTPairedDeviceAdapter;
    }

    public ArrayAdapter<String> getbTAvailableDeviceAdapter() {
        return bTAvailableDeviceAdapter;
    }

    /**
     * 查询是否打开蓝牙
     *
     * @return 布尔值
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * 查询是否已经连接蓝牙并可以数据传输
     *
     * @return 布尔值
     */
    public boolean isConnect() {
        return connect;
    }

    /**
     * 启用蓝牙功能
     *
     * @return 布尔值
     */
    public boolean enableBlueTooth() {
        // enable() only starts turning the radio on; the flag records whether that request was
        // accepted, and the STATE_ON broadcast later sets it true and starts a search.
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
            enable = mBtAdapter.enable();
        } else {
            enable = true;
        }
        return enable;
    }

    /**
     * 禁用蓝牙功能
     *
     * @return 动作执行成功与否
     */
    public boolean disableBlueTooth() {
        if (mBtAdapter != null) {
            // The flag is cleared before the request; the STATE_OFF broadcast that follows closes
            // the device with a reset.
            enable = false;
            return mBtAdapter.disable();
        }
        return true;
    }

    /**
     * 搜索当前可用蓝牙设备,在列表adapter里显示出来
     */
    public void searchBlueTooth() {
        if (null == mBtAdapter) {
            return;
        }
        // Discovery waits for the location service: while it is off the settings dialog is shown
        // and no search starts, so this must be called again once it is on.
        if (!Permission.isLocServiceEnable(context)) {
            /**************开启GPS浮窗****************/
            gpsDialogShow();
            return;
        }
        // A running discovery is cancelled so the restart begins a fresh scan; initDeviceInfo then
        // empties both lists so entries from an earlier scan do not remain.
        stopSearchBlueTooth();
        selectID = 0;           //选中列表项复位
        initDeviceInfo();       //设备信息复位
        mBtAdapter.startDiscovery();//开始搜索
        bluetoothListener.onDiscovery();
        Log.w(TAG, "startDiscovery...");
    }

    /**
     * 停止设备搜索
     */
    public void stopSearchBlueTooth() {
        if (null == mBtAdapter) {
            return;
        }
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();   //停止搜索
        }
        Log.w(TAG, "stopDiscovery...");
    }

    /**
     * 关闭蓝牙通信且关闭当前选中的设备通信端口
     *
     * @param reset 是否复位蓝牙设备信息
     */
    public void closeDevice(boolean reset) {
        try {
            // With reset false, deviceInfo, both lists and the connect flag survive, which the
            // disconnect handler relies on to reconnect to the same entry.
            if (reset) {
                initDeviceInfo();
                connect = false;
            }
            // A socket left unconnected by a failed attempt is closed too; the references are
            // dropped in finally either way.
            if (_socket != null) {
                _socket.close();
            }
        } catch (IOException e) {
            // 关闭失败时忽略，下面统一释放资源
        } finally {
            connectDialog.dismiss();
            _socket = null;
            btOs = null;
            btIs = null;
            mbufferedReader = null;
            // Clearing this lets the next connectDevice start a new thread, even when closeDevice
            // runs on that thread itself.
            connectThread = null;
            // A disabled adapter also clears enable, so isEnable follows a radio switched off
            // outside this class.
            if(!mBtAdapter.isEnabled()){
                enable = false;
            }
            dataLineRead = "";
        }
    }

    /**
     * 广播事件过滤
     */
    protected IntentFilter makeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // ACL_CONNECTED and DISCOVERY_STARTED are received but match no case in the receiver, so
        // they cause no action.
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        return intentFilter;
    }

    /**
     * 注册监听蓝牙广播
     */
    private void registerReceiver() {
        Log.w(TAG, "Register bluetooth receiver...");
        if (bTReceiver == null) {
            bTReceiver = new BluetoothListenerReceiver();
        }
        context.registerReceiver(bTReceiver, makeFilter());
    }

    /**
     * 取消注册蓝牙广播
     */
    public void unRegBtReceiver() {
        // Call only after setBluetoothListener has registered the receiver; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        if (this.context != null) {
            this.context.unregisterReceiver(bTReceiver);
        }
    }

    /**
     * 连接选中的蓝牙设备
     *
     * @param selectID   选中的设备ID
     * @param selectType 选中设备的类型
     */
    public void connectDevice(int selectID, int selectType) {
        this.selectID = selectID;
        this.selectType = selectType;
        String str = "";
        // A selectType other than 0 or 1, or an empty chosen list, leaves str empty and the method
        // returns without connecting.
        if (0 == selectType && bTPairedDeviceList.size() > 0) {
            //启动配对设备连接
            str = bTPairedDeviceList.get(selectID);
        }
        if (1 == selectType && bTAvailableDeviceList.size() > 0) {
            //启动待配对设备连接
            str = bTAvailableDeviceList.get(selectID);
        }
        if ("".equals(str)) {
            return;
        }
        // The part before the newline becomes the name and the part after it the address, each
        // trimmed before being stored in deviceInfo.
        String name = str.split("\n")[0].trim();
        String address = str.split("\n")[1].trim();

        deviceInfo.setName(name);
        deviceInfo.setAddr(address);
        // Also restarts the timeout window of a thread that is already running.
        connectTimeStart = Date.getCurrTimeMillis();
        //连接中...
        sendHandlerMsg(53, deviceInfo);
        // Only one connect thread runs at a time. A later call just updates deviceInfo and
        // connectTimeStart, which the running loop picks up. A new thread starts once the last one
        // has ended, by success or through closeDevice, which clears this field.
        if (connectThread == null || !connectThread.isAlive()) {
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    /**
     * 接收蓝牙字节数据
     *
     * @return 字节数组
     * @throws IOException 读取异常
     */
    protected byte[] readDataBuff() throws IOException {
        byte[] readBuff = null;
        if (btIs == null) {
            return null;
        }
        // Returns null both with no stream and with nothing waiting; otherwise the array is sized
        // to the bytes available at that moment and filled by one read call.
        if (btIs.available() > 0) {
            readBuff = new byte[btIs.available()];
            btIs.read(readBuff);
        }
        return readBuff;
    }

    /**
     * 清除buff 数据
     *
     * @throws IOException 读取异常
     */
    protected void skipDataBuffer() throws IOException {
        if (btIs == null) {
            return;
        }
        // Discards only what is waiting right now; bytes arriving later are still delivered.
        btIs.skip(btIs.available());
    }

    /**
     * 接收蓝牙发送的字符串行数据，并且对字母进行大写转换
     *
     * @return 字符串
     * @throws IOException 读取异常
     */
    protected String readDataLine() throws IOException {
        if (btIs == null) {
            return null;
        }
        if (mbufferedReader == null) {
            // The reader and InputStreamReader may take bytes from btIs ahead of the current line,
            // and readDataBuff and skipDataBuffer no longer see those, so keep to one read path
            // per connection.
            mbufferedReader = new BufferedReader(new InputStreamReader(btIs));
        }
        // ready() is checked first so the call returns "" at once when nothing is buffered; a
        // non-empty line is trimmed and uppercased, so " ok " becomes "OK".
        if (mbufferedReader.ready()) {
            dataLineRead = mbufferedReader.readLine();
            if (!"".equals(dataLineRead)) {
                dataLineRead = dataLineRead.trim().toUpperCase();
            }
        } else {
            dataLineRead = "";
        }
        return dataLineRead;
    }

    /**
     * 主动向蓝牙设备发送数据
     *
     * @param data 字符串数据
     */
    public void senDataStr(String data) {
        try {
            // Nothing is sent while no connection is open; the string is encoded as GBK, and any
            // write error is only logged, so callers get no failure signal.
            if (null != _socket && btOs != null) {
                btOs.write(data.getBytes("GBK"));
                btOs.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 主动向蓝牙设备发送数据
     *
     * @param data 字节序列
     */
    public void sendDataBytes(byte[] data) {
        try {
            if (null != _socket && btOs != null) {
                // Same rules as senDataStr, with the bytes written unchanged.
                btOs.write(data);
                btOs.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * gps开启浮窗
     */
    private void gpsDialogShow() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_gps_tittle)
                .setMessage(R.string.NAL_permission_gps_msg)
                .setNegativeButton(R.string.NAL_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.NAL_setting_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location settings; the result returns to the activity's
                        // onActivityResult with request code 16.
                        activity.startActivityForResult(intent, 16);
                    }
                })
                .setCancelable(false)
                .show();
        // The buttons exist only after show(), so their all-caps styling can be changed only here.
        Button button1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button1.setAllCaps(false);
        button2.setAllCaps(false);
    }

    /**
     * 初始化设备信息
     */
    private void initDeviceInfo() {
        try {
            // Name and address are cleared at once on the calling thread, so a running
            // ConnectThread sees the empty address on its next pass and stops.
            deviceInfo.setName("");
            deviceInfo.setAddr("");
            // The lists back adapters shown on the main thread, so they change only there, also
            // when a failed attempt resets them from ConnectThread.
            activity.runOnUiThread(() -> {
                if (bTPairedDeviceList != null) {
                    bTPairedDeviceList.clear();
                    bTPairedDeviceAdapter.notifyDataSetChanged();
                }
                if (bTAvailableDeviceList != null) {
                    bTAvailableDeviceList.clear();
                    bTAvailableDeviceAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制器消息传送
     *
     * @param what 消息体ID
     * @param obj  数据对象
     */
    private void sendHandlerMsg(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        // The message carries the shared deviceInfo itself, so the listener sees its fields as
        // they are when the message is handled, possibly after a later reset.
        mStateHandler.sendMessage(msg);
    }

    protected abstract void parseRecvData(String data);

    protected abstract void parseRecvData(byte[] data);

    protected abstract void stopDataProcess();
    protected abstract void revDataProcess();

    //连接状态消息处理：53 连接中，55 重连，48 成功，49 失败，50 超时
    private Handler mStateHandler = new Handler(new Handler.Callback() {
        // Built without a looper argument, the handler delivers on the looper of the thread that
        // created this object, so dialog and listener calls run there even when ConnectThread
        // posts. Returning false lets the Handler's own handleMessage run after this callback.
        @Override
        public boolean handleMessage(Message msg) {
            BlueToothDeviceInfo deviceInfo = null;
            if (null != msg.obj) {
                deviceInfo = (BlueToothDeviceInfo) msg.obj;
            }
            switch (msg.what) {
                case 53:
                    connectDialog.show();
                    bluetoothListener.onConn(deviceInfo);
                    break;
                case 55:
                    connectDialog.show();
                    bluetoothListener.reConnect(deviceInfo);
                    break;
                case 48:
                    connectDialog.dismiss();
                    bluetoothListener.connSuccess(deviceInfo);
                    break;
                case 49:
                    connectDialog.dismiss();
                    bluetoothListener.connFailed(deviceInfo);
                    break;
                case 50:
                    connectDialog.dismiss();
                    bluetoothListener.connectTimeout(deviceInfo);
                    break;
            }
            return false;
        }
    });

    /**
     * Registered by setBluetoothListener and run on the main thread, it turns system Bluetooth
     * broadcasts into list updates, flag changes, reconnects and listener calls.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = Objects.requireNonNull(intent.getAction());
            switch (actionName) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:     //状态BlueTooth打开/关闭改变后调用
                    //获取改变的BlueTooth状态
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:        //BlueTooth已经关闭
                            Log.w(TAG, "onReceive---------蓝牙已经关闭");
                            closeDevice(true);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:       //BlueTooth正在关闭中
                            Log.w(TAG, "onReceive---------蓝牙正在关闭中");
                            break;
                        case BluetoothAdapter.STATE_ON:         //BlueTooth已经打开
                            Log.w(TAG, "onReceive---------蓝牙已经打开");
                            enable = true;
                            // Turning Bluetooth on starts a scan automatically, under the same
                            // location check.
                            searchBlueTooth();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:        //BlueTooth正在打开中
                            Log.w(TAG, "onReceive---------蓝牙正在打开中");
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND:     //查找到可用设备
                    Log.w(TAG, "onReceive---------发现设备!");
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(!TextUtils.isEmpty(addrFilter)){
                        // For example, filter "AA,BB" and an address starting "CC": "CC" is not
                        // contained, so the device is skipped before it reaches either list.
                        if(!addrFilter.contains(device.getAddress().substring(0,2))){
                            return;
                        }
                    }
                    // This string is both the displayed text and the key used to skip a device
                    // already listed in this scan.
                    String deviceName = device.getName() + "\n" + device.getAddress();
                    System.out.println(deviceName);
                    // Unbonded devices go to the available list and bonded ones to the paired
                    // list, matching selectType 1 and 0 in connectDevice.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {     //未绑定的设备
                        if (!bTAvailableDeviceList.contains(deviceName)) {
                            bTAvailableDeviceList.add(deviceName);
                            bTAvailableDeviceAdapter.notifyDataSetChanged();
                        }
                    } else {                                                //匹配已配对的设备
                        if (!bTPairedDeviceList.contains(deviceName)) {
                            bTPairedDeviceList.add(deviceName);
                            bTPairedDeviceAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:          //设备已经断开
                    Log.w(TAG, "onReceive---------连接丢失!");
                    // connect true means the link was up. Another device leaving the phone is
                    // ignored. For the linked one, the device is closed without reset to keep
                    // deviceInfo, both lists and the flag, then reconnected to the same list entry.
                    BluetoothDevice lostDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (connect && lostDevice != null && !lostDevice.getAddress().equals(deviceInfo.getAddr())) {
                        break;
                    }
                    if(connect){
                        closeDevice(false);
                        sendHandlerMsg(55, deviceInfo);
                        connectDevice(selectID, selectType);
                    }else{
                        // Without a live link the listener is only told of the disconnect; nothing
                        // is closed or retried.
                        bluetoothListener.disConn();
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:    //设备搜索完毕时调用
                    Log.w(TAG, "onReceive---------搜索结束!");
                    bluetoothListener.overDiscovery();
                    break;
            }
        }
    }

    /**
     * Retries until connectTimeout has passed since connectTimeStart, reading deviceInfo on every
     * pass so a newer selection takes over. With a timeout of 10000 started at time T, attempts
     * continue while the current time is below T + 10000; success ends the thread after message
     * 48.
     */
    class ConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (Date.getCurrTimeMillis() - connectTimeStart < connectTimeout) {
                String deviceAddr = deviceInfo.getAddr();
                String deviceName = deviceInfo.getName();
                if ("".equals(deviceAddr)) {
                    break;
                }
                _device = mBtAdapter.getRemoteDevice(deviceAddr);
                try {
                    Log.w(TAG, "Try to connect device: " + deviceAddr);
                    // An insecure RFCOMM socket needs no authenticated link; uuid must be a valid
                    // UUID string, or UUID.fromString throws IllegalArgumentException, which this
                    // loop does not catch. connect() blocks until the link is up or fails.
                    _socket = _device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
                    _socket.connect();
                    btIs = _socket.getInputStream();
                    btOs = _socket.getOutputStream();
                    connect = true;
                    deviceInfo.setName(deviceName);
                    deviceInfo.setAddr(deviceAddr);
                    connectDialog.dismiss();
                    //连接蓝牙成功
                    sendHandlerMsg(48, deviceInfo);
                    return;
                } catch (IOException e) {
                    // While connect is true, as during a reconnect after a lost link, each failure
                    // reports 49 and the loop tries again. Otherwise closeDevice(true) empties
                    // deviceInfo, so the next pass breaks out and the thread ends with message 50.
                    if(connect){
                        //连接蓝牙失败
                        sendHandlerMsg(49, deviceInfo);
                    }else{
                        closeDevice(true);
                    }
                }
            }
            // Reached on timeout or an empty address; the reset leaves deviceInfo blank, so
            // message 50 carries an empty name and address.
            initDeviceInfo();
            closeDevice(true);
            //连接超时
            sendHandlerMsg(50, deviceInfo);
        }
    }
}
