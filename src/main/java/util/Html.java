/*
 * Builds HTML fragments for the app's web views from Blogger v3 post lists and from article files
 * saved on the device, and exposes them to page script through @JavascriptInterface methods. The
 * constructors put the context and the calling activity into static fields, which every later call
 * reads, so the matching activity must create an Html instance before its page calls getPosts,
 * getPostsUnread, getPostsLabel or getPostsRelated. Each of those builds a request URL and hands
 * it to a getPostBase method. That method reads the JSON, falling back to a home.cache file in
 * most variants when the connection cannot be opened. It records each rendered post in postmap by
 * URL and concatenates Bootstrap-style markup. Paging state lives in nextPageToken and firstPost:
 * the first page gets the banner, slider and two-card sections, and later pages get grid cards
 * only.
 */
package util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fentetra.emmolyineblog.ArticleView;
import com.fentetra.emmolyineblog.LabelActivity;
import com.fentetra.emmolyineblog.MainActivity;
import com.fentetra.emmolyineblog.Unread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Holds no per-instance state: all fields are static, so every instance and every static call
 * share one context, one set of activity references and one paging position.
 */
public class Html {
    // The blog's Blogger v3 API address; put the blog's id here and its API key in the URLs below.
    public static String blogApi = "https://www.googleapis.com/blogger/v3/blogs/YOUR_BLOG_ID";
    /**
     * Context whose files directory holds home.cache, the per-label cache folders, the <id>.read
     * markers and the .article files; each constructor sets it.
     */
    static Context ctx=null;
    /**
     * Main activity, set only by the three-argument constructor; getPosts, getPostBase, loading,
     * loadArticle and reloadOffline call into it and need it to be set first.
     */
    static MainActivity main=null;
    /**
     * Activity for the unread list; getPostsUnread and getPostBaseUnread show and close its loader
     * and show its network message.
     */
    static Unread unread=null;
    /**
     * Article screen whose pid and label fields drive the related-posts block; set only by the
     * ArticleView constructor.
     */
    static ArticleView articleActivity=null;
    /**
     * Label screen whose label field chooses the filter in getPostsLabel; set only by the
     * LabelActivity constructor.
     */
    static LabelActivity labelActivity=null;
    /**
     * A null argument leaves the stored value alone, so new Html(c, null, unreadActivity) keeps a
     * main activity stored by an earlier call and replaces only the unread one.
     */
    public Html(Context c, MainActivity mainActivity, Unread unreadActivity){
        if(c!=null) {
            ctx = c;
        }
        if(mainActivity!=null) {
            main = mainActivity;
        }
        if(unreadActivity!=null){
            unread = unreadActivity;
        }
    }
    /**
     * Unlike the three-argument constructor, this one assigns both fields unconditionally, so
     * passing null clears the stored context or label activity.
     */
    public Html(Context c,LabelActivity activity){
        ctx = c;
        labelActivity = activity;
    }
    /**
     * Assigns both fields unconditionally, as the label constructor does; the article's pid and
     * label are read only later, when getPostsRelated runs.
     */
    public Html(Context c, ArticleView articleView){
        ctx = c;
        articleActivity = articleView;
    }
    /**
     * Lets page script read the paging token; an empty string means the next getPosts or
     * getPostsOne call asks for the first page.
     */
    @JavascriptInterface
    public static String nextToken(){
        return nextPageToken;
    }

    /**
     * Resetting the token and firstPost before handing off makes the next getPosts call request
     * page one again and rebuild the banner, slider and two-card header.
     */
    @JavascriptInterface
    public void reloadOffline(){
        nextPageToken="";
        firstPost=true;
        main.reloadOffline();
    }
    /**
     * Post JSON keyed by post URL, written every time a post is rendered by any getPostBase
     * method; a URL seen again replaces its entry with the newer object.
     */
    public static HashMap<String,JSONObject> postmap = new HashMap<String, JSONObject>();
    /**
     * Filled only by getOfflinePosts, from the saved .article files, keyed by post URL.
     */
    public static HashMap<String,JSONObject> offlinepostmap = new HashMap<String, JSONObject>();
    /**
     * Returns null for a URL that no list has rendered since the process started.
     */
    public static JSONObject getContent(String url){
        return postmap.get(url);
    }
    public static void saveContent(String url,JSONObject json){
        postmap.put(url,json);
    }
    /**
     * Set by getPostBase (only when online) and by getPostsOne from each response. The empty value
     * selects page one and is also the condition for rewriting home.cache.
     */
    public static String nextPageToken="";
    /**
     * True until getPostBase has rendered once. While true, getPosts skips the loader and
     * getPostBase adds the header sections and skips the first two posts in the grid.
     */
    public static Boolean firstPost=true;
    /**
     * Read by getPostsUnread to choose between showing the loader and returning "def", and by
     * getPostBaseUnread to decide whether to close the loader after each card.
     */
    public static Boolean firstPostUnread=true;


    /**
     * Renders a label's post list with the same three header sections as the first home page plus
     * a three-column grid. The response, or the cached copy when offline, is written to
     * files/<label>/home.cache. With no network and no cache, the FileInputStream constructor
     * throws FileNotFoundException, which reaches getPostsLabel.
     */
    public static String getPostBaseLabel(URL connection,String label)throws Exception{
        // One cache folder per label name, directly under the app's files directory.
        File labelCacheDir = new File(ctx.getFilesDir().getAbsolutePath()+"/"+label);
        String html = "";

        String line;
        int htmlRow=0;
        InputStreamReader is;
        // Set only when the cached copy was read; each grid card then asks the label screen to
        // show the network message.
        Boolean offmode = false;
        try {
            is = new InputStreamReader(connection.openStream());

        } catch (Exception e){
            // no network: fall back to the cached copy for this label
            is = new InputStreamReader(new FileInputStream(new File(labelCacheDir.getAbsolutePath()+"/home.cache")));
            offmode = true;
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader buffer = new BufferedReader(is);
        // Lines are joined with no separator, which JSON tolerates because newlines outside string
        // values are only whitespace.
        line = buffer.readLine();

        while(line != null){
            builder.append(line);
            line = buffer.readLine();
        }
        buffer.close();

        String json = builder.toString();
        // mkdir makes just this one level, which is enough because its parent is the app's files
        // directory.
        if(!labelCacheDir.exists()){
            labelCacheDir.mkdir();
        }
        // Written after every read, online or not; in offline mode it writes back the same text it
        // just read.
        File labelCache = new File(labelCacheDir.getAbsolutePath()+"/home.cache");
        FileWriter writer = new FileWriter(labelCache);
        writer.write(json);
        writer.close();

        JSONParser parser = new JSONParser();

        // If the body has no items key, posts is null and the first for-each throws a
        // NullPointerException, which getPostsLabel catches.
        JSONObject body = (JSONObject)parser.parse(json);
        JSONArray posts = (JSONArray)body.get("items");
        // This local shadows the static firstPost, so the label page always gets the header
        // sections and the home page's paging flag is left untouched.
        Boolean firstPost = true;



        if (firstPost) {



            // Opens the outer row and column that the closing tags after the slider loop shut.
            html += "<div class=\"row\" style=\"background-color: white;\"  >";
            html += "<div  class=\"col-sm-12\" style=\"margin-left: 0px; margin-right: 0px; background-color: white; width: 100%;\" >";

            html += "<br><span class=\"label label-primary\" style=\"font-size: 15px;\" > News Flash </span>\n" +
                    "           \n" +
                    "             <div id=\"bannerzone\" style=\"width: 100%; height: 50px; border: solid 3px steelblue; border-radius: 2px; background-color: white;\">";


            // Every post gets a hidden banner (display: none) whose id is the post id plus
            // "banner"; nothing in this method makes any of them visible.
            for (Object object : posts) {
                JSONObject post = (JSONObject) object;
                String title = Html2.escapeHtml((String) post.get("title"));
                String posturl = (String) post.get("url");
                String postcontent = (String) post.get("content");
                String postid = (String) post.get("id");
                saveContent(posturl, post);
                // Keeps the first ten characters of the published timestamp, the yyyy-mm-dd part
                // of an RFC 3339 value.
                String postpublished = post.get("published").toString().substring(0, 10);
                String imageurl = getImageUrl(postcontent);
                String postPreview = getPreview(postcontent);
                if (postPreview.length() > 5) {
                    postPreview = postPreview+"...";

                }


                html += "<div id=\"" + postid + "banner\" class=\"row banners\" style=\"display: none;\" > \n" +
                        "                     <div class=\"col-sm-12\" ><a href=\"" + posturl + "\" style=\"text-decoration: none;\" ><h5> " + title + "</h5></a></div>\n" +
                        "                 </div>";


            }

            html += "</div>";
            html += "<br><span class=\"label label-primary\" style=\"font-size: 15px;\" > Headlines </span>\n" +
                    "            \n" +
                    "           <center><div id=\"slidezone\" style=\"width: 100%; height: 250px; background-color: white;\">";
            // slidebreak counts slides and the loop stops after the fifth, so there are at most
            // five slides; a list of three posts yields three.
            int slidebreak = 0;


            for (Object object : posts) {
                slidebreak++;
                JSONObject post = (JSONObject) object;
                String title = Html2.escapeHtml((String) post.get("title"));
                String posturl = (String) post.get("url");
                String postcontent = (String) post.get("content");
                String postid = (String) post.get("id");
                JSONArray labelarray = (JSONArray) post.get("labels");
                saveContent(posturl, post);
                String postpublished = post.get("published").toString().substring(0, 10);
                String imageurl = getImageUrl(postcontent);
                String postPreview = getPreview(postcontent);
                if (postPreview.length() > 70) {
                    postPreview = postPreview.substring(0, 70)+"...";

                }
                if (postPreview.length() > 5) {
                    postPreview = postPreview+"...";

                }
                // Defaults used when a post has no labels or its first label is not one of the
                // listed ones: black strip and white title text.
                String labelleft = "black";
                String fontc = "white";
                String postlabel = "";
                // Only the first label matters, compared without case. Sports or Sport gives a
                // yellow strip and black text, Entertainment and Celebs give pink, and News gives
                // red.
                if (labelarray != null) {
                    if (labelarray.size() > 0) {
                        postlabel = (String) labelarray.get(0);
                        if (postlabel.equalsIgnoreCase("Sports") || postlabel.equalsIgnoreCase("Sport")) {
                            fontc = "black";

                        }

                        if (postlabel.equalsIgnoreCase("Sports") || postlabel.equalsIgnoreCase("Sport")) {
                            labelleft = "yellow";
                        } else if (postlabel.equalsIgnoreCase("Entertainment")) {
                            labelleft = "pink";
                        } else if (postlabel.equalsIgnoreCase("News")) {
                            labelleft = "red";
                        } else if (postlabel.equalsIgnoreCase("Celebs")) {
                            labelleft = "pink";
                        }
                    }
                }



                // Each slide is hidden and has the id <postid>slide. The strip at top 170px with
                // 80px height and 0.5 opacity tints the lower band of the 250px image, behind the
                // title row.
                html += "<div id=\"" + postid + "slide\"  class=\"sliders\" style=\"width: 100%; display: none; height: 250px;background-image: url('" + imageurl + "'); background-size: cover; position: relative;\" >\n" +
                        "<a href=\"" + posturl + "\" style=\"text-decoration: none;\">\n" +
                        "<div style=\"position: absolute; left: 0%; bottom: 80px; background-color: black; \" >\n" +
                        "<center><p style=\"font-size: 14px; color: white; margin-top: 5px;  margin-bottom: 5px; \" ><b> &nbsp &nbsp " + postlabel + " &nbsp &nbsp </b></p></center>\n" +
                        "</div>\n" +
                        "<div style=\"width:100%; position: absolute; left: 0%; top: 170px; height: 80px; background-color: " + labelleft + "; opacity: 0.5;  \" ></div>\n" +
                        "<div style=\"width:100%; position: absolute; left: 0%; top: 170px; height: 80px;background-color: transparent;\" >\n" +
                        "\n" +
                        "    <p style=\"color: " + fontc + "; font-size: 14px; text-align: left; \" ><b>" + title + "</b></p>\n" +
                        "    <div class=\"row\"  >\n" +
                        "        <div class=\"col-xs-2\" >\n" +
                        "            <img style=\"width: 25px; height:  auto;\" src=\"date.png\" >\n" +
                        "\n" +
                        "        </div>\n" +
                        "        <div class=\"col-xs-5\" >\n" +
                        "            <p style=\"color: white; text-align: left;  font-size: 12px; \" > " + postpublished + " </p>\n" +
                        "        </div>\n" +
                        "        <div class=\"col-xs-5\" >\n" +
                        "            <p class=\"btn btn-xs btn-primary\" style=\"float: right; margin-right: 5px;\" > Read More </p>\n" +
                        "        </div>\n" +
                        "\n" +
                        "    </div>" +
                        "<br>\n" +
                        "</div>\n" +
                        "\n" +
                        "</a>\n" +
                        "</div>";
                if (slidebreak == 5) {
                    break;
                }


            }
            html += "</div>";
            html += " <br></div></div> ";


        }

        // Counts cards; the check after each card breaks once the count passes 1, so at most the
        // first two posts appear side by side.
        int doublebreaker = 0;
        if (firstPost) {
            html += "<div class=\"row\" style=\"background-color: white; \" ><div class=\"col-sm-12\" style=\" width: 100%;\" style=\"margin-left: 0px; margin-right: 0px; width: 100%;\" >";

            // The first card has no left margin and the second gets 6%, so 46% + 6% + 46% fits
            // within one row.
            String mleft = "0px";

            for (Object object : posts) {
                doublebreaker++;
                JSONObject post = (JSONObject) object;
                String title = Html2.escapeHtml((String) post.get("title"));
                String posturl = (String) post.get("url");
                String postcontent = (String) post.get("content");
                String postid = (String) post.get("id");
                saveContent(posturl, post);
                String postpublished = post.get("published").toString().substring(0, 10);
                String imageurl = getImageUrl(postcontent);
                String postPreview = getPreview(postcontent);
                if (postPreview.length() > 5) {
                    postPreview = postPreview+"...";

                }


                html += "<div style=\"width: 46%; background-color: white; float: left; margin-left: " + mleft + ";\" >\n" +
                        "<a href=\"" + posturl + "\" style=\"text-decoration: none;\">\n" +
                        "\n" +
                        "<div style=\"width:100%; height: 120px; background-image: url('" + imageurl + "'); background-size: cover; \" ></div>\n" +
                        "<div style=\"width:100%; \" >\n" +
                        "\n" +
                        "    <p style=\"color: black; font-size: 12px; \" ><b>" + title + "</b></p>\n" +
                        "    <div class=\"row\"  >\n" +
                        "      \n" +
                        "        <div class=\"col-sm-12\" >\n" +
                        "            <p style=\"color: steelblue;text-align: right;  font-size: 12px; \" ><b>" + postpublished + "</b></p>\n" +
                        "        </div>\n" +
                        "        \n" +
                        "\n" +
                        "    </div>\n" +
                        "</div>\n" +
                        "\n" +
                        "</a>\n" +
                        "</div>";


                mleft = "6%;";
                if (doublebreaker > 1) {
                    break;
                }


            }

            html += "</div></div>";
        }
        // Cleared before the grid loop, so the check inside the loop always finds it false.
        firstPost = false;
        // Pre-decrement skips while the result is positive. Post 1 gives 2, skip; post 2 gives 1,
        // skip; post 3 gives 0, render. The grid therefore starts at the third post, and later
        // values stay at or below zero.
        int movenext = 3;
        // Counts every post, skipped ones included, so the comparison with posts.size() detects
        // the last post of the whole list.
        int closediv = 0;



        // the first two posts are already shown side by side, the grid starts at the third
        for (Object object : posts) {
            closediv++;
            if (--movenext > 0) {
                continue;

            }

            JSONObject post = (JSONObject) object;
            String title = Html2.escapeHtml((String) post.get("title"));
            String posturl = (String) post.get("url");
            String postcontent = (String) post.get("content");
            String postid = (String) post.get("id");
            saveContent(posturl, post);
            String postpublished = post.get("published").toString().substring(0, 10);
            String imageurl = getImageUrl(postcontent);
            String postPreview = getPreview(postcontent);
            // htmlRow cycles 0, 1, 2. A row opens at 0 and closes at 2 or at the last post. With 4
            // posts, cards 3 and 4 share one row, which closes at post 4 because closediv equals
            // 4.
            if (htmlRow == 0) {

                html += "<div class=\"row\" style=\"background-color: white;\"   >";
            }
            html += "<div class=\"col-sm-4\" style=\"background-color: white; border-bottom: 2px solid steelblue;\" >\n" +
                    "    <a href=\"" + posturl + "\" style=\"text-decoration: none;\">\n" +
                    "<img src=\"" + imageurl + "\" style=\"width: 40%; height: auto; float: left; margin-right: 5px;\" />\n" +
                    "\n" +
                    "<h4 style=\"color: black; \" ><b>" + title + "</b></h4>\n" +
                    "<p style=\"color: black; color: steelblue; \" ><b>>> " +
                    postpublished + " </b></p>\n" +
                    "\n" +
                    "<p style=\"color: black;\" >" + postPreview + "</p>" +
                    "<div class=\"row\" >" +
                    "<div class=\"col-xs-6\" ></div>" +
                    "<div class=\"col-xs-6\" ><p class=\"btn btn-sm btn-primary\" > Read More </p></div>" +
                    "" +
                    "</div>" +
                    "<br>\n" +
                    "\n" +
                    "\n" +
                    "</a>\n" +
                    "</div>";

            if (htmlRow == 2 || closediv == posts.size()) {
                html += "</div>";
            }


            if (htmlRow == 0 || htmlRow == 1) {
                htmlRow++;
            } else {
                htmlRow = 0;
            }

            // The local flag is already false, so the loader is closed after every grid card;
            // extra calls after the first are repeats.
            if (!firstPost) {
                labelActivity.closeLoader();
            }
            // The offline message is requested once per grid card while offmode holds.
            if (offmode) {
                labelActivity.showMessage("Network Failed! Connect and Click Refresh");

            }





        }


        return html;
    }
    /**
     * Fetches posts sharing the open article's label and renders up to two cards, leaving out the
     * article itself. There is no cache fallback: any open, read or parse failure propagates to
     * getPostsRelated.
     */
    public static String getPostBaseRelated(URL connection,String label)throws Exception{
        String html = "";

        String line;
        InputStreamReader is = new InputStreamReader(connection.openStream());
        StringBuilder builder = new StringBuilder();
        BufferedReader buffer = new BufferedReader(is);
        line = buffer.readLine();

        while(line != null){
            builder.append(line);
            line = buffer.readLine();
        }
        buffer.close();

        String json = builder.toString();


        JSONParser parser = new JSONParser();

        JSONObject body = (JSONObject)parser.parse(json);
        JSONArray posts = (JSONArray)body.get("items");

        // Header bar followed by two wrappers; the return statement closes both.
        html+= "<center><p style=\"font-size: 20px; color: white; background-color: steelblue;\" > &nbsp &nbsp Related Posts  &nbsp &nbsp</p></center>";
        html+= "<div style=\"background-color: white; width: 100%;\"><div style=\"margin-left: 0px; margin-right: 0px; width: 100%;\">";
        // x counts rendered cards only. The open article is skipped before the increment, so it
        // never uses up one of the two slots, and the loop breaks as soon as x reaches 2.
        int x =0;
        for(Object object : posts){
            JSONObject post =(JSONObject)  object;
            String title = Html2.escapeHtml((String) post.get("title"));
            String posturl = (String) post.get("url");
            String postcontent = (String) post.get("content");
            String postid = (String) post.get("id");
            // skip the article that is currently open
            if(postid.equalsIgnoreCase(articleActivity.pid)){
                continue;
            }
            x++;
            saveContent(posturl,post);
            String postpublished = post.get("published").toString().substring(0,10);
            String imageurl = getImageUrl(postcontent);
            String postPreview = getPreview(postcontent);
            if(postPreview.length()>5) {
                postPreview = postPreview + "...";

            }

            // Two 48% floated cards with a 2px left margin fit side by side.
            html+=  "<div  style=\"background-color: white; width: 48%;float:left; margin-left: 2px; \" >\n";
            html += "\n" +
                    "                     <div class=\"row\"  > <a href=\""+posturl+"\" style=\"text-decoration: none; \">\n" +
                    "                        <div class=\"col-xs-12\" style=\"overflow: hidden;\" > <br><img src=\""+imageurl+"\" style=\"width: 100%; height:auto; \"/>\n" +
                    "                        <br>\n" +
                    "                        <h6 style=\"color: black;\" >"+title+"</h6>\n" +
                    "                        <p><a  href=\""+posturl+"\" style=\"text-decoration: none; color: white; background-color: steelblue; border: 0px solid steelblue; border-radius: 3px; \" > &nbsp Read More &raquo; &nbsp</a></p>\n" +
                    "\n" +
                    "                        </div>\n" +
                    "                        \n" +
                    "                        \n" +
                    "                        </a>\n" +
                    "                     </div>\n" +
                    "                    \n"+
                    "\n" +
                    "                    </div>";
            if(x>1){
                break;
            }


        }

        // Appends the two closing tags and returns the result in one step.
        return html+="</div></div>";
    }


    /**
     * Renders the first page of posts that have no <id>.read marker in the files directory, as a
     * three-column grid. When the network is unavailable it reads the general home.cache that
     * getPostBase writes, not a label cache.
     */
    public static String getPostBaseUnread(URL connection)throws Exception{
        String html = "";

        String line;
        int htmlRow=0;
        Boolean offmode = false;
        InputStreamReader is ;
        try{
            is = new InputStreamReader(connection.openStream());
        } catch (Exception e){
            is = new InputStreamReader(new FileInputStream(new File(ctx.getFilesDir().getAbsolutePath()+"/home.cache")));
            offmode = true;
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader buffer = new BufferedReader(is);
        line = buffer.readLine();

        while(line != null){
            builder.append(line);
            line = buffer.readLine();
        }
        buffer.close();

        String json = builder.toString();


        JSONParser parser = new JSONParser();

        JSONObject body = (JSONObject)parser.parse(json);
        JSONArray posts = (JSONArray)body.get("items");





        // i counts every post, read or unread, and is compared with posts.size() when closing the
        // last row.
        int i=0;
        for(Object object : posts){
            i++;
            JSONObject post =(JSONObject)  object;
            String title = Html2.escapeHtml((String) post.get("title"));
            String posturl = (String) post.get("url");
            String postcontent = (String) post.get("content");
            String postid = (String) post.get("id");
            // posts already read are marked by a <id>.read file
            File file = new File(ctx.getFilesDir().getAbsolutePath()+"/"+postid+".read");
           if(file.exists())
           {
               continue;
           }
            saveContent(posturl,post);
            String postpublished = post.get("published").toString().substring(0,10);
            String imageurl = getImageUrl(postcontent);
            String postPreview = getPreview(postcontent);
            if(postPreview.length()>5) {
                postPreview = postPreview + "...";

            }
            // Uses the same 0-1-2 row cycle as the other grids, counting only the unread cards
            // that are actually rendered.
            if(htmlRow==0){

                html += "<div class=\"row\">";
            }
            html+= "<div class=\"col-sm-4\" style=\"background-color: white; border-bottom: 2px solid black;\" >\n" +
                    "    <a href=\""+posturl+"\" style=\"text-decoration: none;\">\n" +
                    "<img src=\""+imageurl+"\" style=\"width: 40%; height: auto; float: left; margin-right: 5px;\" />\n" +
                    "\n"+
                    "<h4 style=\"color: black; \" ><b>"+title+"</b></h4>\n"+
                    "<p style=\"color: black; color: steelblue; \" ><b>>> "+
                    postpublished+" </b></p>\n"+
                    "\n"+
                    "<p style=\"color: black;\" >"+postPreview+"</p>" +
                    "<div class=\"row\" >" +
                    "<div class=\"col-xs-6\" ></div>"+
                    "<div class=\"col-xs-6\" ><p class=\"btn btn-sm btn-primary\" > Read More </p></div>" +
                    "" +
                    "</div>" +
                    "<br>\n" +
                    "\n" +
                    "\n" +
                    "</a>\n" +
                    "</div>";

            if(htmlRow==2 || i==posts.size()){
                html+="</div>";
            }


            if(htmlRow==0||htmlRow==1) {
                htmlRow++;
            }else{
                htmlRow=0;
            }

            // While firstPostUnread is true the loader is left alone, and getPostsUnread did not
            // show it in that case either.
            if(!firstPostUnread){
                unread.closeLoader();
            }
            // Requested once per rendered card when the cached copy was used.
            if(offmode){
                unread.showMessage("Network Failed! Connect and Click Refresh");

            }





        }


        return html;
    }
    /**
     * Entry point for the main page's list. On the first call html starts as "def" and no loader
     * is shown; on later calls the loader is shown. A successful getPostBase result replaces html,
     * so "def" reaches the page only when the first load fails.
     */
    @JavascriptInterface
    public static String getPosts(){
        String html="";




        try {

            if(!firstPost) {
                main.showLoader();
            }else{
                html+="def";
            }

            try {
                // Twenty posts per request; when the token is non-empty it is added as pageToken,
                // asking for the page after the last one read.
                URL connection = new URL(blogApi+"/posts?key=YOUR_API_KEY&maxResults=20");
                if(!nextPageToken.isEmpty()) {
                     connection = new URL(blogApi+"/posts?key=YOUR_API_KEY&maxResults=20&pageToken="+nextPageToken);
                }
                html = getPostBase(connection);
            }catch (Exception e){
                // Closes the loader on any failure in building the URL, reading or parsing, so the
                // spinner does not stay up.
                main.closeLoader();
            }




        }catch (Exception e){

        }
        return html;
    }

    /**
     * Always requests page one without a token, so the unread list covers only the twenty newest
     * posts.
     */
    @JavascriptInterface
    public static String getPostsUnread(){
        String html="";




        // Mirrors getPosts: the first call returns "def" if loading fails, and later calls show
        // the loader.
        if(!firstPostUnread) {
            unread.showLoader();
        }else{
            html+="def";
        }

        try {
            URL connection = new URL(blogApi+"/posts?key=YOUR_API_KEY&maxResults=20");
            html = getPostBaseUnread(connection);
        }catch (Exception e){
            unread.closeLoader();
        }

        return html;
    }
    /**
     * Uses the label screen's label, trimmed, as the labels filter; no encoding is applied here,
     * unlike getPostsRelated, which turns spaces into %20.
     */
    @JavascriptInterface
    public static String getPostsLabel(){
        String label = labelActivity.label;
        String html="";

        try {
            URL connection = new URL(blogApi+"/posts?key=YOUR_API_KEY&maxResults=20&labels="+label.trim());
            html+= getPostBaseLabel(connection,label);
        }catch (Exception e){
            labelActivity.closeLoader();
        }
        return html;
    }
    /**
     * Requests posts carrying the open article's label and returns the related block, or an empty
     * string after closing the article screen's loader on failure.
     */
    @JavascriptInterface
    public static String getPostsRelated(){
        String label = articleActivity.label;
        String html="";

        try {
            URL connection = new URL(blogApi+"/posts?key=YOUR_API_KEY&maxResults=20&labels="+label.trim().replace(" ", "%20"));
            html+= getPostBaseRelated(connection,label);
        }catch (Exception e){
            articleActivity.closeLoader();
        }
        return html;
    }
    /**
     * Renders one page for the main list. If the main activity's intent carries a fromlabels
     * extra, it reads home.cache directly and treats the page as the first; otherwise it reads
     * from the network and falls back to home.cache. A missing cache throws FileNotFoundException
     * to getPosts.
     */
    public static String getPostBase (URL connection)throws Exception{
        String html = "";

        String line;
        int htmlRow=0;
        Boolean offmode = false;
        InputStreamReader is ;
        // In the fromlabels branch offmode stays false, so the token is still read from the cached
        // body and no network message is shown.
        if(main.getIntent().hasExtra("fromlabels")){
            firstPost = true;
            is = new InputStreamReader(new FileInputStream(new File(ctx.getFilesDir().getAbsolutePath()+"/home.cache" )));

        }else {
            try {
                 is = new InputStreamReader(connection.openStream());

            } catch (Exception e) {
                  is = new InputStreamReader(new FileInputStream(new File(ctx.getFilesDir().getAbsolutePath() + "/home.cache")));
                    offmode = true;

            }

        }
        StringBuilder builder = new StringBuilder();
        BufferedReader buffer = new BufferedReader(is);
        line = buffer.readLine();

        while(line != null){
            builder.append(line);
            line = buffer.readLine();
        }
        buffer.close();
        String json = builder.toString();
        // only the first page is cached for offline use
       if(nextPageToken.isEmpty() ){
           FileWriter writer = new FileWriter(ctx.getFilesDir().getAbsolutePath() + "/home.cache");
           writer.write(json);
           writer.close();

       }
        JSONParser parser = new JSONParser();

        JSONObject body = (JSONObject)parser.parse(json);
        JSONArray posts = (JSONArray)body.get("items");
        // Offline reads leave the token as it was, so a later online call resumes from the same
        // page.
        if(!offmode) {
            // the last page has no token: "" then, as before the first page
            nextPageToken = body.get("nextPageToken") == null ? "" : (String) body.get("nextPageToken");
        }


        // First-page-only header: news-flash banners for every post, up to five slides and two
        // side-by-side cards, built the same way as in getPostBaseLabel.
        if(firstPost) {



            html+="<div class=\"row\" style=\"background-color: white;\"  >";
            html+="<div  class=\"col-sm-12\" style=\"margin-left: 0px; margin-right: 0px; background-color: white; width: 100%;\" >";

            html+="<br><span class=\"label label-primary\" style=\"font-size: 15px;\" > News Flash </span>\n" +
                    "           \n" +
                    "             <div id=\"bannerzone\" style=\"width: 100%; height: 50px; border: solid 3px steelblue; border-radius: 2px; background-color: white;\">";


            for (Object object : posts) {
                JSONObject post = (JSONObject) object;
                String title = Html2.escapeHtml((String) post.get("title"));
                String posturl = (String) post.get("url");
                String postcontent = (String) post.get("content");
                String postid = (String) post.get("id");
                saveContent(posturl, post);
                String postpublished = post.get("published").toString().substring(0, 10);
                String imageurl = getImageUrl(postcontent);
                String postPreview = getPreview(postcontent);
                if (postPreview.length() > 5) {
                    postPreview = postPreview + "...";

                }


                html += "<div id=\"" + postid + "banner\" class=\"row banners\" style=\"display: none;\" > \n" +
                        "                     <div class=\"col-sm-12\" ><a href=\"" + posturl + "\" style=\"text-decoration: none;\" ><h5> " + title + "</h5></a></div>\n" +
                        "                 </div>";


            }

            html += "</div>";
            html += "<br><span class=\"label label-primary\" style=\"font-size: 15px;\" > Headlines </span>\n" +
                    "            \n" +
                    "           <center><div id=\"slidezone\" style=\"width: 100%; height: 250px; background-color: white;\">";
            int slidebreak = 0;


            // Stops after the fifth slide; labels choose the strip colour exactly as on the label
            // page.
            for (Object object : posts) {
                slidebreak++;
                JSONObject post = (JSONObject) object;
                String title = Html2.escapeHtml((String) post.get("title"));
                String posturl = (String) post.get("url");
                String postcontent = (String) post.get("content");
                String postid = (String) post.get("id");
                JSONArray labelarray = (JSONArray) post.get("labels");
                saveContent(posturl, post);
                String postpublished = post.get("published").toString().substring(0, 10);
                String imageurl = getImageUrl(postcontent);
                String postPreview = getPreview(postcontent);
                if (postPreview.length() > 70) {
                    postPreview = postPreview.substring(0, 70)+"...";

                }
                if (postPreview.length() > 5) {
                    postPreview = postPreview+"...";

                }
                String labelleft = "black";
                String fontc = "white";
                String label = "";
                if (labelarray != null) {
                    if (labelarray.size() > 0) {
                        label = (String) labelarray.get(0);
                        if (label.equalsIgnoreCase("Sports") || label.equalsIgnoreCase("Sport")) {
                            fontc = "black";

                        }

                        if (label.equalsIgnoreCase("Sports") || label.equalsIgnoreCase("Sport")) {
                            labelleft = "yellow";
                        } else if (label.equalsIgnoreCase("Entertainment")) {
                            labelleft = "pink";
                        } else if (label.equalsIgnoreCase("News")) {
                            labelleft = "red";
                        } else if (label.equalsIgnoreCase("Celebs")) {
                            labelleft = "pink";
                        }
                    }
                }



                html += "<div id=\"" + postid + "slide\"  class=\"sliders\" style=\"width: 100%; display: none; height: 250px;background-image: url('" + imageurl + "'); background-size: cover; position: relative;\" >\n" +
                        "<a href=\"" + posturl + "\" style=\"text-decoration: none;\">\n" +
                        "<div style=\"position: absolute; left: 0%; bottom: 80px; background-color: black; \" >\n" +
                        "<center><p style=\"font-size: 14px; color: white; margin-top: 5px;  margin-bottom: 5px; \" ><b> &nbsp &nbsp " + label + " &nbsp &nbsp </b></p></center>\n" +
                        "</div>\n" +
                        "<div style=\"width:100%; position: absolute; left: 0%; top: 170px; height: 80px; background-color: " + labelleft + "; opacity: 0.5;  \" ></div>\n" +
                        "<div style=\"width:100%; position: absolute; left: 0%; top: 170px; height: 80px;background-color: transparent;\" >\n" +
                        "\n" +
                        "    <p style=\"color: " + fontc + "; font-size: 14px; text-align: left; \" ><b>" + title + "</b></p>\n" +
                        "    <div class=\"row\"  >\n" +
                        "        <div class=\"col-xs-2\" >\n" +
                        "            <img style=\"width: 25px; height:  auto;\" src=\"date.png\" >\n" +
                        "\n" +
                        "        </div>\n" +
                        "        <div class=\"col-xs-5\" >\n" +
                        "            <p style=\"color: white; text-align: left;  font-size: 12px; \" > " + postpublished + " </p>\n" +
                        "        </div>\n" +
                        "        <div class=\"col-xs-5\" >\n" +
                        "            <p class=\"btn btn-xs btn-primary\" style=\"float: right; margin-right: 5px;\" > Read More </p>\n" +
                        "        </div>\n" +
                        "\n" +
                        "    </div>" +
                        "<br>\n" +
                        "</div>\n" +
                        "\n" +
                        "</a>\n" +
                        "</div>";
                if (slidebreak == 5) {
                    break;
                }


            }
            html += "</div>";
            html += " <br> </div></div> ";


        }

        int doublebreaker = 0;
        if (firstPost) {
            html += "<div class=\"row\" style=\"background-color: white; \" ><div class=\"col-sm-12\" style=\" width: 100%;\" style=\"margin-left: 0px; margin-right: 0px; width: 100%;\" >";

            String mleft = "0px";

            // Stops after the second card; the first card gets no left margin and the second 6%.
            for (Object object : posts) {
                doublebreaker++;
                JSONObject post = (JSONObject) object;
                String title = Html2.escapeHtml((String) post.get("title"));
                String posturl = (String) post.get("url");
                String postcontent = (String) post.get("content");
                String postid = (String) post.get("id");
                saveContent(posturl, post);
                String postpublished = post.get("published").toString().substring(0, 10);
                String imageurl = getImageUrl(postcontent);
                String postPreview = getPreview(postcontent);
                if (postPreview.length() > 5) {
                    postPreview = postPreview+"...";

                }


                html += "<div style=\"width: 46%; background-color: white; float: left; margin-left: " + mleft + ";\" >\n" +
                        "<a href=\"" + posturl + "\" style=\"text-decoration: none;\">\n" +
                        "\n" +
                        "<div style=\"width:100%; height: 120px; background-image: url('" + imageurl + "'); background-size: cover; \" ></div>\n" +
                        "<div style=\"width:100%; \" >\n" +
                        "\n" +
                        "    <p style=\"color: black; font-size: 12px; \" ><b>" + title + "</b></p>\n" +
                        "    <div class=\"row\"  >\n" +
                        "      \n" +
                        "        <div class=\"col-sm-12\" >\n" +
                        "            <p style=\"color: steelblue;text-align: right;  font-size: 12px; \" ><b>" + postpublished + "</b></p>\n" +
                        "        </div>\n" +
                        "        \n" +
                        "\n" +
                        "    </div>\n" +
                        "</div>\n" +
                        "\n" +
                        "</a>\n" +
                        "</div>";


                mleft = "6%;";
                if (doublebreaker > 1) {
                    break;
                }


            }

            html += "</div></div>";
        }
        // Computed before firstPost is cleared. The first page starts at 3 and skips two posts;
        // later pages start at 1, where the first pre-decrement already gives 0, so all twenty
        // posts are rendered.
        int movenext = firstPost ? 3 : 1;
        // Cleared before the grid, so the loader is closed after each card, on the first page as
        // well.
        firstPost = false;
        int closediv = 0;



        // on the first page the first two posts are already shown side by side, the grid starts at the third
        for (Object object : posts) {
            closediv++;
            if (--movenext > 0) {
                continue;

            }

            JSONObject post = (JSONObject) object;
            String title = Html2.escapeHtml((String) post.get("title"));
            String posturl = (String) post.get("url");
            String postcontent = (String) post.get("content");
            String postid = (String) post.get("id");
            saveContent(posturl, post);
            String postpublished = post.get("published").toString().substring(0, 10);
            String imageurl = getImageUrl(postcontent);
            String postPreview = getPreview(postcontent);
            // Row cycle 0, 1, 2: on a later page of 20 posts, rows hold cards 1 to 3, 4 to 6 and
            // so on, and the seventh row holds 19 and 20 and closes at post 20.
            if (htmlRow == 0) {

                html += "<div class=\"row\" style=\"background-color: white;\"   >";
            }
            html += "<div class=\"col-sm-4\" style=\"background-color: white; border-bottom: 2px solid steelblue;\" >\n" +
                    "    <a href=\"" + posturl + "\" style=\"text-decoration: none;\">\n" +
                    "<img src=\"" + imageurl + "\" style=\"width: 40%; height: auto; float: left; margin-right: 5px;\" />\n" +
                    "\n" +
                    "<h4 style=\"color: black; \" ><b>" + title + "</b></h4>\n" +
                    "<p style=\"color: black; color: steelblue; \" ><b>>> " +
                    postpublished + "</b></p>\n" +
                    "\n" +
                    "<p style=\"color: black;\" >" + postPreview + "</p>" +
                    "<div class=\"row\" >" +
                    "<div class=\"col-xs-6\" ></div>" +
                    "<div class=\"col-xs-6\" ><p class=\"btn btn-sm btn-primary\" > Read More </p></div>" +
                    "" +
                    "</div>" +
                    "<br>\n" +
                    "\n" +
                    "\n" +
                    "</a>\n" +
                    "</div>";

            if (htmlRow == 2 || closediv == posts.size()) {
                html += "</div>";
            }


            if (htmlRow == 0 || htmlRow == 1) {
                htmlRow++;
            } else {
                htmlRow = 0;
            }

            if (!firstPost) {
                main.closeLoader();
            }
            // Requested for each card while rendering from the cache after a failed connection.
            if (offmode) {
                main.showMessage("Network Failed! Connect and Click Refresh");

            }





        }




        return html;
    }

    /**
     * Lists the saved .article files, newest first, parses each as a post object, registers it in
     * offlinepostmap and renders a card with Delete and Read More buttons. Any exception ends the
     * loop and returns the markup built so far; if the files directory cannot be listed, that is
     * an empty string.
     */
    @JavascriptInterface
    public static String getOfflinePosts(){
        String html = "";
        int htmlRow=0;

       try{
           LinkedList<File> postfiles = new LinkedList<File>();
           // Only names ending in .article count; home.cache, .read markers and label folders are
           // ignored.
           for(File f:ctx.getFilesDir().listFiles()){
               if(f.getName().endsWith(".article")){
                   postfiles.add(f);
               }
           }
           // newest saved articles first
           Collections.sort(postfiles, new Comparator<File>() {
               @Override
               public int compare(File f1, File f2) {
                   // Comparing f2 with f1 sorts by last-modified time in descending order, so the
                   // most recently written file comes first.
                   return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
               }
           });
           // i is compared with postfiles.size() to close the final row when it holds fewer than
           // three cards.
           int i=0;
           for(File file:postfiles){
               i++;
               InputStream inputStream = new FileInputStream(file);
               InputStreamReader is = new InputStreamReader(inputStream);
               String line;
               StringBuilder builder = new StringBuilder();
               BufferedReader buffer = new BufferedReader(is);
               line = buffer.readLine();
               while(line!=null){
                   builder.append(line);
                   line = buffer.readLine();
               }
               buffer.close();
               JSONParser parser = new JSONParser();
               String json = builder.toString();
               JSONObject post = (JSONObject) parser.parse(json);
               String title = Html2.escapeHtml((String) post.get("title"));
               String posturl = (String) post.get("url");
               String postcontent = (String) post.get("content");
               String postid = (String) post.get("id");
               // Offline posts go into their own map, not postmap, keyed by their url field.
               offlinepostmap.put(posturl,post);
               String postpublished = post.get("published").toString().substring(0, 10);
               String imageurl = getImageUrl(postcontent);
               String postPreview = getPreview(postcontent);
               if(postPreview.length()>5){
                   postPreview= postPreview+"...";

               }

               if(htmlRow==0){
                   html+="<div class=\"row\">";
               }
               // The card's id attribute and the removePost argument are both the post id, so page
               // script can find the card that belongs to a deleted post.
               html  += "<div class=\"col-sm-4\" id=\""+postid+"\"><center><a href=\""+posturl+"\" style=\"text-decoration: none;\"><div style=\"background-color: white; width: 95%; border: 0px solid; border-radius: 5px;\">\n" +
                       "\n" +
                       "<h3 style=\"color: black; text-align: left;padding: 10px;\"><b>" +
                       title+"</b></h3>"+

                       "" +
                       "<h5 style=\"color: darkgray; text-align: left;padding: 10px;\">" +
                       postpublished+
                       "</h5>"+
                       "" +
                       "<div class=\"media\">" +
                       "<img class=\"media-object pull-left\" style=\"width: 120px; height: auto;padding-left: 10px;\" src=\""+imageurl+"\" >" +
                       "<div class=\"media-body\">\n" +
                       "\n"+
                       "<h5 style=\"color: black; text-align: left;padding: 10px;\" >"+postPreview+"</h5>" +
                       "</div>" +
                       "</div></a>" +

                       "\n" +
                       "<br><div class=\"row\">" +
                       "<div class=\"col-xs-6\"><span class=\"btn btn-danger btn-md \" onclick=\"removePost('"+postid+"')\" > Delete </span></div>" +

                       "" +
                       "<div class=\"col-xs-6\" ><a href=\""+posturl+"\" style=\"text-decoration: none;\"><span class=\"btn btn-primary btn-md \" > Read More... </span></a></div>" +
                       "</div> \n" +
                       "<br></div></center></div>";
               // Same 0-1-2 row cycle as the online grids: five files give rows of three and two,
               // the second closed because i equals 5.
               if(htmlRow==2 || i==postfiles.size()){
                   html+="</div>";

               }
               if(htmlRow==0||htmlRow==1){
                   htmlRow++;
               }else{
                   htmlRow=0;
               }


           }

       }catch (Exception ex){

       }
    return html;
    }

    /**
     * Deletes <id>.article from the files directory. It returns without deleting when the id would
     * resolve outside that directory, for example "../x". The boolean result of File.delete is
     * ignored.
     */
    @JavascriptInterface
    public void delete(String id){
        String filename=id+".article";
        File file = new File(ctx.getFilesDir().getAbsolutePath()+"/"+filename);
        if(!isInsideDir(ctx.getFilesDir(), file)){
            return;
        }
        file.delete();
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. The trailing separator keeps
     * a sibling such as files2 from passing as a child of files, and an IOException is treated as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file){
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets page script show the main activity's loader directly.
     */
    @JavascriptInterface
    public void loading(){
        main.showLoader();
    }

    /**
     * Renders the current page as full-width image cards that call loadArticle when clicked. It
     * shares nextPageToken with getPosts, so each call moves the paging position that getPosts
     * uses too. A failure returns whatever markup was built before it.
     */
    @JavascriptInterface
    public static String getPostsOne(){
        String html = "";
        try{
            URL connection = new URL(blogApi+"/posts?key=YOUR_API_KEY&maxResults=20");
            if(!nextPageToken.isEmpty()) {
                connection = new URL(blogApi+"/posts?key=YOUR_API_KEY&maxResults=20&pageToken="+nextPageToken);
            }
            InputStreamReader is = new InputStreamReader(connection.openStream());
            String line;
            StringBuilder builder = new StringBuilder();
            BufferedReader buffer = new BufferedReader(is);
            line = buffer.readLine();

            while(line != null){
                builder.append(line);
                line = buffer.readLine();
            }
            buffer.close();

            String json = builder.toString();
            JSONParser parser = new JSONParser();

            JSONObject body = (JSONObject)parser.parse(json);
            JSONArray posts = (JSONArray)body.get("items");
            // Updated on every successful read, with no offline case, because a failed connection
            // throws before this point.
            nextPageToken = body.get("nextPageToken") == null ? "" : (String) body.get("nextPageToken");

            for(Object object : posts){
                JSONObject post =(JSONObject)  object;
                // The raw title feeds the JavaScript call through Html2.escapeJs and is passed
                // through Html2.escapeHtml only where it appears as heading text.
                String title = (String) post.get("title");
                String posturl = (String) post.get("url");
                String postcontent = (String) post.get("content");


                // The first image in the content becomes the jumbotron background; a post with no
                // image gets url('').
                String imageurl = getImageUrl(postcontent);



                html+=  "<div onclick=\"loadArticle('"+Html2.escapeJs(posturl)+"','"+Html2.escapeJs(title)+"')\" style=\"background-color: steelblue; width: 100%;\"><center><div class=\"jumbotron\"  style=\"background-image: url('"+imageurl+"');background-repeat: no-repeat; backgroud-style: cover;width: 95%;\">\n" +
                        "\n" +
                        "    <div  class=\"container\">\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n <br > <br > <br > <br > <br > <br > <br >" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "    </div>" +
                        "</div></center>" +
                        "   <div style=\"background-color: steelblue;\">    <a style=\"text-decoration: none;\"  href=\""+posturl+
                        "\"> <h5 style=\"color: white;background-color: transparent;\" ><b>"+Html2.escapeHtml(title)+"</b></h5></a><br>"+

                        "<span class=\"btn btn-default btn-md\" > Read </span> \n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "<hr ><hr ></div></div><br >";




            }
        }catch(Exception ex){

        }


        return html;
    }
    /**
     * Forwards a click from page script to the main activity, which must already be stored.
     */
    @JavascriptInterface
    public static void loadArticle(String url,String title){

        main.loadArticle(url,title);


    }

    /**
     * Jsoup parses the content as a whole document, and text() returns the body's visible text
     * with tags removed and whitespace runs collapsed; for example, <p>Hi <b>there</b></p> gives
     * Hi there.
     */
    public static  String getPreview(String postcontent) {

        Document doc = Jsoup.parse(postcontent);
        String text = doc.body().text();
        // Previews hold at most 150 characters of body text: a 400-character text gives its first
        // 150, shorter text is kept whole, empty content gives "".
        int end = 150;
        if(text.length()<end){
            end =  text.length();
        }
        return text.substring(0, end);
    }

    // returns the src value of the first <img> tag in the post content, "" when there is none
    public static  String getImageUrl(String postcontent) {
        // With no <img, the index is -1 and substring(0) keeps the whole content, but the check
        // below then returns "" before anything else is used.
        int imgStartIndex = postcontent.indexOf("<img");
        String result = postcontent.substring(imgStartIndex + 1);
        // The search runs from just past the start of the first <img, so it finds the first src="
        // at or after that tag.
        int srcStartIndex = result.indexOf("src=\"");
        if (imgStartIndex < 0 || srcStartIndex < 0) {
            return "";
        }
        // Skipping 5 characters passes over src=". Example: for <p><img src="a.png"> the cut after
        // index 3 leaves img src="a.png">, src=" is found at 4, and the text from 9 up to the next
        // quote is a.png.
        result = result.substring(srcStartIndex + 5);
        int srcEndIndex = result.indexOf("\"");
        // With no closing quote, srcEndIndex is -1 and Math.max turns it into 0, giving "" instead
        // of an exception.
        result = result.substring(0, Math.max(srcEndIndex, 0));


        return result;
    }
}
