/*
 * A plain ListView subclass that only offers the Context constructor, so it cannot be inflated
 * from XML.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * 加载更多的列表
 */
public class LoadMoreListView extends ListView {
	public LoadMoreListView(Context context) {
		super(context);
	}
}
