/*
 * Shows the payment SDK's goods view inside a full-screen activity. onCreate inflates
 * unipay_scene, and initView asks ByPayApi for a shopping view bound to mCallback and fills the
 * parent_shopping_view container with it. Two buttons set the view's filter to 0 or 1, and a
 * listener registered with ByPayApi enables or disables those buttons as goods availability
 * changes. Payment callbacks only show toasts, posted through runOnUiThread. onDestroy notifies
 * the SDK.
 */
package com.lanveria.entity.unipay;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanveria.enginesh.Game;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.ShoppingViewInterface;
import com.chunlei.apshid.R;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class UniPayActivity extends Activity {
	private ImageButton btnBack;
	private Button btnGameCoin;
	private Button btnLanveriaCoin;
	private ShoppingViewInterface mShoppingViewInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unipay_scene);
		initView();
	}

	public void initView() {
		// mCallback is a field initializer, so it is already assigned when onCreate reaches this
		// call. The flow value "0" is passed to the SDK as it stands.
		mShoppingViewInterface = ByPayApi.requestGoodsView(this, mCallback,
				new BasicNameValuePair("flow", "0"));

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// This lookup relies on setContentView in onCreate having already inflated unipay_scene;
		// otherwise findViewById returns null.
		ViewGroup shoppingViewParent = (ViewGroup) findViewById(R.id.parent_shopping_view);
		shoppingViewParent
				.addView(mShoppingViewInterface.getView(),
						params);

		btnGameCoin = (Button) findViewById(R.id.btn_game_coin); // 游戏币
		btnGameCoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShoppingViewInterface.setFilter(0);
			}
		});

		btnLanveriaCoin = (Button) findViewById(R.id.btn_lanveria_coin); // j币
		// The second button is hidden from the start, so only filter 0 can be chosen by touch. Its
		// listener and enabled state are still set in case it is shown.
		btnLanveriaCoin.setVisibility(View.GONE);
		btnLanveriaCoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShoppingViewInterface.setFilter(1);
			}
		});

		btnBack = (ImageButton) findViewById(R.id.unipay_cancel_button);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 当服务端物品类型可用状态发生变化时将会至此回调
		ByPayApi
				.setOnGoodsTypeStatuChangedListener(new ByPayApi.OnGoodsAvailableStatuChangedListener() {

					@Override
					public void onGoodsAvailableStatuChanged(
							SparseArray<Boolean> goodsAvailable) {
						// Keys 0 and 1 line up with the filter values the two buttons set.
						btnGameCoin.setEnabled(goodsAvailable.get(0));
						btnLanveriaCoin.setEnabled(goodsAvailable.get(1));
					}
				});

	}

	private ByPayCallback mCallback = new ByPayCallback() {

		@Override
		public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
			// Each callback shows its toast through runOnUiThread, so it works whichever thread
			// the SDK calls back on.
			UniPayActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(UniPayActivity.this,
							R.string.unipay_success, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onPayFailure(LanveriaPayResultCodes code, String msg) {
			UniPayActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(UniPayActivity.this, R.string.unipay_fail,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onOrderCreated(final String orderId, String pmode,
				HashMap<?, ?> paramsMap) {
			UniPayActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(UniPayActivity.this, "orderId:" + orderId,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	};

	// 销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The SDK is notified only after the activity's own teardown has run.
		ByPayApi.notifyDestroy();
	}

	// 退出时先显示游戏的背景对话框
	@Override
	public void onBackPressed() {
		((Game) Game.mActivity).showBackgroundDialog();
		// Calling super afterward keeps the default back behaviour, which finishes this activity.
		super.onBackPressed();
	}

}
