/*
 * Keeps only goods whose price the current mobile operator accepts. doFilter gets that operator's
 * price table from getSupportedPrice and removes, in place, every item whose getBPrice value
 * equals none of its entries. An operator with no table empties the list. needFiltered answers
 * false for the six operators that have a price table and true for any other operator.
 */
package com.lanveria.payment.paymode.easy2pay;

import android.content.Context;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsFilter;
import com.lanveria.payment.model.PayModelFilter;
import com.lanveria.payment.util.Operator;

import java.util.List;

public class Easy2PayFilter implements GoodsFilter, PayModelFilter {

	@Override
	public void doFilter(Context context, List<Goods> goods) {
		if (goods == null || goods.size() == 0)
			return;
		// A null or empty table means no item can match, so the whole list is cleared instead of
		// being scanned.
		double[] prices = getSupportedPrice(context);
		if (prices == null || prices.length == 0) {
			goods.clear();
			return;
		}
		
		// Walks backwards so that remove(i) only shifts items already checked. Example: with table
		// {1, 3, 5} and item prices [3, 7], index 1 (price 7) is removed and index 0 (price 3) is
		// kept.
		for (int i = goods.size() - 1; i >= 0; i--) {
			Goods good = goods.get(i);
			double gPrice = good.getBPrice();

			boolean remove = true;
			for (double price : prices)
				if (price == gPrice) {
					remove = false;
					break;
				}

			if (remove)
				goods.remove(i);
		}
	}

	public double[] getSupportedPrice(Context context) {
		double[] prices = null;

		Operator currentOperator = Operator.getCurrentOperator(context);

		// An operator without a case here leaves prices null, which doFilter treats the same as an
		// empty table.
		switch (currentOperator) {
		case MalaysiaMaxis:
			prices = new double[] { 1f, 3f, 5f, 10f, 20f, 30f, 40f, 50f };
			break;
		case MalaysiaCelcom:
			prices = new double[] { 1f, 3f, 5f, 10f };
			break;
		case MalaysiaDiGi:
			prices = new double[] { 3f, 5f, 10f, 20f, 30f, 50f };
			break;
		case ThailandAis:
		case ThailandDtac:
		case ThailandTrueMove:
			prices = new double[] { 10f, 20f, 49f, 99f, 149f };
			break;
		}

		return prices;
	}

	@Override
	public boolean needFiltered(Context context) {
		Operator currentOperator = Operator.getCurrentOperator(context);
		switch (currentOperator) {
		case MalaysiaMaxis:
		case MalaysiaCelcom:
		case MalaysiaDiGi:
		case ThailandAis:
		case ThailandDtac:
		case ThailandTrueMove:
			return false;
		default:
			return true;
		}
	}
}
