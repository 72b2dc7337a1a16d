/*
 * Contract for adapters that report a swipe layout resource id for each list position.
 */
package com.pelletia.hbyt.grzx.swipe.interfaces;

public interface SwipeAdapterInterface {

	public int getSwipeLayoutResourceId(int position);

}
