/*
 * Receives the outcome of the runtime permission prompt raised for a page's camera or microphone
 * request and answers that request on the WebView's thread. A denial denies it, while a grant is
 * rechecked against every pending permission before a PermissionGrantTask grants it.
 */
package app.ui2;

import android.content.Context;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import app.webview.PermissionGrantTask;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionGrantCallback implements PermissionUtils.FullCallback {
	public final ArrayList pendingPermissions;
	public final Context context;
	public final WebView webView;
	public final PermissionRequest request;
	public final String[] resources;
	public final SecondaryWebChromeClient chromeClient;

	public PermissionGrantCallback(ArrayList arrayList, Context context, WebView webView, PermissionRequest permissionRequest, String[] resources, SecondaryWebChromeClient secondaryWebChromeClient) {
		this.pendingPermissions = arrayList;
		this.context = context;
		this.webView = webView;
		this.request = permissionRequest;
		this.resources = resources;
		this.chromeClient = secondaryWebChromeClient;
	}

	@Override
	public final void onDenied(List deniedForever, List denied) {
		Intrinsics.checkNotNullParameter(deniedForever, "deniedForever");
		Intrinsics.checkNotNullParameter(denied, "denied");
		// Any throwable from deny() is swallowed so a failed answer cannot escape the posted task.
		Runnable action = () -> { try { this.request.deny(); } catch (Throwable ignored) { } };
		this.webView.post(action);
	}

	@Override
	public final void onGranted(List granted) {
		Intrinsics.checkNotNullParameter(granted, "granted");
		ArrayList arrayList = this.pendingPermissions;
		boolean empty = arrayList.isEmpty();
		PermissionRequest permissionRequest = this.request;
		SecondaryWebChromeClient secondaryWebChromeClient = this.chromeClient;
		WebView webView = this.webView;
		// Rechecks each pending permission instead of trusting the granted list. The first one
		// still not granted (checkSelfPermission not 0) denies the whole request.
		if (!empty) {
			Iterator it = arrayList.iterator();
			while (it.hasNext()) {
				Object next = it.next();
				String str = (String) next;
				Context context = this.context;
				if (ContextCompat.checkSelfPermission(context, str) != 0) {
					webView.post(() -> { try { permissionRequest.deny(); } catch (Throwable ignored) { } });
					return;
				}
			}
		}
		// All permissions are held, so the grant task runs with the page's original resources and
		// this client.
		webView.post(new PermissionGrantTask(permissionRequest, (Object) this.resources, (Object) secondaryWebChromeClient, 2));
	}
}
