/*
 * Covers LabelActivity, the per-category screen reached from the drawer. choose feeds a drawer
 * item to the screen's OnNavigationItemSelectedListener and builds LabelActivity from the Intent
 * that screen starts, so it works from MainActivity and from another LabelActivity alike. The
 * tests check that a list holds only its label's posts, that the list falls back to a per-label
 * cache file once the server stops, and how back and the home item return to MainActivity.
 */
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
import android.view.View;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import util.Html;

public class CategoryTest extends WithBlog {

    /** Chooses a drawer item and opens the LabelActivity it starts. */
    static LabelActivity choose(NavigationView.OnNavigationItemSelectedListener screen, int item) {
        // The listener must also be an Activity, because the started Intent is read off its
        // shadow; any other listener fails this cast with a ClassCastException.
        android.app.Activity activity = (android.app.Activity) screen;
        screen.onNavigationItemSelected(drawerItem(activity, item));
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(LabelActivity.class, started).setup().get();
    }

    /** The list holds the three posts of this label and no other. */
    static void assertOnly(String label, String html) {
        // Each label has three posts in the data, so a count of three plus a label check on every
        // post shows that no other post got in.
        assertEquals(3, postsOf(html).size());
        for (JSONObject post : postsOf(html)) {
            // postsOf maps each link back through Html.postmap, so labels is the post's JSON array
            // as the feed returned it.
            assertTrue(((JSONArray) post.get("labels")).contains(label));
        }
    }

    @Test
    public void categoryShowsOnlyItsLabel() {
        LabelActivity sports = choose(startMain(), R.id.nav_cat_sports);
        assertEquals("Sports", sports.getSupportActionBar().getTitle());
        NavigationView nav = (NavigationView) sports.findViewById(R.id.nav_view);
        // The chosen category is checked in the new screen's drawer and home is unchecked.
        assertTrue(nav.getMenu().findItem(R.id.nav_cat_sports).isChecked());
        assertFalse(nav.getMenu().findItem(R.id.home).isChecked());
        assertEquals("file:///android_asset/label.html", shadowOf(sports.webView).getLastLoadedUrl());
        String html = ((Html) api(sports.webView)).getPostsLabel();
        assertOnly("Sports", html);

        LabelActivity howto = choose(sports, R.id.nav_cat_howto);
        assertEquals("How To", howto.getSupportActionBar().getTitle());
        html = ((Html) api(howto.webView)).getPostsLabel();
        // The title reads How To, but the label value matched on is How to, in a different case.
        assertOnly("How to", html);

        // swipe binds a new api and reloads; a tapped post opens ArticleView
        Object before = api(howto.webView);
        // swipe calls the refresh listener directly; it must bind a new api object and reload the
        // WebView exactly once.
        swipe(howto.findViewById(R.id.refresh));
        assertNotSame(before, api(howto.webView));
        assertEquals(1, shadowOf(howto.webView).getReloadInvocations());
        assertTrue(tapLink(howto.webView, ArticleTest.BREAD));
        assertEquals(ArticleView.class.getName(), shadowOf(howto).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryOfflineShowsItsCacheAndTheMessage() {
        LabelActivity news = choose(startMain(), R.id.nav_cat_news);
        String online = ((Html) api(news.webView)).getPostsLabel();
        // Fetching a label writes its cache under a directory named after the label, and that file
        // serves the second call once the server is down.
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
        ((Html) api(main.webView)).getPosts(); // the feed's last page
        LabelActivity world = choose(main, R.id.nav_cat_world);
        DrawerLayout drawer = (DrawerLayout) world.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and starts nothing.
        drawer.openDrawer(GravityCompat.START, false);
        world.onBackPressed();
        assertNull(shadowOf(world).getNextStartedActivity());

        drawer.closeDrawer(GravityCompat.START, false);
        // The toolbar's back item starts MainActivity with fromlabels set.
        shadowOf(world).clickMenuItem(R.id.action_back);
        Intent back = shadowOf(world).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("fromlabels", false));
        blog.stop();

        // With fromlabels set, MainActivity skips the splash, and with the server stopped its
        // getPosts serves the home cache written by the earlier calls.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.splash).getVisibility());
        assertEquals("file:///android_asset/home.html", shadowOf(home.webView).getLastLoadedUrl());
        assertTrue(((Html) api(home.webView)).getPosts().contains("City council approves new bus lanes"));

        // The drawer's home item also returns with fromlabels set.
        world.onNavigationItemSelected(drawerItem(world, R.id.home));
        assertTrue(shadowOf(world).getNextStartedActivity().getBooleanExtra("fromlabels", false));
    }
}
