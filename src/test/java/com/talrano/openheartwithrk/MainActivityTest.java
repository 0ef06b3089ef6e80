package com.talrano.openheartwithrk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import videostub.VideosServer;

/** Runs the app from its launcher against the videos.php stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    HttpServer server;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        List<String> rows = new ArrayList<>();
        String month = new SimpleDateFormat("MMM").format(new Date());
        for (int i = 1; i <= 12; i++) {
            rows.add(month + "\tThis " + i + "\tthumb_blue.png\tthis" + i);
        }
        for (String key : new String[]{"prev", "hero", "pol"}) {
            for (int i = 1; i <= 3; i++) {
                rows.add(key + "\t" + key + " " + i + "\tthumb_green.png\t" + key + i);
            }
        }
        Path data = Files.createTempFile("videos", ".txt");
        Files.write(data, rows);
        server = VideosServer.start(0, data);
        Global.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Global.songs.clear();
        Global.previous.clear();
        Global.heroes.clear();
        Global.politicians.clear();
        This_mnth.next = Last_mnth.next = Heroes.next = Politicians.next = 0;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    final AtomicInteger calls = new AtomicInteger();
    volatile boolean failing;
    volatile CountDownLatch hold = new CountDownLatch(0);

    /**
     * Points Global.url at the test's own videos.php: while failing, an error page, every other one
     * with status 500; else ten rows, once the test lets go of hold.
     */
    void serveOwn() {
        server.createContext("/own/", exchange -> {
            boolean videos = exchange.getRequestURI().getPath().endsWith("videos.php");
            int call = videos ? calls.incrementAndGet() : 0;
            byte[] body = "<html>Server error</html>".getBytes();
            if (videos && !failing) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                body = ("{\"rk_videos\":[" + String.join(",", Collections.nCopies(10,
                        "{\"song_name\":\"own\",\"images\":\"x\",\"url\":\"own\"}")) + "]}").getBytes();
            }
            exchange.sendResponseHeaders(failing && call % 2 == 0 ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Global.url += "own/";
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!done.getAsBoolean()) {
            fail("timed out");
        }
    }

    <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The list's last footer, or null when it has none. */
    static Object footer(ListView list) {
        return list.getFooterViewsCount() == 0 ? null : list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    static void touch(ListView list, int action, long time, int y) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, y, 0));
    }

    /**
     * Drags the list up by five screens, one a move, and lets go without a fling, as a user scrolls
     * it.
     */
    static void scrollToEnd(ListView list) {
        int h = list.getHeight();
        touch(list, MotionEvent.ACTION_DOWN, 0, h - 10);
        touch(list, MotionEvent.ACTION_MOVE, 50, h - 60);
        for (int i = 1; i <= 5; i++) {
            touch(list, MotionEvent.ACTION_MOVE, 50 + 10 * i, -i * h);
        }
        touch(list, MotionEvent.ACTION_MOVE, 2000, -5 * h);
        touch(list, MotionEvent.ACTION_UP, 2100, -5 * h);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTitledPagesAndThisMonthsVideos() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals("This month", pages.getPageTitle(0));
        assertEquals("Last month", pages.getPageTitle(1));
        assertEquals("Heroes", pages.getPageTitle(2));
        assertEquals("Politicians", pages.getPageTitle(3));
        ListView list = page(This_mnth.class).recycler;
        waitUntil(() -> Global.songs.size() == 10 && Global.previous.size() == 3);
        assertEquals("This 1", names(list).get(0));
        assertEquals(10, names(list).size());
    }

    @Test
    public void otherPagesListTheirOwnVideos() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        waitUntil(() -> Global.songs.size() == 10);
        pager.setCurrentItem(1);
        waitUntil(() -> Global.previous.size() == 3);
        assertEquals(List.of("prev 1", "prev 2", "prev 3"), names(page(Last_mnth.class).recycler));
        pager.setCurrentItem(2);
        waitUntil(() -> Global.heroes.size() == 3);
        assertEquals(List.of("hero 1", "hero 2", "hero 3"), names(page(Heroes.class).recycler));
        pager.setCurrentItem(3);
        waitUntil(() -> Global.politicians.size() == 3);
        assertEquals(List.of("pol 1", "pol 2", "pol 3"), names(page(Politicians.class).recycler));
        This_mnth hidden = page(This_mnth.class);
        ListView before = hidden.recycler;
        pager.setCurrentItem(0);
        waitUntil(() -> hidden.recycler != before && hidden.recycler.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, names(hidden.recycler).size());
        assertEquals(10, Global.songs.size());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageThenShowsTheEnd() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        This_mnth thisMonth = page(This_mnth.class);
        waitUntil(() -> Global.songs.size() == 10 && Global.previous.size() == 3);
        assertEquals(thisMonth.rowView, footer(thisMonth.recycler));
        assertNull(footer(page(Last_mnth.class).recycler));
        scrollToEnd(thisMonth.recycler);
        waitUntil(() -> Global.songs.size() == 12);
        assertEquals("This 11", names(thisMonth.recycler).get(10));
        scrollToEnd(thisMonth.recycler);
        waitUntil(() -> footer(thisMonth.recycler) == thisMonth.end);
        assertEquals(12, Global.songs.size());

        activity = Robolectric.setupActivity(MainActivity.class);
        This_mnth reopened = page(This_mnth.class);
        waitUntil(() -> reopened.recycler.getChildCount() > 2);
        scrollToEnd(reopened.recycler);
        waitUntil(() -> footer(reopened.recycler) == reopened.end);
        assertEquals(12, Global.songs.size());
    }

    @Test
    public void aScrollOrReturnDuringALoadAsksForNoFurtherPage() throws Exception {
        serveOwn();
        hold = new CountDownLatch(1);
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        hold.countDown();
        This_mnth thisMonth = page(This_mnth.class);
        waitUntil(() -> Global.songs.size() == 10 && thisMonth.recycler.getChildCount() > 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, Global.songs.size());
        hold = new CountDownLatch(1);
        scrollToEnd(thisMonth.recycler);
        scrollToEnd(thisMonth.recycler);
        hold.countDown();
        waitUntil(() -> Global.songs.size() >= 20);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, Global.songs.size());
    }

    @Test
    public void failedAndUnreadableRepliesAreRetriedAfterAPauseUntilTheActivityCloses() throws Exception {
        failing = true;
        serveOwn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(calls.get() <= 6);
        failing = false;
        waitUntil(() -> Global.songs.size() == 10);

        failing = true;
        scrollToEnd(page(This_mnth.class).recycler);
        controller.pause().stop().destroy();
        int sent = calls.get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(calls.get() <= sent + 1);
    }

    @Test
    public void offlineShowsThePanelAndRetryLoadsOnceOnline() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.setupActivity(MainActivity.class);
        This_mnth thisMonth = page(This_mnth.class);
        assertEquals(View.VISIBLE, thisMonth.no_internet.getVisibility());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Global.songs.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        thisMonth.retry.performClick();
        waitUntil(() -> Global.songs.size() == 10);
        assertEquals(View.GONE, thisMonth.no_internet.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd(thisMonth.recycler);
        assertEquals(thisMonth.no_net, footer(thisMonth.recycler));
    }

    @Test
    public void tappingARowStartsThePlayerOnThatRow() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        This_mnth thisMonth = page(This_mnth.class);
        waitUntil(() -> Global.songs.size() == 10);
        thisMonth.recycler.performItemClick(thisMonth.rowView, 10, 10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Class<?>[] pages = {This_mnth.class, Last_mnth.class, Heroes.class, Politicians.class};
        String[] from = {"this", "last", "heroes", "pol"};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i);
            ListView list = page(pages[i].asSubclass(Fragment.class)).getView().findViewById(R.id.recycler);
            waitUntil(() -> list.getChildCount() > 2);
            list.performItemClick(list.getChildAt(1), 1, 1);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(VedioPlayer.class.getName(), started.getComponent().getClassName());
            assertEquals(from[i], started.getStringExtra("from"));
        }
        assertEquals(List.of("this2", "prev2", "hero2", "pol2"),
                List.of(This_mnth.path, Last_mnth.path, Heroes.path, Politicians.path));
    }
}
