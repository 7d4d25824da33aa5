package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import util.Html;

public class CategoryTest extends WithBlog {

    /** Chooses a drawer item and opens the LabelActivity it starts. */
    static LabelActivity choose(NavigationView.OnNavigationItemSelectedListener screen, int item) {
        android.app.Activity activity = (android.app.Activity) screen;
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        screen.onNavigationItemSelected(nav.getMenu().findItem(item));
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(LabelActivity.class, started).setup().get();
    }

    @Test
    public void categoryShowsOnlyItsLabel() {
        LabelActivity sports = choose(startMain(), R.id.nav_cat_sports);
        assertEquals("Sports", sports.getSupportActionBar().getTitle());
        NavigationView nav = (NavigationView) sports.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_cat_sports).isChecked());
        assertFalse(nav.getMenu().findItem(R.id.home).isChecked());
        assertEquals("file:///android_asset/label.html", shadowOf(sports.webView).getLastLoadedUrl());
        String html = ((Html) api(sports.webView)).getPostsLabel();
        assertEquals(3, postsOf(html).size());
        for (JSONObject post : postsOf(html)) {
            assertTrue(((JSONArray) post.get("labels")).contains("Sports"));
        }

        LabelActivity howto = choose(sports, R.id.nav_cat_howto);
        assertEquals("How To", howto.getSupportActionBar().getTitle());
        html = ((Html) api(howto.webView)).getPostsLabel();
        assertEquals(3, postsOf(html).size());
        for (JSONObject post : postsOf(html)) {
            assertTrue(((JSONArray) post.get("labels")).contains("How to"));
        }

        // swipe binds a new api and reloads; a tapped post opens ArticleView
        Object before = api(howto.webView);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                howto.findViewById(R.id.refresh), "mListener")).onRefresh();
        assertNotSame(before, api(howto.webView));
        assertEquals(1, shadowOf(howto.webView).getReloadInvocations());
        assertTrue(shadowOf(howto.webView).getWebViewClient().shouldOverrideUrlLoading(howto.webView, ArticleTest.BREAD));
        assertEquals(ArticleView.class.getName(), shadowOf(howto).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryOfflineShowsItsCacheAndTheMessage() {
        LabelActivity news = choose(startMain(), R.id.nav_cat_news);
        String online = ((Html) api(news.webView)).getPostsLabel();
        assertTrue(new File(news.getFilesDir(), "News/home.cache").exists());
        blog.stop();

        String cached = ((Html) api(news.webView)).getPostsLabel();
        assertEquals(online, cached);
        assertTrue(shows(news, "Network Failed! Connect and Click Refresh"));
    }

    @Test
    public void backFromCategoryShowsHomeFromCacheWithoutSplash() {
        MainActivity main = startMain();
        ((Html) api(main.webView)).getPosts();
        LabelActivity world = choose(main, R.id.nav_cat_world);
        DrawerLayout drawer = (DrawerLayout) world.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        world.onBackPressed();
        assertNull(shadowOf(world).getNextStartedActivity());

        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(world).clickMenuItem(R.id.action_back);
        Intent back = shadowOf(world).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("fromlabels", false));
        blog.stop();

        MainActivity home = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.splash).getVisibility());
        assertEquals("file:///android_asset/home.html", shadowOf(home.webView).getLastLoadedUrl());
        assertTrue(((Html) api(home.webView)).getPosts().contains("City council approves new bus lanes"));

        world.onNavigationItemSelected(((NavigationView) world.findViewById(R.id.nav_view)).getMenu().findItem(R.id.home));
        assertTrue(shadowOf(world).getNextStartedActivity().getBooleanExtra("fromlabels", false));
    }
}
