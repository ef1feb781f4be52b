/*
 * Shows one notification passed in the launching Intent under "notice_data". The title bar shows
 * its title, or a fixed system-message label when the title is empty. The body is either the plain
 * content text in a scroll view or, when the notification carries a URL, a web page. onCreate
 * creates the progress dialog before initTitle and initView because initView may show it. The
 * dialog is then dismissed when the page finishes loading, or at the latest in onDestroy.
 */
package cn.mivorio.house.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.NotificationInfo;
import cn.mivorio.house.service.utils.MyPublic;

import com.galvonex.views.MyProgreeDialog;

public class NoticeActivity extends BaseActivity {
	// 控件
	private MyProgreeDialog myDialog;
	private ImageView cell_title_back;
	private TextView cell_title_name;
	private WebView notice_web;
	private TextView notice_content;
	private View notice_scroll;
	// 数据
	private NotificationInfo notificationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		myDialog = new MyProgreeDialog(this);

		// The extra must be a NotificationInfo; initTitle and initView both dereference it with no
		// null check.
		notificationInfo = (NotificationInfo) getIntent().getSerializableExtra("notice_data");
		initTitle();
		initView();
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		if (MyPublic.isEmpty(notificationInfo.getTitle())) {
			cell_title_name.setText("系统消息");
		} else {
			cell_title_name.setText(notificationInfo.getTitle());
		}
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NoticeActivity.this.finish();
				// The back button closes the screen with the same left-push animation pair used by
				// the selection screens below.
				NoticeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		notice_web = (WebView) findViewById(R.id.notice_web);
		notice_scroll = findViewById(R.id.notice_scroll);
		// Exactly one pane is visible: with no URL the text scroll view is shown and the WebView
		// hidden, otherwise the reverse.
		if (MyPublic.isEmpty(notificationInfo.getUrl())) {
			notice_content = (TextView) findViewById(R.id.notice_content);
			notice_content.setText(notificationInfo.getContent());
			notice_scroll.setVisibility(View.VISIBLE);
			notice_web.setVisibility(View.GONE);
		} else {
			notice_scroll.setVisibility(View.GONE);
			notice_web.setVisibility(View.VISIBLE);
			// Settings are applied before loadUrl so the first page already loads with JavaScript
			// and the zoom options in effect.
			initWeb();
			notice_web.loadUrl(notificationInfo.getUrl());
			// The dialog stays up until onPageFinished in the client below dismisses it.
			myDialog.show();
			notice_web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links followed from the page load inside this same WebView, and returning
					// true tells WebView the load was handled here.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// onPageFinished runs again for every followed link, so the dialog is
					// dismissed only while it is still showing.
					if (myDialog != null && myDialog.isShowing()) {
						myDialog.dismiss();
					}
				}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb() {
		// 设置web属性
		WebSettings webSettings = notice_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);

		webSettings.setSupportZoom(true); // 支持页面放大镜
		webSettings.setBuiltInZoomControls(true); // 可以进行缩放
		webSettings.setDisplayZoomControls(false); // 不显示缩放按钮
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers leaving before the page finishes, so the dialog is not left open over a destroyed
		// screen.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}
}
