/*
 * Shows a web page in a WebView, taking the address from the "web" extra and the title from the
 * "title" extra. The "paimai" extra fixes the title and makes the back arrow walk the WebView
 * history. The "isyiwen" extra makes closing write 1 under "bianliang" in the "xiuyixiu"
 * preferences. A progress bar follows page loading, and download links are handed to another app
 * through ACTION_VIEW.
 */
package com.ixbero.xiuyixiu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.R;

// 广告页面(拍卖页面)

public class WebActivity extends BaseActivity {
	private WebView my_Web;
	private TextView title_textview;// 标题
	private ImageView back_img;// 返回箭头
	private ProgressBar web_progress;// 进度条
	private SharedPreferences preferences;
	/**
	 * When true, both the back arrow and the back key store 1 under "bianliang" before closing.
	 */
	boolean isyiwen = false;// 是否为一元购页面广告跳转
	boolean paimai = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		preferences = getSharedPreferences("xiuyixiu", MODE_PRIVATE);

		Intent it = getIntent();
		String title = it.getStringExtra("title");
		String web = it.getStringExtra("web");
		isyiwen = it.getBooleanExtra("isyiwen", false);
		paimai = it.getBooleanExtra("paimai", false);// 是否是拍卖跳转过来的

		title_textview = (TextView) findViewById(R.id.title_textview);
		web_progress = (ProgressBar) findViewById(R.id.web_progress);
		title_textview.setText(title);
		back_img = (ImageView) findViewById(R.id.back_img);
		// Runs after the title from the extras has been set, so it overrides it.
		if (paimai) {
			title_textview.setText("咻拍卖");
		}

		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow steps back through page history until none is left. The hardware
				// back key in onKeyDown closes at once regardless.
				if (paimai) {
					if (my_Web.canGoBack()) {
						my_Web.goBack();
					} else {
						finish();
					}

				} else {
					if (isyiwen == true) {
						// 一元购页面
						preferences.edit().putInt("bianliang", 1).commit();
						WebActivity.this.finish();
					} else {
						// 广告返回关闭
						finish();
					}
				}

			}
		});

		my_Web = (WebView) findViewById(R.id.my_Web);

		WebSettings webSettings = my_Web.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		webSettings.setDomStorageEnabled(true);// 开启DOM storage API功能
		my_Web.requestFocus();
		my_Web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		my_Web.setHorizontalScrollBarEnabled(true);
		my_Web.setVerticalScrollBarEnabled(true);

		// The setWebViewClient call further down replaces this client.
		my_Web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		my_Web.loadUrl(web);
		// Returning the superclass result lets the WebView load the link itself. Each navigation
		// also installs a chrome client that copies the page title into the header, replacing the
		// progress client set below.
		my_Web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				WebChromeClient wvcc = new WebChromeClient() {
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
						title_textview.setText(title);
					}
				};
				my_Web.setWebChromeClient(wvcc);
				// Reaching this fixed error page closes the activity.
				if (url.equals("http://api.shop.example/error.html")) {
					finish();
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		/**
		 * 监听页面加载的进度
		 */
		my_Web.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Below 100, the bar is shown only when not in paimai mode, but its progress value
				// is always updated.
				if (newProgress == 100) {
					web_progress.setVisibility(View.GONE);
				} else {
					if (!paimai) {
						web_progress.setVisibility(View.VISIBLE);
					}
					web_progress.setProgress(newProgress);
				}
			}

		});
		my_Web.setDownloadListener(new MyWebViewDownLoadListener());
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The zero repeat count makes a held key act only once, and returning true consumes the
		// event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (isyiwen == true) {
				preferences.edit().putInt("bianliang", 1).commit();
				WebActivity.this.finish();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 执行下载操作
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The WebView does not download anything itself; the URL is passed to whichever app
			// handles ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
