/*
 * Keeps one TCP client connection to the host in mIp, exposed as an android.os.Binder, and runs
 * all blocking work as PriorityRunnable tasks on the shared LocalThreadPools executor. connect
 * opens the socket on a pool thread and posts the outcome to a Handler. On success the handler
 * sets the connection flags, starts the raw receive task and the heartbeat task, and tells the
 * IClientListener. Each send is queued as its own task, and received bytes reach the listener
 * through updateFrameData on yet another pool task. mSocket, its streams and the volatile flags
 * are shared by all these threads, and nothing happens until a listener is registered.
 */
package com.renvonia.matrix256_driver.net;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvonia.matrix256_driver.core.LocalThreadPools;
import com.renvonia.matrix256_driver.core.PriorityRunnable;
import com.renvonia.matrix256_driver.core.PriorityType;
import com.renvonia.matrix256_driver.utils.Utils;
import com.vise.log.ViseLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class ClientBinder extends Binder {
    private final String TAG = getClass().getSimpleName();
    private IClientListener clientListener;
    private Socket mSocket;
    private DataParser dataParser = new DataParser();
    /**
     * Set true by a successful connect and cleared only by a user disconnect; while it is true,
     * the handler retries a failed connect attempt.
     */
    private volatile boolean connFlag;
    /**
     * Controls the heartbeat loop and lets receiveData reopen a closed socket; set on connect
     * success and cleared by every disConnect.
     */
    private volatile boolean heartBeatFlag = false;
    /**
     * Pauses heartbeat sends without ending the heartbeat loop.
     */
    public boolean heartStopFlag = false;
    private BufferedReader mBufferedReader;
    private OutputStream mOs;
    private InputStream mIs;
    private volatile int gear = 0;
    /**
     * Host for connect and for the reopen in receiveData; set it with setmIp before calling
     * connect.
     */
    private String mIp = "";

    /**
     * All four checks read local socket state; true only when the socket exists, is open, has
     * connected and its input side is not shut down.
     */
    public boolean isConn() {
        if (mSocket != null && !mSocket.isClosed() && mSocket.isConnected()
                && !mSocket.isInputShutdown()) {
            return true;
        }
        return false;
    }

    public boolean isConnFlag() {
        return connFlag;
    }

    public void setGear(int value) {
        gear = value;
    }

    public int getGear() {
        return gear;
    }

    public void setmIp(String ip) {
        mIp = ip;
    }

    public String getmIp() {
        return mIp;
    }

    /**
     * 注册连接回调
     *
     * @param listener 回调监听
     */
    public void registerListener(IClientListener listener) {
        // Only the first listener is kept; later calls are ignored until unregisterListener clears
        // the field.
        if (clientListener == null) {
            Log.w(TAG, "registerListener ok");
            clientListener = listener;
        }
    }

    /**
     * 反注册连接回调
     */
    public void unregisterListener() {
        if (clientListener != null) {
            clientListener = null;
        }
    }

    /**
     * 连接到服务器
     */
    public void connect() {
        // Without a listener nothing happens, so registerListener has to be called first.
        if (clientListener == null) {
            return;
        }

        // connectBegin runs on the caller's thread before the attempt is queued.
        clientListener.connectBegin();

        Runnable connectRun = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    // A new Socket is made on every attempt and replaces the field shared with the
                    // send, receive and heartbeat tasks.
                    mSocket = new Socket();
                    // A port string that is not a number throws here and takes the failure path
                    // below.
                    SocketAddress socketAddress = new InetSocketAddress(mIp, Integer.parseInt(ClientConfig.PORT_CONFIG));
                    // Blocks this pool thread for at most SOCKET_TIME_OUT milliseconds.
                    mSocket.connect(socketAddress, ClientConfig.SOCKET_TIME_OUT);
                    Thread.sleep(500);
                    if (mSocket.isConnected()) {
                        // Later blocking reads throw SocketTimeoutException after SOCKET_TIME_OUT
                        // milliseconds without data.
                        mSocket.setSoTimeout(ClientConfig.SOCKET_TIME_OUT);
                        mOs = mSocket.getOutputStream();
                        mIs = mSocket.getInputStream();
                    }
                    // The result goes through the handler, so the flags, the follow-up tasks and
                    // connectEnd run on the handler's thread.
                    Message message = handler.obtainMessage();
                    message.what = HANDLER_CONN_END;
                    message.sendToTarget();
                } catch (Exception e) {
                    // 连接失败后等待5秒再通知
                    long mark = Utils.getCurrTimeMillis();
                    // Spins for 5000 ms on the pool thread without sleeping, so a failed attempt
                    // holds that thread for the whole wait.
                    while (Utils.getCurrTimeMillis() - mark < 5000) {

                    }
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.sendToTarget();
                    e.printStackTrace();
                }
            }
        });
        // connect returns at once; the outcome arrives later through connectEnd.
        LocalThreadPools.getInstance().getExecutorService().execute(connectRun);
    }

    public void HeartBeatOpen() {
        heartStopFlag = false;
    }

    public void HeartBeatClose() {
        heartStopFlag = true;
    }

    /**
     * 断开连接
     *
     * @param isUserDisconnect 是否用户主动断开连接
     */
    public void disConnect(final boolean isUserDisconnect) {
        // Only a user disconnect clears connFlag, which stops the handler's retry, and calls
        // closeBegin and closeEnd; any other disconnect keeps connFlag and ends with connectLost
        // instead.
        if (isUserDisconnect) {
            connFlag = false;
            if (clientListener != null) {
                clientListener.closeBegin();
            }
        }

        // Clearing this ends the heartbeat loop on its next check and keeps receiveData from
        // reopening the socket.
        heartBeatFlag = false;

        try {
            // An exception while closing is printed, and the finally block still clears the
            // fields.
            if (mSocket != null && mSocket.isConnected()) {
                mOs.close();
                mIs.close();
                mSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // With mSocket null, isConn turns false, so RecvRunnable and RecvTaskRunnable leave
            // their loops.
            mSocket = null;
            mOs = null;
            mIs = null;
            dataParser.resetVariable();
            if (isUserDisconnect) {
                if (clientListener != null) {
                    clientListener.closeEnd();
                }
            } else {
                // Message 3 makes the handler call connectLost.
                Message message = handler.obtainMessage();
                message.what = 3;
                message.sendToTarget();
            }
        }
    }

    /**
     * Drops the buffer silently when not connected or when it is null; otherwise logs it as hex
     * and queues the send.
     */
    public void writeBytes(byte[] buffer) {
        try {
            if (!isConn()) {
                return;
            }

            if (buffer == null) {
                return;
            }

            // Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A FF
            // " and n bytes give 3n characters.
            StringBuilder sb = new StringBuilder();
            for (byte b : buffer) {
                sb.append(String.format("%02X", b)).append(" ");
            }

            int size = sb.length();
            // Up to 66 bytes (198 characters) print whole; 67 bytes give 201 characters and log
            // only the first and last 200, which overlap until the dump reaches 400 characters.
            if (size <= 200) {
                System.out.println("Sent Hex: " + sb);
            } else {
                String beg = sb.substring(0, 200);
                String end = sb.substring(size - 200);
                Log.d("SSS", "writeBytes: " + beg);
                Log.w("SSS", "writeBytes: " + end);
            }

            Log.d(TAG, "writeBytes: " + buffer.length);
            // write only queues the send, so a failure on the socket is printed inside the task
            // and never reaches this catch.
            write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向Server发送字符串消息（UTF-8编码）
     *
     * @param message 需要发送的消息体
     * @param type    未使用
     */
    public void writeStr(String message, int type) {
        try {
            // A null message throws NullPointerException here, which is caught and printed.
            writeBytes(message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 该方法负责真正向网络写入数据
     */
    private void write(final byte[] bytes) throws Exception {
        // Each send is its own pool task and reads mOs when it runs, so a disconnect in between
        // makes that send throw inside the task, where the exception is only printed.
        Runnable writeRunnable = new PriorityRunnable(PriorityType.HIGH, new Runnable() {
            @Override
            public void run() {
                try {
                    mOs.write(bytes, 0, bytes.length);
                    mOs.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        LocalThreadPools.getInstance().getExecutorService().execute(writeRunnable);
    }

    /**
     * 该方法负责接收数据
     */
    public byte[] receiveData() {

        // Reopens to mIp:3192 with no connect timeout when the socket is missing or closed while
        // the link is up. After a disconnect (heartBeatFlag cleared) nothing is reopened and the
        // one byte below ends the receive loop.
        if ((mSocket == null || mSocket.isClosed()) && heartBeatFlag) {
            try {
                mSocket = new Socket(mIp, Integer.parseInt(ClientConfig.PORT_CONFIG));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] s = null;
        if (mSocket != null && mSocket.isConnected()) {

            try {
                // Read straight from the socket: a buffered stream made here would take more than
                // it hands back, and those bytes would be lost with it.
                InputStream bi = mSocket.getInputStream();
                // With nothing available the array is empty and read returns 0 at once, so the
                // receive loop polls without blocking.
                s = new byte[bi.available()];
                bi.read(s);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            s = new byte[1];
        }
        return s;
    }

    /**
     * 数据接收任务
     */
    private void recvRunnableRun() {
        // Started by the handler after a successful connect; forwards each chunk as it is read,
        // without framing.
        Runnable recvRunnable = new PriorityRunnable(PriorityType.HIGH, new RecvRunnable(this));
        LocalThreadPools.getInstance().getExecutorService().execute(recvRunnable);
    }

    /**
     * 数据接收任务
     */
    public void recvTaskRun() {
        // Reads the same socket as RecvRunnable; if both run, each gets only part of the incoming
        // bytes.
        Runnable recvRunnable = new PriorityRunnable(PriorityType.HIGH, new RecvTaskRunnable(this));
        LocalThreadPools.getInstance().getExecutorService().execute(recvRunnable);
    }

    /**
     * 心跳任务
     */
    private void heartBeatTaskRun() {
        System.out.println("heartBeatThread task create!");
        Runnable heartBeatRunnable = new PriorityRunnable(PriorityType.LOW, new Runnable() {
            @Override
            public void run() {
                // The clock starts when the task starts, so the first heartbeat goes out one
                // HEART_BEAT_TIME after connecting.
                long lastOpTime = Utils.getCurrTimeMillis();
                // Runs without sleeping, checking the clock each pass; while not paused, a
                // heartbeat goes out every HEART_BEAT_TIME.
                while (heartBeatFlag && isConn()) {
                    try {
                        if (Utils.getCurrTimeMillis() - lastOpTime >= ClientConfig.HEART_BEAT_TIME) {
                            // While paused, lastOpTime is not moved, so after HeartBeatOpen a
                            // heartbeat is sent on the next pass if the interval has already
                            // passed.
                            if (!heartStopFlag) {
                                Log.d("SSD", "run: 111");
                                mOs.write(ClientConfig.heat_beat_data, 0, ClientConfig.heat_beat_data.length);
                                mOs.flush();
                                lastOpTime = Utils.getCurrTimeMillis();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed heartbeat write counts as a lost link: disConnect(false) closes
                        // the socket and the handler then calls connectLost.
                        disConnect(false);
                        break;
                    }
                }
                System.out.println("heartBeatThread Exit!");
            }
        });
        LocalThreadPools.getInstance().getExecutorService().execute(heartBeatRunnable);
    }

    /**
     * 连接成功flag
     */
    private final int HANDLER_CONN_END = 1;
    /**
     * Built with no Looper argument, so it uses the Looper of the thread that constructs the
     * binder, and every message is handled there; with no listener registered, messages are
     * dropped and no receive or heartbeat task starts.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (clientListener == null) {
                return false;
            }
            switch (msg.what) {
                // 连接成功 flag
                case HANDLER_CONN_END:
                    // Both flags are set before the tasks start because the heartbeat loop exits
                    // at once if heartBeatFlag is still false.
                    connFlag = true;
                    heartBeatFlag = true;
                    recvRunnableRun();
                    heartBeatTaskRun();
                    clientListener.connectEnd(true);
                    break;
                case 2: {
                    clientListener.connectEnd(false);
                    // Retries only while connFlag is true, which needs an earlier successful
                    // connect and no user disconnect since; a first attempt that fails is not
                    // retried, and each retry follows a 5 second wait.
                    if (connFlag) {
                        connect();
                    }
                    break;
                }
                case 3: {
                    clientListener.connectLost();
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    private static class RecvRunnable implements Runnable {
        private final String TAG = getClass().getSimpleName();
        private ClientBinder binder;

        public RecvRunnable(ClientBinder binder) {
            this.binder = binder;
        }

        @Override
        public void run() {
            boolean isRecv = true;
            while (isRecv) {
                byte[] data = binder.receiveData();
                try {
                    // The check comes after the read, so a chunk read just as the link drops is
                    // discarded; clearing binder releases the reference when the loop ends.
                    if (!binder.isConn() || binder.clientListener == null) {
                        isRecv = false;
                        binder = null;
                        break;
                    }
                    // Skips empty reads and the one-byte array from receiveData; a real one-byte
                    // chunk is skipped too.
                    if (data.length > 1) {
                        ViseLog.d("recv:" + data[0]);
                        // Decoded with the platform default charset, for logging only.
                        System.out.println(new String(data));
                        binder.updateFrameData(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Assembles fixed-size frames of ONE_FRAME_DATA_IN_LEN bytes that start with the two
     * frame_head_data bytes, and passes each full frame to updateFrameData.
     */
    private static class RecvTaskRunnable implements Runnable {
        private final String TAG = getClass().getSimpleName();
        private ClientBinder binder;

        public RecvTaskRunnable(ClientBinder binder) {
            this.binder = binder;
        }

        @Override
        public void run() {
            try {
                //解析数据的帧状态，0为寻找帧头状态，1为帧头出现状态
                int parseStat = 0;
                byte[] temp = null;
                int recvedLength = 0;
                while (binder.isConn()) {
                    if (binder.clientListener == null) {
                        break;
                    }
                    // If disConnect has nulled mSocket, this throws and the outer catch ends the
                    // task.
                    int availble = binder.mSocket.getInputStream().available();
                    // The read is capped so the frame never passes ONE_FRAME_DATA_IN_LEN (16388):
                    // with 16000 stored and 1000 available, it reads 388; the rest waits for the
                    // next pass.
                    if (availble > 0) {
                        if (recvedLength + availble >= ClientConfig.ONE_FRAME_DATA_IN_LEN) {
                            availble = ClientConfig.ONE_FRAME_DATA_IN_LEN - recvedLength;
                        }
                        byte[] readData = new byte[availble];
                        // Fewer bytes than asked may come back; realRecvedLength, not availble, is
                        // what advances recvedLength.
                        int realRecvedLength = binder.mSocket.getInputStream().read(readData);
                        if (parseStat == 0) { //检查recvData内有没有帧头
                            // The header must open the chunk; a chunk whose first two bytes differ,
                            // or a single byte, is discarded whole.
                            if (realRecvedLength > 1 && readData[0] == ClientConfig.frame_head_data[0] && readData[1] == ClientConfig.frame_head_data[1]) {
                                //出现帧头
                                parseStat = 1;
                                recvedLength = 0;
                                //出现帧头，把定长的数组准备好
                                temp = new byte[ClientConfig.ONE_FRAME_DATA_IN_LEN];

                                //读取分配数组
                                System.arraycopy(readData, 0, temp, recvedLength, realRecvedLength);
                                recvedLength += realRecvedLength;
                            }
                        } else if (parseStat == 1) {
                            // Once a header is seen, later chunks are appended as they come, with
                            // no check for another header.
                            try {
                                //读取分配到数组内
                                System.arraycopy(readData, 0, temp, recvedLength, realRecvedLength);
                                recvedLength += realRecvedLength;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The cap makes a complete frame exactly ONE_FRAME_DATA_IN_LEN bytes; it may
                        // come whole in the read that holds its header.
                        if (parseStat == 1 && recvedLength >= ClientConfig.ONE_FRAME_DATA_IN_LEN) {
                            //如果召集到了一帧的数据，那么就进行数据的解析
                            binder.updateFrameData(temp);
                            //解析玩本帧数据，清空一帧缓存
                            parseStat = 0;
                            recvedLength = 0;
                            // A new array is made for each frame, so the one handed to
                            // updateFrameData is never written again.
                            temp = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                binder = null;
            }
        }
    }

    /**
     * The listener is called on a pool thread, not the handler thread, and clientListener is read
     * when the task runs; a frame that arrives after unregisterListener is dropped.
     */
    private void updateFrameData(byte temp[])
    {
        LocalThreadPools.getInstance().getExecutorService().execute(new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Copied to a local so the null check and the call use the same listener.
                IClientListener listener = clientListener;
                if (listener != null)
                    listener.updateData(temp);
            }
        }));
    }

}
