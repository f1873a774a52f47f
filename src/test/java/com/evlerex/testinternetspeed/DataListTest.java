/*
 * Robolectric tests of the data-usage screen: cards for the chosen range, their sums, pruning of
 * old days, the timed refresh, navigation and the banner. Data_list is opened the way the app
 * opens it, from MainActivity's button. Test data is written straight into the two preference
 * files. The public helpers (open, prefs, daysAgo, storeDay, choose, card, MB) are shared with
 * DataServiceTest. The @After hook pauses the activity so its refresh stops between tests.
 */
package com.evlerex.testinternetspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlerex.testinternetspeed.util.DataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataListTest {

    /**
     * Computed in int arithmetic (1048576), which fits, then widened to long.
     */
    public static final long MB = 1024 * 1024;

    private ActivityController<Data_list> controller;

    /** Opens Data_list as the app does: from the launcher's button. */
    public static ActivityController<Data_list> open() {
        // Launching through the launcher runs MainActivity.onCreate, so the screen is reached
        // after the service start and the permission request, as on a device.
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.data_uses).performClick();
        // setup() runs create, start and resume on the intent MainActivity fired. Resuming is what
        // sets DataService.notification_status.
        return Robolectric.buildActivity(Data_list.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Same pattern as DataService's SDF, so daysAgo(0) is today's key and daysAgo(n) matches
        // the keys record() writes.
        return new SimpleDateFormat("MMM dd, yyyy").format(day.getTime());
    }

    /**
     * Writes the JSON form record() stores, with sizes as strings. commit() makes it visible
     * before the next read.
     */
    static void storeDay(int daysAgo, long wifi, long mobile) {
        prefs("monthdata").edit().putString(daysAgo(daysAgo),
                "{\"WIFI_DATA\":\"" + wifi + "\",\"MOBILE_DATA\":\"" + mobile + "\"}").commit();
    }

    public static void choose(Data_list activity, int position) {
        ((Spinner) activity.findViewById(R.id.myspinner)).setSelection(position);
        // The spinner's selection callback runs on the main looper; idling it lets the rows
        // rebuild before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of card i: date, Wi-Fi, mobile, total. */
    public static String card(Data_list activity, int i) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cardList);
        list.measure(0, 0);
        // RecyclerView creates view holders only during layout; without these two calls
        // findViewHolderForAdapterPosition has nothing to return. The 5000-pixel height leaves
        // room for the cards the tests read.
        list.layout(0, 0, 1000, 5000);
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        return text(row, R.id.id_date) + "|" + text(row, R.id.id_wifi) + "|" + text(row, R.id.mobile) + "|" + text(row, R.id.total);
    }

    /** The range's sums: Wi-Fi, mobile, total. */
    static String sums(Data_list activity) {
        View screen = activity.getWindow().getDecorView();
        return text(screen, R.id.id_wifi) + "|" + text(screen, R.id.id_mobile) + "|" + text(screen, R.id.id_total);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int rows(Data_list activity) {
        return ((RecyclerView) activity.findViewById(R.id.cardList)).getAdapter().getItemCount();
    }

    @After
    public void stopRefresh() {
        // A finishing activity, as after the up and back test, is left alone; any other is paused
        // so its refresh stops.
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause();
        }
    }

    @Test
    public void opensOnTodayWithSums() {
        prefs("todaydata").edit().putLong("WIFI_DATA", 5 * MB).putLong("MOBILE_DATA", 1536 * MB).commit();
        controller = open();
        Data_list activity = controller.get();

        assertEquals("Data Uses", activity.getTitle().toString());
        assertEquals(1, rows(activity));
        // 1536 MB shows as 1.5 GB, and the total of 1541 MB (1.5049 GB) rounds to the same "1.5
        // GB".
        assertEquals("Today|5 MB|1.5 GB|1.5 GB", card(activity, 0));
        assertEquals("5 MB|1.5 GB|1.5 GB", sums(activity));
    }

    @Test
    public void rangesRebuildRowsNewestFirst() {
        prefs("todaydata").edit().putLong("WIFI_DATA", MB).commit();
        storeDay(1, 2 * MB, 512 * MB);
        storeDay(3, 3 * 1024 * MB, 0);
        controller = open();
        Data_list activity = controller.get();

        // Position 1 covers today and the six days before it, newest first. A day with no entry,
        // like two days ago here, shows zeros.
        choose(activity, 1);
        assertEquals(7, rows(activity));
        assertEquals("Today|1 MB|0 MB|1 MB", card(activity, 0));
        assertEquals(daysAgo(1) + "|2 MB|512 MB|514 MB", card(activity, 1));
        assertEquals(daysAgo(2) + "|0 MB|0 MB|0 MB", card(activity, 2));
        assertEquals(daysAgo(3) + "|3 GB|0 MB|3 GB", card(activity, 3));
        // Wi-Fi is 1 + 2 + 3072 = 3075 MB, about 3.003 GB, shown as "3 GB". The total of 3587 MB
        // is about 3.503 GB, shown as "3.5 GB".
        assertEquals("3 GB|512 MB|3.5 GB", sums(activity));

        choose(activity, 2);
        assertEquals(30, rows(activity));
        choose(activity, 3);
        LocalDate start = LocalDate.now().minusMonths(2).withDayOfMonth(1);
        // Position 3 runs from the first day of the month two months back through today;
        // DAYS.between excludes its end, hence the +1.
        assertEquals(ChronoUnit.DAYS.between(start, LocalDate.now()) + 1, rows(activity));
        choose(activity, 0);
        assertEquals(1, rows(activity));
    }

    @Test
    public void prunesDaysFrom92DaysOldKeepingTwoMonths() {
        // Every stored day holds 1 MB of Wi-Fi, so the range sum below shows how many of them the
        // range still counts.
        storeDay(50, MB, 0);
        storeDay(91, MB, 0);
        storeDay(92, MB, 0);
        storeDay(999, MB, 0);
        storeDay(1000, MB, 0);
        controller = open();

        assertTrue(prefs("monthdata").contains(daysAgo(91)));
        assertFalse(prefs("monthdata").contains(daysAgo(92)));
        assertFalse(prefs("monthdata").contains(daysAgo(999)));
        assertTrue(prefs("monthdata").contains(daysAgo(1000)));

        // The two-month range always reaches 50 days back, after Today's cleanup has run.
        choose(controller.get(), 3);
        assertEquals("1 MB|0 MB|1 MB", sums(controller.get()));
    }

    @Test
    public void refreshesWhileInFrontOnly() throws InterruptedException {
        // Cleared first, so the check after open shows it is resuming Data_list that sets the
        // flag.
        DataService.notification_status = false;
        controller = open();
        Data_list activity = controller.get();
        assertTrue(DataService.notification_status);
        choose(activity, 1);

        prefs("todaydata").edit().putLong("WIFI_DATA", 4 * MB).commit();
        storeDay(1, 0, 2 * MB);
        refresh();
        assertEquals("Today|4 MB|0 MB|4 MB", card(activity, 0));
        assertEquals(daysAgo(1) + "|0 MB|2 MB|2 MB", card(activity, 1));
        assertEquals("4 MB|2 MB|6 MB", sums(activity));

        // After pause, a later change to today's Wi-Fi must not reach the card, which still reads
        // 4 MB.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        prefs("todaydata").edit().putLong("WIFI_DATA", 8 * MB).commit();
        refresh();
        assertEquals("Today|4 MB|0 MB|4 MB", card(activity, 0));

        DataService.notification_status = false;
        controller.resume();
        // Resuming sets the flag again and restarts the refresh, so the 8 MB written while paused
        // now appears.
        assertTrue(DataService.notification_status);
        refresh();
        assertEquals("Today|8 MB|0 MB|8 MB", card(activity, 0));
    }

    private static void refresh() throws InterruptedException {
        // Real time passes so the screen's once-a-second refresh falls due; the idle then runs
        // what the main looper has waiting.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upAndBackOpenMainActivity() {
        controller = open();
        Data_list activity = controller.get();
        // Both the up button and back start MainActivity and finish Data_list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        controller = open();
        controller.get().onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void adBannerHidesLoadingWhenLoaded() {
        controller = open();
        Data_list activity = controller.get();
        // Once the banner has loaded, the loading view is hidden, and banner0 holds two children.
        assertEquals(View.GONE, activity.findViewById(R.id.loading0).getVisibility());
        assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.banner0)).getChildCount());
    }
}
