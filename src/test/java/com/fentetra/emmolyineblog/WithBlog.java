package com.fentetra.emmolyineblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import blogger.BloggerServer;
import util.Html;
import util.Html2;

/** Starts the Blogger stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBlog {
    protected BloggerServer blog;

    @Before
    public void startBlog() throws Exception {
        blog = new BloggerServer(BloggerServer.DATA, 0);
        Html.blogApi = blog.blogApi();
        // the app keeps its paging state in statics, which outlive one test here
        Html.nextPageToken = "";
        Html.firstPost = true;
        Html.firstPostUnread = true;
        Html2.nextPageToken = "";
        Html2.firstPost = true;
        Html2.offlineMode = true;
    }

    @After
    public void stopBlog() {
        blog.stop();
    }

    /** MainActivity as the launcher starts it, with the splash's fade drawn to its end. */
    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric draws no frames, so the fade's first and last frame are drawn here.
        Animation fade = main.findViewById(R.id.splash).getAnimation();
        fade.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fade.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The object bound as "api", the one the page's script calls. */
    protected static Object api(WebView view) {
        return shadowOf(view).getJavascriptInterface("api");
    }

    /** A tap on a link in the page: whether the app keeps the WebView from following it. */
    protected static boolean tapLink(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The drawer's item with this id. */
    protected static MenuItem drawerItem(Activity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** A swipe down on this SwipeRefreshLayout, as it reports to its listener. */
    protected static void swipe(View layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Whether a view showing this text (a snackbar's, say) is on the activity's screen. */
    protected static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The posts that a list's links lead to, in the list's order. */
    protected static List<JSONObject> postsOf(String html) {
        return Jsoup.parse(html).select("a[href]").stream().map(a -> a.attr("href")).distinct()
                .map(Html.postmap::get).collect(Collectors.toList());
    }

    protected static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
