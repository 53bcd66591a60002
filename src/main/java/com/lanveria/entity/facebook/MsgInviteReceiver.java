package com.lanveria.entity.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

/**
 * Gets the result of an SMS invitation (request 1051 marks its intent with "msgFlag") and tells
 * Lua's "onMsgInvite": 1 sent, 0 not.
 */
public class MsgInviteReceiver extends BroadcastReceiver {
	public static final String MsgInviteFlag = "msgInvite";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MsgInviteFlag.equals(intent.getStringExtra("msgFlag")) && AppActivity.mActivity != null) {
			final String sent = getResultCode() == Activity.RESULT_OK ? "1" : "0";
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("onMsgInvite", sent);
				}
			});
		}
	}
}
