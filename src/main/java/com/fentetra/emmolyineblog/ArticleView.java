/*
 * Shows one blog post in a WebView, taking it from Html.postmap by the "url" extra, from a JSON
 * "postdata" extra, or, with the "OfflineMode" extra, from Html.offlinepostmap. Online posts are
 * marked read with an empty file, their images are restyled, and the content is wrapped in a page
 * whose onload script asks the "api" bridge (an Html object) for related posts and appends them to
 * the "suggest" div. One button saves the post on a background thread: its images go into
 * savedimages and its rewritten JSON into "<id>.article". Another button shares the link. The
 * WebViewClient drives a shared loading snackbar and a retry counter, and sends blog links into
 * new ArticleView instances.
 */
package com.fentetra.emmolyineblog;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import util.Html;

public class ArticleView extends AppCompatActivity {


    /**
     * Looked up by url, then replaced by the parsed "postdata" extra when one is present. It can
     * be null, and saveArticle rewrites its "content" entry.
     */
    JSONObject post;

     String title;
     String url;
     /**
      * Set to the post id only on the online display path; otherwise it stays null.
      */
     public String pid;
    /**
     * First label of the post, or empty when the post has no labels.
     */
    public String label = "";
     /**
      * Reloads attempted since the last page finished; onPageFinished resets it.
      */
     int trials = 0;
 WebView webView;
    /**
     * Indefinite snackbar shared by the page callbacks and closeLoader.
     */
    Snackbar snack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_view);






        AdView adview = (AdView) findViewById(R.id.artcleadview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);

         url =  getIntent().getStringExtra("url");
         // May be null here. A "postdata" extra can still replace it, and a null post outside
         // offline mode sends the link to the browser further down.
         post = Html.postmap.get(url);
          title = getIntent().getStringExtra("title");

        webView = (WebView)findViewById(R.id.articleview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.articletoolbar);
        setSupportActionBar(toolbar);
       toolbar.setTitle(title);

         snack = Snackbar.make(findViewById(R.id.mainb),"",Snackbar.LENGTH_INDEFINITE);
        // Any failure here (bad JSON, a null post or id, a name escaping the files dir) is
        // swallowed, so the page still opens and only the read mark is lost.
        try {
        if(!getIntent().hasExtra("OfflineMode")) {

            if(getIntent().hasExtra("postdata")) {
                JSONParser jsonParser = new JSONParser();
                post = (JSONObject)jsonParser.parse(getIntent().getStringExtra("postdata"));

            }
            // An empty "<id>.read" file marks the post as read
            String postid = (String)post.get("id");
                    File readFile
                            = fileInFilesDir(postid + ".read");
                    // FileWriter creates or truncates the file; only the file's existence matters.
                    FileWriter writer = new FileWriter(readFile);
                    writer.write("");
                writer.close();

        }
        }
        catch (Exception e){

        }


        FloatingActionButton saveoffline = (FloatingActionButton)findViewById(R.id.saveoffline);
        saveoffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // saveArticle downloads the images, which Android allows only off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // In offline mode the click does nothing.
                            if (!getIntent().hasExtra("OfflineMode")) {
                                saveArticle();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Snackbar.make(view, "Post Saved", Snackbar.LENGTH_SHORT).show();
                                    }
                                });


                            }
                        } catch (final Exception e) {
                            // saveArticle wraps write errors in RuntimeException; its message is
                            // shown as a toast. Failed image downloads are skipped inside
                            // saveArticle and never reach this point.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });


                        }
                    }
                }).start();
        }});









        FloatingActionButton share = (FloatingActionButton)findViewById(R.id.sharearticle);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareurl = url;
                if(getIntent().hasExtra("OfflineMode")){

                    // In offline mode url is only a key into offlinepostmap; the post's "url"
                    // entry holds the address to share.
                    shareurl = (String) Html.offlinepostmap.get(url).get("url");

                }


                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareurl);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent,"Share"));
            }
        });


        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         // From M on, the three-argument overload below handles
                                         // errors, so this one acts only on older releases.
                                         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                             // Allows four reloads before giving up. Trace: trials
                                             // goes 0→1, 1→2, 2→3, 3→4, and at 4 the test passes.
                                             // trials is not reset in this branch.
                                             if (trials > 3) {
                                                 snack.setText("Failed to connect");

                                             } else {
                                                 trials++;
                                                 webView.reload();
                                             }
                                             snack.dismiss();
                                         }
                                     }

                                     @TargetApi(Build.VERSION_CODES.M)
                                     @Override
                                     public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                                         // Allows sixteen reloads (trials 0 through 15) before
                                         // giving up, then resets trials so the next error starts
                                         // a new round. This callback fires for any failed
                                         // resource, images included, and each time it reloads the
                                         // whole page.
                                         if (trials > 15) {
                                             snack.setText("Failed to connect");
                                             trials = 0;
                                         } else {
                                             trials++;
                                             webView.reload();
                                         }
                                         snack.dismiss();

                                     }


                                     // Links to the blog itself open in a new ArticleView, others in the browser,
                                     // away from this page's "api"
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         if (!url.startsWith("http://www.site.example/")
                                                 && !url.startsWith("http://www.site.example/?m=1")
                                                 && !url.startsWith("http://site.example/")
                                                 && !url.startsWith("http://site.example/?m=1")
                                                 && !url.startsWith("https://www.site.example/")
                                                 && !url.startsWith("https://www.site.example/?m=1")
                                                 && !url.startsWith("https://site.example/")
                                                 && !url.startsWith("https://site.example/?m=1")
                                                 && !url.startsWith("http://www.site.example")
                                                 && !url.startsWith("http://www.site.example?m=1")
                                                 && !url.startsWith("http://site.example")
                                                 && !url.startsWith("http://site.example?m=1")
                                                 && !url.startsWith("https://www.site.example")
                                                 && !url.startsWith("https://www.site.example?m=1")
                                                 && !url.startsWith("https://site.example")
                                                 && !url.startsWith("https://site.example?m=1")) {
                                             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                         } else {
                                             // Passes an empty title. The new ArticleView shows
                                             // the post only if the link is a key in Html.postmap;
                                             // otherwise it opens the link in the browser and
                                             // finishes.
                                             loadArticle(url, "");
                                         }

                                         // Returning true stops the WebView from loading the link
                                         // itself, in both branches.
                                         return true;
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         snack.setText("Loading.....");
                                         snack.show();
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // A page that finishes loading clears the retry count.
                                         trials = 0;
                                         snack.dismiss();

                                     }
                                 }
        );
        WebSettings settings = webView.getSettings();
        // Needed for the onload getPosts script and the "api" bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        // The offline page refers to saved images by absolute file path, which needs file access.
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        // Uses cached resources whenever they exist, even stale ones, and goes to the network only
        // on a miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Exposes the Html object as window.api. The page's getPosts calls api.getPostsRelated();
        // a result of "def" leaves the suggestions empty, and any script error is caught silently.
        webView.addJavascriptInterface(new Html(getApplicationContext(),this), "api");

if(getIntent().hasExtra("OfflineMode")){
    // This local shadows the field. The offline post comes only from offlinepostmap, keyed by the
    // url extra.
    JSONObject post = Html.offlinepostmap.get(url);
    String content = (String) post.get("content");
    String title = (String)post.get("title");


    // Title and content are inserted as raw HTML, without escaping.
    String html = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "\n" +
            "<head>\n" +
            "\n" +
            "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
            "    <meta name=\"author\" content=\"\">\n" +
            "\n" +
            "\n" +
            "\n" +
            "</head>\n" +
            "\n" +
            "<body ><br><br><h2 style=\"font-color: steelblue;\">"+title+"</h2><br><br>\n"+content + "" + "" + ""+ "</body></html>";

    // the saved images are files: their absolute paths resolve against the file: base
    webView.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
}else if(post == null){
    // a blog link to a post that isn't loaded opens in the browser
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    // Finishing here means back does not return to an empty view.
    finish();
}else {

    // These locals shadow the title and url fields; the toolbar keeps the title from the extra.
    String title = (String) post.get("title");
    String url = (String) post.get("url");
    String content = (String) post.get("content");
    String postid = (String) post.get("id");
    pid = postid;
    String published = post.get("published").toString();
    // Keeps the first ten characters, the date part if the value is ISO-formatted. The value must
    // have at least ten characters, or substring throws.
    published = published.substring(0, 10);

    JSONArray labels = (JSONArray) post.get("labels");


    Document doc = Jsoup.parse(content);

    // The styling applies only to the view being shown; saveArticle re-parses the unmodified
    // content.
    for (Element e : doc.getElementsByTag("img")) {
        Attributes a = e.attributes();
        a.put("style", "float: left; border: 5px solid steelblue; width: 95%; height: auto;");
    }
    content = doc.html();

    // Only the first label is kept.
    if(labels != null && labels.size() > 0) {
        this.label = (String) labels.get(0);
    }

    // The post sits in a bordered box under the title and date. The empty "suggest" div receives
    // the related posts that getPosts fetches after load.
    String web_content = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "\n" +
            "<head>\n" +
            "\n" +
            "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
            "    <meta name=\"author\" content=\"\">\n" +
            "\n" +
            "\n" +
            "\n" + " \n"+
            "<script>\n" +
            "function getPosts(){\n" +
            "\n" +
            "     try{\n" +
            "\n" +
            "\n" +
            "       var htmldata = api.getPostsRelated();\n" +
            "\n" +
            "       if(htmldata === \"def\"){\n" +
            "\n" +
            "        \n" +
            "\n" +
            "       }\n" +
            "     else{\n" +
            "\n" +
            "      \n" +
            "        var div = document.getElementById(\"suggest\");\n" +
            "\n" +
            "        div.innerHTML = div.innerHTML + htmldata;\n" +
            "       \n" +
            "\n" +
            "      }\n" +
            "\n" +
            "     }\n" +
            "     catch(e){\n" +
            "\n" +
            "     \n" +
            "\n" +
            "     }\n" +
            "\n" +
            "       }\n" +
            "</script></head>\n" +
            "\n" +
            "<body onload=\"getPosts()\"><div style=\"border: 3px solid lightgray; width: 100%; overflow-x: hidden;\"><br><br><h2 style=\"font-color: darkgray;text-align: left; margin-left: 1px; margin-right: 2px; \">" + title + "</h2>" +
            "<hr>" +
            "<b> &nbsp &nbsp" + published + "</b>"+
            "<hr>" +
            "<br>" +
            "\n<div style=\"width: 94%; margin-left: 3%; margin-right: 3%;\" >"+ content + " <br></div>" + "" + "" + "</div>"+
            "<div id=\"suggest\" style=\"width: 100%;\"></div>" + "" + "</body></html>";


    // With a null base URL, relative links in the content do not resolve against the blog;
    // absolute image URLs load from the network.
    webView.loadDataWithBaseURL(null, web_content, "text/html", "UTF-8", null);
}


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_back) {
            onBackPressed();
            return true;
        }
        else if(id == R.id.action_refresh){

            // Reloading fires onPageStarted again, which shows the loading snackbar.
            webView.reload();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){

        // When the view was opened with "notify", back starts MainActivity without finishing this
        // activity.
        if(getIntent().hasExtra("notify")){

            Intent launch = new Intent(this,MainActivity.class);
            startActivity(launch);

        }
        else{
            super.onBackPressed();

        }

    }


    /**
     * Runs on the background thread started by the save button, and needs a non-null post. Each
     * img gets fixed sizing; its src is downloaded into savedimages under a random UUID name, and
     * src is pointed at that absolute path. An image that fails keeps its original src. The
     * rewritten HTML then replaces post's content, and post's JSON is written to "<id>.article".
     */
    public void saveArticle(){
        String content = (String) post.get("content");
        String postid = (String) post.get("id");
        Document doc = Jsoup.parse(content);
        Elements images = doc.getElementsByTag("img");
        String imagesdirpath = getFilesDir().getAbsolutePath() + "/savedimages";
        File imagesdir = new File(imagesdirpath);
        if(!imagesdir.exists()){
            // The result of mkdirs is ignored. If the directory can't be made, every download
            // fails and all images keep their remote src.
            imagesdir.mkdirs();
        }
        for(Element image : images){
            Attributes a = image.attributes();
            a.put("width", "80%");
            a.put("height", "auto");
           a.put("style", "align: middle");

            String imagesrc = a.get("src");
            // A random name per image avoids clashes between posts. Saving the same post again
            // downloads every image once more and leaves the earlier files in place.
            String newimageid = UUID.randomUUID().toString();
            String newimagesrc = imagesdirpath + "/" + newimageid;

            try {
                // A relative or scheme-less src such as "//host/a.png" throws here, and that image
                // is skipped.
                URL imageurl = new URL(imagesrc);
                InputStream in = imageurl.openStream();
                FileOutputStream writer = new FileOutputStream(new File(newimagesrc));
                byte[] databytes = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((count = in.read(databytes)) != -1) {
                    writer.write(databytes, 0, count);
                }
                writer.close();
                in.close();
                a.put("src", newimagesrc);
            }
            catch(Exception e){

            }



        }


        // post is changed even if the file write below fails.
        post.put("content", doc.html());


        try {

            FileWriter writer = new FileWriter(fileInFilesDir(postid + ".article"));
            String json = post.toJSONString();
           writer.write(json);

            writer.close();
        } catch(Exception e){
            // Rethrown so the save button's catch can show the failure.
            throw new RuntimeException(e);

        }








    }


    public void closeLoader(){
        snack.dismiss();
    }


    private File fileInFilesDir(String name) throws IOException {
        // Both paths are canonicalized, so ".." and symlinks are resolved before the check.
        File base = getFilesDir().getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        // The separator suffix rejects the files dir itself and siblings such as "files2".
        // Example: "../x.read" resolves outside the files dir, and this throws IOException.
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }


    public static String getImageUrl(String content) {
        // Delegates to Html.getImageUrl.
        return Html.getImageUrl(content);
    }





    /**
     * Starts a fresh instance rather than reusing this one; it finds the post only if link is a
     * key in Html.postmap.
     */
    public void loadArticle(String link, String title){

        Intent intent = new Intent(this,ArticleView.class);
        intent.putExtra("url", link);
        intent.putExtra("title",title);
        startActivity(intent);

    }
}
