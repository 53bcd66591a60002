/*
 * Decides whether a pay mode is hidden on this device.
 */
package com.lanveria.payment.model;

import android.content.Context;

/**
 * Tells whether a pay mode is to be hidden on this device.
 */
public interface PayModelFilter {
	boolean needFiltered(Context context);
}
