/*
 * Runs the home feed. It starts AlarmService and shows a splash layout that fades out over 5000 ms
 * before loading the bundled home.html into a WebView, whose script reaches an Html object as
 * "api". Html's static paging state (nextPageToken, firstPost) is shared with this activity, which
 * resets it before every manual refresh, then replaces the bridge and reloads the page. Link taps
 * are split by the WebViewClient into feed reloads, local asset loads and articles opened in
 * ArticleView. A single indefinite Snackbar serves as the loading indicator for both the page
 * callbacks and the public loader methods, while the drawer and menu lead to categories, search
 * and other screens.
 */
package com.fentetra.emmolyineblog;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import util.Html;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * One indefinite Snackbar shared by the WebViewClient callbacks and showLoader/closeLoader; it
     * stays up until dismissed.
     */
    public Snackbar snack;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = (WebView) findViewById(R.id.view);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Started on every creation of this activity, including returns from LabelActivity.
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmService.class);
        startService(alarmIntent);

        final FrameLayout layout = (FrameLayout) findViewById(R.id.mainc);
        final RelativeLayout splashlayout = (RelativeLayout) findViewById(R.id.splash);
        // Fades the splash from fully opaque to transparent over 5000 ms; the listener set below
        // switches to the feed when it ends.
        final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(5000);
        fadeOut.setStartTime(5000);
        snack = Snackbar.make(layout, "", Snackbar.LENGTH_INDEFINITE);

        final FloatingActionButton refresh = (FloatingActionButton) findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops "fromlabels", empties Html.nextPageToken and sets firstPost so the shared
                // paging state begins again, then swaps in a new Html bridge, which WebView
                // injects only on the next load, and reloads.
                getIntent().removeExtra("fromlabels");
                Html.nextPageToken = "";
                Html.firstPost=true;
                webView.removeJavascriptInterface("api");
                webView.addJavascriptInterface(new Html(getApplicationContext(),MainActivity.this,null), "api");
                webView.reload();
            }
        });

        final SwipeRefreshLayout swiper = (SwipeRefreshLayout) findViewById(R.id.homerefresh);
        swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as the refresh button, plus the spinner, which onPageFinished or the
                // M+ error callback turns off.
                swiper.setRefreshing(true);
                getIntent().removeExtra("fromlabels");
                Html.nextPageToken = "";
                Html.firstPost=true;
                webView.removeJavascriptInterface("api");
                webView.addJavascriptInterface(new Html(getApplicationContext(),MainActivity.this,null), "api");
                webView.reload();

            }
        });


        final AdView adview = (AdView) findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handled only below M, where this legacy overload receives load errors; from M
                // on, the request-based overload below takes over and also stops the spinner.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    snack.setText("Failed to connect");
                    snack.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean load = true;
                // links starting with "http://re" ask for a fresh reload of the feed
                if (url.startsWith("http://re")){
                    Html.nextPageToken = "";
                    Html.firstPost=true;
                    webView.removeJavascriptInterface("api");
                    webView.addJavascriptInterface(new Html(getApplicationContext(),MainActivity.this,null), "api");
                    webView.reload();
                }else if(url.startsWith("file://")){
                    load = false;
                } else {
                    loadArticle(url,"");
                }
                return load;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                snack.setText("Failed to connect");
                snack.dismiss();
                swiper.setRefreshing(false);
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

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // SINGLE_COLUMN lays all content out in one column the width of the view.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        // This first bridge takes the activity itself as its context, while the refresh paths pass
        // the application context; the third argument is null in every construction here.
        webView.addJavascriptInterface(new Html(this,this,null), "api");

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // After the fade, the splash is hidden, the feed is loaded and the toolbar and
                // refresh button are made visible.
                splashlayout.setVisibility(View.GONE);
                webView.loadUrl("file:///android_asset/home.html");
                toolbar.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
            }

        });

        // Attaching the animation to the splash view is what lets fadeOut.start() play it on that
        // view.
        splashlayout.setAnimation(fadeOut);
        // Coming back from LabelActivity with "fromlabels" set skips the fade and loads the feed
        // at once; otherwise the fade starts and its end loads the feed.
        if (getIntent().hasExtra("fromlabels")) {
            splashlayout.setVisibility(View.GONE);
            webView.loadUrl("file:///android_asset/home.html");
            toolbar.setVisibility(View.VISIBLE);
        }else {
            fadeOut.start();
        }
    }

    /**
     * Fetches the posts endpoint under Html.blogApi on an AsyncTask worker, reading the response
     * line by line, then posts a load of home.html to the UI thread, since WebView may only be
     * touched there; any exception, including a failed connection, is swallowed and the page is
     * not loaded.
     */
    public void LoadData()
    {
        try {
            AsyncTask<URL, Integer, Long> task = new AsyncTask<URL, Integer, Long>() {
                @Override
                protected Long doInBackground(URL... params) {

                    try {
                    URL connection = new URL(Html.blogApi+"/posts?key=YOUR_API_KEY");
                        InputStreamReader is = new InputStreamReader(connection.openStream());

                        StringBuilder builder= new StringBuilder();

                        BufferedReader buffer=new BufferedReader(is);

                        String read = buffer.readLine();
                        while (read!=null)
                        {
                            builder.append(read);
                            read = buffer.readLine();
                        }
                        buffer.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("file:///android_asset/home.html");
                            }
                        });

                     } catch (Exception e) {
                    }

                    return null;
                }
            };
            // execute starts the worker; the outer catch covers the MalformedURLException that the
            // URL constructor can throw.
            task.execute(new URL("http://www.sample-site.example"));
        }catch (Exception e){
        }
    }

    /**
     * Shows an OFFLINE toast and switches the WebView to the bundled offline page.
     */
    public void loadOffline()
    {
        Toast.makeText(getApplicationContext(),"OFFLINE",Toast.LENGTH_LONG).show();
       webView.loadUrl("file:///android_asset/offline.html");
    }

    /**
     * This helper and the ones below swallow any exception, so a caller never sees a failure from
     * the Snackbar or WebView.
     */
    public void showLoader()
    {
        try {
            snack.setText("Loading ....");
            snack.show();
        }catch (Exception e){
        }
    }

    /**
     * A new timed Snackbar on the root view for each message, separate from the shared loader.
     */
    public void showMessage(String text)
    {
        try{
            Snackbar.make(webView.getRootView(), text ,Snackbar.LENGTH_LONG).show();
        }catch (Exception e){
        }
    }

    public void closeLoader()
    {
        try {
            snack.dismiss();
        }catch (Exception e){
        }
    }

    /**
     * Reloads whatever page is current, e.g. the offline page after loadOffline.
     */
    public void reloadOffline()
    {
        try {
            webView.reload();
        }catch (Exception e){
        }
    }

    /**
     * Opens ArticleView with "url" and "title" extras; link taps from the feed pass an empty
     * title.
     */
    public void loadArticle(String url, String title)
    {
        Intent articleIntent = new Intent(MainActivity.this, ArticleView.class);
        articleIntent.putExtra("url", url);
        articleIntent.putExtra("title",title);
        startActivity(articleIntent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Category entries start LabelActivity with the exact strings its onCreate matches,
        // "How%20to" kept encoded; the other entries open app screens, an external link through
        // ACTION_VIEW, or a plain-text share chooser.
        int id = item.getItemId();

        if (id == R.id.nav_youtube) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://videos.example/channel/sample-channel/videos"));
            startActivity(intent);
        } else if (id == R.id.nav_offline) {
            Intent offlineIntent=new Intent(MainActivity.this,OfflineView.class);
            startActivity(offlineIntent);
        } else if (id == R.id.nav_unread) {
            Intent unreadIntent=new Intent(MainActivity.this,Unread.class);
            startActivity(unreadIntent);
        } else if (id == R.id.nav_about) {
            Intent intent=new Intent(MainActivity.this,About.class);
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
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Sports");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_tech){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Technology");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_celebs){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Celebs");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_entertainment){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Entertainment");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_events){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Events");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_inspiration){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Inspiration");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_news){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "News");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_business){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "Business");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_world){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "World");
            startActivity(labelIntent);
        }else if(id == R.id.nav_cat_howto){
            Intent labelIntent = new Intent(MainActivity.this, LabelActivity.class);
            labelIntent.putExtra("label", "How%20to");
            startActivity(labelIntent);
        }

        // Closes the drawer after any choice; returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mainhome supplies the action_search item handled below.
        getMenuInflater().inflate(R.menu.mainhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Stops any page load in progress before the Search screen opens.
            webView.stopLoading();
            Intent intent = new Intent(MainActivity.this, Search.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
