/*
 * Android bound service that creates one ClientBinder in its constructor and returns that same
 * binder to every bind request. On destroy it has the binder unregister its listener and then
 * disconnect with true; the create and start callbacks only log.
 */
package com.renvonia.matrix256_driver.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ClientService extends Service {

    private final String TAG = getClass().getSimpleName();
    private ClientBinder mBinder;

    public ClientService() {
        mBinder = new ClientBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "-ClientService---onBind()----");

        return mBinder;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "-ClientService---onCreate()----");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 服务被系统重启时 intent 可能为 null
        String data = intent != null ? intent.getStringExtra("data") : null;
        Log.e(TAG, "-ClientService---onStartCommand()---intent=" + data + "---flags=" + flags + "-----startId=" + startId);


        // The result comes from the base Service, so the restart mode is the platform default.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "-ClientService---onDestroy()----");
        mBinder.unregisterListener();
        mBinder.disConnect(true);
    }

}
