/*
 * Shows the page passed in the "url" extra in an embedded WebView with JavaScript on. A footer
 * offers back, forward, opening the current page in an outside app, and reload. The WebViewClient
 * keeps file, http and https links inside the view and hands any other scheme to the system as a
 * view intent. It also refreshes the back and forward button images each time a page finishes
 * loading. Toolbar navigation and the device back key both close the screen with a slide animation
 * rather than stepping back through web history.
 */
package jp.co.melsalor.salonapps.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import jp.co.melsalor.salonapps.R;

public class WebViewActivity extends BaseActivity {

    /**
     * Footer buttons whose images onPageFinished swaps to show whether that direction has history.
     */
    private ImageView backButton;
    private ImageView nextButton;

    private WebView webView;

    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before the transition call applies the reverse slide to this screen's
                // exit.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        backButton = (ImageView) findViewById(R.id.footerBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when there is no history in that direction, matching the off
                // images set in onPageFinished.
                if (webView != null && webView.canGoBack()) {
                    Crashlytics.log("WebViewActivity : backButton");
                    webView.goBack();
                }
            }
        });

        nextButton = (ImageView) findViewById(R.id.footerNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoForward()) {
                    Crashlytics.log("WebViewActivity : nextButton");
                    webView.goForward();
                }
            }
        });

        findViewById(R.id.footerBrouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current URL to whatever app handles ACTION_VIEW. While getUrl is null,
                // taps do nothing.
                if (webView != null && webView.getUrl() != null) {
                    Crashlytics.log("WebViewActivity : footerBrouse");
                    String url = webView.getUrl();
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        findViewById(R.id.footerUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    Crashlytics.log("WebViewActivity : footerUpdate");
                    webView.reload();
                }
            }
        });

        Intent intent = getIntent();
        // mUrl comes only from the "url" extra and is loaded once at the end of onCreate.
        mUrl = intent.getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first page already passes through the handlers
        // below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 読み込み完了時に戻る・進むボタンの表示を切り替える
                if(webView.canGoForward())
                    nextButton.setImageResource(R.drawable.webview_btn_next_on);
                else
                    nextButton.setImageResource(R.drawable.webview_btn_next);

                if(webView.canGoBack())
                    backButton.setImageResource(R.drawable.webview_btn_back_on);
                else
                    backButton.setImageResource(R.drawable.webview_btn_back);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the superclass result lets the WebView load these schemes itself. For
                // example, an https link stays in the view while a tel: link takes the intent
                // branch.
                if (url.startsWith("file:") || url.startsWith("http:") || url.startsWith("https:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Any other scheme stops loading and is offered to the system. Returning true
                    // tells the WebView not to load it itself.
                    webView.stopLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles the link's scheme: the page stays as it is.
                    }
                    return true;
                }
            }
        });
        webView.loadUrl(mUrl);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, result stays false after finishing; other keys return the superclass
        // result.
        boolean result = false;
        switch(keyCode) {
            // The back key closes the screen at once instead of calling goBack; the footer back
            // button is what steps through history.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }
}
