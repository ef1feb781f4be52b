/*
 * Shows one web page, whose address arrives as the "web_url" intent extra, inside a WebView under
 * a title bar with a back button. onCreate reads the extra and builds the progress dialog, then
 * initTitle wires the header and initView configures the WebView, starts the load and shows the
 * dialog. The WebViewClient keeps link clicks out of this view: a URL containing
 * "downloadFileType=" goes to MyPublic.openUrlToDownload, and any other is passed through the same
 * extra to a new YGWebActivity, so each followed link gets its own screen. When a page finishes,
 * the dialog closes and the page title becomes the header text.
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

public class YGWebActivity extends BaseActivity {

    private Intent intent;

    private ImageView cell_title_back;
    private TextView cell_title_name;

    private WebView bill_web_view;

    private String web_url;

    private MyProgreeDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_web);
        intent = getIntent();
        web_url = intent.getStringExtra("web_url");
        // Created before initView, which shows it right after starting the load.
        myDialog = new MyProgreeDialog(this);

        // initTitle runs first so cell_title_name is already looked up by the time onPageFinished
        // writes the page title into it.
        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so the closing screen uses these slide animations.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        bill_web_view = (WebView) findViewById(R.id.bill_web_view);

        // Settings are applied before loadUrl so the first page already loads with JavaScript and
        // the zoom options in effect.
        initWeb();
        bill_web_view.loadUrl(web_url);
        myDialog.show();
        bill_web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; when
                // MyPublic.isEmpty rejects the URL, false lets the WebView handle it.
                if (!MyPublic.isEmpty(url)) {
                    if (url.indexOf("downloadFileType=") != -1) {
                        MyPublic.openUrlToDownload(url, YGWebActivity.this);
                    } else {
                        Intent intentURL = new Intent();
                        intentURL.putExtra("web_url", url);
                        startIntent(intentURL, YGWebActivity.class);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog may already be closed, because onPageFinished can fire more than once
                // for one screen.
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                cell_title_name.setText(view.getTitle());
            }
        });
    }

    private void initWeb() {
        WebSettings webSettings = bill_web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLoadsImagesAutomatically(true);


        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        //不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from staying attached to a window that is being
        // destroyed.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }
}
