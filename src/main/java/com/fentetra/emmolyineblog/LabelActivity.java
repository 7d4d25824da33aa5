/*
 * Shows one blog category in a WebView. The category comes from the launching intent's "label"
 * extra and sets the toolbar title and the checked drawer item. The bundled asset label.html is
 * then rendered, with an Html object exposed to its script as "api". A single indefinite Snackbar
 * is shared by the WebViewClient callbacks and the public loader methods to show loading state,
 * while swipe-to-refresh rebuilds the bridge and reloads. Taps on any link other than the label
 * page open ArticleView, while the drawer, Back and the options menu lead to MainActivity, other
 * screens or a fresh LabelActivity for another category.
 */
package com.fentetra.emmolyineblog;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.Html;

public class LabelActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public WebView webView;
    /**
     * Starts empty but is replaced in onCreate by the intent's "label" extra, which is then
     * compared case-insensitively against the category names that onNavigationItemSelected sends.
     */
    public String label ="";
    /**
     * Created once in onCreate with LENGTH_INDEFINITE, so it stays up until dismissed;
     * onPageStarted and showLoader show it, onPageFinished and closeLoader dismiss it.
     */
    public Snackbar snack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        label= getIntent().getStringExtra("label");

        final AdView adview = (AdView) findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(label);
        // Labels travel percent-encoded, so "How%20to" would otherwise appear raw in the title; it
        // is replaced with "How To".
        if (label.equalsIgnoreCase("How%20to")){
            getSupportActionBar().setTitle("How To");
        }


        webView = (WebView)findViewById(R.id.view);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        MenuItem item=null;
        // Unchecks Home, then checks the drawer entry whose category matches the label, e.g.
        // "Sports" matches "sports" and checks nav_cat_sports; an unknown label leaves item null,
        // so nothing is checked.
        navigationView.getMenu().findItem(R.id.home).setChecked(false);

        if (label.equalsIgnoreCase("News")) {
            item = navigationView.getMenu().findItem(R.id.nav_cat_news);
        }else if(label.equalsIgnoreCase("Celebs")) {
            item = navigationView.getMenu().findItem(R.id.nav_cat_celebs);
        }else if(label.equalsIgnoreCase("sports")) {
            item = navigationView.getMenu().findItem(R.id.nav_cat_sports);
        }else if(label.equalsIgnoreCase("inspiration")) {
            item = navigationView.getMenu().findItem(R.id.nav_cat_inspiration);
        }else if(label.equalsIgnoreCase("events")){
            item = navigationView.getMenu().findItem(R.id.nav_cat_events);
        }else if(label.equalsIgnoreCase("entertainment")){
            item =  navigationView.getMenu().findItem(R.id.nav_cat_entertainment);
        }else if(label.equalsIgnoreCase("technology")){
            item =  navigationView.getMenu().findItem(R.id.nav_cat_tech);
        }else if(label.equalsIgnoreCase("business")){
            item =  navigationView.getMenu().findItem(R.id.nav_cat_business);
        }else if(label.equalsIgnoreCase("world")){
            item =  navigationView.getMenu().findItem(R.id.nav_cat_world);
        }else if(label.equalsIgnoreCase("How%20to")){
            item =  navigationView.getMenu().findItem(R.id.nav_cat_howto);
        }
        if (item!=null){
            item.setChecked(true);}


        RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.main);
        // Built with empty text; every show below sets the text first.
        snack = Snackbar.make(mainlayout, "" ,Snackbar.LENGTH_INDEFINITE);

        final SwipeRefreshLayout swiper = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swiper.setRefreshing(true);
                // WebView injects interface objects only on the next page load, so the old "api"
                // is removed and a fresh Html added before reload() applies it and re-runs the
                // page; onPageFinished switches the spinner off.
                webView.removeJavascriptInterface("api");
                webView.addJavascriptInterface(new Html(getApplicationContext(), LabelActivity.this), "api");
                webView.reload();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's menu icon; syncState makes the icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,   R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this exact asset URL loads inside the WebView (false); any other link, e.g.
                // a post URL, is handed to ArticleView, and returning true keeps the WebView on
                // the list.
                if (url.equals("file:///android_asset/label.html")) {
                    return false;
                } else {
                    Intent articleIntent = new Intent(LabelActivity.this, ArticleView.class);
                    articleIntent.putExtra("url", url);
                    startActivity(articleIntent);

                    return true;
                }
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Below M this legacy overload is where load errors arrive, so the spinner is
                // stopped here; on M and later the request-based overload above receives them
                // instead.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    swiper.setRefreshing(false);

            }

               }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                snack.setText("Loading.....");
                snack.show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                snack.dismiss();
                swiper.setRefreshing(false);
            }
        });

        // JavaScript must be on for the page's script and the "api" bridge;
        // LOAD_CACHE_ELSE_NETWORK uses cached copies, even stale ones, before going to the
        // network.
        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Registered before loadUrl so the very first page load already sees "api".
        webView.addJavascriptInterface(new Html(getApplicationContext(),this), "api");

        webView.loadUrl("file:///android_asset/label.html");
    }

    /**
     * Public, so it can be called through any reference to this activity, such as the one passed
     * to Html; shows an OFFLINE toast and switches the WebView to the bundled offline page.
     */
    public void loadOffline()
    {
        Toast.makeText(getApplicationContext(),"OFFLINE",Toast.LENGTH_LONG).show();
        webView.loadUrl("file:///android_asset/offline.html");
    }

    /**
     * Reuses the shared indefinite snack, so it stays visible until closeLoader or onPageFinished
     * dismisses it.
     */
    public void showLoader()
    {
        snack.setText("Loading ....");
        snack.show();
    }

    /**
     * Unlike the loader, each message gets a new timed Snackbar on the WebView's root view.
     */
    public void showMessage(String text)
    {
        Snackbar.make(webView.getRootView(), text ,Snackbar.LENGTH_LONG).show();
    }

    public void closeLoader()
    {
        snack.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates unreadmenu, whose action_back item is routed to onBackPressed below.
        getMenuInflater().inflate(R.menu.unreadmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_back) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer =(DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent homeIntent=new Intent(LabelActivity.this,MainActivity.class);
            homeIntent.putExtra("fromlabels",true);
            startActivity(homeIntent);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home) {
            Intent homeIntent=new Intent(LabelActivity.this,MainActivity.class);
            homeIntent.putExtra("fromlabels",true);
            startActivity(homeIntent);
        }else if (id == R.id.nav_youtube) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://videos.example/channel/sample-channel/videos"));
            startActivity(intent);
        } else if (id == R.id.nav_offline) {
            Intent offlineIntent=new Intent(LabelActivity.this,OfflineView.class);
            startActivity(offlineIntent);
        } else if (id == R.id.nav_unread) {
            Intent unreadIntent=new Intent(LabelActivity.this,Unread.class);
            startActivity(unreadIntent);
        } else if (id == R.id.nav_about) {
            Intent intent=new Intent(LabelActivity.this,About.class);
            startActivity(intent);
        }else if (id == R.id.nav_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download the Sample Blog app on Google Playstore for the latest News and Gist... \n\n https://apps.example/details?id=sample.blog.app");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else if (id == R.id.nav_rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/details?id=sample.blog.app"));
            startActivity(intent);

        }else if(id == R.id.nav_cat_sports){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Sports");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_tech){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Technology");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_celebs){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Celebs");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_entertainment){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Entertainment");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_events){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Events");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_inspiration){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Inspiration");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_news){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "News");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_business){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Business");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_world){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "World");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_howto){
            Intent labelIntent = new Intent(LabelActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "How%20to");
            startActivity(labelIntent);
        }

        // The drawer is closed whatever was chosen, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }
}
