/*
 * Keeps link navigation inside the WebView by loading each requested URL into the same view.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LinkWebViewClient extends WebViewClient {

	Context mContext;

	public LinkWebViewClient(Context context) {
		mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		webview.loadUrl(url);
		// Returning true marks the URL as handled, so the WebView does not load it again itself.
		return true;
	}
}
