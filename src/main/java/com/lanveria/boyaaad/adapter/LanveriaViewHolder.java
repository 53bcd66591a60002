/*
 * Holds one row's child views, stored as the row's tag so adapters look them up once.
 */
package com.lanveria.boyaaad.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LanveriaViewHolder {

	public static class ItemHolder {
		 
		ImageView ivIcon ;
		TextView tvName ;
		TextView tvDownload ;
		TextView tvMes;
		RelativeLayout relativeLayout;
	}

}
