/*
 * Hosts the bundled search.html page in a WebView and connects it to native code through an Html2
 * object, given this activity and exposed to scripts as "api". One indefinite snackbar serves as
 * the loading indicator: showLoader sets "Searching ..." and shows it, closeLoader hides it, and
 * load errors hide it as well. Links that are not file URLs open in ArticleView with post JSON
 * taken from the static Html.postmap, so a post has to be in that map before its link is followed.
 */
package com.fentetra.emmolyineblog;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import util.Html2;

public class Search extends AppCompatActivity {
    public WebView webView;
    public Snackbar snack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initialised Ads
        AdView adview = (AdView)findViewById(R.id.searchadview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView = (WebView)findViewById(R.id.searchview);
        // Made once with an indefinite duration, so it stays visible until closeLoader or an error
        // hides it; its text is set again on each show.
        snack = Snackbar.make(findViewById(R.id.layout_search),"",Snackbar.LENGTH_INDEFINITE);

        // initialised webview
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loading finished

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The SDK check stops this older callback from acting on Android M and later,
                // where the request-based overload below handles errors.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Handle the error
                    snack.setText("Failed to connect");
                    snack.dismiss();
                }
            }
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Handle the error
                snack.setText("Failed to connect");
                // This overload also runs for failed subresources, not only the main page, so any
                // failed request hides the loader.
                snack.dismiss();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){

                boolean shouldOverride = false;
                // Every non-file URL, such as http or https, goes to loadArticle with an empty
                // title and is kept out of this WebView; file URLs such as the search page itself
                // load in place.
                if(!(url.startsWith("file://"))){

                    loadArticle(url,"");
                    shouldOverride = true;
                }
                return shouldOverride;

            }

        });

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(  WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Registered before loadUrl, because an added interface is only visible to pages loaded
        // after the call.
        webView.addJavascriptInterface(new Html2(this,this), "api");
        webView.loadUrl("file:///android_asset/search.html");
    }

    /**
     * Reuses the single snackbar and resets its text each time it is shown.
     */
    public  void showLoader(){
        snack.setText("Searching ...");
        snack.show();

    }
    public void closeLoader(){
       snack.dismiss();
    }
    public void loadArticle(String url ,String title){

        Intent intent = new Intent(this,ArticleView.class);
        // url must be a key in the static Html.postmap; a missing key returns null and the
        // toJSONString call throws.
        String postdata = Html.postmap.get(url).toJSONString();
        intent.putExtra("postdata",postdata);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        startActivity(intent);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.searchmenu, menu);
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

        return super.onOptionsItemSelected(item);
    }
}
