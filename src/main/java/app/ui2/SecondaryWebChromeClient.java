/*
 * Answers a page's camera and microphone requests and its file inputs for
 * SecondaryWebViewActivity. Permission requests become Android runtime permissions: once all are
 * held, a PermissionGrantTask posted to the WebView grants the request, otherwise
 * PermissionGrantCallback finishes the exchange after the prompt. File inputs become a GET_CONTENT
 * intent, and for image, video or any-type inputs the camera permission is asked first through
 * PermissionSimpleCallback before the activity launches the chooser.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import app.range.TextChecks;

import app.webview.FileChooserHelper;
import app.webview.PermissionGrantTask;

import com.blankj.utilcode.util.PermissionUtils;
import com.video.xm.bridge.ui.SecondaryWebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.collections.ArraysKt;

/**
 * Handles WebView permission requests (camera/microphone) and file chooser
 * (file input elements). Uses PermissionUtils for runtime permissions.
 */
public final class SecondaryWebChromeClient extends WebChromeClient {
	public final WebView webView;
	public final SecondaryWebViewActivity activity;

	public SecondaryWebChromeClient(WebView webView, SecondaryWebViewActivity activity) {
		this.webView = webView;
		this.activity = activity;
	}

	@Override
	public final void onPermissionRequest(PermissionRequest permissionRequest) {
		Intrinsics.checkNotNullParameter(permissionRequest, "request");
		// A null resource list is treated as empty, which leads to an immediate grant below.
		String[] resources = permissionRequest.getResources();
		if (resources == null) {
			resources = new String[0];
		}

		ArrayList permissions = new ArrayList();
		// Only video and audio capture map to permissions. Other requested resources add none and
		// pass through unchanged in the grant.
		if (ArraysKt.contains(resources, "android.webkit.resource.VIDEO_CAPTURE")) {
			permissions.add("android.permission.CAMERA");
		}
		if (ArraysKt.contains(resources, "android.webkit.resource.AUDIO_CAPTURE")) {
			permissions.add("android.permission.RECORD_AUDIO");
		}

		WebView webView = this.webView;
		if (permissions.isEmpty()) {
			// No permissions needed, grant immediately
			webView.post(new PermissionGrantTask(permissionRequest, (Object) resources, (Object) this, 2));
			return;
		}

		Context context = webView.getContext().getApplicationContext();
		boolean hasAllPermissions = true;

		// Check if any permission is missing
		if (!permissions.isEmpty()) {
			Iterable iterable = permissions;
			Iterator iterator = iterable.iterator();
			while (iterator.hasNext()) {
				Object element = iterator.next();
				String permission = (String) element;
				// checkSelfPermission returns 0 for PERMISSION_GRANTED, and the first missing
				// permission is enough to prompt.
				if (ContextCompat.checkSelfPermission(context, permission) != 0) {
					hasAllPermissions = false;
					break;
				}
			}
		}

		if (hasAllPermissions) {
			// All permissions already granted, run on UI thread
			webView.post(new PermissionGrantTask(permissionRequest, (Object) resources, (Object) this, 2));
		} else {
			// Request permissions
			String[] permissionArray = (String[]) permissions.toArray(new String[0]);
			// The callback keeps the permission list so it can recheck each one after the user
			// answers.
			PermissionUtils.permission(Arrays.copyOf(permissionArray, permissionArray.length))
					.callback(new PermissionGrantCallback(permissions, context, this.webView, permissionRequest, resources, this)).request();
		}
	}

	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
		SecondaryWebViewActivity activity = this.activity;

		// Cancel any previous pending callback
		ValueCallback previousCallback = FileChooserHelper.filePathCallback;
		// An unanswered earlier callback is answered with null so that page's input is not left
		// waiting. The new callback then takes the static slot in FileChooserHelper.
		if (previousCallback != null) {
			previousCallback.onReceiveValue(null);
		}
		FileChooserHelper.filePathCallback = filePathCallback;

		try {
			String[] acceptTypes = null;
			if (fileChooserParams != null) {
				acceptTypes = fileChooserParams.getAcceptTypes();
			}

			ObjectRef pending = new ObjectRef();
			pending.element = "*/*";
			if (acceptTypes != null && acceptTypes.length != 0) {
				String firstType = acceptTypes[0];
				Intrinsics.checkNotNullExpressionValue(firstType, "get(...)");
				if (!TextChecks.isBlank(firstType)) {
					String element = acceptTypes[0];
					Intrinsics.checkNotNullExpressionValue(element, "get(...)");
					pending.element = element;
				}
			}

			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType((String) pending.element);

			// Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, which allows several files.
			if (fileChooserParams != null && fileChooserParams.getMode() == 1) {
				intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
			}
			if (acceptTypes != null && acceptTypes.length > 1) {
				intent.putExtra("android.intent.extra.MIME_TYPES", acceptTypes);
			}

			boolean fileMediaRelated = TextChecks.contains((CharSequence) pending.element, "image", false)
					|| TextChecks.contains((CharSequence) pending.element, "video", false)
					|| Intrinsics.areEqual(pending.element, "*/*");

			boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0;

			if (fileMediaRelated && !cameraPermissionGranted) {
				// Request camera permission before launching file chooser
				PermissionUtils.permission("android.permission.CAMERA")
						.callback(new PermissionSimpleCallback(activity, activity, intent, pending)).request();
			} else {
				// The last argument is true only for a media type with camera access already
				// granted.
				SecondaryWebViewActivity.launchFileChooser(activity, activity, intent, (String) pending.element, fileMediaRelated && cameraPermissionGranted);
			}
			return true;
		} catch (Exception exception) {
			// On failure the slot is emptied and false is returned, telling WebView the chooser
			// was not shown.
			FileChooserHelper.filePathCallback = null;
			return false;
		}
	}
}
