package app.ui2;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.range.PrefixMatcher;

import app.ui.PaymentInstallListener;

import androidx.appcompat.app.AlertDialog;

import com.video.xm.bridge.ui.SecondaryWebViewActivity;


import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles non-HTTP URL schemes (alipay, tel, mail, etc.) by routing them
 * to the appropriate system apps. HTTP/HTTPS URLs are handled by the WebView.
 */
public final class SecondaryWebViewClient extends WebViewClient {
	public final SecondaryWebViewActivity activity;

	public SecondaryWebViewClient(SecondaryWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		Intrinsics.checkNotNullParameter(webView, "view");
		Intrinsics.checkNotNullParameter(request, "request");
		String url = request.getUrl().toString();
		Intrinsics.checkNotNullExpressionValue(url, "toString(...)");

		// Allow normal HTTP/HTTPS to load in WebView
		if (PrefixMatcher.startsWith(url, "http://", false)
				|| PrefixMatcher.startsWith(url, "https://", false)) {
			// Returning false lets the WebView load the page itself.
			return false;
		}

		SecondaryWebViewActivity activity = this.activity;

		// Alipay scheme
		if (PrefixMatcher.startsWith(url, "alipays:", false)
				|| PrefixMatcher.startsWith(url, "alipay", false)) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				activity.startActivity(intent);
			} catch (Exception exception) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setMessage("未检测到支付宝客户端，请安装后重试。");
				// Starting the activity fails when no app handles the link. The dialog's positive
				// button is then handled by PaymentInstallListener.
				PaymentInstallListener paymentInstallListener = new PaymentInstallListener(activity, 3);
				alertDialogBuilder.setPositiveButton("立即安装", paymentInstallListener);
				alertDialogBuilder.setNegativeButton("取消", null);
				alertDialogBuilder.create().show();
			}
			return true;
		}

		// Intent scheme
		if (PrefixMatcher.startsWith(url, "intent://", false)) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component and selector leaves an implicit, browsable intent, so the
				// page cannot name a particular app component to start.
				intent.setComponent(null);
				intent.setSelector(null);
				Collection activities = activity.getPackageManager().queryIntentActivities(intent, 0);
				Intrinsics.checkNotNullExpressionValue(activities, "queryIntentActivities(...)");
				if (!activities.isEmpty()) {
					// Starts only when an activity matches, and request code -1 asks for no
					// result. Without a match the URL is still consumed.
					activity.startActivityIfNeeded(intent, -1);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return true;
		}

		// Other non-HTTP schemes (tel, mailto, etc.)
		try {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Returning true even after a failure keeps the WebView from trying to load a scheme such
		// as tel: itself.
		return true;
	}

}
