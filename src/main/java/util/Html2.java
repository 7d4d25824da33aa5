/*
 * Builds HTML fragments of blog posts for JavaScript in a WebView, fetching JSON from the blog API
 * at Html.blogApi and parsing it with json-simple. The constructor must run first, because
 * getPosts and loadArticle use the static Search it stores. getPosts renders search results as a
 * grid of cards, and getPostsOne renders one page of the post list as banners. Both write the
 * shared nextPageToken, so a search changes which page the next getPostsOne call asks for. Both
 * also pass each raw post to Html.saveContent under its URL.
 */
package util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fentetra.emmolyineblog.Search;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * All state is static and every bridge method is static, so each instance reads and writes the
 * same fields.
 */
public class Html2 {

     /**
      * Set only by the constructor and left null until then.
      */
     static Context ctx=null;
     /**
      * Used by getPosts and loadArticle; before the constructor runs, showLoader throws outside
      * the try block.
      */
     static Search main=null;
    static public  String nextPageToken="";
    /**
     * Starts true and is cleared once a URL stream opens; no shown code sets it back to true.
     */
    static public Boolean offlineMode=true;
    /**
     * Stays true until getPosts renders its first post, and stays false after that across calls.
     */
    static public Boolean firstPost=true;
static public  HashMap<String,String> postmap=new HashMap<>();
    /**
     * Each construction overwrites the static fields, so the latest context and Search are the
     * ones used.
     */
    public Html2(Context context, Search search){
        ctx=context;
        main=search;

    }
@JavascriptInterface
public static String nextToken(){
        return nextPageToken;
}
    /**
     * Reports offlineMode so the page can tell whether any fetch has reached the network yet.
     */
    @JavascriptInterface
    public static Boolean getStatus(){
        return offlineMode;
    }
    @JavascriptInterface
    public static String getPosts(String query){

        // A null query throws here, before the loader is shown.
        query=query.trim();
        String html="";
        // The loader is closed at the end because the catch block swallows every Exception raised
        // inside the try.
        main.showLoader();
        // If the stream fails to open on the first call, this "def" is returned; later failed
        // calls return "", because firstPost is false by then.
        if(firstPost){
            html="def";
        } try {

            // The query is URL-encoded as UTF-8, and at most 20 results are requested.
            URL url=new URL(Html.blogApi+"/posts/search?q="+URLEncoder.encode(query,"UTF-8")+"&key=YOUR_API_KEY&maxResults=20");
            InputStreamReader is = new InputStreamReader(url.openStream());
            offlineMode=false;
            html="";
            StringBuilder builder = new StringBuilder();
            String json = null;
            int htmlRow=0;
            BufferedReader buffer = new BufferedReader(is);

            // Lines are joined without separators, which is harmless for JSON.
            String line = buffer.readLine();
            while (line != null) {
                builder.append(line);
                line = buffer.readLine();
            }
            buffer.close();
            json = builder.toString();
            JSONParser parser = new JSONParser();
            JSONObject jsonAllPost  = (JSONObject) parser.parse(json);
            JSONArray posts = (JSONArray) jsonAllPost .get("items");
            // a search that matches nothing may leave out "items"
            if(posts==null){posts=new JSONArray();}
            // Shared with getPostsOne, so a search changes which page the next getPostsOne call
            // requests. A missing key gives "", so that call requests the first page.
            nextPageToken=jsonAllPost.get("nextPageToken")==null ? "" : (String) jsonAllPost.get("nextPageToken");
            String title,url_post,content,imageurl,preview,published;
            // An empty result list yields a single notice and no row markup.
            if(posts.size()==0){html+="<center>"+"<span>"+" No results ...</span>"+"</center>";}
            int i=0;
            for(Object o : posts){
                i++;
                JSONObject post = (JSONObject) o;
                title= (String) post.get("title");
                url_post= (String) post.get("url");
                content= (String) post.get("content");
                imageurl=getImageUrl(content);
                // Keeps the first ten characters of the published value; a shorter value throws,
                // and the HTML built so far is returned.
                published=post.get("published").toString().substring(0,10);
                preview=getPreview(content);
                // The raw post is saved before its fields are escaped, so the stored copy holds
                // unescaped text.
                Html.saveContent(url_post,post);
                // The ellipsis is added before escaping, so "..." is part of the escaped text.
                if(preview.length()>5){preview+="...";}
                title=escapeHtml(title);
                url_post=escapeHtml(url_post);
                imageurl=escapeHtml(imageurl);
                published=escapeHtml(published);
                preview=escapeHtml(preview);


               // Tests the escaped preview; for example, "a&b" becomes "a&amp;b", length 7, so it
               // does not count as short.
               if((preview.length()<5)||firstPost){

                   // htmlRow cycles 0, 1, 2, giving three cards per row. With four posts, row one
                   // opens at i=1 and closes at i=3; row two opens at i=4 and closes because i
                   // equals posts.size().
                   if(htmlRow==0){html+="<div class=\"row\">";}
                   html+="<div class=\"col-sm-4\" style=\"background-color: lightgray; border: 5px solid white; border-radius: 5px;\" >\n" +
                           "\n" +
                           "                     <div class=\"row\"  >"+
                           " <a href=\""+url_post+"\" style=\"text-decoration: none; \">\n"+
                           "                        <div class=\"col-xs-5\" style=\"overflow: hidden;\" >"+
                           " <br><img src=\""+imageurl+"\" style=\"width: 100%; height:auto; border: 5px solid gray; \"/>"+
                           "</div>"+"\n"+
                           "                        <div class=\"col-xs-7\" >\n" +
                           "                            <h4 style=\"color: steelblue;\" >"+title+"</h4>\n" +
                           "                            <h5 style=\"color: blue;\"><i><b> >> "+published+" </b></i></h5>"+"\n" +
                           "\n" +
                           "                        </div>\n" +
                           "                        \n" +
                           "                        </a>\n" +
                           "                     </div>\n" +
                           "\n" +
                           "                     <p style=\"font-size: 15px; color: steelblue;\" > "+preview+"\n"+
                           "\n" +
                           "                     </p>  " +
                           "<p><a class=\"btn btn-primary btn-xs\" href=\""+url_post+"\" style=\"text-decoration: none;"+
                           "\"  role=\"button\">Read More &raquo;</a></p>\n"+"\n" +
                           "                    </div> <br>";
                   if(htmlRow==2 || i==posts.size()){html+="</div>";}
                   if(htmlRow==0 || htmlRow==1){htmlRow++;}
                   else{htmlRow=0;}


               }
               else{

                   if(htmlRow==0){html+="<div class=\"row\">";}
                   html+="<div class=\"col-sm-4\" style=\"background-color: lightgray; border: 5px solid white; border-radius: 5px;\" >\n" +
                           "\n" +
                           "                     <div class=\"row\"  >"+
                           " <a href=\""+url_post+"\" style=\"text-decoration: none; \">\n"+
                           "                        <div class=\"col-xs-5\" style=\"overflow: hidden;\" >"+
                           " <br><img src=\""+imageurl+"\" style=\"width: 100%; height:auto; border: 5px solid gray; \"/>"+
                           "</div>"+"\n"+
                           "                        <div class=\"col-xs-7\" >\n" +
                           "                            <h4 style=\"color: steelblue;\" >"+title+"</h4>\n" +
                           "                            <h5 style=\"color: blue;\"><i><b> >> "+published+" </b></i></h5>"+"\n" +
                           "\n" +
                           "                        </div>\n" +
                           "                        \n" +
                           "                        </a>\n" +
                           "                     </div>\n" +
                           "\n" +
                           "                     <p style=\"font-size: 15px; color: steelblue;\" > "+preview+"\n"+
                           "\n" +
                           "                     </p>  " +
                           "<p><a class=\"btn btn-primary btn-xs\" href=\""+url_post+"\" style=\"text-decoration: none;"+
                           "\"  role=\"button\">Read More &raquo;</a></p>\n"+"\n" +
                           "                    </div> <br>";
                   if(htmlRow==2 || i==posts.size()){html+="</div>";}
                   if(htmlRow==0 || htmlRow==1){htmlRow++;}
                   else{htmlRow=0;}

               }

               // Cleared after each rendered post, so only the first post ever rendered takes the
               // firstPost path.
               firstPost=false;

            }


        }
        catch(Exception e) {

        }
        main.closeLoader();
        return html;
    }

    @JavascriptInterface
    public static String getPostsOne(){
        String html="";

        try {

            // Asks for the first page while nextPageToken is empty, and the token's page
            // otherwise.
            URL url=new URL(Html.blogApi+"/posts?key=YOUR_API_KEY&maxResults=20");
            if(!nextPageToken.isEmpty()){
                url=new URL(Html.blogApi+"/posts?key=YOUR_API_KEY&maxResults=20&pageToken="+nextPageToken);
            }
            InputStreamReader is = new InputStreamReader(url.openStream());
            offlineMode=false;
            StringBuilder builder = new StringBuilder();
            String json = null;
            BufferedReader buffer = new BufferedReader(is);
            String line = buffer.readLine();
            while (line != null) {
                builder.append(line);
                line = buffer.readLine();
            }
            buffer.close();
            json = builder.toString();
            JSONParser parser = new JSONParser();
            JSONObject jsonAllPost  = (JSONObject) parser.parse(json);
            // A response without "items" leaves posts null, so the loop throws and an empty string
            // is returned.
            JSONArray posts = (JSONArray) jsonAllPost .get("items");
            // On the last page the key is absent, so the token becomes "" and the next call starts
            // again from the first page.
            nextPageToken=jsonAllPost.get("nextPageToken")==null ? "" : (String) jsonAllPost.get("nextPageToken");
            String title,url_post,content,imageurl;

            for(Object o : posts){
                JSONObject post = (JSONObject) o;
                title= (String) post.get("title");
                url_post= (String) post.get("url");
                content= (String) post.get("content");
                imageurl=getImageUrl(content);
                Html.saveContent(url_post,post);
                String titleHtml=escapeHtml(title);
                String urlHtml=escapeHtml(url_post);
                // Backslashes and single quotes are percent-encoded so they cannot end the
                // single-quoted CSS url(). HTML escaping then makes the value safe inside the
                // double-quoted style attribute.
                String imageCss=escapeHtml(imageurl.replace("\\","%5C").replace("'","%27"));
                // the title is placed inside a single-quoted JavaScript string
                html +="<div onclick=\"loadArticle('"+escapeJs(url_post)+"','"+escapeJs(title)+"')\" style=\"background-color: steelblue; width: 100%;\"><center>"+
                        "<div class=\"jumbotron\"  style=\"background-image: url('"+imageCss+"');background-repeat: no-repeat; backgroud-style: cover;width: 95%;\""+">\n" +
                        "\n" +
                        "    <div  class=\"container\">\n" +
                        "\n"+
                                 "\n"+
                                      "\n"+
                                       "\n"+
                                        "\n"+
                        " <br > <br > <br > <br > <br > <br > <br >"+
                                         "\n"+
                         "\n"+
                          "\n"+
                           "\n"+
                            "\n"+
                             "\n"+
                              "\n"+
                            "    </div>"+
                        "</div></center>"+
                         "   <div style=\"background-color: steelblue;\">"+
                         "    <a style=\"text-decoration: none;\"  href=\""+urlHtml+"\""+"> <h5 "+ "style="+"\"color: white;background-color: transparent;\" "+ "><b>"+titleHtml+ "</b></h5></a><br>"+
                         "<span class=\"btn btn-default btn-md\" > Read </span> \n"+"\n" +
                          "\n" +
                           "\n" +
                           "<hr ><hr >"+
                            "</div></div><br >";





            }


        }
        catch(Exception e) {

        }

        // Any exception after some posts were added returns the banners built so far.
        return html;
    }

    @JavascriptInterface
    public static void loadArticle(String url,String title){
        // Called by the onclick handlers in getPostsOne's markup, and forwards the URL and title
        // to Search.
        main.loadArticle(url,title);
    }

    public static String getPreview(String content){
         return Html.getPreview(content);
    }

    /**
     * A null input returns null, and concatenating that into the markup writes the text "null".
     */
    static String escapeHtml(String s){
        if(s==null){return null;}
        StringBuilder sb=new StringBuilder(s.length());
        for(int k=0;k<s.length();k++){
            char c=s.charAt(k);
            switch(c){
                // Covers the five characters that can end a double-quoted attribute or open a tag
                // or entity.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * String.valueOf turns null into the text "null".
     */
    static String escapeJs(String s){
        String v=String.valueOf(s);
        StringBuilder sb=new StringBuilder(v.length());
        for(int k=0;k<v.length();k++){
            char c=v.charAt(k);
            if(Character.isLetterOrDigit(c)||c==' '){sb.append(c);}
            else{sb.append(String.format("\\u%04x",(int)c));}
        }
        return sb.toString();
    }

    // returns the src value of the first <img> tag in the content, "" when there is none
    public static String getImageUrl(String content){
        return Html.getImageUrl(content);
    }

}
