/*
 * Counts the device's traffic per day in the background. onCreate seeds last_bytes and posts tick,
 * which calls record() and re-posts itself every 1000 ms until onDestroy removes it. Each record()
 * takes the change in the receive-plus-send total since the previous tick and adds it to today's
 * Wi-Fi or mobile counter in "todaydata". If the stored date differs from the current one, it
 * first moves the finished day into "monthdata" and restarts the counters. While
 * notification_status is set, the same tick also refreshes the ongoing notification.
 */
package com.evlerex.testinternetspeed.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.evlerex.testinternetspeed.ConnectionNetworkInfo;
import com.evlerex.testinternetspeed.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Records the device's Wi-Fi and mobile bytes per day. About once a second it adds the change in
 * TrafficStats' totals to today's counters in "todaydata"; when the date changes the finished day
 * goes into "monthdata" under its date, in the form Data_list reads.
 */
public class DataService extends Service {

    /**
     * While true, one ongoing notification shows today's use. Data_list sets it on resume.
     */
    public static boolean notification_status = false;

    private static final String CHANNEL_ID = "data_use";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Bound to the main looper, so every record() runs on the main thread, one after another,
     * never overlapping.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Day keys in both preference files use this pattern, and Data_list and the tests look days up
     * by it, so all of them must keep the same format.
     */
    private final SimpleDateFormat SDF = new SimpleDateFormat("MMM dd, yyyy");
    /**
     * Keeps up to two decimals and drops trailing zeros: 3145728 bytes gives 3.0 MB, shown as "3".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * The combined total at the previous tick; each tick's traffic is the difference from it.
     */
    private long last_bytes;

    private final Runnable tick = new Runnable() {
        public void run() {
            record();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Seeding with the current total keeps traffic from before the service started out of the
        // first tick.
        last_bytes = totalBytes();
        handler.postDelayed(tick, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system restarts the service, onCreate seeds last_bytes again, so traffic while it
        // was stopped is not counted.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without this the self-posting tick would keep running on the main looper after the
        // service is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    private static long totalBytes() {
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }

    private void record() {
        long bytes = totalBytes();
        // For example, a total of 5000 after a previous total of 1000 gives a change of 4000.
        long change = bytes - last_bytes;
        last_bytes = bytes;

        SharedPreferences today = getSharedPreferences("todaydata", Context.MODE_PRIVATE);
        String date = SDF.format(Calendar.getInstance().getTime());
        // With no stored date, the default is the current date, so the first run never rolls over.
        String day = today.getString("DATE", date);
        long wifi = today.getLong("WIFI_DATA", 0);
        long mobile = today.getLong("MOBILE_DATA", 0);

        // The finished day is written under its own date in the JSON form Data_list reads. The
        // counters then restart at zero, and this tick's change counts toward the new day.
        if (!day.equals(date)) {
            try {
                JSONObject json = new JSONObject();
                json.put("WIFI_DATA", String.valueOf(wifi));
                json.put("MOBILE_DATA", String.valueOf(mobile));
                getSharedPreferences("monthdata", Context.MODE_PRIVATE).edit().putString(day, json.toString()).apply();
            } catch (JSONException e) {
                // If the JSON fails, the finished day is lost, but the counters still reset.
                e.printStackTrace();
            }
            wifi = 0;
            mobile = 0;
        }

        // Wi-Fi is checked first. With neither connection, the change is dropped, although
        // last_bytes has already moved past it.
        if (ConnectionNetworkInfo.isConnectedWifi(this)) {
            wifi += change;
        } else if (ConnectionNetworkInfo.isConnectedMobile(this)) {
            mobile += change;
        }
        // The current date is written on every tick, so the next tick compares against today.
        today.edit().putString("DATE", date).putLong("WIFI_DATA", wifi).putLong("MOBILE_DATA", mobile).apply();

        if (notification_status) {
            showNotification(wifi, mobile);
        }
    }

    private void showNotification(long wifi, long mobile) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String text = getString(R.string.notification_text,
                df.format((double) wifi / 1024 / 1024), df.format((double) mobile / 1024 / 1024));
        // Reusing NOTIFICATION_ID replaces the previous notification instead of adding one.
        // setOnlyAlertOnce keeps the once-a-second updates from alerting again.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build());
    }
}
