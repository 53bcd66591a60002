/*
 * Feeds a ListView with AppInfo rows. Each row inflates app_list_item once and then reuses its
 * views through a LanveriaViewHolder.ItemHolder stored as the view's tag. Text is bound directly,
 * and the icon is fetched asynchronously through the ImageLoader singleton.
 */
package com.lanveria.boyaaad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.dao.AppInfo;
import com.lanveria.boyaaad.image.ImageLoader;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AppListAdapter extends BaseAdapter {

	Activity mActivity;
	List<AppInfo> mAppList;
	private LayoutInflater mInflater;

	public AppListAdapter(Activity activity, List<AppInfo> appList) {

		mActivity = activity;
		mAppList = appList;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {

		// A null list is shown as empty rather than throwing.
		return (mAppList == null) ? 0 : mAppList.size();
	}

	@Override
	public AppInfo getItem(int position) {

		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as its id, so ids are only stable while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LanveriaViewHolder.ItemHolder vHolder;

		// A recycled convertView already carries its holder in its tag, so inflation and
		// findViewById run only for new rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_list_item, null);
			vHolder = new LanveriaViewHolder.ItemHolder();
			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			vHolder.tvDownload = (TextView) convertView.findViewById(R.id.tv_app_down);
			vHolder.tvMes = (TextView) convertView.findViewById(R.id.tv_app_mes);
			vHolder.tvName = (TextView) convertView.findViewById(R.id.tv_app_name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (LanveriaViewHolder.ItemHolder) convertView.getTag();
		}

		AppInfo appInfo = mAppList.get(position);
		if (appInfo != null) {
			vHolder.tvMes.setText(appInfo.getAppMes());
			vHolder.tvName.setText(appInfo.getName());
			// The icon is loaded by URL into the reused ImageView, with the launcher drawable
			// resource passed along.
			ImageLoader.getInstance().load(appInfo.getImgurl(), vHolder.ivIcon, R.drawable.ic_launcher);
		}
		return convertView;
	}

}
