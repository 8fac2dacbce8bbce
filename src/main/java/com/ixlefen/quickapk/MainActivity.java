/*
 * Hosts one WebView and chooses its start page from the launch intent's "Url" extra, then the home
 * URL saved in AppConfig, then the "IndexUrl" manifest metadata. PageWebViewClient keeps http(s)
 * pages inside the WebView and hands other schemes and downloads to external activities through
 * ACTION_VIEW. ChromeClient drives the progress bar and the file chooser: it stores the WebView's
 * callback, openImageChooser starts request 12, and onActivityResult passes the result to
 * handleFileChooserResult, which answers the callback once and clears it. JsBridge is exposed to
 * page scripts as "QuickApk". The back key walks the WebView history first and then needs a double
 * press to exit.
 */
package com.ixlefen.quickapk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import sdk.app.common.AppConfig;
import sdk.app.common.StatReporter;

import com.qidian.quickapk.sinan.sn2021080301.R;

import java.net.URLDecoder;
import java.util.List;

import me.jingbin.progress.WebProgress;

public class MainActivity extends Activity {
    /**
     * Single-Uri upload callback. onActivityResult answers it only when no array callback is
     * pending, and then clears it.
     */
    public ValueCallback<Uri> fileUploadCallback;
    /**
     * Set by ChromeClient.onShowFileChooser and cleared after one delivery, so each chooser
     * request receives exactly one answer.
     */
    public ValueCallback<Uri[]> fileUploadCallbackArray;
    /**
     * Time in milliseconds of the last back press that did not exit. It starts at 0, so the first
     * press always shows the toast.
     */
    public long lastBackPressTime;
    public PageWebViewClient webClient;
    public WebProgress progressBar = null;
    public Handler handler = new Handler();
    /**
     * Read from the "IndexUrl" manifest metadata in onCreate; it stays null if the package lookup
     * fails.
     */
    public String indexUrl = null;
    /**
     * Replaced in onCreate by the "HomeUrl" metadata, which may be null.
     */
    public String homeUrl = "";
    /**
     * Null until onCreate runs, which is why onNewIntent checks it.
     */
    public WebView webView = null;

    public class PageWebViewClient extends WebViewClient {

        public PageWebViewClient() {
        }

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d("QuickApk", "shouldOverrideUrlLoading:" + url);
            if (url.toLowerCase().startsWith("http")) {
                return false;
            }
            // Non-web schemes are handed to other apps.
            try {
                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "打开失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            return true;
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String url) {
            Log.d("QuickApk", "onPageFinished:" + url);
            MainActivity.this.progressBar.hide();
            super.onPageFinished(webView, url);
        }

        @Override // android.webkit.WebViewClient
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Log.d("QuickApk", "onPageStarted:" + url);
            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("data:")) {
                super.onPageStarted(webView, url, bitmap);
                MainActivity.this.progressBar.show();
                return;
            }
            try {
                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            Log.d("QuickApk", "onReceivedError:" + errorCode + "," + description + ",url:" + failingUrl);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            Log.d("QuickApk", "onReceivedHttpError:" + webResourceResponse.toString());
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            Log.d("QuickApk", "onReceivedSslError:" + sslError.toString());
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override // android.webkit.WebViewClient
        public void onSafeBrowsingHit(WebView webView, WebResourceRequest webResourceRequest, int threatType, SafeBrowsingResponse safeBrowsingResponse) {
            Log.d("QuickApk", "onSafeBrowsingHit:" + safeBrowsingResponse.toString());
            super.onSafeBrowsingHit(webView, webResourceRequest, threatType, safeBrowsingResponse);
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            Log.d("QuickApk", "onReceivedError:" + webResourceError.toString());
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    /**
     * Forwards load progress to the bar and answers file-chooser requests from pages.
     */
    public class ChromeClient extends WebChromeClient {
        public ChromeClient() {
        }

        @Override // android.webkit.WebChromeClient
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("QuickApk", "webview:" + consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override // android.webkit.WebChromeClient
        public void onProgressChanged(WebView webView, int newProgress) {
            // newProgress runs from 0 to 100 and is passed to WebProgress unchanged.
            super.onProgressChanged(webView, newProgress);
            MainActivity.this.progressBar.setWebProgress(newProgress);
        }

        @Override // android.webkit.WebChromeClient
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            MainActivity.setFileUploadCallbackArray(MainActivity.this, valueCallback);
            MainActivity.startImageChooser(MainActivity.this);
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Uri[] uriArr;
        // 12 is the request code openImageChooser uses; other results are not chooser results.
        if (requestCode != 12) {
            return;
        }
        if (this.fileUploadCallbackArray != null) {
            String dataString = null;
            if (resultCode == RESULT_OK && intent != null) {
                dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    uriArr = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uriArr[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uriArr = null;
                }
                if (dataString != null) {
                    uriArr = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                uriArr = null;
            }
            this.fileUploadCallbackArray.onReceiveValue(uriArr);
            // Cleared after delivery so that the same callback is never answered twice.
            this.fileUploadCallbackArray = null;
        }
    }

    /**
     * Uses request code 12, which onActivityResult and handleFileChooserResult both check for.
     */
    public final void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 12);
    }

    /**
     * Static helper used by ChromeClient to store the callback; it returns the same callback.
     */
    public static ValueCallback<Uri[]> setFileUploadCallbackArray(MainActivity activity, ValueCallback<Uri[]> valueCallback) {
        activity.fileUploadCallbackArray = valueCallback;
        return valueCallback;
    }

    public static void startImageChooser(MainActivity activity) {
        activity.openImageChooser();
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 12) {
            return;
        }
        if (this.fileUploadCallback != null || this.fileUploadCallbackArray != null) {
            if (intent == null || resultCode != RESULT_OK) {
                uri = null;
            } else {
                uri = intent.getData();
            }
            if (this.fileUploadCallbackArray != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
                return;
            }
            if (this.fileUploadCallback != null) {
                this.fileUploadCallback.onReceiveValue(uri);
                this.fileUploadCallback = null;
            }
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Leave only on a second back press within two seconds.
        if (System.currentTimeMillis() - this.lastBackPressTime < 2000) {
            super.onBackPressed();
            StatReporter.report(this, "wxqp_C_KK", "click");
            return;
        }
        this.lastBackPressTime = System.currentTimeMillis();
        Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_LONG).show();
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The progress bar is shown before any page loads, and onPageFinished hides it.
        setContentView(R.layout.activity_main);
        this.webView = findViewById(R.id.webview);
        this.progressBar = findViewById(R.id.progress);
        this.progressBar.show();
        this.progressBar.setColor("#002483D9", "#2483D9");
        try {
            // A missing package only logs, leaving indexUrl null and homeUrl at "".
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            this.indexUrl = applicationInfo.metaData.getString("IndexUrl");
            this.homeUrl = applicationInfo.metaData.getString("HomeUrl");
            Log.d("QuickApk", "indexUrl:" + this.indexUrl);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        this.webClient = new PageWebViewClient();
        this.webView.setWebViewClient(this.webClient);
        this.webView.setWebChromeClient(new ChromeClient());
        // Downloads are not fetched by the WebView; the URL is handed to whatever activity handles
        // ACTION_VIEW, and failures are only logged.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override // android.webkit.DownloadListener
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    MainActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Every page loaded in this WebView can call JsBridge's annotated methods as
        // window.QuickApk.
        this.webView.addJavascriptInterface(new JsBridge(), "QuickApk");
        // Priority: URL from the intent, then the saved home URL, then the configured index URL.
        String savedUrl = AppConfig.getInstance(this).getHomeUrl();
        String stringExtra = getIntent().getStringExtra("Url");
        // The extra must be longer than one character and, once URL-decoded, have an http or https
        // scheme; otherwise the saved URL is tried next. If no source gives a URL, including an
        // indexUrl left as "REPLACE_INDEXURL", nothing loads, but the impression is still
        // reported.
        if (stringExtra != null && stringExtra.length() > 1 && isWebUrl(URLDecoder.decode(stringExtra))) {
            this.webView.loadUrl(URLDecoder.decode(stringExtra));
        } else if (savedUrl != null && savedUrl.length() > 0) {
            this.webView.loadUrl(URLDecoder.decode(savedUrl));
        } else {
            if (this.indexUrl != null && !this.indexUrl.equals("REPLACE_INDEXURL")) {
                this.webView.loadUrl(URLDecoder.decode(this.indexUrl));
            }
        }
        StatReporter.report(this, "wxqp_I_KK", "impression");
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        this.webView.goBack();
        return true;
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String stringExtra = intent.getStringExtra("Url");
        if (stringExtra == null || stringExtra.length() <= 1 || this.webView == null) {
            return;
        }
        String url = URLDecoder.decode(stringExtra);
        if (!isWebUrl(url)) {
            return;
        }
        this.webView.loadUrl(url);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    // A page may save a home URL only on the configured site.
    private boolean isOwnSite(String url) {
        // Matches exact hosts, ignoring case, against the decoded indexUrl and homeUrl, so a
        // subdomain of the configured host does not match. A URL with no host, or an own URL that
        // is null or has no host, never matches.
        String host = Uri.parse(url).getHost();
        for (String own : new String[]{this.indexUrl, this.homeUrl}) {
            if (host != null && own != null && host.equalsIgnoreCase(Uri.parse(URLDecoder.decode(own)).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Its methods run on a WebView background thread rather than the UI thread. Work that must
     * touch the activity's state goes through handler, which was created with the activity and so
     * posts to the main thread.
     */
    public final class JsBridge {
        public JsBridge() {
        }

        @SuppressLint({"JavascriptInterface"})
        @JavascriptInterface
        public String getDeviceInfo() {
            AppConfig config = AppConfig.getInstance(MainActivity.this);
            String deviceInfo = config.getDeviceInfo();
            Log.d("QuickApk", deviceInfo);
            MainActivity.this.handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Store the configured home URL if none has been saved yet.
                    String savedUrl = AppConfig.getInstance(MainActivity.this).getHomeUrl();
                    if (savedUrl == null || savedUrl.length() == 0) {
                        String homeUrl = MainActivity.this.homeUrl;
                        if (homeUrl == null || homeUrl.length() <= 0 || homeUrl.equalsIgnoreCase("REPLACE_HOMEURL")) {
                            return;
                        }
                        AppConfig.getInstance(MainActivity.this).setHomeUrl(homeUrl);
                    }
                }
            }, 2000L);
            return deviceInfo;
        }

        @SuppressLint({"JavascriptInterface"})
        @JavascriptInterface
        public int isAliPayInstalled() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
            return intent.resolveActivity(MainActivity.this.getPackageManager()) != null ? 1 : 0;
        }

        @SuppressLint({"JavascriptInterface"})
        @JavascriptInterface
        public int isWeixinInstalled() {
            List<PackageInfo> installedPackages = MainActivity.this.getPackageManager().getInstalledPackages(0);
            if (installedPackages == null) {
                return 0;
            }
            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName.equals("com.tencent.mm")) {
                    return 1;
                }
            }
            return 0;
        }

        @SuppressLint({"JavascriptInterface"})
        @JavascriptInterface
        public void setHomeUrl(String url) {
            if (url == null || url.length() == 0 || !url.startsWith("http") || !isOwnSite(url)) {
                return;
            }
            AppConfig.getInstance(MainActivity.this).setHomeUrl(url);
        }
    }
}
