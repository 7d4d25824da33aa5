/*
 * Exercises ArticleView through the ways it is reached: a post tapped on the home feed, a saved
 * copy opened from OfflineView, and the share button. Each test starts MainActivity against the
 * local BloggerServer and calls the bound api's getPosts, so the posts are known before a link is
 * tapped. tap then lets MainActivity's WebViewClient start ArticleView, and the test builds that
 * activity from the started Intent. Page content is read from the WebView's last
 * loadDataWithBaseURL, and the files the activity writes are checked under its files directory.
 */
package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;
import org.jsoup.Jsoup;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import util.Html;

public class ArticleTest extends WithBlog {

    /**
     * Both URLs are on the blog's own host, so tapping either one opens ArticleView rather than
     * the browser.
     */
    static final String BREAD = "http://www.site.example/2026/11/how-to-make-bread-with.html";
    static final String PLANTS = "http://www.site.example/2026/11/how-to-keep-houseplants-alive.html";

    /** Taps a post's link on the loaded home page and opens the ArticleView that it starts. */
    static ArticleView tap(MainActivity main, String url) {
        // tapLink is true only when the WebViewClient takes the link itself, which here means it
        // started an activity instead of letting the WebView navigate.
        assertTrue(tapLink(main.webView, url));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleView.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleView.class, started).setup().get();
    }

    /**
     * Taps the share button, checks that a chooser was started, and returns the SEND intent it
     * wraps so callers can read its EXTRA_TEXT.
     */
    static Intent chooserText(ArticleView article) {
        article.findViewById(R.id.sharearticle).performClick();
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void tappedPostOpensWithItsRelatedPosts() throws Exception {
        MainActivity main = startMain();
        ((Html) api(main.webView)).getPosts();

        ArticleView article = tap(main, BREAD);

        // The article is rendered as HTML data with a base URL, not loaded from a URL, so its
        // title, date, text and inline styles are all read from that data string.
        String page = shadowOf(article.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("How to make bread with four ingredients"));
        assertTrue(page.contains("2026-11-11"));
        assertTrue(page.contains("Mix flour, water, salt and yeast"));
        assertTrue(page.contains("border: 5px solid steelblue"));
        // Opening a post writes a .read file named by its id, which is how a post is marked as
        // read.
        assertTrue(new File(article.getFilesDir(), "7020.read").exists());

        // Related posts come back as HTML with one h6 per post: two other posts here, never the
        // one that is open.
        String related = ((Html) api(article.webView)).getPostsRelated();
        assertEquals(2, Jsoup.parse(related).select("h6").size());
        assertTrue(related.contains("How to keep houseplants alive in winter"));
        assertTrue(related.contains("How to fix a slow bicycle puncture"));
        assertFalse(related.contains("How to make bread"));

        // links to the blog open another article, the rest open in the browser
        assertTrue(tapLink(article.webView, PLANTS));
        // A blog link goes to a new ArticleView with the URL in the url extra, while another host
        // gets an intent whose data is the URL.
        assertEquals(PLANTS, shadowOf(article).getNextStartedActivity().getStringExtra("url"));
        assertTrue(tapLink(article.webView, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(article).getNextStartedActivity().getDataString());
        // This blog URL is not among the loaded posts, so the ArticleView it opens finds no post
        // and hands the URL on to the browser as ACTION_VIEW.
        String older = "http://www.site.example/2019/01/a-post-not-loaded.html";
        assertTrue(tapLink(article.webView, older));
        ArticleView notLoaded = Robolectric.buildActivity(ArticleView.class, shadowOf(article).getNextStartedActivity()).setup().get();
        Intent browser = shadowOf(notLoaded).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(older, browser.getDataString());
        // The refresh menu item reloads the same WebView exactly once.
        shadowOf(article).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(article.webView).getReloadInvocations());

        // no category screen was opened: a failed fetch of related posts still returns
        ReflectionHelpers.setStaticField(Html.class, "labelActivity", null);
        // With the server stopped the related fetch fails, and getPostsRelated must return an
        // empty string rather than throw.
        blog.stop();
        assertEquals("", ((Html) api(article.webView)).getPostsRelated());
    }

    /** Taps save offline and waits for it to report, as the save runs off the main thread. */
    static void save(ArticleView article) throws InterruptedException {
        article.findViewById(R.id.saveoffline).performClick();
        for (int i = 0; i < 200 && !shows(article, "Post Saved"); i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void savedPostIsListedReadOfflineAndDeleted() throws Exception {
        MainActivity main = startMain();
        ((Html) api(main.webView)).getPosts();
        save(tap(main, PLANTS));
        ArticleView article = tap(main, BREAD);
        save(article);
        assertTrue(shows(article, "Post Saved"));
        // Both saves can land in the same clock tick, so the plants copy is backdated by a minute
        // to make the newest-first order certain.
        File older = new File(article.getFilesDir(), "7010.article");
        older.setLastModified(older.lastModified() - 60000);

        // The saved file is JSON with its slashes escaped, so an image src pointing into
        // savedimages shows up with \/ separators.
        String saved = new String(Files.readAllBytes(new File(article.getFilesDir(), "7020.article").toPath()), "UTF-8");
        String image = new File(article.getFilesDir(), "savedimages").getAbsolutePath() + "/";
        assertTrue(saved.contains("src=\\\"" + image.replace("/", "\\/")));
        // The savedimages directory holds two files after the two saves.
        assertEquals(2, new File(image).list().length);
        blog.stop();

        // With the server stopped, OfflineView has only local files to work from.
        OfflineView offline = Robolectric.buildActivity(OfflineView.class).setup().get();
        assertEquals("file:///android_asset/offlinearticles.html", shadowOf(offline.webView).getLastLoadedUrl());
        Html api = (Html) api(offline.webView);
        String list = api.getOfflinePosts();
        // Each listed post carries its id as an HTML id, and the index comparison checks that the
        // newer bread post comes before the plants post.
        assertTrue(list.indexOf("id=\"7020\"") < list.indexOf("id=\"7010\""));

        // "Read More" opens the saved copy, with the stand-in stopped
        assertTrue(tapLink(offline.webView, BREAD));
        Intent read = shadowOf(offline).getNextStartedActivity();
        ArticleView offlineArticle = Robolectric.buildActivity(ArticleView.class, read).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(offlineArticle.webView).getLastLoadDataWithBaseURL();
        // The offline page points images at absolute savedimages paths; resolving the src against
        // the page's base URL must land on a file that exists.
        assertTrue(page.data.contains("src=\"" + image));
        String src = Jsoup.parse(page.data).select("img").attr("src");
        assertTrue(new File(URI.create(page.baseUrl).resolve(src)).exists());

        // delete takes a bare id and removes id.article; an id containing ../ must not remove a
        // file in the parent of the files directory.
        api.delete("7020");
        assertFalse(new File(article.getFilesDir(), "7020.article").exists());
        File outside = new File(article.getFilesDir().getParentFile(), "kept.article");
        outside.createNewFile();
        api.delete("../kept");
        assertTrue(outside.exists());

        // The back menu item finishes OfflineView.
        shadowOf(offline).clickMenuItem(R.id.action_back);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void shareCarriesThePostUrl() {
        MainActivity main = startMain();
        ((Html) api(main.webView)).getPosts();
        ArticleView article = tap(main, BREAD);
        assertEquals(BREAD, chooserText(article).getStringExtra(Intent.EXTRA_TEXT));

        // saveArticle is called directly and getOfflinePosts is run before an ArticleView is built
        // with OfflineMode false; the shared text must still be the post URL.
        article.saveArticle();
        ((Html) api(Robolectric.buildActivity(OfflineView.class).setup().get().webView)).getOfflinePosts();
        Intent read = new Intent(article, ArticleView.class).putExtra("url", BREAD).putExtra("OfflineMode", false);
        ArticleView offline = Robolectric.buildActivity(ArticleView.class, read).setup().get();
        assertEquals(BREAD, chooserText(offline).getStringExtra(Intent.EXTRA_TEXT));
    }
}
