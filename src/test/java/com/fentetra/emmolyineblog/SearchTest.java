/*
 * Tests the Search screen, opened from the home toolbar, whose page calls an Html2 api. getPosts
 * with a query returns the posts containing every word, each with a 150-character preview, or a No
 * results message. getPostsOne pages through the latest posts as the home feed does, and
 * loadArticle starts ArticleView with the post's JSON. getStatus is false after successful fetches
 * and true after one fails.
 */
package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import util.Html2;

public class SearchTest extends WithBlog {

    /** The search screen as the home toolbar's search item opens it. */
    static Search open() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent started = shadowOf(main).getNextStartedActivity();
        Search search = Robolectric.buildActivity(Search.class, started).setup().get();
        assertEquals("file:///android_asset/search.html", shadowOf(search.webView).getLastLoadedUrl());
        return search;
    }

    @Test
    public void queryFindsPostsWithEveryWord() {
        Html2 api = (Html2) api(open().webView);

        // The double space still gives two words, and only the two posts containing both solar and
        // valley match.
        String found = api.getPosts("solar  valley");
        assertEquals(2, postsOf(found).size());
        assertTrue(found.contains(">Solar farm opens in the valley<"));
        assertTrue(found.contains(">Valley schools get solar panels on their roofs<"));
        String text = "A solar farm of eighty thousand panels opened in the valley this week. It will supply power to"
                + " about twelve thousand homes, and sheep will keep the grass short between the rows of panels.";
        // Each result's preview is the first 150 characters of the text, followed by ... and a
        // newline.
        assertTrue(found.contains(" " + text.substring(0, 150) + "...\n"));

        // Titles come back HTML-escaped, so the apostrophe appears as &#39;.
        assertTrue(api.getPosts("children ward").contains(">Hospital opens a new children&#39;s ward<"));
        assertTrue(api.getPosts("zebra").contains("No results"));
        // that search left no page token: the latest posts start again from the first page
        assertEquals(20, count(api.getPostsOne(), "onclick=\"loadArticle("));
        assertFalse(api.getStatus());
    }

    @Test
    public void latestPostOpensInArticleView() {
        Search search = open();
        Html2 api = (Html2) api(search.webView);
        String latest = api.getPostsOne();
        assertEquals(20, count(latest, "onclick=\"loadArticle("));
        // The first page of latest posts has twenty cards and leaves the token 20, and the next
        // call gives the last ten.
        assertEquals("20", api.nextToken());
        assertEquals(10, count(api.getPostsOne(), "onclick=\"loadArticle("));

        String url = "http://www.site.example/2026/11/snow-closes-mountain-passes-in.html";
        api.loadArticle(url, "Snow closes mountain passes in the north");
        Intent open = shadowOf(search).getNextStartedActivity();
        // The postdata extra carries the post's JSON, which includes its id.
        assertTrue(open.getStringExtra("postdata").contains("\"id\":\"7027\""));
        ArticleView article = Robolectric.buildActivity(ArticleView.class, open).setup().get();
        assertTrue(shadowOf(article.webView).getLastLoadDataWithBaseURL().data.contains("Early snow closed three mountain passes"));
    }

    @Test
    public void searchWithoutConnectionLeavesStatusOffline() {
        Search search = open();
        blog.stop();
        Html2 api = (Html2) api(search.webView);
        // Without the server, getPostsOne returns an empty string.
        assertEquals("", api.getPostsOne());
        api.getPosts("solar");
        assertTrue(api.getStatus());
    }
}
