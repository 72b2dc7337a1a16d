/*
 * Shows a bank payment page in a WebView loaded from the "bankUrl_CCB" intent extra and tracks
 * whether the payment went through. init wires the header buttons, turns on JavaScript, exposes
 * InJavaScriptLocalObj as "local_obj" and installs a WebViewClient. That client shows and hides a
 * loading dialog around page loads and, after each page finishes, sends the page text to
 * showSource. showSource sets isSuccess when the text contains the success phrase, and that flag
 * changes where the back button goes and hides the WebView on later page starts.
 */
package com.pelletia.hbyt.jfpt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.view.CustomProgressDialog;
import com.pelletia.huabeiyt.R;

/**
 * 银行支付界面
 * 
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class JFPT_payCCBbankActivity extends Activity implements View.OnClickListener {
    private WebView              webvPayOrderCCB;                     // 显示网页的视图
    private TextView             top_title_text;                      // 中间位置文字
    private ImageButton          top_back_btn, top_home_btn;          // 标题左边的按钮，右边按钮
    private SslErrorHandler      mHandler;
    // Written only by showSource and read by onPageStarted and onClick; once true, nothing in this
    // class resets it.
    private boolean              isSuccess         = false;           // 交费成功flag
    private CustomProgressDialog loadingDataDialog;                   // 加载数据对话框
    // Set to true on the first onPageStarted and never cleared here, so every later onPageFinished
    // tries to dismiss the dialog.
    private boolean              loadingShowFlag   = false;           // 是否显示正在加载对话框标志

    String                       bankUrl_CCB       = "";              // 接口地址
    private JFPT_payCCBbankActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfpt_paymentorder_ccbbank);
        ActivityisClose.getInstance().addActivity(instance);
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
        top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
        top_title_text = (TextView) findViewById(R.id.top_title_text);
        top_back_btn.setOnClickListener(this);
        top_home_btn.setOnClickListener(this);

        top_title_text.setText("银行支付");
        webvPayOrderCCB = (WebView) findViewById(R.id.webvPayOrderCCB);
        bankUrl_CCB = getIntent().getStringExtra("bankUrl_CCB");
        // 开启js
        webvPayOrderCCB.setFocusable(true);
        webvPayOrderCCB.getSettings().setPluginState(WebSettings.PluginState.ON);
        webvPayOrderCCB.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered under "local_obj", the name the script in onPageFinished calls
        // as window.local_obj.showSource, so renaming one side requires renaming the other.
        webvPayOrderCCB.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");	// 开启js与原生java通信
        webvPayOrderCCB.getSettings().setSupportZoom(false);
        webvPayOrderCCB.getSettings().setSavePassword(false);
        webvPayOrderCCB.getSettings().setSaveFormData(false);
        webvPayOrderCCB.getSettings().setBuiltInZoomControls(true);
        webvPayOrderCCB.getSettings().setUseWideViewPort(true);
        webvPayOrderCCB.getSettings().setLoadWithOverviewMode(true);
        webvPayOrderCCB.getSettings().setAllowFileAccess(true);
        // 设置可以支持缩放
        webvPayOrderCCB.getSettings().setBuiltInZoomControls(true);
        webvPayOrderCCB.getSettings().setSupportZoom(true);

        webvPayOrderCCB.setWebViewClient(new WebViewClient() {
            // 网页访问加载中
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Once a success page has been seen, any further navigation hides the WebView, so
                // later pages are not displayed.
                if (isSuccess) {
                    webvPayOrderCCB.setVisibility(View.GONE);
                }
                loadingShowFlag = true;
                // showLoadingDialog reuses one dialog and calls show only when it is not already
                // showing, so redirects that start several pages do not stack dialogs.
                showLoadingDialog();
                if (mHandler != null) {
                    mHandler.proceed();
                }
                super.onPageStarted(view, url, favicon);
            }

            // 网页访问结束
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingShowFlag) {
                    dismissLoadingDialog();
                }
                if (mHandler != null) {
                    mHandler.proceed();
                }
                // 从页面获取字符串 为了获取'\n\n\n交易成功\n\n'
                view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.innerText);");
                super.onPageFinished(view, url);
            }

            // 证书出错
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 关闭正在加载对话框
                if (loadingDataDialog != null) {
                    // Also sets the field to null, so the next onPageStarted builds a fresh dialog
                    // instead of reusing the dismissed one.
                    loadingDataDialog.dismiss();
                    loadingDataDialog = null;
                }
                // cancel stops the load that hit the certificate error instead of proceeding with
                // it.
                handler.cancel(); // 拒绝无效证书
                super.onReceivedSslError(view, handler, error);
            }
        });
        webvPayOrderCCB.loadUrl(bankUrl_CCB);
    }

    /**
     * 显示正在加载数据对话框
     */
    private void showLoadingDialog() {
        if (loadingDataDialog == null) {
            loadingDataDialog = new CustomProgressDialog(this, "正在加载");
        }
        if (!loadingDataDialog.isShowing()) {
            loadingDataDialog.show();
        }
    }

    /**
     * 关闭正在加载数据对话框
     */
    private void dismissLoadingDialog() {
        if (loadingDataDialog != null) {
            try {
                // Any exception from dismiss is swallowed, for example when the dialog's window is
                // no longer attached, so a late page callback cannot crash the screen.
                loadingDataDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回按钮
            case R.id.top_back_btn:

                // After a success, back goes to JFPT_CommonActivity with FLAG_ACTIVITY_CLEAR_TOP
                // rather than stepping back through the payment pages; otherwise the system back
                // handling runs.
                if (isSuccess) {
                    Intent intent_jfpt = new Intent(this, JFPT_CommonActivity.class);
                    intent_jfpt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_jfpt);
                } else {
                    onBackPressed();// 系统实现返回事件
                }
                break;

         // 主页面按钮
            case R.id.top_home_btn:
                Intent intent_home = new Intent(this, MainActivity.class);
                intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_home);// 跳转到主界面
                break;
            default:
                break;
        }

    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // 判断缴费是否成功
            if (html.contains("交易成功")) {
                // A plain substring test, so the phrase anywhere in the page text sets the flag; a
                // page without it leaves the flag unchanged rather than clearing it.
                isSuccess = true;
            } 
        }
    }
}
