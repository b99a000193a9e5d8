/*
 * Supplies a WebChromeClient that overrides nothing, keeping every default behaviour.
 */
package app.ui2;

import android.webkit.WebChromeClient;

public final class EmptyWebChromeClient extends WebChromeClient {
}
