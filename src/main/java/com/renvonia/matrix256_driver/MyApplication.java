/*
 * Application-wide holder that binds to ClientService and exposes its ClientBinder as tcpClient
 * for other screens to write through. It also keeps a list of started activities so they can be
 * finished together. bindTcpService starts the binding, and the connection callback stores the
 * binder and registers any listener given earlier. removeALLActivity_ finishes every listed
 * activity, drops the listener and unbinds, so later calls to addActivity_ and bindTcpService
 * start afresh.
 */
package com.renvonia.matrix256_driver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.renvonia.matrix256_driver.base.ApplicationBase;
import com.renvonia.matrix256_driver.core.LocalThreadPools;
import com.renvonia.matrix256_driver.net.ClientBinder;
import com.renvonia.matrix256_driver.net.ClientService;
import com.renvonia.matrix256_driver.net.IClientListener;
import com.renvonia.matrix256_driver.net.RecvListener;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends ApplicationBase {
    public final String deviceAddrFilter = "20,98";

    /**
     * Formats with one decimal place and at least one integer digit, e.g. 3.14159 gives 3.1 and
     * 0.25 gives 0.2 under the default half-even rounding.
     */
    public DecimalFormat df = new DecimalFormat("#0.0");

    private List<Activity> oList;                            //用于存放所有启动的Activity的集合

    private RecvListener recvListener;

    //TCP
    public ClientBinder tcpClient;
    /**
     * Set once the binding is asked for, so an unbind before the service connects still unbinds,
     * and cleared in unBindTcpService.
     */
    private boolean tcpBindFlag = false;
    private IClientListener mTcpClientListener;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            tcpClient = (ClientBinder) service;
            tcpBindFlag = true;
            // A listener set after this point is not registered here, since setmTcpClientListener
            // only stores it.
            if (null != mTcpClientListener)
                tcpClient.registerListener(mTcpClientListener);
            Log.w(TAG, "-ClientService---onServiceConnected()----");
        }
    };

    public void bindTcpService() {
        if (!tcpBindFlag) {
            Intent service = new Intent(MyApplication.this, ClientService.class);
            // The flag takes bindService's result, so a refused bind leaves it false and a later
            // call can retry.
            tcpBindFlag = bindService(service, serviceConnection, Activity.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "TCP服务已绑定");
        }
    }

    public void unBindTcpService() {
        if (tcpBindFlag) {
            unbindService(serviceConnection);
            tcpBindFlag = false;
        }
    }

    public void setmTcpClientListener(IClientListener mTcpClientListener) {
        this.mTcpClientListener = mTcpClientListener;
    }

    public void setRecvListener(RecvListener recvListener) {
        this.recvListener = recvListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViseLog.getLogConfig()
                .configAllowLog(true)//是否输出日志
                .configShowBorders(true)//是否排版显示
                .configTagPrefix("ViseLog")//设置标签前缀
                .configFormatTag("%d{HH:mm:ss:SSS} %t %c{-5}")//日志格式
                .configLevel(Log.VERBOSE);//设置日志最小输出级别
        ViseLog.plant(new LogcatTree());//添加Logcat打印信息, 这样就可以直接使用ViseLog.方法名
        //初始化线程池
        LocalThreadPools.getInstance().init(this);
    }

    /**
     * Creates the list on first use and ignores an activity already present, so each activity is
     * held once.
     */
    public void addActivity_(Activity activity) {
        if (oList == null) {
            oList = new ArrayList<>();
        }
        if (!oList.contains(activity)) {
            oList.add(activity);
        }
    }

    /**
     * 删除Activity
     */
    public void removeActivity_(Activity activity) {
        // Needs addActivity_ to have run first, since the list starts out null; an unlisted
        // activity is neither removed nor finished.
        if (oList.contains(activity)) {
            oList.remove(activity);
            activity.finish();
        }
    }

    /**
     * 移除第一个Activity
     */
    public void removeFirstActivity() {
        // Finishes the oldest listed activity; an empty list makes get(0) throw.
        System.out.println(oList.get(0));
        Activity activity = oList.get(0);
        oList.remove(0);
        activity.finish();
    }


    /**
     * 关闭Activity列表中的所有Activity
     */
    public void removeALLActivity_() {
        for (Activity activity : oList) {
            activity.finish();
        }
        oList.clear();
        // After this only addActivity_ can be called safely, since it recreates the list and the
        // other list methods expect it non-null.
        oList = null;

        mTcpClientListener = null;
        this.unBindTcpService();
    }

    /*返回活动个数*/
    public int listCount() {
        System.out.println(oList);
        return oList.size();
    }

    // 只保留最后一个Activity
    public void remove() {
        // Finishes from the front, so the most recently added activity is kept, e.g. [A, B, C]
        // leaves only C.
        while (oList.size() > 1) {
            oList.get(0).finish();
            oList.remove(0);
        }
    }
}
