package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.jsoup.Jsoup;
import org.robolectric.Robolectric;

import util.Html;

public class ArticleTest extends WithBlog {

    static final String BREAD = "http://www.site.example/2026/11/how-to-make-bread-with.html";
    static final String PLANTS = "http://www.site.example/2026/11/how-to-keep-houseplants-alive.html";

    /** Taps a post's link on the loaded home page and opens the ArticleView that it starts. */
    static ArticleView tap(MainActivity main, String url) {
        assertTrue(tapLink(main.webView, url));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleView.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleView.class, started).setup().get();
    }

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

        String page = shadowOf(article.webView).getLastLoadData().data;
        assertTrue(page.contains("How to make bread with four ingredients"));
        assertTrue(page.contains("2026-11-11"));
        assertTrue(page.contains("Mix flour, water, salt and yeast"));
        assertTrue(page.contains("border: 5px solid steelblue"));
        assertTrue(new File(article.getFilesDir(), "7020.read").exists());

        String related = ((Html) api(article.webView)).getPostsRelated();
        assertEquals(2, Jsoup.parse(related).select("h6").size());
        assertTrue(related.contains("How to keep houseplants alive in winter"));
        assertTrue(related.contains("How to fix a slow bicycle puncture"));
        assertFalse(related.contains("How to make bread"));

        // links to the blog open another article, the rest stay in the WebView
        assertTrue(tapLink(article.webView, PLANTS));
        assertEquals(PLANTS, shadowOf(article).getNextStartedActivity().getStringExtra("url"));
        assertFalse(tapLink(article.webView, "https://other.example/"));
        shadowOf(article).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(article.webView).getReloadInvocations());
    }

    @Test
    public void savedPostIsListedReadOfflineAndDeleted() throws Exception {
        MainActivity main = startMain();
        ((Html) api(main.webView)).getPosts();
        tap(main, PLANTS).findViewById(R.id.saveoffline).performClick();
        ArticleView article = tap(main, BREAD);
        article.findViewById(R.id.saveoffline).performClick();
        assertTrue(shows(article, "Post Saved"));
        File older = new File(article.getFilesDir(), "7010.article");
        older.setLastModified(older.lastModified() - 60000);

        String saved = new String(Files.readAllBytes(new File(article.getFilesDir(), "7020.article").toPath()), "UTF-8");
        String image = new File(article.getFilesDir(), "savedimages").getAbsolutePath() + "/";
        assertTrue(saved.contains("src=\\\"" + image.replace("/", "\\/")));
        assertEquals(2, new File(image).list().length);
        blog.stop();

        OfflineView offline = Robolectric.buildActivity(OfflineView.class).setup().get();
        assertEquals("file:///android_asset/offlinearticles.html", shadowOf(offline.webView).getLastLoadedUrl());
        Html api = (Html) api(offline.webView);
        String list = api.getOfflinePosts();
        assertTrue(list.indexOf("id=\"7020\"") < list.indexOf("id=\"7010\""));

        // "Read More" opens the saved copy, with the stand-in stopped
        assertTrue(tapLink(offline.webView, BREAD));
        Intent read = shadowOf(offline).getNextStartedActivity();
        ArticleView offlineArticle = Robolectric.buildActivity(ArticleView.class, read).setup().get();
        assertTrue(shadowOf(offlineArticle.webView).getLastLoadData().data.contains("src=\"" + image));

        api.delete("7020");
        assertFalse(new File(article.getFilesDir(), "7020.article").exists());
        File outside = new File(article.getFilesDir().getParentFile(), "kept.article");
        outside.createNewFile();
        api.delete("../kept");
        assertTrue(outside.exists());

        shadowOf(offline).clickMenuItem(R.id.action_back);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void shareCarriesThePostUrl() {
        MainActivity main = startMain();
        ((Html) api(main.webView)).getPosts();
        ArticleView article = tap(main, BREAD);
        assertEquals(BREAD, chooserText(article).getStringExtra(Intent.EXTRA_TEXT));

        article.saveArticle();
        ((Html) api(Robolectric.buildActivity(OfflineView.class).setup().get().webView)).getOfflinePosts();
        Intent read = new Intent(article, ArticleView.class).putExtra("url", BREAD).putExtra("OfflineMode", false);
        ArticleView offline = Robolectric.buildActivity(ArticleView.class, read).setup().get();
        assertEquals(BREAD, chooserText(offline).getStringExtra(Intent.EXTRA_TEXT));
    }
}
