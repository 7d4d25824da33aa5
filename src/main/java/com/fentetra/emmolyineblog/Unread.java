/*
 * Shows the bundled unread.html page in a WebView, with a banner ad, a toolbar back action and an
 * Html object exposed to scripts as "api" that is given this activity. One indefinite snackbar
 * shows "Loading....." whenever a page starts and is hidden when it finishes, and showLoader and
 * closeLoader drive the same snackbar. Links other than the page's own URL open in ArticleView
 * with only the URL as an extra. loadOffline swaps in the bundled offline.html page and shows a
 * toast.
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
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.Html;

public class Unread extends AppCompatActivity {
    public Snackbar snack;
    public WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unread);
        AdView adview = (AdView)findViewById(R.id.unreadadview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView = (WebView)findViewById(R.id.unreadview);
        // Made once with an indefinite duration and shared by the page callbacks, showLoader and
        // closeLoader, so whichever runs last decides whether it shows.
        snack = Snackbar.make(findViewById(R.id.mainunread),"",Snackbar.LENGTH_INDEFINITE);
        // initialised webview
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url){

                boolean shouldOverride = false;
                // Only the exact unread.html asset URL loads here; any other link, including other
                // asset pages, goes to ArticleView. The app's own loadUrl calls, such as the one
                // in loadOffline, do not pass through this check.
                if(!(url.equals("file:///android_asset/unread.html"))){
                    Intent intent = new Intent(Unread.this,ArticleView.class);
                    intent.putExtra("url",url);
                    Unread.this.startActivity(intent);
                    shouldOverride = true;
                }
                return shouldOverride;

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                // Runs for every page load, including offline.html, so the text is set here
                // instead of keeping whatever showLoader last set.
                snack.setText("Loading.....");
                snack.show();
            }
            // Hides the snackbar that onPageStarted or showLoader opened.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loading finished
                snack.dismiss();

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
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(  WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Passes this activity as the third argument, where OfflineView passes null; registered
        // before loadUrl because an added interface is only visible to pages loaded after the
        // call.
        webView.addJavascriptInterface(new Html(getApplicationContext(),null,this), "api");
        webView.loadUrl("file:///android_asset/unread.html");

    }

    /**
     * Replaces whatever page is showing with the offline asset; it touches the WebView and shows a
     * toast, so it has to run on the UI thread.
     */
    public void loadOffline(){
        Toast.makeText(getApplicationContext(),"OFFLINE",Toast.LENGTH_LONG).show();
        webView.loadUrl("file:///android_asset/offline.html");
    }
   public void showLoader(){
        snack.setText("Loading ....");
        snack.show();
   }
    public void showMessage(String text){
         // Uses a separate short snackbar on the root view, so a message neither replaces nor
         // dismisses the loading snackbar.
         Snackbar.make(webView.getRootView(),text,Snackbar.LENGTH_LONG).show();
    }
    public   void closeLoader(){
       snack.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unreadmenu, menu);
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
