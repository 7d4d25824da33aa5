/*
 * Shows the bundled offlinearticles.html page in a WebView, with a banner ad and a toolbar back
 * action. Page scripts reach app code through an Html object exposed as "api", built with the
 * application context and two null arguments. Any link the page tries to open, apart from the
 * page's own URL, goes to ArticleView and is not loaded here.
 */
package com.fentetra.emmolyineblog;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.Html;

public class OfflineView extends AppCompatActivity {
   public WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // add ads
        AdView adview = (AdView)findViewById(R.id.savedpostsadview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);

         webView = (WebView)findViewById(R.id.offlineview);
        // initialsed webview
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url){

                // Returning true tells the WebView the app has handled the URL, so it does not
                // navigate; only the page's own asset URL loads in place.
                boolean shouldOverride = false;
                if(!url.equals("file:///android_asset/offlinearticles.html")){
                    Intent intent = new Intent(OfflineView.this,ArticleView.class);
                    intent.putExtra("url",url);
                    // Marks the launched article with OfflineMode set to false, so ArticleView
                    // gets a plain URL to open.
                    intent.putExtra("OfflineMode",false);
                    startActivity(intent);
                    shouldOverride = true;
                }
                return shouldOverride;

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loading finished
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                }
            }
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }


        });

        final WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the asset page's scripts to run and call the api object.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy first, even a stale one, and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(  WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Registered before loadUrl, because an added interface is only visible to pages loaded
        // after the call.
        webView.addJavascriptInterface(new Html(getApplicationContext(),null,null), "api");
        webView.loadUrl("file:///android_asset/offlinearticles.html");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.savedpostsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == R.id.action_back){
            // The toolbar back item behaves like the system back key.
            super.onBackPressed();

            return true;
        }

        // All other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
