/*
 * Tests the home feed that MainActivity's bound api serves to home.html. getPosts pages through
 * the feed: the first call returns twenty posts laid out as banners, a slider and a grid and
 * leaves a page token, and the second returns the last ten and clears the token. Other tests cover
 * the latest-cards list, the cache and the def fallback when the server stops, and that every kind
 * of refresh starts paging again from the first page.
 */
package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;

import util.Html;

public class HomeTest extends WithBlog {

    @Test
    public void feedLoadsFirstPageThenTheNext() {
        MainActivity main = startMain();
        Html api = (Html) api(main.webView);

        String first = api.getPosts();
        // There are twenty banner rows but only eighteen grid cells: 2 half-width cards + 18 grid
        // cells = 20 posts, so the first two posts of the first page take the half-width slots.
        assertEquals(20, count(first, "class=\"row banners\""));
        assertEquals(5, count(first, "class=\"sliders\""));
        assertEquals(2, count(first, "width: 46%"));
        assertEquals(18, count(first, "class=\"col-sm-4\""));
        assertTrue(first.contains(">City council approves new bus lanes<"));
        assertEquals("20", api.nextToken());

        String second = api.getPosts();
        assertFalse(second.contains("News Flash"));
        // every post of the last page lands in the grid, its first two too
        assertEquals(10, count(second, "class=\"col-sm-4\""));
        assertTrue(second.contains(">Open day at the old observatory<"));
        // An empty token means there are no more pages, and postmap now holds all 30 posts.
        assertEquals("", api.nextToken());
        assertEquals(30, Html.postmap.size());
    }

    @Test
    public void latestCardsOpenTheirPostWithItsImage() {
        Html api = (Html) api(startMain().webView);
        Element ward = Jsoup.parse(api.getPostsOne()).select("div[onclick*=ward]").first();
        // the title's apostrophe stays inside its JavaScript string
        assertEquals(4, count(ward.attr("onclick"), "'"));
        // The card's background image URL ends in that post's image file.
        assertTrue(ward.select(".jumbotron").attr("style").contains("/images/7011.png')"));

        // getPostsOne pages like getPosts: after its second call no token is left, and the next
        // call starts over at twenty cards.
        api.getPostsOne();
        assertEquals("", api.nextToken());
        assertEquals(20, count(api.getPostsOne(), "onclick="));
    }

    @Test
    public void networkGoneShowsCachedFeedElseDef() {
        MainActivity main = startMain();
        String online = ((Html) api(main.webView)).getPosts();
        blog.stop();

        // After the refresh button is pressed with the server stopped, getPosts serves home.cache
        // unchanged and the network message is shown.
        main.findViewById(R.id.refresh).performClick();
        String cached = ((Html) api(main.webView)).getPosts();
        assertEquals(online, cached);
        assertTrue(shows(main, "Network Failed! Connect and Click Refresh"));

        new File(main.getFilesDir(), "home.cache").delete();
        main.findViewById(R.id.refresh).performClick();
        // With neither the server nor home.cache, getPosts returns the literal string def.
        assertEquals("def", ((Html) api(main.webView)).getPosts());
    }

    @Test
    public void eachRefreshStartsTheFeedAgain() {
        final MainActivity main = startMain();
        Runnable[] refreshes = {
                () -> main.findViewById(R.id.refresh).performClick(),
                () -> swipe(main.findViewById(R.id.homerefresh)),
                () -> tapLink(main.webView, "http://refresh"),
                () -> ((Html) api(main.webView)).reloadOffline(),
        };
        for (int i = 0; i < refreshes.length; i++) {
            Object before = api(main.webView);
            ((Html) before).getPosts();
            ((Html) before).getPosts();

            refreshes[i].run();

            // Reloads add up on the same WebView, so after refresh i there have been i + 1
            // reloads.
            assertEquals(i + 1, shadowOf(main.webView).getReloadInvocations());
            // News Flash appears only on the first page, so finding it shows that paging restarted
            // and the token is back to 20.
            assertTrue(((Html) api(main.webView)).getPosts().contains("News Flash"));
            assertEquals("20", Html.nextToken());
            // Only the first three refreshes are checked for a newly bound api; reloadOffline is
            // not.
            if (i < 3) {
                assertNotSame(before, api(main.webView));
            }
        }
    }
}
