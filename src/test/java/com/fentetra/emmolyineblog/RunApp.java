package com.fentetra.emmolyineblog;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Test;

import util.Html;

/**
 * Starts the app as a user would here (README): the Blogger stand-in on loopback, MainActivity
 * from the launcher, the splash to its end, then the page's part as home.html's script does it.
 */
public class RunApp extends WithBlog {

    @Test
    public void run() {
        System.out.println("Blogger stand-in: " + Html.blogApi);
        MainActivity main = startMain();
        System.out.println("loaded: " + shadowOf(main.webView).getLastLoadedUrl());
        Html api = (Html) api(main.webView);
        print("api.getPosts()", api.getPosts());
        if (api.nextToken() != null && !api.nextToken().isEmpty()) {
            print("api.getPosts() (More)", api.getPosts());
        }
    }

    static void print(String call, String html) {
        List<JSONObject> posts = postsOf(html);
        System.out.println(call + ": " + posts.size() + " posts");
        for (JSONObject post : posts) {
            System.out.println("  " + post.get("title"));
        }
    }
}
