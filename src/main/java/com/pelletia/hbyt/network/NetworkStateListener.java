/*
 * A callback for connection state codes; NetworkManager implements it.
 */
package com.pelletia.hbyt.network;

/**
 * 类功能描述：连接状态变化监听
 */
public interface NetworkStateListener {
	int STATE_EXECUTE_ERROR = 1; // 网络错误

	void stateChange(int state);
}
