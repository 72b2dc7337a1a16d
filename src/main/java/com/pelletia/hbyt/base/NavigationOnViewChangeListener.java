/*
 * Callback interface that receives an int identifying the view switched to.
 */
package com.pelletia.hbyt.base;

/*
 * 视图切换事件的监听器
 */ 
public interface NavigationOnViewChangeListener {

	void OnViewChange(int view);

}
