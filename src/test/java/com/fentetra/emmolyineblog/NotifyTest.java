/*
 * Tests the background check for new posts. MyReceiver answers boot by starting AlarmService,
 * AlarmService schedules a repeating alarm that fires Notify, and Notify posts one notification
 * for each post it has not seen before. runNotify calls Notify's onHandleIntent directly, returns
 * what it posted and cancels everything, so each run's list starts empty. The .save files Notify
 * writes in the cache directory are how a later run tells known posts from new ones.
 */
package com.fentetra.emmolyineblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import blogger.BloggerServer;
import util.Html;

public class NotifyTest extends WithBlog {

    static List<Notification> runNotify() {
        Robolectric.buildIntentService(Notify.class).create().get().onHandleIntent(new Intent());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The shadow keeps posted notifications, so without cancelAll a second run would also
        // report the first run's notifications.
        manager.cancelAll();
        return posted;
    }

    @Test
    public void bootAndStartScheduleTheRepeatingAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // MyReceiver is found through the manifest as the receiver for BOOT_COMPLETED.
        assertEquals(MyReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        new MyReceiver().onReceive(app, boot);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildIntentService(AlarmService.class, start).create().get().onHandleIntent(start);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm wakes the device 15 s after now on the elapsed clock and repeats every 30 s;
        // Robolectric's clock does not move by itself, so now can still be read after scheduling.
        assertEquals(SystemClock.elapsedRealtime() + 15000, alarm.getTriggerAtMs());
        assertEquals(30000, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(Notify.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachNewPostIsNotifiedOnce() throws Exception {
        // The data is copied to a temp file so that this test can append a post without changing
        // BloggerServer.DATA.
        File data = File.createTempFile("posts", ".json");
        data.deleteOnExit();
        Files.copy(BloggerServer.DATA.toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        blog.stop();
        // A new server on the copy replaces the one from startBlog, and Html.blogApi is pointed at
        // it.
        blog = new BloggerServer(data, 0);
        Html.blogApi = blog.blogApi();

        List<Notification> first = runNotify();
        // The first run knows no post, and it posts ten notifications.
        assertEquals(10, first.size());
        Notification council = first.get(0);
        assertEquals("City council approves new bus lanes", council.extras.getString(Notification.EXTRA_TITLE));
        String preview = "The city council voted on Tuesday to add bus lanes on the two busiest roads in the centre."
                + " Work starts in spring and should take four months, with buses running on the old routes until then.";
        // The text and the big text are both the first 150 characters of the post's text, with no
        // ellipsis.
        preview = preview.substring(0, 150);
        assertEquals(preview, council.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(preview, council.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(council.getLargeIcon());
        assertEquals(R.drawable.icon, council.getSmallIcon().getResId());
        assertTrue((council.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Each notified post gets a .save file named by its id, so the next run posts nothing.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "7001.save").exists());

        assertEquals(0, runNotify().size());

        JSONObject body = (JSONObject) new JSONParser().parse(new FileReader(data));
        JSONObject post = (JSONObject) new JSONParser().parse(((JSONArray) body.get("items")).get(0).toString());
        // The new post copies the first item so that it has every field, then gets a new id, a new
        // title and a later date; only that post is notified next.
        post.put("id", "8001");
        post.put("title", "A brand new post");
        post.put("published", "2026-12-01T09:00:00+00:00");
        ((JSONArray) body.get("items")).add(post);
        try (FileWriter out = new FileWriter(data)) {
            out.write(body.toJSONString());
        }
        List<Notification> next = runNotify();
        assertEquals(1, next.size());
        assertEquals("A brand new post", next.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapOpensThePostAndBackGoesHome() {
        // The third notification is the cup final post, and its content intent targets
        // ArticleView.
        Notification notification = runNotify().get(2);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ArticleView.class.getName(), tap.getComponent().getClassName());

        ArticleView article = Robolectric.buildActivity(ArticleView.class, tap).setup().get();
        assertTrue(shadowOf(article.webView).getLastLoadDataWithBaseURL().data.contains("Local club wins the regional cup final"));
        // Opened from a notification, back starts MainActivity instead of only finishing.
        article.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }
}
