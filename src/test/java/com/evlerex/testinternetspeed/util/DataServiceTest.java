/*
 * Drives DataService with totals set through ShadowTrafficStats. Before each test, the Wi-Fi
 * network is set and the app is launched. The service is then created from the intent MainActivity
 * started, seeding last_bytes at 1000 bytes. Each traffic() call sets new totals and advances the
 * main looper by one second, so exactly one tick runs. The test then reads the preference files,
 * Data_list's cards or the notification manager.
 */
package com.evlerex.testinternetspeed.util;

import static com.evlerex.testinternetspeed.DataListTest.MB;
import static com.evlerex.testinternetspeed.DataListTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.evlerex.testinternetspeed.DataListTest;
import com.evlerex.testinternetspeed.Data_list;
import com.evlerex.testinternetspeed.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    @Before
    public void startAsTheAppDoes() {
        // The flag is static, so it is reset here; otherwise one test's value could show
        // notifications in another.
        DataService.notification_status = false;
        // The total at create is 1000, so later totals are measured from 1000.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(0);
        MainActivityTest.network(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        Robolectric.buildService(DataService.class, shadowOf(MainActivityTest.start()).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private static void traffic(int received, int sent) {
        ShadowTrafficStats.setTotalRxBytes(received);
        ShadowTrafficStats.setTotalTxBytes(sent);
        // The tick was posted with a 1000 ms delay, so one second of looper time runs it once, and
        // it posts itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void countsBytesByConnection() {
        // 4000 + 1000 - 1000 = 4000 bytes, counted as Wi-Fi.
        traffic(4000, 1000);
        SharedPreferences today = prefs("todaydata");
        assertEquals(4000, today.getLong("WIFI_DATA", -1));
        assertEquals(0, today.getLong("MOBILE_DATA", -1));
        assertEquals(DataListTest.daysAgo(0), today.getString("DATE", null));

        MainActivityTest.network(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        // 7500 - 5000 = 2500 bytes, counted as mobile; Wi-Fi stays at 4000.
        traffic(6000, 1500);
        assertEquals(4000, today.getLong("WIFI_DATA", -1));
        assertEquals(2500, today.getLong("MOBILE_DATA", -1));

        MainActivityTest.network(-1, 0);
        // With no network, the 3000-byte change is dropped from both counters.
        traffic(9000, 1500);
        assertEquals(4000, today.getLong("WIFI_DATA", -1));
        assertEquals(2500, today.getLong("MOBILE_DATA", -1));
    }

    @Test
    public void newDateStoresFinishedDayForDataList() {
        // A stored date of yesterday makes the next tick roll over. The 5 MB and 3 MB go into
        // monthdata, and this tick's 1 MB starts today's Wi-Fi.
        prefs("todaydata").edit().putString("DATE", DataListTest.daysAgo(1))
                .putLong("WIFI_DATA", 5 * MB).putLong("MOBILE_DATA", 3 * MB).commit();
        traffic((int) MB + 1000, 0);

        ActivityController<Data_list> controller = DataListTest.open();
        DataListTest.choose(controller.get(), 1);
        assertEquals("Today|1 MB|0 MB|1 MB", DataListTest.card(controller.get(), 0));
        assertEquals(DataListTest.daysAgo(1) + "|5 MB|3 MB|8 MB", DataListTest.card(controller.get(), 1));
        controller.pause();
    }

    @Test
    public void notificationShowsTodaysUseWhileAsked() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first tick adds 2 MB but posts no notification while the flag is false.
        traffic((int) (2 * MB) + 1000, 0);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        DataService.notification_status = true;
        // This tick adds another 1 MB, so Wi-Fi reaches exactly 3 MB, shown as "3".
        traffic((int) (3 * MB) + 1000, 0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Wi-Fi: 3 MB, Mobile: 0 MB", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
