package app.ui2;

import com.video.xm.bridge.ui.BridgeMediaPickActivity;

import app.media.MediaItem;
import app.upload.BridgeResponder;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Immutable pairing of the pick activity with a position and the fromCamera flag.
 */
public final class MediaPickParams implements OnResultCallbackListener<LocalMedia> {
	public final int position;
	public final BridgeMediaPickActivity activity;
	public final boolean fromCamera;

	public MediaPickParams(BridgeMediaPickActivity activity, boolean fromCamera, int position) {
		this.position = position;
		this.activity = activity;
		this.fromCamera = fromCamera;
	}

	/**
	 * The picker's answer. Each LocalMedia becomes a MediaItem through the Parcel layout the two
	 * share; fromCamera carries the activity's video flag, which decides the video rules.
	 */
	@Override
	public void onResult(ArrayList<LocalMedia> result) {
		ArrayList<MediaItem> items = new ArrayList<>();
		for (LocalMedia media : result) {
			items.add(media == null ? null : MediaItem.of(media));
		}
		BridgeMediaPickActivity.returnSelectedPaths(activity, items, fromCamera);
	}

	/** The user left the picker without choosing: the pending request fails and the screen closes. */
	@Override
	public void onCancel() {
		BridgeResponder.respond("cancel", Collections.<String>emptyList(), false);
		activity.finish();
	}
}
