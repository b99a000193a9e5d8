/*
 * When run, passes a fixed notice to the callback stored in AppConfig.pipUnsupportedCallback, and
 * does nothing while that callback is null.
 */
package app.ui2;

import app.ui.ResultMapper;

import com.video.xm.bridge.ui.GameWebViewActivity;

import app.config.AppConfig;

public final class PipUnsupportedNotifier implements Runnable {
	@Override
	public final void run() {
		int i = GameWebViewActivity.ZERO;
		ResultMapper resultMapper = AppConfig.pipUnsupportedCallback;
		if (resultMapper != null) {
			resultMapper.invoke("\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u753b\u4e2d\u753b\u6a21\u5f0f\uff01");
		}
	}

	public PipUnsupportedNotifier() {
	}
}
