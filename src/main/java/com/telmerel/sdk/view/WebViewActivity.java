/*
 * Hosts a JavaScript-enabled WebView that loads the URL from the launching Intent and turns the
 * page outcome into a "success" or "fail" result for the caller. The shared field path holds the
 * latest payment state. The WebViewClient writes each intercepted URL into it, and the Handler
 * bridge overwrites it after every finished page by inspecting the page body. The title-bar button
 * and the Back key read path to set the result, and the "type" extra decides whether the result
 * Intent targets PayActivity or YBPayActivity. An intercepted URL containing "success" or "false"
 * sets the result and finishes the activity at once.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.utils.ResourceUtil;

public class WebViewActivity extends Activity {
	private String url;
	protected WebView webView;
	private String name;
	private String type;
	private ProgressBar progressBar;
	/**
	 * Only whether this contains "success" is ever checked, so null, "false" or any other URL all
	 * count as failure.
	 */
	private String path;
	/**
	 * Stored statically, so the last listener set applies to every instance until it is replaced.
	 */
	private static PayListener listener;

	public static void setPayLisener(PayListener lisene) {
		WebViewActivity.listener = lisene;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "wo_webview"));
		// Only the nullness of type is checked: a non-null value, such as the "yb" that
		// YBPayActivity sends, makes every result target YBPayActivity.
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		if (TextUtils.isEmpty(name)) {
			name = "示例平台";
		}
		initView();
		// With no url the WebView stays blank and path stays null, so leaving by button or Back
		// reports "fail".
		if (!TextUtils.isEmpty(url)) {
			loadurl(webView, url);
		}

	}

	private void initView() {
		findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no type, a null or empty path or one lacking "success" gives
						// "fail"; for example, path "false" set by Handler.show gives "fail".
						if (type == null) {
							if (TextUtils.isEmpty(path)||!path.contains("success")) {
								Intent intent = new Intent(WebViewActivity.this,
										PayActivity.class);
								intent.putExtra("data", "fail");
								setResult(RESULT_OK, intent);
							}else{
								Intent intent = new Intent(WebViewActivity.this,
										PayActivity.class);
								intent.putExtra("data", "success");
								setResult(RESULT_OK, intent);
							}
							
						} else {
							if (path != null && path.contains("success")) {
								Intent intent = new Intent(WebViewActivity.this,
										YBPayActivity.class);
								intent.putExtra("data", "success");
								setResult(RESULT_OK, intent);
							}else{
								Intent intent = new Intent(WebViewActivity.this,
										YBPayActivity.class);
								intent.putExtra("data", "fail");
								setResult(RESULT_OK, intent);
							}
							

						}
						// setResult runs before finish so that the caller receives the chosen data
						// extra.
						finish();
					}
				});
		((TextView) findViewById(ResourceUtil.getId(this, "title")))
				.setText(name);

		progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this,
				"progressBar"));

		webView = (WebView) findViewById(ResourceUtil.getId(this, "webView"));

		webView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();
		// The wide viewport together with overview mode makes pages open zoomed out to the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// 设置支持JavaScript脚本 、
		webView.getSettings().setJavaScriptEnabled(true);

		// 添加js交互接口类，并起别名 handler
		webView.addJavascriptInterface(new Handler(), "handler");
		// 设置网页内部的超级连接用本WebView打开（不然就重启默认浏览器显示）
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True means this code loads the URL itself through loadurl; the success and fail
				// branches return false while the activity is already finishing.
				boolean handled = false;
				// Every intercepted URL is recorded first, so a later Back uses it unless
				// Handler.show replaces it after the next page load.
				path = url;
				// "success" is tested before "false", so a URL containing both reports success.
				if (!TextUtils.isEmpty(url) && url.contains("success")) {
					if (type == null) {
						Intent intent = new Intent(WebViewActivity.this,
								PayActivity.class);
						intent.putExtra("data", "success");
						setResult(RESULT_OK, intent);
					} else {
						Intent intent = new Intent(WebViewActivity.this,
								YBPayActivity.class);
						intent.putExtra("data", "success");
						setResult(RESULT_OK, intent);
					}
					finish();
				} else if (!TextUtils.isEmpty(url) && url.contains("false")) {
					if (type == null) {
						Intent intent = new Intent(WebViewActivity.this,
								PayActivity.class);
						intent.putExtra("data", "fail");
						setResult(RESULT_OK, intent);
					} else {
						Intent intent = new Intent(WebViewActivity.this,
								YBPayActivity.class);
						intent.putExtra("data", "fail");
						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					loadurl(view, url);// 载入网页
					handled = true;
				}
				return handled;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Passes the page body to Handler.show through the "handler" name registered
				// above, so path is re-evaluated after every page load. A URL-based path can
				// therefore become "false" when the body text doesn't match.
				view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);

			};

		});

		webView.setWebChromeClient(new WebChromeClient() {
			// 进度Bar监听
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// title监听
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The bar is hidden as soon as a title arrives, which can be before onPageFinished
				// fires.
				progressBar.setVisibility(View.GONE);
				super.onReceivedTitle(view, title);
			}
		});

	}

	/**
	 * Used both for the first load in onCreate and for every link intercepted in
	 * shouldOverrideUrlLoading.
	 */
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);// 载入网页
	}

	// 接收页面内容，据此记录支付结果
	class Handler {
		/**
		 * Invoked from page JavaScript rather than from Java, and WebView runs such calls on a
		 * background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void show(String html) {
			// The match rules differ: "1" must equal the whole body, while the other two only need
			// to appear in it. A body of "1 " with a trailing space sets "false", and a null body
			// also gives "false".
			if (html != null && (html.contains("支付成功") || html.equals("1")
					|| html.contains("success.html"))) {
				path = "success";
			} else {
				path = "false";
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is only set here. Returning through super leaves the standard Back
			// handling to close the activity, so setResult must happen before it.
			try {
				if (type == null) {
					if (path == null||!path.contains("success")) {
						Intent intent = new Intent(this,
								PayActivity.class);
						intent.putExtra("data", "fail");
						setResult(RESULT_OK, intent);
					}else{
						Intent intent = new Intent(this,
								PayActivity.class);
						intent.putExtra("data", "success");
						setResult(RESULT_OK, intent);
					}
					
				} else {
					if (path != null && path.contains("success")) {
						Intent intent = new Intent(this,
								YBPayActivity.class);
						intent.putExtra("data", "success");
						setResult(RESULT_OK, intent);
					}else{
						Intent intent = new Intent(this,
								YBPayActivity.class);
						intent.putExtra("data", "fail");
						setResult(RESULT_OK, intent);
					}
					
			
				}
			
			} catch (Exception e) {
				
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
