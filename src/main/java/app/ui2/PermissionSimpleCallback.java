/*
 * Continues a file-chooser launch after the camera permission prompt: either outcome opens the
 * chooser with the stored intent and MIME type. The final flag tells launchFileChooser whether
 * camera access was granted.
 */
package app.ui2;

import android.content.Intent;

import com.blankj.utilcode.util.PermissionUtils;
import com.video.xm.bridge.ui.SecondaryWebViewActivity;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class PermissionSimpleCallback implements PermissionUtils.SimpleCallback {
	public final SecondaryWebViewActivity context;
	public final SecondaryWebViewActivity webActivity;
	public final Intent intent;
	/**
	 * Holds the MIME type chosen in onShowFileChooser, read as a String when the prompt returns.
	 */
	public final ObjectRef pending;

	public PermissionSimpleCallback(SecondaryWebViewActivity secondaryWebViewActivity, SecondaryWebViewActivity webActivity, Intent intent, ObjectRef objectRef) {
		this.context = secondaryWebViewActivity;
		this.webActivity = webActivity;
		this.intent = intent;
		this.pending = objectRef;
	}

	@Override
	public final void onDenied() {
		SecondaryWebViewActivity.launchFileChooser(this.context, this.webActivity, this.intent, (String) this.pending.element, false);
	}

	@Override
	public final void onGranted() {
		SecondaryWebViewActivity.launchFileChooser(this.context, this.webActivity, this.intent, (String) this.pending.element, true);
	}
}
