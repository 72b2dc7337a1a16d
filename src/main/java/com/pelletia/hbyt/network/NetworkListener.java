/*
 * Receives system broadcasts. On a connectivity change it first stores the new state in
 * HuabeiYTApplication.mNetWorkState through NetWorkUtil.getNetworkState, then calls onNetChange on
 * every registered EventHandler in the order they were added. Package added and removed broadcasts
 * are only logged with their data string. Components register and unregister themselves in
 * mListeners.
 */
package com.pelletia.hbyt.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.util.LogUtil;

import java.util.ArrayList;

/**
 * 自定义监听网络状态改变，网络状态变化时通知已注册的监听者
 */
public class NetworkListener extends BroadcastReceiver {

	private final static String TAG = NetworkListener.class.getSimpleName();
	/**
	 * Iterated with for-each in onReceive, so a handler must not add or remove listeners from
	 * inside onNetChange, or the loop throws ConcurrentModificationException.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
	
	/**
	 * 网络状态变化回调
	 */
	public interface EventHandler {
		public void onNetChange(boolean isNetConnected);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG,"网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听");
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			
		     // The flag is stored before handlers are notified, so a handler that reads it sees
		     // the new state.
		     HuabeiYTApplication.mNetWorkState = NetWorkUtil.getNetworkState(context);
		     boolean isNetConnected = HuabeiYTApplication.mNetWorkState ;
		    
			if (!mListeners.isEmpty()) {
				for (EventHandler event : mListeners) {
					event.onNetChange(isNetConnected);
					
				}
			}
		}

		
		// The three action checks are independent; only the connectivity action notifies
		// listeners.
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) { 
            String packageName = intent.getDataString(); 
            LogUtil.i(TAG,"-------->PACKAGE_ADDED"+ packageName);  
        } 
		
		if (intent.getAction().equals( 
        		"android.intent.action.PACKAGE_REMOVED")) { 
            String packageName = intent.getDataString(); 
            LogUtil.i(TAG,"-------->PACKAGE_REMOVED"+ packageName); 
        } 

	}
	
}
