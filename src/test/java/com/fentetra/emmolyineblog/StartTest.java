/*
 * Checks the first launch: once startMain has run the splash fade to its end, the splash is gone,
 * home.html is loaded, the toolbar and refresh button are visible, and AlarmService has been
 * started to schedule the check for new posts.
 */
package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends WithBlog {

    @Test
    public void launcherShowsSplashThenHomePage() {
        MainActivity main = startMain();

        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        assertEquals("file:///android_asset/home.html", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.refresh).getVisibility());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
    }
}
