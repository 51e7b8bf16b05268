/*
 * Drives a 256 by 256 point matrix board over the TCP client held by the application. The six
 * buttons send light, checkerboard, text, picture and video commands, and every reply goes through
 * iClientListener.updateData to getDataType, which dispatches on the reply's second byte. Text
 * pages and pictures are drawn into the MatrixView, packed into 8192 bytes by sendMatrix and sent
 * from worker threads that run while sendFlag is set; btnBackgroundReset clears that flag and
 * waits on threadLoopFlag before another mode starts. A video is decoded by VideoToFrames into
 * dataList through onFramevalue; the board's e0 reply lets sending begin at frame 0, and each
 * successful e1 reply sends the next frame once it has been decoded. The Timer from onCreate ticks
 * every 100 ms into timerhandler, which resends a frame that has had no reply for 20 s, while
 * videohandler pauses sending when replies outrun decoding and runs the progress timers.
 */
package com.renvonia.matrix256_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.inks.fileselect.ChooseFile;
import com.inks.fileselect.ChooseFileMultiple;
import com.inks.inkslibrary.Utils.L;
import com.inks.inkslibrary.Utils.T;
import com.renvonia.matrix256_driver.BitmapTimeDialog;
import com.renvonia.matrix256_driver.FrameRateDialog;
import com.renvonia.matrix256_driver.R;
import com.renvonia.matrix256_driver.WifiSettingDialog;
import com.renvonia.matrix256_driver.adapter.WifiDeviceAdapter;
import com.renvonia.matrix256_driver.base.BaseActivity;
import com.renvonia.matrix256_driver.bean.WifiInfoBean;
import com.renvonia.matrix256_driver.core.LocalThreadPools;
import com.renvonia.matrix256_driver.core.PriorityRunnable;
import com.renvonia.matrix256_driver.core.PriorityType;
import com.renvonia.matrix256_driver.interfaces.SettingListener;
import com.renvonia.matrix256_driver.net.ClientConstants;
import com.renvonia.matrix256_driver.net.IClientListener;
import com.renvonia.matrix256_driver.net.RecvListener;
import com.renvonia.matrix256_driver.utils.DataTransfor;
import com.renvonia.matrix256_driver.utils.EmojiUtil;
import com.renvonia.matrix256_driver.utils.ExeCommand;
import com.renvonia.matrix256_driver.utils.FileUtil;
import com.renvonia.matrix256_driver.utils.FileUtil2;
import com.renvonia.matrix256_driver.utils.FloatBytes;
import com.renvonia.matrix256_driver.utils.MatrixUtil;
import com.renvonia.matrix256_driver.utils.NetUtil;
import com.renvonia.matrix256_driver.utils.OutputImageFormat;
import com.renvonia.matrix256_driver.utils.ScreenData;
import com.renvonia.matrix256_driver.utils.StatusBar;
import com.renvonia.matrix256_driver.utils.Utils;
import com.renvonia.matrix256_driver.utils.VideoToFrames;
import com.renvonia.matrix256_driver.view.BatteryView;
import com.renvonia.matrix256_driver.view.DebugSettingDialog;
import com.renvonia.matrix256_driver.view.MatrixView;
import com.renvonia.matrix256_driver.view.SettingDialog;
import com.vise.log.ViseLog;
import com.ralterix.freetype.word.WordManager;
import com.zyao89.view.zloadingL.ZLoadingDialog;
import com.zyao89.view.zloadingL.Z_TYPE;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.bytedeco.javacv.FFmpegFrameGrabber;

public class MainActivity extends BaseActivity implements View.OnClickListener, VideoToFrames.Callback {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Request codes matched in onActivityResult: the first two switch readoutStatus and show the
     * loading dialog, and settingBackCode results carry a "cmd" byte array that is forwarded to
     * the board.
     */
    private final int initConfirmOnCode = 1, initConfirmOffCode = 2, settingBackCode = 3;
    /**
     * Values of readoutStatus, which onActivityResult sets for the two init request codes.
     */
    private final int readoutStatusShow = 0, readoutStatusInitOn = 1, readoutStatusInitOff = 2, readoutStatusInitXray = 3;
    /**
     * Message code that the network scan posts to handler, with a found device in its Bundle under
     * "wifi".
     */
    private final int wifiInfoUpdate = 4;

    /**
     * Length of btns, btnTexts and both icon arrays; a button's tag is its index into all four.
     */
    private final int btnCount = 6;
    /**
     * Gear last sent with a settings command: onActivityResult takes it from byte 18 of that
     * command as 0..255 and passes it to setGear.
     */
    public static int range = 200;
    /**
     * Read by imageDisplayLoop in 100 ms ticks, so the default 30000 gives 300 ticks per image.
     */
    public static long imageSwitchingTime = 30000;//图片切换时间间隔,默认30s
    private static final int CODE_IMAGE_REQUEST = 5, CODE_VIDEO_REQUEST = 6;
    private ChooseFile chooseFile;
    private ChooseFileMultiple chooseFileMultiple;

    /**
     * sendFlag keeps the text and picture loops going, and they check it between steps, so
     * clearing it stops them; isClick makes only the first input_test press set heartStopFlag.
     */
    private boolean sendFlag = false, isClick = true;
    /**
     * Index of the next character to draw; it carries over from one page to the next and wraps to
     * 0 after the last character.
     */
    private int charToMatrixIndex = 0;
    /**
     * True while a text or picture worker thread runs; the thread clears it on exit, and
     * btnBackgroundReset waits for that.
     */
    private volatile boolean threadLoopFlag = false;
    /**
     * Images shown in turn by imageDisplayLoop; set by the multi-file chooser, or to a single Uri
     * on the system picker path.
     */
    private Uri[] imgUris;
    private AlertDialog inputDialog;
    private View inputDialogView;
    private ImageView aboutBtn, connBtn;
    private TextView translate;
    private BatteryView batteryView;
    public static ZLoadingDialog loadingDialogSend;//指令发送弹框
    public static ZLoadingDialog loadingDialogVideoSend;//视频发送弹框
    private ZLoadingDialog loadingDialog;//连接状态弹框
    /**
     * Time of the last back press that showed the exit hint; onAppExit measures the 2 s window
     * from it.
     */
    private long firstClick;
    private SettingDialog settingDialog;
    private Context mContext;
    /**
     * Encoded frame commands in decode order, so index k holds the command for frame k;
     * sendVideoFrameCmd reads from it and empties it after the last announced frame.
     */
    ArrayList<byte[]> dataList = new ArrayList<>();
    private DebugSettingDialog debugSettingDialog;
    private ArrayList<WifiInfoBean> wifiDeviceList = new ArrayList<>();
    private WifiDeviceAdapter wifiDeviceAdapter;
    private StatusBar statusBar;
    private MatrixView matrixView;
    private Button inputtestBtn;

    private MainActivity self = this;

    private BitmapTimeDialog bitmapTimeDialog;
    private ClientConstants clientConstants;
    private int batData;
    private double mCF = 1e-15;
    private final int clearInterval = 1000;
    /**
     * btns, btnTexts and the two icon arrays are parallel, indexed 0 setting, 1 all on, 2 chess, 3
     * text, 4 picture and 5 video, as initBtns fills them.
     */
    private ImageView[] btns = new ImageView[btnCount];
    private int[] btnUnclickResId = new int[btnCount], btnClickResId = new int[btnCount];
    private TextView[] btnTexts = new TextView[btnCount];
    private LinearLayout pwPeriodLayout, pwDelayLayout;
    private Button pwBtn;
    private FrameRateDialog frameRateDialog;
    /**
     * isready is set by the board's e0 reply and makes the next decoded frame start the transfer
     * at frame 0. isPause and isSendVideo hold the video button state: true and false for
     * isSendVideo and isPause means idle, the reverse means playing.
     */
    private Boolean isready = false, isPause = false;
    private boolean isSendVideo = true;
    private int readoutStatus = readoutStatusShow;
    /**
     * Text inputs that sendInputData refuses to draw.
     */
    private final String VOLTAGE_DEBUG_TAG = "debug", VOLTAGE_DEBUG_PW_TAG = "debug1";
    private WifiSettingDialog wifiSettingDialog;
    /**
     * Time the last frame was sent; timerhandler measures the 20 s stall from it.
     */
    private long currtime = 0;
    /**
     * True from sending a frame until an e1 reply arrives; the watchdog only checks for a stall
     * while it is set.
     */
    private boolean sendvideoflag = false;

    /**
     * Message codes for videohandler: CODE_TOO_FAST pauses sending until decoding catches up and
     * CODE_FIT_SPEED resumes it.
     */
    private final int CODE_TOO_FAST = 1, CODE_FIT_SPEED = 2, CODE_DELAY = 3, CODE_VIDEO_ANALY = 4;
    /**
     * SEND_START_TIMER starts the tick count for the sending phase; SEND_STOP_TIMER ends it once
     * the last frame is sent and starts the second phase count.
     */
    private final int SEND_START_TIMER = 5, SEND_STOP_TIMER = 6;
    /**
     * Frame index to send next after the last successful e1 reply; CODE_FIT_SPEED resumes from it.
     */
    private int currentCount = 0;

    /**
     * Holds the onCreate timer until a video transfer replaces it with a progress timer.
     */
    Timer timer;
    /**
     * The timer started in onCreate (video watchdog and ping); timer is replaced during a video
     * transfer, so onDestroy cancels this one through its own field.
     */
    Timer watchTimer;
    TimerTask timerTask;
    /**
     * frameindex is the frame last sent and advances on each successful e1 reply; currentindex is
     * the frame the watchdog resends.
     */
    int frameindex = 0, currentindex = 0;
    boolean video2imgflag = false;
    /**
     * Position in the checkerboard cycle; every other mode button sets it to 0, so the next chess
     * press starts the cycle again.
     */
    private int chessindex = 0;
    /**
     * Set by a long press on the video button and cleared when the watchdog gives up; while it is
     * set, a stalled frame is resent.
     */
    private boolean sendTimeOut = false;
    /**
     * Address from the IP dialog, pinged every 3 s by the task started in onCreate; it stays empty
     * until text is entered and OK is pressed.
     */
    private String ipnum = "";
    /**
     * Progress ticks counted every 100 ms: progressindex during sending, progressindex_sum as that
     * total once sending ends, and progressindex_stop afterwards.
     */
    int progressindex = 0,progressindex_sum = 0, progressindex_stop = 0;
    public String getIpnum() {
        return ipnum;
    }

    public void setIpnum(String ipnum) {
        this.ipnum = ipnum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = getApplicationContext();
        // The receive and connection listeners are set before the service is bound, so they are in
        // place for any callback the binding brings.
        myApplication.setRecvListener(recvListener);
        myApplication.setmTcpClientListener(iClientListener);
        myApplication.bindTcpService();
        ScreenData.getInstance().init(this);
        // One ClientConstants builds the command bytes for this activity and is shared with every
        // dialog it creates.
        clientConstants = new ClientConstants();
        WordManager.getInstance().init(this, "simsun.ttc");
        ViseLog.i("多少activity" + myApplication.listCount());

        // settingListener opens debugSettingDialog, which is built on the next line, before the
        // settings dialog can be shown and call it.
        settingDialog = new SettingDialog(this, myApplication, clientConstants, settingListener);
        debugSettingDialog = new DebugSettingDialog(this, myApplication, clientConstants);
        initUI();

        // Ticks every 100 ms with the current time, posted to timerhandler so the video watchdog
        // runs on the main thread.
        watchTimer = timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = timerhandler.obtainMessage();
                message.obj = System.currentTimeMillis();
                timerhandler.sendMessage(message);
            }
        }, 0, 100);


        // Every 3 s, pings the entered address once with a 1 s limit. Exit code 0 means reachable;
        // anything else turns the connection icon off. With no address typed on this screen there
        // is nothing to ping, and the icon is left as the link sets it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(getIpnum()))
                    return;
                try {

                    // 域名或者ip
                    Process p = Runtime.getRuntime().exec("ping -c 1 -w 1 " + getIpnum());

                    // The output is read to the end before waitFor, so the process cannot stall on
                    // a full output pipe; the text itself is not used.
                    InputStream input = p.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(input));
                    StringBuffer stringBuffer = new StringBuffer();
                    String content = "";
                    while ((content = in.readLine()) != null) {
                        stringBuffer.append(content);
                    }

                    int value = p.waitFor();
                    if (value == 0) {
                        ViseLog.d("connect success");
                    } else {
                        ViseLog.d("connect fail");
                        // Clearing btnWifiDis also lets the next connection press through at once.
                        btnWifiDis = false;
                        runOnUiThread(() -> connBtn.setImageResource(R.drawable.icon_wifi_off));
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    ViseLog.e("error connect");
                }
            }
        }, 0, 3000);

    }

    private void initUI() {
        // Dark status bar icons are only available from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        translate = findViewById(R.id.toggle_button);


        //获取sp中储存的数据
        SharedPreferences prefs_read = getSharedPreferences("language", MODE_PRIVATE);
        try {
            // The saved label is the toggle text written by changeLanguage; with nothing saved,
            // the layout's own text stays.
            String s=prefs_read.getString("language-choose", "");
            if(!s.equals("")){
                translate.setText(s);
                ViseLog.d(s);
            }
        } catch (Exception e) {
            ViseLog.d("sp 没有保存内容");
        }
        //电池电量
        batteryView = findViewById(R.id.view_battery);

        // Picture chooser results go to chooseFileMultipleBack, which starts the image loop.
        chooseFileMultiple = new ChooseFileMultiple();
        chooseFileMultiple.setOnChooseFileBack(chooseFileMultipleBack);

        initBtns();
        initText();

        statusBar = new StatusBar(this);
        statusBar.setColor(R.color.transparent);

        inputtestBtn = findViewById(R.id.input_test);

        matrixView = findViewById(R.id.matrix_view);
        matrixView.setTouch(false);
        aboutBtn = findViewById(R.id.about_btn);
        connBtn = findViewById(R.id.conn_btn);
        // Video chooser results go to chooseFileBack, which starts decoding and sending.
        chooseFile = new ChooseFile();
        chooseFile.setOnChooseFileBack(chooseFileBack);
        bitmapTimeDialog = new BitmapTimeDialog(this, myApplication, clientConstants);
        frameRateDialog = new FrameRateDialog(this, myApplication, clientConstants);
        wifiSettingDialog = new WifiSettingDialog(this, myApplication, clientConstants);
        aboutBtn.setOnClickListener(this);
        translate.setOnClickListener(this);
        connBtn.setOnClickListener(this);
        connBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (wifiSettingDialog != null)
                    wifiSettingDialog.showDialog(matrixView);
                return true;
            }
        });

        // Shown by the light and chess buttons and dismissed in getDataType on the board's f0, f1
        // or f3 reply.
        loadingDialogSend = new ZLoadingDialog(this)
                .setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setLoadingColor(Color.parseColor("#8C6927"))//颜色
                .setHintTextColor(Color.parseColor("#252525"))  // 设置字的颜色
                .setHintTextSize(13.67F) // 设置字体大小 dp
                .setCanceledOnTouchOutside(false)
                .setHintText("Sending...");
        // Connection progress dialog, shown by connectBegin and closeBegin and cancelled by
        // connectEnd and closeEnd.
        loadingDialog = new ZLoadingDialog(this)
                .setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                .setLoadingColor(Color.parseColor(getString(R.string.theme_black)))
                .setHintTextColor(Color.parseColor(getString(R.string.theme_black)))
                .setHintTextSize(13.67F) // 设置字体大小 dp
                .setCanceledOnTouchOutside(false);

        // Not cancelable, so only code hides it: the e2 success path, or the watchdog after five
        // timeouts. Its hint shows the progress percentage.
        loadingDialogVideoSend = new ZLoadingDialog(this)
                .setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setLoadingColor(Color.parseColor("#8C6927"))//颜色
                .setHintTextColor(Color.parseColor("#252525"))  // 设置字的颜色
                .setHintTextSize(13.67F) // 设置字体大小 dp
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setHintText("0 %")
                .setTitleText("Sending Video...");

        // The adapter shares wifiDeviceList, so handler adds found devices to that list and then
        // notifies the adapter.
        wifiDeviceAdapter = new WifiDeviceAdapter(mContext, wifiDeviceList);



    }


    private void initBtns() {
        // The order here fixes each button's index; btnBackgroundSet expects each button's tag to
        // be that same index.
        btns[0] = findViewById(R.id.setting_btn);
        btns[1] = findViewById(R.id.light_btn);
        btns[2] = findViewById(R.id.chess_btn);
        btns[3] = findViewById(R.id.send_btn);
        btns[4] = findViewById(R.id.picture_btn);
        btns[5] = findViewById(R.id.video_btn);

        btnTexts[0] = findViewById(R.id.setting_text);
        btnTexts[1] = findViewById(R.id.allon_text);
        btnTexts[2] = findViewById(R.id.checker_text);
        btnTexts[3] = findViewById(R.id.character_text);
        btnTexts[4] = findViewById(R.id.bitmap_text);
        btnTexts[5] = findViewById(R.id.video_text);

        // btnClickResId holds the highlighted icons and btnUnclickResId the plain ones, applied by
        // btnBackgroundSet and btnBackgroundReset.
        btnClickResId[0] = R.mipmap.btn_settings;
        btnClickResId[1] = R.mipmap.btn_allon;
        btnClickResId[2] = R.mipmap.btn_checkerboard;
        btnClickResId[3] = R.mipmap.btn_character;
        btnClickResId[4] = R.mipmap.btn_bitmap;
        btnClickResId[5] = R.mipmap.btn_video;

        btnUnclickResId[0] = R.mipmap.btn_settings_s;
        btnUnclickResId[1] = R.mipmap.btn_allon_s;
        btnUnclickResId[2] = R.mipmap.btn_checkerboard_s;
        btnUnclickResId[3] = R.mipmap.btn_character_s;
        btnUnclickResId[4] = R.mipmap.btn_bitmap_s;
        btnUnclickResId[5] = R.mipmap.btn_video_s;

        // All six buttons share onClick; long presses on settings and picture open the frame rate
        // and image time dialogs.
        for (ImageView btn : btns) {
            btn.setOnClickListener(this);
        }
        //设置长按
        btns[0].setOnLongClickListener((View v) -> {
            if (frameRateDialog != null)
                frameRateDialog.showDialog(matrixView);

            return true;

        });
        btns[4].setOnLongClickListener((View v) ->{

            if (bitmapTimeDialog != null)
                bitmapTimeDialog.showDialog(matrixView);
            return true;
        });
        // Long press stops playback if it is running, opens the video chooser and sets
        // sendTimeOut, which lets the watchdog resend stalled frames. API 21 and below use the
        // system content picker for videos instead.
        btns[5].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                sendTimeOut = true;   //给标志位
                // If a video is playing, it is stopped first and the button highlight is cleared,
                // the same as a short press while playing.
                if (isPause && !isSendVideo) {
                    sendCmd(ClientConstants.IControlCmd.CMD_VIDEO_STOP);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        chooseFile.popupChoose(MainActivity.this, v, getWindow(), getLayoutInflater(), true);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                        intent.setType("video/*");

                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        startActivityForResult(intent, CODE_VIDEO_REQUEST);
                    }
                    // Either way the video button returns to idle, so its next short press sends
                    // CMD_VIDEO_START.
                    isSendVideo = true;
                    isPause = false;
                    btnBackgroundReset(5);
                }else{
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        chooseFile.popupChoose(MainActivity.this, v, getWindow(), getLayoutInflater(), true);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                        intent.setType("video/*");

                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        startActivityForResult(intent, CODE_VIDEO_REQUEST);
                    }
                    isSendVideo = true;
                    isPause = false;
                }


                return true;
            }
        });



    }

    /**
     * Shows imgUris on the board one after another on a new thread, holding each for
     * imageSwitchingTime. Several images cycle until sendFlag is cleared; a single image is sent
     * once, and the thread ends after its hold time, 30 s at the default. With no images, nothing
     * starts and the flags stay as they were.
     */
    public void imageDisplayLoop() {
        if (imgUris != null && imgUris.length > 0) {
            sendFlag = true;
            threadLoopFlag = true;
            // time_sum is a field, reset here so a new loop starts with a full hold time.
            time_sum = 0;
            new Thread(() -> {
                while (sendFlag) {
                    for (Uri imgUri : imgUris) {
                        if (!sendFlag)
                            break;
                        // Each image is drawn onto a cleared view and sent with sendMatrix(true),
                        // which packs the view's image points rather than the text page.
                        matrixView.modeSet(MatrixView.Mode.CLEAR_ALL);
                        matrixView.setPointsFromImg(imgUri);
                        sendMatrix(true);

                        // The hold is split into 100 ms sleeps, so clearing sendFlag ends it
                        // within one tick. If imageSwitchingTime is under 100, the tick limit is 0
                        // and the hold ends after the first tick.
                        while (sendFlag) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (++time_sum >= (imageSwitchingTime / 100))//计时完成
                            {
                                time_sum = 0;
                                break;
                            }
                        }
                    }
                    if (imgUris.length == 1)//只有一张图片时停止
                        break;
                }
                // Cleared last, so btnBackgroundReset, which waits on it, knows the thread has
                // left its loop.
                threadLoopFlag = false;
            }).start();
        }
    }

    /**
     * Image file paths become a Uri through FileUtil2 with the image MIME type; anything else is
     * parsed as a Uri string as it is.
     */
    private Uri getUri(String path) {
        if (FileUtil2.isImageFile(path)) {
            File file = new File(path);
            return FileUtil2.getFileUri(this,  "image/*", file);
        } else
            return Uri.parse(path);
    }

    int time_sum = 0;

    /**
     * The picture button has already stopped any running loop through btnBackgroundSet before this
     * chooser opens, so the new list starts a fresh loop. An empty selection changes nothing.
     */
    ChooseFileMultiple.onChooseFileBack chooseFileMultipleBack = new ChooseFileMultiple.onChooseFileBack() {
        @Override
        public void onChooseBack(ArrayList<String> paths) {
            int files = paths.size();

            ViseLog.d("Files select: %d", files);
            if (files > 0 && matrixView != null) {
                imgUris = new Uri[paths.size()];
                StringBuilder stringBuilder = new StringBuilder();
                int i = 0;
                for (String path : paths) {
                    imgUris[i] = getUri(path);
                    stringBuilder.append(imgUris[i].toString()).append("\n");
                    ++i;
                }
                ViseLog.d("Files uris: \n %s", stringBuilder.toString());
                imageDisplayLoop();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_btn:
                // Setting, light, text and picture presses restart the checkerboard cycle and put
                // the video button back to idle.
                chessindex = 0;
                matrixView.setChessMode(0);
                isSendVideo = true;
                isPause = false;
                btnBackgroundSet(v.getId());
                if (settingDialog != null) {
                    settingDialog.showDialog(matrixView);
                }
                break;

            case R.id.light_btn:
                // The dialog is dismissed in getDataType when the board confirms.
                loadingDialogSend.show();
                chessindex = 0;
                matrixView.setChessMode(0);
                isSendVideo = true;
                isPause = false;
                // A press toggles: from any other mode it lights every point, and from LIGHT_ALL
                // it clears them.
                if (matrixView.getMode() != MatrixView.Mode.LIGHT_ALL) {
                    btnBackgroundSet(v.getId());
                    matrixView.modeSet(MatrixView.Mode.LIGHT_ALL);
                    sendCmd(ClientConstants.IControlCmd.CMD_LIGHT_ALL);

                } else {
                    btnBackgroundReset(v.getId());
                    matrixView.modeSet(MatrixView.Mode.CLEAR_ALL);
                    sendCmd(ClientConstants.IControlCmd.CMD_LIGHT_OFF);
                }
                break;
            case R.id.chess_btn:
                isSendVideo = true;
                isPause = false;
                loadingDialogSend.show();
                btnBackgroundSet(v.getId());
                // btnBackgroundSet has already run before modeSet, so this result only repeats the
                // highlight.
                if (matrixView.modeSet(MatrixView.Mode.CHESS)) {
                    btnBackgroundSet(v.getId());
                }
                // Presses cycle through three commands: the 1st sends CHESS1, the 2nd CHESS0, the
                // 3rd LIGHT_OFF with the highlight removed, and the 4th wraps back to CHESS1.
                if(chessindex>=3){
                    chessindex = 0;
                }
                if(chessindex == 0){
                    sendCmd(ClientConstants.IControlCmd.CMD_LIGHT_CHESS1);
                }else if(chessindex == 1) {
                    sendCmd(ClientConstants.IControlCmd.CMD_LIGHT_CHESS0);
                }else if(chessindex == 2){
                    sendCmd(ClientConstants.IControlCmd.CMD_LIGHT_OFF);
                    btnBackgroundReset(v.getId());
                }
                chessindex = chessindex+1;
                break;
            case R.id.send_btn:
                chessindex = 0;
                matrixView.setChessMode(0);
                isSendVideo = true;
                isPause = false;
                // btnBackgroundReset clears sendFlag and waits for a running loop, so sendFlag is
                // false below: a press stops running text or pictures and opens the input dialog.
                btnBackgroundReset(v.getId());
                if (!sendFlag) {
                    sendFlag = true;
                    // The new text starts drawing from its first character.
                    charToMatrixIndex = 0;
                    showInputDialog();
                } else {
                    sendFlag = false;
                    break;
                }
                break;
            case R.id.picture_btn:
                chessindex = 0;
                matrixView.setChessMode(0);
                isSendVideo = true;
                isPause = false;
                btnBackgroundSet(v.getId());
                // The chooser popup is used above API 21; below it, the system picker result
                // arrives in onActivityResult as CODE_VIDEO_REQUEST's image counterpart,
                // CODE_IMAGE_REQUEST.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                    chooseFileMultiple.popupChoose(this, v, getWindow(), getLayoutInflater(), true);
                else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                    intent.setType("image/*");

                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    startActivityForResult(intent, CODE_IMAGE_REQUEST);
                }
                break;
            case R.id.video_btn:
                chessindex = 0;
                matrixView.setChessMode(0);
                // Short presses alternate between CMD_VIDEO_START and CMD_VIDEO_STOP; other mode
                // buttons reset the state to idle, so the next video press after them starts
                // playback.
                if (isSendVideo && !isPause) {
                    sendCmd(ClientConstants.IControlCmd.CMD_VIDEO_START);
                    ViseLog.i("点击播放");
                    btnBackgroundSet(v.getId());
                    isPause = true;
                    isSendVideo = false;
                } else if (isPause && !isSendVideo) {
                    sendCmd(ClientConstants.IControlCmd.CMD_VIDEO_STOP);
                    ViseLog.i("点击暂停");
                    isSendVideo = true;
                    isPause = false;
                    btnBackgroundReset(v.getId());
                } else {
                    if(!isSendVideo){
                        Toast.makeText(this,R.string.videoselect,Toast.LENGTH_SHORT).show();
                    }

                }


                break;
            // btnWifiDis drops presses for 500 ms after one is handled, so a double tap does not
            // connect and disconnect at once.
            case R.id.conn_btn:
                //connect disconnect
                if(!btnWifiDis){
                    btnWifiDis = true;
                    // With no stored address, InputIp asks for one and connects from its OK
                    // button; connectEnd clears the address on failure, so a later press asks
                    // again.
                    if (!myApplication.tcpClient.isConnFlag()) {
                        if (TextUtils.isEmpty(myApplication.tcpClient.getmIp())) {
                            InputIp();
                        } else
                            myApplication.tcpClient.connect();
                    } else
                        myApplication.tcpClient.disConnect(true);
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    btnWifiDis = false;
                                }
                            },
                            500
                    );
                }
                break;
            case R.id.toggle_button:
                ViseLog.d("language:"+getResources().getConfiguration().locale.getLanguage());
                //按钮状态监听
                String s = translate.getText().toString();

                // The label names the direction: "en/zh" switches to Chinese and the saved label
                // becomes "zh/en", while any other text switches to English.
                if(s.equals("en/zh")){


                    ViseLog.d(s);
                    changeLanguage(1);
                }else {


                    ViseLog.d(s);
                    changeLanguage(2);
                }

                break;
            case R.id.input_test:
                // Only the first press sets heartStopFlag; isClick is never set back, so every
                // later press clears it.
                if (isClick) {
                    myApplication.tcpClient.heartStopFlag = true;
                    isClick = false;
                } else {
                    myApplication.tcpClient.heartStopFlag = false;
                }
                break;
            default:
                break;


        }
    }

    /**
     * Set by charInputLoop when a page starts at the first character; sendInputData reads it to
     * tell when a one-page text has been sent.
     */
    private boolean isFirst = false;
    /**
     * savepath is where VideoToFrames stores the decoded frames; videopath is the chosen file.
     */
    String savepath = "";
    String videopath = "";
    /**
     * Counts the frames, starts decoding, announces the count to the board and starts the progress
     * timer. Decoded frames arrive in onFramevalue, and sending begins once the board's e0 reply
     * has set isready.
     */
    ChooseFile.onChooseFileBack chooseFileBack = new ChooseFile.onChooseFileBack() {
        @Override
        public void onChooseBack(String path, String filename) {
            L.e("选择文件：" + path);
            T.showShort(MainActivity.this, "选择文件：" + path);

            savepath = Environment.getExternalStorageDirectory() + "/LinkZill/MD64";
            videopath = path;
            frameindex = 0;

            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(path);
            try {
                // FFmpeg's frame count minus one becomes sumframe: a 101-frame file gives 100.
                FFmpegFrameGrabber ff = new FFmpegFrameGrabber(path);
                ff.start();
                int ffLength = ff.getLengthInVideoFrames();
                ViseLog.d("总帧数：" + ffLength);
                sumframe = ffLength - 1;
                ff.close();
            } catch (Exception e) {
                String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//播放时长单位为毫秒
                if (time == null) {
                    // Neither FFmpeg nor the retriever reads the file: nothing is announced.
                    Toast.makeText(MainActivity.this, R.string.videoselect, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without FFmpeg, the count is estimated at 25 frames per second: 4000 ms gives
                // 100 frames.
                long loadTime = Long.valueOf(time) * 25 / 1000;
                sumframe = (int) loadTime;
            } finally {
                try {
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final VideoToFrames videoToFrames = new VideoToFrames();
            // This activity receives the decoder callbacks onDecodeFrame, onFramevalue and
            // onFinishDecode.
            videoToFrames.setCallback(self);
            ViseLog.i("开始传输视频帧");
            try {
                videoToFrames.setSaveFrames(savepath, OutputImageFormat.BMP);
                updateInfo("运行中...");
                videoToFrames.decode(videopath);
            } catch (Throwable throwable) {
                // No frames will follow, so the count is not announced either.
                throwable.printStackTrace();
                Toast.makeText(MainActivity.this, R.string.videoselect, Toast.LENGTH_SHORT).show();
                return;
            }
            //暂停心跳包
            myApplication.tcpClient.HeartBeatClose();
            // The heartbeat paused above is opened again when the board's e2 reply arrives.
            ViseLog.d("视频总帧数：" + sumframe);
            sendVideoCmd(sumframe);
            // Starts the sending phase tick count, which SEND_STOP_TIMER later uses to scale the
            // second half of the progress bar.
            Message msgalart = videohandler.obtainMessage();
            msgalart.what = SEND_START_TIMER;
            msgalart.sendToTarget();
            loadingDialogVideoSend.show();
        }
    };
    /**
     * record is the frame index of the last watchdog timeout and timeout counts repeated timeouts
     * on that index; timeout is reset only when it reaches 5.
     */
    int record = 0, timeout = 0;

    /**
     * Announces the frame count to the board, encoded by FloatBytes and wrapped by
     * getVideoStartFrameData.
     */
    private void sendVideoCmd(int sumframe) {
        byte[] rc = FloatBytes.getCountBytes(sumframe);
        byte[] cmd = clientConstants.getVideoStartFrameData(rc);
        //发送视频文件信息
        ViseLog.d("video sumframes:" + Utils.bytesToHex(cmd));
        sendCmd(cmd);
    }

    /**
     * Posts a progress text to handler under what 0; handler has no case for that code, so the
     * text is not displayed.
     */
    @Override
    public void onDecodeFrame(int index) {
        Message message = handler.obtainMessage();
        message.obj = "运行中...第" + index + "帧";
        handler.sendMessage(message);
    }

    /**
     * Sends frame k and arms the watchdog: currtime and sendvideoflag start the 20 s stall timer,
     * and frameindex makes the next successful e1 reply advance to k + 1. When k is the last
     * announced frame, for example 99 with sumframe 100, dataList is emptied and the sending phase
     * timer stops. k must be a valid index into dataList.
     */
    private void sendVideoFrameCmd(final int k) {
        currtime = System.currentTimeMillis();
        sendvideoflag = true;
        currentindex = k;
        frameindex = k;
        ViseLog.e("帧的长度：" + dataList.get(k).length);
        sendCmd(dataList.get(k));
        if (k + 1 == sumframe) {
            dataList.clear();
            Message msgalart = videohandler.obtainMessage();
            msgalart.what = SEND_STOP_TIMER;
            msgalart.sendToTarget();

        }
    }

    private void updateInfo(String info) {
    }

    /**
     * Like onDecodeFrame, the text goes to handler under what 0 and is not displayed.
     */
    @Override
    public void onFinishDecode() {
        Message message = handler.obtainMessage();
        message.obj = "完成！所有图片已存储";
        handler.sendMessage(message);

    }

    /**
     * Called for each decoded frame with its bitmap and a count from 1; matrixView converts the
     * bitmap to gray data, which is wrapped with framevalue - 1 as its frame number and appended
     * to dataList.
     */
    @Override
    public void onFramevalue(final Bitmap bitmap, int framevalue) {
        byte[] rc = FloatBytes.getCountBytes(framevalue - 1);
        ViseLog.d("处理第" + (framevalue - 1) + "帧");
        byte[] cmd = clientConstants.getVideoData(rc, matrixView.gray2Img(bitmap));

        dataList.add(cmd);
        // The first frame decoded after the e0 reply starts sending at frame 0 and stops
        // heartbeats for the transfer.
        if (isready) {
            myApplication.tcpClient.heartStopFlag = true;
            sendVideoFrameCmd(0);
            isready = false;
        }
        // Resumes after CODE_TOO_FAST: if acks reached currentCount 10 with only 10 frames
        // decoded, the frame with framevalue 11 lands at index 10 and CODE_FIT_SPEED sends it.
        if (isStopPage && framevalue >= currentCount) {
            isStopPage = false;
            Message msgalart = videohandler.obtainMessage();
            msgalart.what = CODE_FIT_SPEED;
            msgalart.sendToTarget();
        }
    }

    /**
     * Timestamp of the latest tick, written by timerhandler.
     */
    long time = 0;
    /**
     * Runs the video watchdog on every 100 ms tick from onCreate's timer. A frame without an e1
     * reply for 20 s counts as a stall. With sendTimeOut set, it is resent, which restarts the 20
     * s, and the transfer ends after five more stalls on the same index. Without it, sendvideoflag
     * stays set, so each later tick counts one timeout and, from a count of 0, the transfer ends
     * about half a second later.
     */
    final Handler timerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time = (long) msg.obj;
            if (sendvideoflag) {
                long mintime = time - currtime;
                if (mintime >= 20000) {
                    ViseLog.e("超时发送");
                    int value = currentindex;
                    // Five timeouts on the same frame index end the transfer and hide the progress
                    // dialog, and the count starts again for the next transfer. A timeout on a new
                    // index only records that index.
                    if (value != record) {
                        record = value;
                    } else {

                        timeout++;
                        if (timeout == 5) {
                            timeout = 0;
                            loadingDialogVideoSend.dismiss();
                            Toast.makeText(MainActivity.this, R.string.sendtimeout, Toast.LENGTH_LONG).show();
                            sendvideoflag = false;
                            sendTimeOut = false;
                        }
                    }
                    //长按重发
                    if(sendTimeOut && (value+1)!=sumframe) {
                        // The last frame is not resent, since sending it has already emptied
                        // dataList.
                        sendvideoflag = false;
                        sendVideoFrameCmd(currentindex);
                    }

                }


            }
        }
    };

    /**
     * Runs on the main thread and only handles wifiInfoUpdate, which adds a scanned device to the
     * list shown in the IP dialog; the what 0 texts from the decoder callbacks fall through.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case wifiInfoUpdate:
                    WifiInfoBean wifiInfo = (WifiInfoBean) bundle.getSerializable("wifi");
                    wifiDeviceList.add(wifiInfo);
                    wifiDeviceAdapter.notifyDataSetChanged();
                    break;

            }
            return false;
        }
    });

    /**
     * Highlights one button: btnBackgroundReset first clears every highlight and stops any text or
     * picture loop, then the view's tag picks the icon and text color. A negative id only resets.
     * The tag must parse as an index from 0 to 5.
     */
    private void btnBackgroundSet(int id) {
        btnBackgroundReset(id);
        if (id < 0)
            return;
        ImageView imgV = findViewById(id);
        int i = Integer.parseInt(imgV.getTag().toString());
        imgV.setImageResource(btnClickResId[i]);
        btnTexts[i].setTextColor(Color.rgb(0x8C, 0x69, 0x27));
    }

    /**
     * Clears every highlight whatever id is passed, then stops the text or picture loop by
     * clearing sendFlag.
     */
    private void btnBackgroundReset(int id) {
        for (int i = 0; i < btnUnclickResId.length; ++i) {
            btns[i].setImageResource(btnUnclickResId[i]);
            btnTexts[i].setTextColor(Color.WHITE);
        }

        if (sendFlag)
            sendFlag = false;
        int timerCounts = 0;
        // Waits for the worker to clear threadLoopFlag for at most 256 sleeps of 100 ms, about
        // 25.6 s, blocking the calling thread, which is the main thread for button presses.
        while (threadLoopFlag && timerCounts <= 0xff) {
            try {
                Thread.sleep(100);
                ++timerCounts;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * All commands go out through the shared tcpClient; five-byte commands are also logged in hex.
     */
    private void sendCmd(byte[] command) {
        Log.d("SSV", "发送命令的长度"+ command.length);
        if (command.length == 5){
            ViseLog.d("发送命令的长度5" + DataTransfor.bytesToHex(command));
        }

        myApplication.tcpClient.writeBytes(command);
    }

    /**
     * The dialog and its view are built once and reused; listeners are set again on each show and
     * replace the previous ones.
     */
    private void showInputDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (inputDialog == null) {
            inputDialogView = inflater.inflate(R.layout.dialog_input_view, null);
            inputDialog = new AlertDialog.Builder(this)
                    .setView(inputDialogView)
                    .show();
        } else if (!inputDialog.isShowing()) {
            inputDialog.show();
        }

        Window window = inputDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        //宽度
        wl.width = (int) (ScreenData.getInstance().getDisplayWidth() * 0.9);
        window.setAttributes(wl);


        ImageView okBtn = inputDialogView.findViewById(R.id.ok_btn);
        ImageView cancelBtn = inputDialogView.findViewById(R.id.cancel_btn);
        EditText inputEdit = inputDialogView.findViewById(R.id.input_et);
        inputEdit.setFocusable(true);
        // emojiFilter drops such input as it is typed, and the OK button checks again for emoji
        // and for empty text.
        inputEdit.setFilters(new InputFilter[]{emojiFilter});
        //点击确定(ok)后将输入的内容发送到点阵屏显示
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmojiUtil.containsEmoji(inputEdit.getText().toString())) {
                    Toast.makeText(mContext, "Input Error!", Toast.LENGTH_SHORT).show();
                } else {
                    if (inputEdit.getText().toString().isEmpty()) {
                        Toast.makeText(mContext, "Input Empty!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog closes only on valid text, which is then drawn and sent page
                        // by page.
                        inputDialog.dismiss();
                        sendInputData(inputEdit.getText().toString());
                    }

                }


            }
        });
        //按取消(cancel)时中断输入,不发送数据
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });
    }

    /**
     * Folder holding font.png, which charInputLoop passes to MatrixUtil; checkDir runs on it
     * before each text send.
     */
    private final String savePath = Environment.getExternalStorageDirectory() + "/LinkZill/Matrix256/";

    /**
     * Empty text and the two debug tags only clear sendFlag. Other text starts a worker that draws
     * and sends pages until sendFlag is cleared. A one-page text such as "AB" is sent once: the
     * page starts at index 0, sets isFirst, and ends at the last character. A longer text cycles:
     * the first page clears isFirst, later pages skip the check, and after the last page the index
     * wraps to 0 and the first page comes again.
     */
    private void sendInputData(final String input) {
        if (TextUtils.isEmpty(input)) {
            sendFlag = false;
            return;
        } else if (VOLTAGE_DEBUG_TAG.equals(input)) {
            sendFlag = false;
            return;
        } else if (VOLTAGE_DEBUG_PW_TAG.equals(input)) {
            sendFlag = false;
            return;
        }
        // btnBackgroundSet stops any earlier loop before the flags are set for this one.
        btnBackgroundSet(R.id.send_btn);
        FileUtil.checkDir(savePath);
        sendFlag = true;
        threadLoopFlag = true;

        PriorityRunnable runnable = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                while (sendFlag) {
                    charInputLoop(input);
                    if(!isFirst)
                        continue;
                    if (charToMatrixIndex == input.length())
                        break;
                    isFirst = false;
                }
                // Both flags are cleared on the way out, so btnBackgroundReset stops waiting and
                // the next text starts clean.
                isFirst = false;

                sendFlag = false;
                threadLoopFlag = false;


                runOnUiThread(() -> {
                    ViseLog.d("字符发送结束");
                });
            }
        });
        // Runs on the shared pool that onDestroy closes.
        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    private SettingListener settingListener = () -> {
        debugSettingDialog.showDialog(matrixView);
    };

    private void charInputLoop(String inpt) {
        // The drawing position lives in static fields of MatrixUtil and is reset to 0,0 for every
        // page. The static page is cleared too, also when this view is new and still has its own.
        MatrixUtil.xxIndex = 0;
        MatrixUtil.yyIndex = 0;
        matrixView.setPoints(MatrixUtil.matrixData);
        matrixView.modeSet(MatrixView.Mode.CLEAR_ALL);
        // A finished text wraps to its start, and a page that begins at index 0 sets isFirst for
        // sendInputData.
        if (charToMatrixIndex == inpt.length())
            charToMatrixIndex = 0;
        if (charToMatrixIndex == 0)
            isFirst = true;
        // Characters are drawn one at a time until the text ends or stringToMatrixBytes returns
        // false or throws; the index is advanced before each call.
        while (charToMatrixIndex < inpt.length()) {
            String character = String.valueOf(inpt.charAt(charToMatrixIndex));
            ++charToMatrixIndex;
            try {
                if (!MatrixUtil.stringToMatrixBytes(savePath + "font.png", character, false))
                    break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        // The drawn page is handed back to the view and sent as text data, then held about 1 s by
        // sleepMillis, less if sendFlag is cleared.
        matrixView.setPoints(MatrixUtil.matrixData);
        sendMatrix(false);

        //此处延时，在判断发送不成功时时不等待
        sleepMillis(1000);
    }

    /**
     * Packs the view's 256 by 256 points into 8192 bytes, 32 per row and eight points per byte,
     * and sends them. Text pages are turned 180 degrees first and sent with getFrameData; pictures
     * use getPointnum_world in row order and getPicData. Each point is ORed in after shifting, so
     * only the values 0 and 1 stay within their own bit.
     */
    private void sendMatrix(boolean isPic) {
        byte[] data = new byte[256 / 8 * 256];//传点阵屏用

        byte[][] points = matrixView.getPoints();
        int byteIndex = 0, bitIndex;

        // In a 256-point row, column 255 goes to bit 7 of the row's byte 0 and column 248 to its
        // bit 0; the byte is stored when its eighth point is in, at row * 32 plus (255 - bitIndex)
        // / 8.
        for (byte[] point : points) {
            bitIndex = point.length - 1;

            byte b = 0;

            for (; bitIndex >= 0; --bitIndex) {
                b |= point[bitIndex] << (bitIndex % 8);
                if ((point.length - 1 - bitIndex) % 8 == 7) {
                    data[(byteIndex << 5) + ((point.length - 1 - bitIndex) >> 3)] = b;
                    b = 0;
                }
            }
            ++byteIndex;
        }

        if (!isPic) {

            // Point (i, j) moves to (255 - i, 255 - j), so (0, 0) becomes (255, 255), turning the
            // page 180 degrees.
            byte[][] matrix = new byte[256][256];
            for (int i = 255; i >= 0; i--) {//扫描行

                for (int j = 255; j >= 0; j--) {
                    matrix[255 - i][255 - j] = matrixView.getPoints()[i][j];
                }

            }
            data = new byte[256 / 8 * 256]; //传点阵屏用

            byteIndex = 0;
            // The same packing as above, applied to the turned page.
            for (byte[] point : matrix) {
                bitIndex = point.length - 1;

                byte b = 0;

                for (; bitIndex >= 0; --bitIndex) {
                    b |= point[bitIndex] << (bitIndex % 8);
                    if ((point.length - 1 - bitIndex) % 8 == 7) {

                        data[(byteIndex << 5) + ((point.length - 1 - bitIndex) >> 3)] = b;
                        b = 0;
                    }
                }
                ++byteIndex;
            }

            byte[] bs = clientConstants.getFrameData(data);
            ViseLog.d((DataTransfor.bytesToHexadd(bs)));
            sendCmd(bs);

        }
        if (isPic) {

                data = new byte[256 / 8 * 256]; //传点阵屏用
                byteIndex = 0;
                // Rows are packed back to back, with a byte stored each time bitIndex reaches a
                // multiple of 8, so all points together must fit in 8192 bytes, which 256 rows of
                // 256 do.
                byte[][] pointnum_world = matrixView.getPointnum_world();
                for (byte[] point : pointnum_world
                ) {
                    byte b = 0;
                    bitIndex = point.length - 1;
                    for (; bitIndex >= 0; --bitIndex) {
                        b |= point[bitIndex]<<(bitIndex % 8);
                        if (bitIndex % 8 == 0) {
                            data[byteIndex++] = b;
                            b = 0;

                        }
                    }
                }
            byte[] bs = clientConstants.getPicData(data);
            ViseLog.d((DataTransfor.bytesToHex(bs)));
            sendCmd(bs);
        }
    }

    /**
     * Sleeps in 1 ms steps while sendFlag is set, so clearing it ends the wait within a step; a
     * step may take longer than 1 ms, so 1000 steps last at least a second. An interruption ends
     * the wait.
     */
    private void sleepMillis(long sleepTime) {
        try {
            while (sendFlag && sleepTime > 0) {
                Thread.sleep(1);
                --sleepTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * watchTimer and timer are the same Timer until a transfer starts, and cancelling a Timer
     * twice has no further effect.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WordManager.getInstance().destroy();
        LocalThreadPools.getInstance().close();
        myApplication.tcpClient.disConnect(true);
        watchTimer.cancel();
        timer.cancel();
    }

    /**
     * Back finishes the activity only on a second press within 2000 ms of the first; other keys
     * and the first back press return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && onAppExit()) {
            //监控/拦截/屏蔽返回键
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A press that comes too late restarts the 2 s window and shows the hint again.
     */
    private boolean onAppExit() {
        if ((System.currentTimeMillis() - firstClick) > 2000) {
            firstClick = System.currentTimeMillis();
            Toast.makeText(mContext, R.string.press_exit, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before any request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == initConfirmOnCode) {
            readoutStatus = readoutStatusInitOn;
            runOnUiThread(() -> {
                loadingDialog.setHintText("Loading...");
                loadingDialog.show();
            });
        } else if (requestCode == initConfirmOffCode) {
            readoutStatus = readoutStatusInitOff;
            runOnUiThread(() -> {
                loadingDialog.setHintText("Loading...");
                loadingDialog.show();
            });
        } else if (requestCode == settingBackCode) {
            byte[] cmd = data.getByteArrayExtra("cmd");
            if (cmd == null)
                return;
            // Byte 18 is read unsigned, so a stored -56 gives 200; the command needs at least 19
            // bytes.
            range = cmd[18] & 0xff;
            myApplication.tcpClient.writeBytes(cmd);
            myApplication.tcpClient.setGear(range);
        } else if (requestCode == CODE_VIDEO_REQUEST) {
            // The system picker hands a content Uri; the video is read from the file behind it.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                chooseFileBack.onChooseBack(path, new File(path).getName());
            }
            if (cursor != null)
                cursor.close();
        } else {
            // Only one image comes from the system picker, so imgUris holds one Uri and the loop
            // sends it once.
            if (requestCode == CODE_IMAGE_REQUEST) {
                if (resultCode == RESULT_OK) {
                    if (data.getData() != null) {
                        imgUris = new Uri[1];
                        imgUris[0] = data.getData();


                        Log.w("image-tag", "start to decode selected image now...");
                        //从getData是否存在判断用户是否选择了文件

                        Log.w(TAG, imgUris[0].toString());
                        imageDisplayLoop();
                    }
                }
            }
        }

    }

    /**
     * Sets the app locale, saves the label the toggle should show next, then restarts
     * StartActivity in a new task with the old one cleared, so the screens are rebuilt in the new
     * language. Case 1 is Chinese with label "zh/en", case 2 is US English with "en/zh"; any other
     * value sets a null locale and saves nothing.
     */
    private void changeLanguage(int i) {

        //设置应用语言类型
        android.content.res.Resources resources = getResources();
        android.util.DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration config = resources.getConfiguration();


        SharedPreferences sp = getSharedPreferences("language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        Locale locale = null;
        switch (i) {
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                editor = sp.edit();
                editor.putString("language-choose", "zh/en");
                // commit saves synchronously, so the label is stored before the task is cleared.
                editor.commit();
                break;

            case 2:
                locale = Locale.US;
                editor = sp.edit();
                editor.putString("language-choose", "en/zh");
                editor.commit();
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, dm);
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    /**
     * Debounce flag for the connection button, cleared 500 ms after a press or by a failed ping.
     */
    private boolean btnWifiDis = false;
    /**
     * Asks for the board's address and offers the devices found by scanning the addresses that
     * share the first three parts of this device's own; tapping an item fills the field. OK
     * connects only for an address NetUtil accepts, and an empty field does nothing.
     */
    private void InputIp() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_input_ip, null);
        EditText etIP = view.findViewById(R.id.sip);

        final AlertDialog searchDialog = new AlertDialog.Builder(this)
                .setView(view)
                .show();
        ImageView cancelBtn = view.findViewById(R.id.btn_cancel);
        ImageView okBtn = view.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sip = etIP.getText().toString();
                Log.e(TAG, "select ip address: " + sip);
                //连接wifi
                setIpnum(sip);
                // setIpnum has already run, so the 3 s ping task uses the typed text from this
                // point.
                if (TextUtils.isEmpty(sip))
                    return;
                if(!NetUtil.isIp(sip)){
                    Toast.makeText(mContext,R.string.ipaddress,Toast.LENGTH_LONG).show();
                }else {
                    searchDialog.dismiss();
                    myApplication.tcpClient.setmIp(sip);
                    myApplication.tcpClient.connect();
                }

            }
        });


        //获取当前窗口
        Window dialogWindow = searchDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        //设置大小和位置
        DisplayMetrics d = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.widthPixels * 0.85);// 宽度设置为屏幕的0.85
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);


        ListView lv = view.findViewById(R.id.ip_lv);
        lv.setAdapter(wifiDeviceAdapter);
        //设置item点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                WifiInfoBean wifiInfoBean = (WifiInfoBean) wifiDeviceAdapter.getItem(position);
                etIP.setText(wifiInfoBean.getIp());
            }
        });


        // Earlier results are cleared before a new scan fills the list again.
        if (wifiDeviceList.size() > 0) {
            wifiDeviceList.clear();
            wifiDeviceAdapter.notifyDataSetChanged();
        }


        // The scan works from this device's own IPv4 address; text without four dotted parts skips
        // the scan.
        String ipTest = NetUtil.getIpAddressString();
        Log.e(TAG, "LocalIp: " + ipTest);

        // pingConnectDevice runs on the main thread here and waits for ip neigh, up to about its 2
        // s limit, before it hands the pings to a pool.
        pingConnectDevice(ipTest);

    }


    /**
     * Pings all 256 addresses that share the first three parts of ipTest, each twice with a 2 s
     * limit, on a cached pool, so they run side by side. For a reply from any host but this
     * device, the ip neigh lines are searched for one containing the address, and a WifiInfoBean
     * built from that line is posted to handler under wifiInfoUpdate. It returns false in every
     * case; results arrive only through handler.
     */
    private boolean pingConnectDevice(String ipTest) {
        Runtime run = Runtime.getRuntime();
        ExecutorService threadPool = Executors.newCachedThreadPool();

        String[] ip = ipTest.split("\\.");
        if (ip.length != 4)
            return false;
        // The neighbour table is read once before the pings, so a host only gets a matching entry
        // if it was already listed then.
        String[] wlan_info = getConnectInfo().split("\n");
        if (wlan_info.length <= 0)
            return false;
        for (int i = 0; i <= 255; ++i) {

            String ip_prefix = String.format("%s.%s.%s.", ip[0], ip[1], ip[2]);
            String local_host = ip[3];


            String host = String.valueOf(i);

            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Process process = run.exec("ping -c 2 -w 2 " + ip_prefix + host);
                        int value = process.waitFor();
                        if (value == 0) {
                            String host_ip = String.format("%s%s", ip_prefix, host);

                            if (!host.equals(local_host)) {
                                Log.e(TAG, "ping成功 - " + host_ip);
                                for (String wlan_info_line : wlan_info) {
                                    if (wlan_info_line.contains(host_ip)) {
                                        WifiInfoBean info = new WifiInfoBean(wlan_info_line);
                                        info.setIp(host_ip);
                                        Message msg = handler.obtainMessage();
                                        msg.what = wifiInfoUpdate;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("wifi", info);
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                        // The first matching line ends the search for this host.
                                        return;
                                    } else {
                                        // From API 31, each line checked before a match also posts
                                        // an entry, built from that line but carrying the pinged
                                        // address.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            WifiInfoBean info = new WifiInfoBean(wlan_info_line);
                                            info.setIp(host_ip);
                                            Message msg = handler.obtainMessage();
                                            msg.what = wifiInfoUpdate;
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("wifi", info);
                                            msg.setData(bundle);
                                            msg.sendToTarget();
                                        }
                                    }
                                }
                            } else {
                                Log.e(TAG, "ping成功" + ",本地IP - " + host_ip);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return false;
    }

    private String getConnectInfo() {

        // Runs ip neigh with a 2000 ms limit and polls every 200 ms. The result is read once more
        // after the command has ended, so a command that ends at once gives its output too.
        ExeCommand exeCommand = new ExeCommand(false).run("ip neigh", 2000);


        String tmpInfo = null;

        while (exeCommand.isRunning()) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tmpInfo = exeCommand.getResult();
        }
        tmpInfo = exeCommand.getResult();

        return tmpInfo;
    }

    /**
     * The same scan as pingConnectDevice, but replying hosts are only logged and nothing is
     * posted; it returns false in every case.
     */
    private boolean getConnectedIP(String ipTest) {
        Runtime run = Runtime.getRuntime();
        ExecutorService threadPool = Executors.newCachedThreadPool();
        String[] ip = ipTest.split("\\.");
        if (ip.length != 4)
            return false;
        String[] wlan_info = getConnectInfo().split("\n");
        if (wlan_info.length <= 0)
            return false;
        for (int i = 0; i <= 255; ++i) {

            String ip_prefix = String.format("%s.%s.%s.", ip[0], ip[1], ip[2]);
            String local_host = ip[3];


            String host = String.valueOf(i);

            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Process process = run.exec("ping -c 2 -w 2 " + ip_prefix + host);
                        int value = process.waitFor();
                        if (value == 0) {
                            String host_ip = String.format("%s%s", ip_prefix, host);

                            if (host.equals(local_host)) {
                                Log.e(TAG, "connect成功,本地IP - " + host_ip);
                            } else {
                                Log.e(TAG, "connect ip:" + host_ip);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return false;
    }
    /**
     * Frame count announced to the board; sendVideoFrameCmd ends the sending phase at frame
     * sumframe - 1, and the e1 path stops advancing at sumframe.
     */
    int sumframe;

    // 该handler用于处理修改结果状态的操作
    private final Handler videohandler = new Handler(new Handler.Callback() {



        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int status = msg.what;

            switch (status) {

                case CODE_TOO_FAST:
                    //停止发包
                    ViseLog.e("速度过快，等待解析");
                    // Nothing is sent until onFramevalue sees the awaited frame and posts
                    // CODE_FIT_SPEED.
                    isStopPage = true;

                    break;
                case CODE_FIT_SPEED:
                    //速度合适，重新开启发送
                    sendVideoFrameCmd(currentCount);

                    break;

                case CODE_VIDEO_ANALY:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                    break;

                case SEND_START_TIMER:
                    // This replaces the field, so the timer started in onCreate keeps its watchdog
                    // and ping tasks running, reachable through watchTimer only.
                    timer = new Timer();
                    timerTask = new TimerTask() {
                         @Override
                         public void run() {
                             progressindex++;
                             ViseLog.d("计时:" + progressindex);
                         }
                    };
                    timer.schedule(timerTask, 0, 100);
                    break;

                case SEND_STOP_TIMER:
                    ViseLog.d("计时end:" + progressindex);

                    // The sending time in ticks becomes the scale for the second phase of the
                    // progress bar.
                    progressindex_sum = progressindex;
                    progressindex = 0;
                    progressindex_stop = 0;
                    timerTask = null;
                    timer.cancel();
                    //再开一个计时器
                     timer = new Timer();
                     timerTask = new TimerTask() {
                        @Override
                        public void run() {
                              progressindex_stop++;
                               runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                   // The hint shows 50% plus stop / sum * 100: with 200 sending
                                   // ticks, tick 40 shows 70%. It only changes while stop is below
                                   // sum / 2, so it stops just under 100% until the e2 reply sets
                                   // 100%.
                                   if (progressindex_stop < (progressindex_sum / 2)) {
                                     loadingDialogVideoSend.setHintText(String.format("%s%%", myApplication.df.format((float) progressindex_stop / progressindex_sum * 100 + 50)));
                                        loadingDialogVideoSend.update();
                                     }
                                }
                            });
                         }
                    };
                    timer.schedule(timerTask, 0, 100);
                break;


            }


            return false;
        }
    });



    /**
     * Each recvData call starts a thread whose only job is to start a new ReadThread, so every
     * call adds one more reader of tcpClient.receiveData.
     */
    private RecvListener recvListener = new RecvListener() {
        @Override
        public void recvData() {
            new Thread(runnable).start();
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new ReadThread().start();
        }
    };

    /**
     * If the inserted text matches any of the pattern's ranges, the whole insertion is replaced
     * with nothing; returning null keeps it as typed.
     */
    private InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //过滤表情符号
            if (Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE).matcher(source).find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Reads replies in a loop with no exit condition and only logs those longer than one byte.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            byte[] data;
            while (true) {
                data = myApplication.tcpClient.receiveData();
                if (data.length > 1) {
                    ViseLog.d("recv:" + data[0]);
                    System.out.println(new String(data));
                }
            }
        }
    }

    private IClientListener iClientListener = new IClientListener() {
        @Override
        public void connectBegin() {
            Log.e(TAG, "开始连接...");
            loadingDialog.setHintText(getString(R.string.buletooth_connecting));
            loadingDialog.show();
        }

        @Override
        public void closeBegin() {
            Log.e(TAG, "断开连接...");
            loadingDialog.setHintText(getString(R.string.disconnect));
            loadingDialog.show();
        }

        @Override
        public void connectEnd(boolean success) {
            // On failure the stored address is cleared, so the next connection press opens InputIp
            // again.
            if (success) {
                Log.e(TAG, "连接成功");
                connBtn.setImageResource(R.drawable.icon_wifi_on);
                Toast.makeText(mContext,R.string.conget,Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "连接失败");
                myApplication.tcpClient.setmIp("");
                Toast.makeText(mContext,R.string.confail,Toast.LENGTH_LONG).show();
            }
            loadingDialog.cancel();
        }

        @Override
        public void closeEnd() {
            Log.e(TAG, "连接已关闭");
            loadingDialog.cancel();
            connBtn.setImageResource(R.drawable.icon_wifi_off);
        }


        @Override
        public void connectLost() {
            Log.e(TAG, "连接丢失，重新连接...");
            // Reconnects only when the client does not already report a connection.
            if (!myApplication.tcpClient.isConn())
                myApplication.tcpClient.connect();
        }


        @Override
        public void updateData(byte[] data) {
            ViseLog.i("接收data:" + DataTransfor.bytesToHex(data));
                    // Every reply from the board is handled by getDataType.
                    getDataType(data);
        }


        @Override
        public void updateBattery(float voltage) {
        }


    };


    /**
     * 根据传输的数据进行分析
     */
    private void getDataType(byte[] data) {
        // Dispatches on byte 1 as a two-digit hex string; replies shorter than two bytes are
        // ignored, and byteHexAt gives an empty string past the end, so short replies match none
        // of the byte 2 checks.
        if (data == null || data.length < 2)
            return;
        System.out.println(DataTransfor.byteToHex(data[1]));
        Log.d("SSD", "getDataType: " + DataTransfor.byteToHex(data[1]));
        switch (DataTransfor.byteToHex(data[1])) {
            //更新电池电量状态

            case "c0":
                ViseLog.d("get bat data");
                if (data.length < 3)
                    break;
                // The battery level is byte 2 read as 0..255: 0x5A gives 90.
                batData = Integer.parseInt(DataTransfor.byteToHex(data[2]), 16);
                batteryView.setPower(batData);
                break;
            case "d0":
                //电压设置完成
                ViseLog.d("电压设置完成");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,R.string.settings_success,Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "d1":
                //帧率设置完成
                ViseLog.d("帧率设置完成");
                break;
            case "e0":
                //准备好接收视频数据
                ViseLog.d("准备好接收视频数据");
                // isready makes the next decoded frame start the transfer at frame 0.
                isready = true;
                matrixView.modeSet(MatrixView.Mode.CLEAR_ALL);
                break;
            // Any e1 reply answers the pending frame, so the watchdog stops timing it before the
            // result is checked.
            case "e1":
                //接收视频帧返回值
                sendvideoflag = false;
                if (data.length < 6)
                    break;
                // Hex characters 4 to 11 are bytes 2 to 5. All ones marks success; anything else
                // is the number of a frame to resend, so 0000000c resends frame 12 if dataList
                // still holds it.
                String state = DataTransfor.bytesToHex(data).substring(4, 12);
                if (state.equals("ffffffff")) {
                    ViseLog.d("数据接收成功" + currentCount);
                    // Advances from the frame last sent: after frame 9, k is 10.
                    int k = ++frameindex;
                    currentCount = k ;
                    if (k >= sumframe) {
                        // Every announced frame was sent; the board's e2 ends the transfer. The
                        // check keeps an ack that beats dataList.clear() from sending one more.
                    } else if(dataList.size() > k) {
                        sendVideoFrameCmd(k);
                        final int finalI = k;
                        runOnUiThread(() -> {
                            // The sending phase fills the first half of the bar: frame 50 of
                            // sumframe 100 shows 25%.
                            loadingDialogVideoSend.setHintText(
                                    String.format("%s%%",
                                            (myApplication.df.format((float) finalI / (sumframe * 2) * 100))));
                            Log.d("UVA", "getDataType: " + String.format("%s%%",
                                    (myApplication.df.format((float) finalI / (sumframe * 2) * 100))) + "        k:" + k + "sumframe:" + sumframe);
                            loadingDialogVideoSend.update();
                        });


                    }else{
                        // Acks have outrun decoding; CODE_TOO_FAST holds sending until
                        // onFramevalue has the frame.
                        if(dataList.size() <= k) {//待发送的帧尚未解析完成
                            Message msgalart = videohandler.obtainMessage();
                            msgalart.what = CODE_TOO_FAST;
                            msgalart.sendToTarget();
                        }
                    }

                } else {
                    ViseLog.d("数据接收失败");
                    String errnum = DataTransfor.bytesToHex(data).substring(4, 12);
                    ViseLog.d("errornum" + errnum);
                    long ennum = Long.parseLong(errnum,16);
                    ViseLog.d("error" + ennum);
                    if (ennum >= 0 && ennum < dataList.size()) {
                        sendVideoFrameCmd((int) ennum);
                    }
                }
                break;
            case "f2":
                //文字设置完成
                ViseLog.d("文字完成");
                break;
            case "f3":
                //图片设置完成
                ViseLog.d("图片完成");
                // The send dialog closes 100 ms after the board's confirmation; the sleep blocks
                // the thread that delivered the reply.
                try {
                    Thread.sleep(100);
                    loadingDialogSend.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "f0":
                //全亮全灭设置完成
                if (byteHexAt(data, 2).equals("10")) {
                    ViseLog.d("全灭");
                } else if (byteHexAt(data, 2).equals("11")) {
                    ViseLog.d("全亮");
                }
                try {
                    Thread.sleep(100);
                    loadingDialogSend.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "f1":
                if (byteHexAt(data, 2).equals("10")) {
                    ViseLog.d("棋盘格0完成");
                } else if (byteHexAt(data, 2).equals("11")) {
                    ViseLog.d("棋盘格1完成");
                }
                try {
                    Thread.sleep(100);
                    loadingDialogSend.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "e2":
                // The heartbeat paused in chooseFileBack resumes for any e2 reply, whatever its
                // status.
                myApplication.tcpClient.HeartBeatOpen();
                if (byteHexAt(data, 2).equals("11")) {
                    ViseLog.d("视频存储成功");
                    try {
                        // On success, after 2 s the second-phase timer stops and the hint shows
                        // 100%, and the dialog closes 1 s later; both sleeps run on the delivering
                        // thread.
                        Thread.sleep(2000);
                        ViseLog.d("取消");
                        progressindex_stop = 0;
                        progressindex_sum = 0;
                        timerTask = null;
                        timer.cancel();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialogVideoSend.setHintText("100%");
                                loadingDialogVideoSend.update();
                            }
                        });
                        Thread.sleep(1000);
                        loadingDialogVideoSend.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (byteHexAt(data, 2).equals("00")) {
                    ViseLog.d("视频存储失败");
                }
                break;

            case "f4":
                //view picture
                if (byteHexAt(data, 2).equals("10")) {
                    ViseLog.d("停止视频播放");
                } else if (byteHexAt(data, 2).equals("11")) {
                    ViseLog.d("视频播放成功");
                } else if (byteHexAt(data, 2).equals("00")) {
                    ViseLog.d("无视频，播放失败");
                }

                break;

        }
    }
    private boolean isStopPage = false;

    /**
     * A missing byte gives an empty string, which matches no status.
     */
    private String byteHexAt(byte[] data, int index) {
        return index < data.length ? DataTransfor.byteToHex(data[index]) : "";
    }

    /**
     * All six labels start white, the same color btnBackgroundReset restores.
     */
    private void initText() {
        btnTexts[0].setTextColor(Color.WHITE);
        btnTexts[1].setTextColor(Color.WHITE);
        btnTexts[2].setTextColor(Color.WHITE);
        btnTexts[3].setTextColor(Color.WHITE);
        btnTexts[4].setTextColor(Color.WHITE);
        btnTexts[5].setTextColor(Color.WHITE);
    }

}
