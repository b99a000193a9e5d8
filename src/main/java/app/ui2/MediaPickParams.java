package app.ui2;

import com.video.xm.bridge.ui.BridgeMediaPickActivity;

/**
 * Immutable pairing of the pick activity with a position and the fromCamera flag.
 */
public final class MediaPickParams {
	public final int position;
	public final BridgeMediaPickActivity activity;
	public final boolean fromCamera;

	public MediaPickParams(BridgeMediaPickActivity activity, boolean fromCamera, int position) {
		this.position = position;
		this.activity = activity;
		this.fromCamera = fromCamera;
	}
}
