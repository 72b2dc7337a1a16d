/*
 * A lazily created singleton that holds a context, a main-thread Handler and a fixed pool of five
 * threads. Static helpers query ConnectivityManager directly and need no instance. stateChange
 * shows a toast on the main thread when the state is 0. recycle shuts the pool down and clears the
 * singleton, so the next getInstance builds a fresh one.
 */
package com.pelletia.hbyt.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类功能描述：网络连接管理
 */
public class NetworkManager implements NetworkStateListener {

    static final String TAG = "NetworkManager";
    
    /**
     * Return values of searchNetworkType.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    private static NetworkManager networkManager;
    
    private Context mContext;
    private Handler mHandler;
    private ExecutorService mThreadPool;

    /**
     * Can be called from any thread, because the toast is posted to the main looper. Only state 0
     * shows a toast; other states, including STATE_EXECUTE_ERROR (1), do nothing.
     */
    @Override
    public void stateChange(final int state) {
        // 在主线程中提示，状态为0时提示没有网络
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    Toast.makeText(mContext, "没有网络，请配置网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 构造函数
     * @param context
     */
    private NetworkManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mThreadPool = Executors.newFixedThreadPool(5);
    }
    
    /**
     * Returns null when the context is null, when the service is missing, or when there is no
     * active network.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        NetworkInfo info = null;
        if (context != null) {
            ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnMgr != null) {
                info = mConnMgr.getActiveNetworkInfo();
            }
        }
        return info;
    }

    /**
     * 获取实例方法
     * @param context 
     * @return NetworkManager 返回类型
     */
    public static NetworkManager getInstance(Context context) {
        // Only the first caller's context is stored; contexts passed on later calls are ignored
        // until recycle runs.
        if (networkManager == null) {
            networkManager = new NetworkManager(context);
        }

        return networkManager;
    }

    /**
     * 释放NetworkMananger资源
     */
    public void recycle() {
        // After the first call mContext is null, so calling recycle again does nothing.
        if (mContext != null) {
            shutdownThreadPool();
            networkManager = null;
            mContext = null;
        }
    }

    
    /**
     * 返回当前联网类型
     * @param context 上下文对象 
     * @return 1表示2G/3G网络   2表示WIFI     0表示没有网络
     */
    public static int searchNetworkType(final Context context) {
        // Wi-Fi gives 2 and mobile gives 1; any other network type, such as Ethernet, gives 0, the
        // same as no network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        int flags = TYPE_NULL;
        if (networkinfo != null) {
            int networktype = networkinfo.getType();
            if (networktype == ConnectivityManager.TYPE_WIFI) {
                flags = TYPE_WIFI;
            } else if (networktype == ConnectivityManager.TYPE_MOBILE) {
                flags = TYPE_MOBILE;
            }
        }
        return flags;
    }

    /**
     * 重启线程池
     */
    public void restartThreadPool() {
        // Tasks already queued in the old pool still run after shutdown; the new pool again has
        // five threads.
        if (mThreadPool != null) {
            shutdownThreadPool();
        }
        mThreadPool = Executors.newFixedThreadPool(5);
    }

    /**
     * 需要时关闭线程
     */
    public void shutdownThreadPool() {
        if (mThreadPool != null) {
            // shutdown stops new tasks from being accepted but does not stop running ones; setting
            // the pool to null lets restartThreadPool and later calls see that it is closed.
            mThreadPool.shutdown();
            mThreadPool = null;
        }
    }
}
