/*
 * Declares one onShare hook that receives the platform and its editable share parameters.
 */
package com.lanveria.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
