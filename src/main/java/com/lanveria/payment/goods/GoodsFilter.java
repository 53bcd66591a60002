/*
 * A filter that trims a pay mode's goods list for the current device.
 */
package com.lanveria.payment.goods;

import android.content.Context;

import java.util.List;

/**
 * Removes from a pay mode's goods list the goods that this device cannot buy by that mode.
 */
public interface GoodsFilter {
	/**
	 * Works on the list in place and returns nothing.
	 */
	void doFilter(Context context, List<Goods> goods);
}
