/*
 * Feeds the ad-wall grid with AdEntity cells. Each cell shows an icon and a name, and the icon is
 * resized on every bind from the current screen metrics so that three cells fit across the dialog.
 * Views are recycled through LanveriaViewHolder.ItemHolder, and images come from the ImageLoader
 * singleton using each ad's mdpi URL.
 */
package com.lanveria.boyaaad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SudokuAdapter extends BaseAdapter {

	Context mContext;
	List<AdEntity> mAppList;
	private LayoutInflater mInflater;

	public SudokuAdapter(Context context, List<AdEntity> adList) {

		mContext = context;
		mAppList = adList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		return (mAppList == null) ? 0 : mAppList.size();
	}

	@Override
	public AdEntity getItem(int position) {

		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LanveriaViewHolder.ItemHolder vHolder;

		// Only the icon and the name are looked up, because app_grid_item has no other views this
		// adapter fills.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_grid_item, null);
			vHolder = new LanveriaViewHolder.ItemHolder();
			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (LanveriaViewHolder.ItemHolder) convertView.getTag();
		}
		// ScreenAdapterUtil is refreshed on each bind so that height and density reflect the
		// current configuration.
		ScreenAdapterUtil.init( mContext.getResources().getDisplayMetrics());
		ViewGroup.LayoutParams paramsImage = vHolder.ivIcon.getLayoutParams();
		int width;
		if (ScreenAdapterUtil.isScreenChange(mContext)) {
			// The cast covers the whole subtraction, then integer division by 3 follows. For
			// example, with height 1920 and density 3: 1920*0.8=1536, minus 159 and 108 gives
			// 1269, and 1269/3=423. The icon height is then (int)(423*0.8)=338.
			width = (int) (ScreenAdapterUtil.height * 0.8 - 53 * ScreenAdapterUtil.density- 36*ScreenAdapterUtil.density) / 3;
			paramsImage.height = (int) (width * 0.8);
			paramsImage.width = width;
		} else {
			// With height 1920 and density 3: 1920*0.6=1152, minus 267 gives 885, and 885/3=295.
			// The icon height is then (int)(295*0.84)=247.
			width = (int) (ScreenAdapterUtil.height * 0.6 - 53* ScreenAdapterUtil.density - 36*ScreenAdapterUtil.density) / 3;
			paramsImage.height = (int) (width * 0.84);
			paramsImage.width = width;
		}
		ViewGroup.LayoutParams paramstext = vHolder.tvName.getLayoutParams();
		paramstext.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The name is 10 dp narrower than its icon. With width 295 and density 3 this gives 265
		// px.
		paramstext.width = (int) (width - 10*ScreenAdapterUtil.density);
		vHolder.tvName.setLayoutParams(paramstext);
	
		// On screens of density 2 or more the name text is set to 15sp. Lower densities keep the
		// size from the layout.
		if (ScreenAdapterUtil.density >= 2) {
			vHolder.tvName.setTextSize(15f);
		}
		vHolder.ivIcon.setLayoutParams(paramsImage);

		AdEntity adEntity = mAppList.get(position);
		if (adEntity != null) {
			vHolder.tvName.setText(adEntity.getName());
			ImageLoader.getInstance().load(adEntity.getMdpiImageurl(), vHolder.ivIcon, R.drawable.ic_launcher);
		}
		return convertView;
	}

}
