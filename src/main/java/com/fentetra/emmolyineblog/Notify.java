/*
 * Checks the blog API for up to ten recent post ids, fetches full details for each one that has no
 * marker file in the cache directory, and posts a notification that opens ArticleView with that
 * post's JSON. onHandleIntent runs getPosts on the IntentService worker thread, so the network and
 * image reads there stay off the UI thread. Marker files named by post id are the only state kept
 * between runs: postExists reads them, and addPost writes one after a notification is shown. Any
 * exception inside getPosts ends the rest of that pass.
 */
package com.fentetra.emmolyineblog;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import util.Html;

public class Notify extends IntentService {
    public Notify() {
        super("Notify");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
       try{
           getPosts();
       }catch(Exception e){
           e.printStackTrace();
       }
    }

    public void getPosts(){
        try{
            // Asks only for each item's id, so the list call stays small; a second request per new
            // post fetches the details.
            URL connection = new URL(Html.blogApi+"/posts?key=YOUR_API_KEY&maxResults=10&fields=items(id)");
            InputStreamReader is = new InputStreamReader(connection.openStream());
            StringBuilder builder = new StringBuilder();
            BufferedReader buffer = new BufferedReader(is);
            String reader = buffer.readLine();
            // Joins lines without line breaks, which still parses because JSON strings cannot hold
            // raw newlines.
            while (  reader != null) {
                builder.append(reader);
                reader = buffer.readLine();
            }
            buffer.close();
            String json = builder.toString();
            JSONParser parser = new JSONParser();
            JSONObject body = (JSONObject)parser.parse(json);
            // With no items key, posts is null and the iterator call throws, which ends the pass
            // through the outer catch.
            JSONArray posts = (JSONArray)body.get("items");
            Iterator<JSONObject> iterator = posts.iterator();
            // x counts every listed post, whether notified or skipped, and sets each
            // notification's id from its list position.
            int x=0;
            while(iterator.hasNext()){
                JSONObject post = iterator.next();
                String postid = (String)post.get("id");
                //  check if post exists
                if(!postExists(postid)){
                    // Requests only the fields used below and passed on to ArticleView: published,
                    // id, url, title and content.
                    URL connection2 = new URL(Html.blogApi+"/posts/"+postid+"?key=YOUR_API_KEY&maxResults=10&fields=published,id,url,title,content");
                    InputStreamReader is2 = new InputStreamReader(connection2.openStream());
                    StringBuilder builder2 = new StringBuilder();
                     BufferedReader buffer2 = new BufferedReader(is2);
                     String reader2 = buffer2.readLine();

                     while (  reader2 != null) {
                         builder2.append(reader2);
                         reader2 = buffer2.readLine();
                     }
                     buffer2.close();
                     String json2 = builder2.toString();

                    JSONParser parser2 = new JSONParser();
                    JSONObject post2 = (JSONObject)parser2.parse(json2);
                    String title = (String)post2.get("title");
                    String url = (String)post2.get("url");
                    String   content = (String)post2.get("content");
                    // An empty string here means the content has no image, and the large-icon
                    // fetch below is skipped.
                    String imageurl = getImageUrl(content);
                    String preview = getPreview(content);

                    // load articleview when clicked
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
                    // Example: the third listed post (x = 2) gets id 12, so ids run from 10 to 19
                    // by list position; the same id is the PendingIntent request code, so each
                    // notification keeps its own pending intent.
                    int notID = 10 + x;
                    Intent articleIntent = new Intent(this,ArticleView.class);
                    articleIntent.putExtra("url",url);
                    articleIntent.putExtra("postdata",json2);
                    // Passes the post URL, the full detail JSON and a notify flag as extras for
                    // ArticleView.
                    articleIntent.putExtra("notify",true);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                    // the same request code, so a reused id opens the newest post at that
                    // position.
                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), notID, articleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Auto-cancel removes the notification once the user taps it.
                    notification.setAutoCancel(true);
                    notification.setContentIntent(pending);
                    notification.setDefaults(Notification.DEFAULT_SOUND);
                    NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    notification.setContentTitle(title);
                    notification.setContentText(preview);
                    notification.setSmallIcon(R.drawable.icon);
                    // The image fetch runs on this worker thread. If it fails, the notification is
                    // not shown and the marker is not written. A post without an image gets none.
                    if(!imageurl.isEmpty()){
                        URL image = new URL(imageurl);
                        InputStream imagestream = image.openStream();
                        // Decodes the downloaded stream straight into the bitmap used as the large
                        // icon.
                        notification.setLargeIcon(new BitmapDrawable(imagestream).getBitmap());
                        imagestream.close();
                    }
                    notification.setContentText(preview);
                    // Apply big text Style
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    // Big text style shows the whole preview when the notification is expanded,
                    // not one truncated line.
                    style.bigText(preview);
                    notification.setStyle(style);

                     // The marker is written only after notify returns, so a failure earlier in
                     // this post leaves it to be tried again on a later pass.
                     manager.notify(notID,notification.build());

                     // mark post as notified
                     addPost(postid);
                }
                x++;
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static void loadArticle(String url , String title){

    }

    // get post preview
    public static String getPreview(String content){
        return Html.getPreview(content);
    }
    // get image  from article, "" when it has none
    public static String getImageUrl(String content){
        return Html.getImageUrl(content);
    }

    // a marker file in the cache dir records that the post was already notified
    public Boolean postExists(String postid){
        // Builds the marker path as cache dir, post id and .save, the same path addPost creates;
        // Android may delete cache files when storage runs low, and then the post would be
        // notified again.
        String dir = getCacheDir().getAbsolutePath();
        File file = new File(dir+"/"+postid+".save");
        return file.exists();
    }
    /**
     * Creates the empty marker file; any failure is swallowed, so the post shows up as new on the
     * next pass.
     */
    public void addPost(String postid){
      try{
          String dir = getCacheDir().getAbsolutePath();
          File file = new File(dir+"/"+postid+".save");
          file.createNewFile();
      }catch(Exception e){
      }
    }
}
