/*
 * A grid of app ads shown inside an AlertDialog. The constructor inflates the layout, sets the
 * root height as a share of screen height, and wires item taps. setWallList fills the grid after
 * dropping ads whose package is installed. setDialog supplies the dialog that the close button
 * dismisses. Tapping an item opens the click URL in a new task, or, in "imei" report mode, starts
 * a download and reports the click for each ad group until a report for that group succeeds.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.adapter.SudokuAdapter;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.PackageUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SudokuView extends LinearLayout {

	private View mRootView;

	Context mContext;

	private ImageButton mBtnClose;

	private GridView mGvAppList;

	private AdEntity mCurrentAdEntity;

	/**
	 * Static sizes taken from the declared layout params of fl_root, overwritten by each new
	 * instance.
	 */
	public static int viewWidth;

	public static int viewHeight;

	private List<AdEntity> mAppList = new ArrayList<AdEntity>();

	private SudokuAdapter mSudokuAdapter;

	private LinearLayout linearLayout;

	private FrameLayout mFrameLayout;

	private LoadMoreListView mLvApp;

	boolean isFristLoading = true;

	private HashMap<Integer, Boolean> clickReportedMap = new HashMap<Integer, Boolean>();

	AlertDialog mDlg;// 九宫格对话框

	public final static int STATR_DOWN = 10005;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATR_DOWN:
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("InlinedApi")
	public SudokuView(Context context) {
		super(context);
		mContext = context;

		ImageLoader.getInstance().initDefault();

		// Inflating with this view as the root returns this view, so mRootView is this.
		mRootView = LayoutInflater.from(context).inflate(R.layout.gridapp,
				this);

		mFrameLayout = (FrameLayout) findViewById(R.id.fl_root);

		viewWidth = mFrameLayout.getLayoutParams().width;
		viewHeight = mFrameLayout.getLayoutParams().height;
		initView();
		initEvent();
	}

	/**
	 * Replaces the contents of mAppList in place, filters them, and then builds a new adapter on
	 * each call.
	 */
	public void setWallList(List<AdEntity> adList) {

		if (mAppList != null) {

			mAppList.clear();
			mAppList.addAll(adList);

			// 去掉已安装的应用
			List<String> packagesList = PackageUtil.getAllPackageName(mContext);
			// Removing at i and then stepping i back rechecks the element that shifted into slot
			// i. For example, with [A, B, C] and B installed, i=1 removes B, giving [A, C], and
			// the next pass checks C at index 1.
			for (int i = 0; i < mAppList.size(); i++) {
				AdEntity adEntity = mAppList.get(i);
				for (int j = 0; j < packagesList.size(); j++) {
					// Null entries are never removed and stay in the grid.
					if(adEntity!=null)
					{
						if (adEntity.getPackage_name().equals(packagesList.get(j))) {

							mAppList.remove(i);
							i--;

							break;
						}
					}
				}
			}
			
			// The adapter is given mAppList itself, so grid positions match the indexes used in
			// onItemClick.
			mSudokuAdapter = new SudokuAdapter(mContext, mAppList);
			mGvAppList.setAdapter(mSudokuAdapter);
		}
	}

	public void initView() {

		linearLayout = (LinearLayout) mRootView.findViewById(R.id.ll_root);
		ViewGroup.LayoutParams rootParams = linearLayout
				.getLayoutParams();

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Initialized from the display metrics before isScreenChange is consulted.
		ScreenAdapterUtil.init(dm);

		// The root takes 80% or 60% of the screen height. For example, 1920 px gives 1536 or 1152.
		if (ScreenAdapterUtil.isScreenChange(mContext)) {
			rootParams.height = (int) (dm.heightPixels * 0.8);
		} else {
			rootParams.height = (int) (dm.heightPixels * 0.6);
		}

		linearLayout.setLayoutParams(rootParams);

		mGvAppList = (GridView) mRootView.findViewById(R.id.gv_app);

		mBtnClose = (ImageButton) mRootView.findViewById(R.id.btn_close);

		mBtnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before setDialog is called, the close button does nothing.
				if (mDlg != null) {
					mDlg.dismiss();
				}
			}
		});

	}

	public void setDialog(AlertDialog dlg) {
		mDlg = dlg;
	}

	public void initEvent() {

		mGvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				List<AdEntity> list = new ArrayList<AdEntity>();

				// The position indexes mAppList, the same list the adapter shows.
				mCurrentAdEntity = mAppList.get(position);

				list.add(mCurrentAdEntity);
				String data = RequestConfig.getReportData(list);
				if (!mCurrentAdEntity.getReport_mode().equals("imei")) {
					String url = ServerRequest.getRequestUrl(
							"click", data, mContext);

					Uri u = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					// FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
					// Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					mContext.startActivity(it);

				} else {
					boolean isdowning = DownAppUtil
							.checkIsDownload(mCurrentAdEntity.getName());

					if (isdowning) {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.start_download_app,
										mCurrentAdEntity.getName()),
								Toast.LENGTH_LONG).show();
					} else {

						// Keyed by ad group id. Null means no click has been successfully reported
						// for that group. The download starts either way, but the report is sent
						// only while no entry exists.
						// The id is kept so a later tap cannot change which group the report is for.
						final int adgroupId = mCurrentAdEntity.getAdgroup_id();
						Boolean clickReported = clickReportedMap.get(adgroupId);
						DownAppUtil.startDownApp(mContext, mCurrentAdEntity);

						// A failed or still-pending report adds no entry, so repeated taps on the
						// same group can each send a report.
						if (clickReported == null) {

							AdDataManagement.getInstance().aDshowReport(
									"click", data,
									mContext,
									new ResponseListener<HttpResult>() {

										@Override
										public void onSuccess(
												HttpResult response) {
											String result = new String(
													response.result);
											boolean isSuccess = JsonParseUtil
													.parseInstallDada(result);
											if (isSuccess) {
												clickReportedMap.put(
														adgroupId,
														true);
											}
										}

										@Override
										public void onError(HttpResult response) {

										}
									});

						}

					}
				}

			}
		});
	}

	/**
	 * The argument is a color resource id, not an ARGB value.
	 */
	public void setSudokuDialogBgColor(int color) {
		if (linearLayout != null) {
			linearLayout.setBackgroundColor(getResources().getColor(color));
		}
	}

	/**
	 * The argument is a drawable resource id.
	 */
	public void setSudokuDialogBgDrawble(int drawble) {
		if (linearLayout != null) {
			linearLayout.setBackgroundDrawable(getResources()
					.getDrawable(drawble));
		}
	}

}
