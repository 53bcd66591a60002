/*
 * Declares the view that a shopping screen exposes and the coin-type filter that it applies to its
 * goods.
 */
package com.lanveria.payment.view;

import android.view.View;

/**
 * The goods view that the payment SDK hands to the game.
 */
public interface ShoppingViewInterface {
	View getView();

	/** 0: goods bought with game coins, 1: goods bought with J coins. */
	void setFilter(int coinType);
}
