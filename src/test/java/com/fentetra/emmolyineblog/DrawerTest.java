/*
 * Checks that each drawer item of MainActivity starts what it names, and that back closes an open
 * drawer before leaving. choose opens the drawer without animation, selects an item, asserts that
 * the drawer has closed and returns the started Intent. isOpen runs the close to its end first,
 * since Robolectric draws no frames and the slide would otherwise never finish.
 */
package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends WithBlog {

    Intent choose(MainActivity main, int item) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onNavigationItemSelected(drawerItem(main, item));
        assertFalse(isOpen(drawer));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Whether the drawer is open once its slide is over: it settles on the host's next frame. */
    static boolean isOpen(DrawerLayout drawer) {
        // Idling the main looper for a second runs the slide's posted work, computeScroll advances
        // the drawer to its settled position, and the last idle runs whatever that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void eachItemStartsWhatItNames() {
        MainActivity main = startMain();
        assertEquals(OfflineView.class.getName(), choose(main, R.id.nav_offline).getComponent().getClassName());
        assertEquals(Unread.class.getName(), choose(main, R.id.nav_unread).getComponent().getClassName());
        Intent about = choose(main, R.id.nav_about);
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        // Building About from the Intent shows that its layout inflates.
        Robolectric.buildActivity(About.class, about).setup();

        Intent share = choose(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // The share text holds the same store link that the rate item opens.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("https://apps.example/details?id=sample.blog.app"));

        Intent rate = choose(main, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://apps.example/details?id=sample.blog.app", rate.getDataString());
        Intent videos = choose(main, R.id.nav_youtube);
        assertEquals(Intent.ACTION_VIEW, videos.getAction());
        assertEquals("https://videos.example/channel/sample-channel/videos", videos.getDataString());

        // back closes an open drawer, then goes to the launcher's home
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The first back only closes the drawer.
        assertFalse(isOpen(drawer));
        main.onBackPressed();
        // The second back, with the drawer shut, starts the launcher's home screen.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
