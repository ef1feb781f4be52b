/*
 * Shows a web page whose address and title come from the web_url and web_title extras, with a
 * progress dialog until a page finishes loading. Navigation to any non-empty link is not loaded in
 * place; it opens YGWebActivity with that link as its web_url.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyPublic;

import com.galvonex.views.MyProgreeDialog;

public class HelperActivity extends BaseActivity{
	private ImageView cell_title_back;
	private TextView cell_title_name;
	private MyProgreeDialog myDialog;
	private WebView web_content;
	
	private String web_url,web_title;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		intent=getIntent();
		web_url=intent.getStringExtra("web_url");
		web_title=intent.getStringExtra("web_title");
		
		myDialog = new MyProgreeDialog(this);

		initTitle();
		initView();
	}
	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_name=(TextView)findViewById(R.id.cell_title_name);
		cell_title_name.setText(web_title);
		cell_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}
	/**
	 * 初始化界面
	 */
	private void initView() {

		web_content = (WebView) findViewById(R.id.web_content);
		// 获取webView的设置对象
		initWeb();
		// The load starts before the client is attached and the dialog is shown; onPageFinished
		// later dismisses the dialog.
		web_content.loadUrl(web_url);
		myDialog.show();
		web_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops this WebView from loading the link; an empty URL returns
				// false, so the WebView handles it itself.
				boolean result = false;
				if(!MyPublic.isEmpty(url)){
					Intent intentURL = new Intent();
					intentURL.putExtra("web_url", url);
					startIntent(intentURL, YGWebActivity.class);
					result = true;
				}
				return result;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The guard keeps repeated finish callbacks from dismissing a dialog that is not
				// showing.
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
			}
		});

	}

	private void initWeb() {
		WebSettings webSettings = web_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page lays out without a wide viewport but zoomed out to fit; pinch zoom works while
		// on-screen zoom buttons stay hidden.
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here avoids a dialog window outliving its destroyed activity.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}
	
	
}
