/*
 * Checks that the Unread screen, reached from the drawer, lists the twenty feed posts and leaves
 * one out once it has been opened. Building ArticleView from the tapped link's Intent marks that
 * post read, so the next getPostsUnread call returns nineteen posts without it.
 */
package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import util.Html;

public class UnreadTest extends WithBlog {

    @Test
    public void readPostsAreLeftOut() {
        MainActivity main = startMain();
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_unread));
        Unread unread = Robolectric.buildActivity(Unread.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/unread.html", shadowOf(unread.webView).getLastLoadedUrl());
        Html api = (Html) api(unread.webView);
        String all = api.getPostsUnread();
        assertEquals(20, postsOf(all).size());

        String read = (String) postsOf(all).get(3).get("url");
        assertTrue(tapLink(unread.webView, read));
        Intent open = shadowOf(unread).getNextStartedActivity();
        Robolectric.buildActivity(ArticleView.class, open).setup();

        String left = api.getPostsUnread();
        // The same api object returns the shorter list, so read state is looked up again on each
        // call.
        assertEquals(19, postsOf(left).size());
        assertFalse(left.contains(read));

        // The back menu item finishes the Unread screen.
        shadowOf(unread).clickMenuItem(R.id.action_back);
        assertTrue(unread.isFinishing());
    }
}
