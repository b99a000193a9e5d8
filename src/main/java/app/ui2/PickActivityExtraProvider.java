/*
 * Reads one launch option from the pick activity's intent each time it is invoked, with kind
 * choosing the option.
 */
package app.ui2;

import com.video.xm.bridge.ui.BridgeMediaPickActivity;

import kotlin.jvm.functions.Function0;

public final class PickActivityExtraProvider implements Function0<Object> {
	public final int kind;
	public final BridgeMediaPickActivity activity;

	public PickActivityExtraProvider(BridgeMediaPickActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override // kotlin.jvm.functions.Function0
	public final Object invoke() {
		int i = this.kind;
		BridgeMediaPickActivity activity = this.activity;
		// Kind 0 gives mode (default "image"), 1 gives count, 2 gives from_camera, and any other
		// kind gives include_camera; both booleans default to false.
		switch (i) {
			case 0:
				int modeFlag = BridgeMediaPickActivity.DEFAULT_FLAG;
				String stringExtra = activity.getIntent().getStringExtra("mode");
				return stringExtra == null ? "image" : stringExtra;
			case 1:
				int countFlag = BridgeMediaPickActivity.DEFAULT_FLAG;
				int intExtra = activity.getIntent().getIntExtra("count", 1);
				// Counts below 1 are raised to 1: a missing extra, 0 or -3 all yield 1.
				return Integer.valueOf(intExtra >= 1 ? intExtra : 1);
			case 2:
				int fromCameraFlag = BridgeMediaPickActivity.DEFAULT_FLAG;
				return Boolean.valueOf(activity.getIntent().getBooleanExtra("from_camera", false));
			default:
				int includeCameraFlag = BridgeMediaPickActivity.DEFAULT_FLAG;
				return Boolean.valueOf(activity.getIntent().getBooleanExtra("include_camera", false));
		}
	}
}
