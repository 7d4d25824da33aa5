package com.fentetra.emmolyineblog;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.LinkedHashSet;
import java.util.Set;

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
        Set<String> titles = new LinkedHashSet<>();
        for (Element link : Jsoup.parse(html).select("a[href]")) {
            titles.add((String) Html.postmap.get(link.attr("href")).get("title"));
        }
        System.out.println(call + ": " + titles.size() + " posts");
        for (String title : titles) {
            System.out.println("  " + title);
        }
    }
}
