/*
 * Activity that lists daily data usage as cards for a chosen range, with Wi-Fi, mobile and total
 * sums in a header. Each spinner choice sets a row count and rebuilds the rows with createList. It
 * then shows the sums through totalData, prunes old stored days with clearExtraData and starts a
 * refresh thread with liveData. createList reads per-day byte counts stored as JSON in the
 * "monthdata" preferences, while todayData reads today's counters from "todaydata"; both pass
 * megabytes to dataFormate and add into total_wifi and total_mobile. The start_count thread posts
 * a full rebuild to the main thread every second until onPause renames it "stopped".
 */
package com.evlerex.testinternetspeed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.evlerex.testinternetspeed.util.DataService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Data_list extends AppCompatActivity {

    private AdView adView;
    FrameLayout banner0;
    TextView loading0;

    /**
     * Unit suffixes appended by dataFormate to values that are computed in megabytes.
     */
    static final String MEGABYTE = " MB";
    static final String GIGABYTE = " GB";

    private RecyclerView recList;
    private DataAdapter dataAdapter;

    /**
     * Set by each todayData call and compared with the current date on every refresh tick.
     */
    private String today_date = null;
    private Handler vHandler = new Handler();

    Exception e;

    /**
     * Rows on screen, newest first: index 0 is today and index k is the day k days before today.
     */
    List<Information> monthData;
    /**
     * Overwritten by each range method before createList runs; the refresh thread reuses the
     * latest value.
     */
    private int numberofitems = 600;

    /**
     * Its name doubles as a stop flag: start_count loops while the name of the thread held here is
     * not "stopped".
     */
    private Thread dataUpdate;

    private TextView wTotal, mTotal, tTotal;

    /**
     * Double.MIN_VALUE is the smallest positive double, about 4.9E-324. With the "#.##"
     * format it prints as "0", so it acts as zero throughout.
     */
    private double today_mobile = Double.MIN_VALUE;
    /**
     * Today's megabytes as last added to the sums, so todayData can add only the growth since its
     * previous call.
     */
    private double today_wifi = Double.MIN_VALUE;
    /**
     * Megabyte sums over the rows built by createList; createList resets them and todayData adds
     * to them.
     */
    private double total_wifi;
    private double total_mobile;

    private Spinner myspinner;

    /**
     * At most two decimals and no trailing zeros: 1.5 prints "1.5" and 2.0 prints "2".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Produces both the card dates and the keys of the "monthdata" preferences; month names follow
     * the default locale.
     */
    private final SimpleDateFormat SDF = new SimpleDateFormat("MMM dd, yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list);

        setTitle("Data Uses");

        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        banner0 = (FrameLayout) findViewById(R.id.banner0);
        loading0 = (TextView)findViewById(R.id.loading0);
        // The banner goes into its frame before loading, and the loading label is hidden only when
        // onAdLoaded fires.
        banner0.addView(adView);
        adView.loadAd();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wTotal = (TextView) findViewById(R.id.id_wifi);
        tTotal = (TextView) findViewById(R.id.id_total);
        mTotal = (TextView) findViewById(R.id.id_mobile);
        myspinner = (Spinner) findViewById(R.id.myspinner);

        recList = (RecyclerView) findViewById(R.id.cardList);

        /**
         * Set up and fill Spinner with values.
         */
        String[] screenkey = new String[]{"Today", "7 days", "30 days", "2 Months"};
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,screenkey);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        myspinner.setAdapter(adapter);

        // Positions 0 to 3 map to the ranges in the order of screenkey.
        myspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
            {

                if (position == 0) {
                    today();
                }else if (position == 1) {
                    seven_days();
                }else if (position == 2) {
                    one_month();
                }else if (position == 3) {
                    two_month();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Builds the default one-day view and creates dataUpdate, which onResume and onPause
        // dereference without a null check.
        today();

        adView.setAdListener(new AdListener() {
            public void onError(Ad ad, AdError error) {
            }

            public void onAdLoaded(Ad ad) {
                loading0.setVisibility(View.GONE);
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Every menu item, including the Up arrow, opens MainActivity and finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(Data_list.this, MainActivity.class));
        finish();

        return true;
    }

    /**
     * Each range method follows the same order: set numberofitems, rebuild the rows, then call
     * totalData, which reads the sums that createList just rebuilt.
     */
    private void today() {

        monthData = null;
        // A single row, filled by todayData.
        numberofitems = 1;

        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // A zero change duration keeps rows from animating on the once-a-second change
        // notifications.
        recList.getItemAnimator().setChangeDuration(0);

        monthData = createList(numberofitems);
        dataAdapter = new DataAdapter(this, monthData);

        recList.setAdapter(dataAdapter);

        totalData();

        clearExtraData();
        liveData();
    }

    private void seven_days() {

        monthData = null;
        // Today plus the six previous days.
        numberofitems = 7;

        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.getItemAnimator().setChangeDuration(0);

        monthData = createList(numberofitems);
        dataAdapter = new DataAdapter(this, monthData);

        recList.setAdapter(dataAdapter);

        totalData();

        clearExtraData();
        liveData();

    }

    private void one_month() {

        monthData = null;
        // Today plus the 29 previous days.
        numberofitems = 30;

        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.getItemAnimator().setChangeDuration(0);

        monthData = createList(numberofitems);
        dataAdapter = new DataAdapter(this, monthData);

        recList.setAdapter(dataAdapter);

        totalData();

        clearExtraData();
        liveData();
    }

    private void two_month() {

        monthData = null;

        // The range begins on the 1st of the month two before the current one.
        Calendar first_day = Calendar.getInstance();
        first_day.add(Calendar.MONTH, -2);
        first_day.set(Calendar.DAY_OF_MONTH, 1);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);

        Date first_date = first_day.getTime();
        Date current = today.getTime();

        // Formatting and reparsing through "dd MM yyyy" drops the time of day; the added hour keeps
        // a spring daylight-saving change in the range from truncating to one day fewer.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
        String first_text = sdf.format(first_date);
        String today_text = sdf.format(current);

        // Whole days between the two midnights, plus one for today. For example, on the 15th,
        // after a 31-day and a 30-day month: 31 + 30 + 14 = 75 days, so 76 rows.
        try {
            Date first_midnight = sdf.parse(first_text);
            Date today_midnight = sdf.parse(today_text);
            //get difference of two dates in int
            numberofitems = (int) TimeUnit.DAYS.convert(today_midnight.getTime() - first_midnight.getTime() + TimeUnit.HOURS.toMillis(1), TimeUnit.MILLISECONDS) + 1;

        } catch (Exception e) {
            // On a parse failure, numberofitems keeps the row count of the previously chosen
            // range.
            e.printStackTrace();
        }

        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.getItemAnimator().setChangeDuration(0);

        monthData = createList(numberofitems);
        dataAdapter = new DataAdapter(this, monthData);

        recList.setAdapter(dataAdapter);

        totalData();

        clearExtraData();
        liveData();
    }


    /**
     * Each call creates a new start_count thread named "started" and stores it in dataUpdate,
     * whose name the loop checks on every pass.
     */
    public void liveData() {
        //Start background thread to check realtime data to update UI
        dataUpdate = new Thread(new start_count());
        dataUpdate.setName("started");
        dataUpdate.start();
    }

    /**
     * Builds size rows: row 0 from todayData, and each later row from the "monthdata" entry keyed
     * by that day's SDF text. The sums restart at Double.MIN_VALUE, which formats as zero, and
     * each stored day adds its Wi-Fi and mobile megabytes.
     */
    public List<Information> createList(int size) {

        total_wifi = Double.MIN_VALUE;
        total_mobile = Double.MIN_VALUE;

        List<Information> result = new ArrayList<Information>();

        SharedPreferences shared_data = this.getApplicationContext().getSharedPreferences("monthdata", Context.MODE_PRIVATE);

        for (int i = 1; i <= size; i++) {

            if (i == 1) {
                // todayData adds today's usage, minus what today_wifi and today_mobile already
                // hold, into the sums that were just reset.
                result.add(todayData());
                continue;
            }

            List<String> data = new ArrayList<String>();
            Information ci = new Information();

            Calendar day = Calendar.getInstance();
            // i = 2 gives an offset of -1 (yesterday), and i = 7 gives six days back.
            int toDateIncrement = 1 - i;
            day.add(Calendar.DAY_OF_MONTH, toDateIncrement);

            String date = SDF.format(day.getTime());

            ci.date = date;

            if (shared_data.contains(date)) {

                try {
                    JSONObject json = new JSONObject(shared_data.getString(date, null));

                    // Stored values are JSON holding byte counts as strings under WIFI_DATA and
                    // MOBILE_DATA; two divisions by 1024 give megabytes, so 5242880 bytes becomes
                    // 5 MB.
                    double wifi_data = (double) Long.parseLong(json.getString("WIFI_DATA"))/1024/1024;
                    double mobile_data = (double) Long.parseLong(json.getString("MOBILE_DATA"))/1024/1024;
                    double total_data = wifi_data + mobile_data;

                    try {

                        data = dataFormate(wifi_data, mobile_data, total_data);

                        total_wifi = total_wifi + wifi_data;
                        total_mobile = total_mobile + mobile_data;

                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                    this.e = e;
                    e.printStackTrace();
                }

            } else {

                // A day with no stored entry shows "0 MB" in every column and adds nothing to the
                // sums.
                double wifi_data = Double.MIN_VALUE;
                double mobile_data = Double.MIN_VALUE;
                double total_data = Double.MIN_VALUE;

                data = dataFormate(wifi_data, mobile_data, total_data);
            }

            ci.wifi = data.get(0);
            ci.mobile = data.get(1);
            ci.total = data.get(2);

            result.add(ci);
        }

        return result;
    }

    /**
     * Writes the current sums to the header views; it must run after createList and todayData to
     * match the rows shown.
     */
    public void totalData() {

        double wifi_data = total_wifi;
        double mobile_data = total_mobile;
        double total_data = total_wifi + total_mobile;
        List<String> datalist = dataFormate(wifi_data, mobile_data, total_data);

        wTotal.setText("" + datalist.get(0));
        mTotal.setText("" + datalist.get(1));
        tTotal.setText("" + datalist.get(2));

    }

    /**
     * Returns Wi-Fi, mobile and total strings in that order. Each is shown in MB below 1024 and in
     * GB from 1024 up, so 1536 becomes "1.5 GB" and 1023.456 becomes "1023.46 MB". Below API 19
     * the list stays empty.
     */
    public List<String> dataFormate(double wifi_data, double mobile_data, double total_data) {

        List<String> data = new ArrayList<String>();


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

                if (wifi_data < 1024) {
                    data.add("" + df.format(wifi_data) + MEGABYTE);
                } else {
                    data.add("" + df.format(wifi_data / 1024) + GIGABYTE);
                }
                if (mobile_data < 1024) {
                    data.add("" + df.format(mobile_data) + MEGABYTE);
                } else {
                    data.add("" + df.format(mobile_data / 1024) + GIGABYTE);
                }
                if (total_data < 1024) {
                    data.add("" + df.format(total_data) + MEGABYTE);
                } else {
                    data.add("" + df.format(total_data / 1024) + GIGABYTE);
                }

            }


        return data;
    }

    /**
     * Builds the "Today" row from the counters in "todaydata", which default to 0 when absent,
     * converted to megabytes. It also records today_date for the refresh loop.
     */
    public Information todayData() {

        Information ci = new Information();

        Calendar c = Calendar.getInstance();
        today_date = SDF.format(c.getTime());

        double wifi_data;
        double mobile_data;
        double total_data;

        List<String> data = new ArrayList<String>();

        try {

            SharedPreferences shared_data = this.getApplicationContext().getSharedPreferences("todaydata", Context.MODE_PRIVATE);

            wifi_data = (double) shared_data.getLong("WIFI_DATA", 0)/1024/1024;
            try {
                // getLong throws ClassCastException if the key holds another type; mobile usage
                // then counts as 0.
                mobile_data = (double) shared_data.getLong("MOBILE_DATA", 0)/1024/1024;
                total_data = wifi_data + mobile_data;

            }catch(Exception e) {
                e.printStackTrace();
                mobile_data = 0.0;
                total_data = wifi_data + mobile_data;
            }

            try {

                data = dataFormate(wifi_data, mobile_data, total_data);

                // Adds only the growth since the last reading. For example, a previous reading of
                // 10 MB and a new one of 12 MB adds 2 MB. It then stores the new reading.
                total_wifi = total_wifi + (wifi_data - today_wifi);
                total_mobile = total_mobile + (mobile_data - today_mobile);

                today_wifi = wifi_data;
                today_mobile = mobile_data;

            } catch (Exception e) {
            }

        } catch (Exception e) {
            // When the Wi-Fi read fails, today is shown and counted as zero.
            this.e = e;
            e.printStackTrace();

            wifi_data = 0.0;
            mobile_data = 0.0;
            total_data = wifi_data + mobile_data;

            try {

                data = dataFormate(wifi_data, mobile_data, total_data);

                total_wifi = total_wifi + (wifi_data - today_wifi);
                total_mobile = total_mobile + (mobile_data - today_mobile);

                today_wifi = wifi_data;
                today_mobile = mobile_data;

            } catch (Exception e1) {
            }
        }

        ci.date = "Today";
        ci.wifi = data.get(0);
        ci.mobile = data.get(1);
        ci.total = data.get(2);

        return ci;
    }

    /**
     * Deletes stored days from 92 to 999 days before today, past the longest two-month range
     * (92 rows). Entries older than that are not touched.
     */
    public void clearExtraData() {

        SharedPreferences sp = this.getApplicationContext().getSharedPreferences("monthdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        int start_day = 93;
        int total_day = 1000;

        // Each pass steps a fresh Calendar back i - 1 days, so i = 93 targets the entry 92 days
        // back.
        for (int i = start_day; i <= total_day; i++) {

            Calendar day = Calendar.getInstance();
            int toDateIncrement = 1 - i;
            day.add(Calendar.DAY_OF_MONTH, toDateIncrement);

            String date = SDF.format(day.getTime());

            if (sp.contains(date)) {
                edit.remove(date);
            }
        }

        // All removals, up to 908 keys, are written together by one asynchronous apply.
        edit.apply();

    }

    /**
     * Runs off the main thread and each second posts the rebuild through vHandler, because views
     * and the adapter's list are touched only on the main thread.
     */
    class start_count implements Runnable {
        public void run() {
            while (!dataUpdate.getName().equals("stopped")) {

                // A local formatter keeps this background thread from sharing SDF with the main
                // thread; a SimpleDateFormat instance does not support concurrent use.
                String current_date = new SimpleDateFormat("MMM dd, yyyy").format(Calendar.getInstance().getTime());

                vHandler.post(new Runnable() {
                    public void run() {
                        // Resetting today's readings lets the createList call add today's full
                        // usage into its fresh sums before every row is rebuilt.
                        if (current_date.equals(today_date)) {

                            today_wifi = Double.MIN_VALUE;
                            today_mobile = Double.MIN_VALUE;

                            monthData = createList(numberofitems);
                            dataAdapter.dataList = monthData;
                            dataAdapter.notifyDataSetChanged();

                            // This second todayData call adds only the growth since the one inside
                            // createList, so today is not counted twice.
                            monthData.set(0, todayData());
                            dataAdapter.notifyItemChanged(0);
                        } else {

                            today_wifi = Double.MIN_VALUE;
                            today_mobile = Double.MIN_VALUE;

                            monthData = createList(numberofitems);
                            dataAdapter.dataList = monthData;
                            dataAdapter.notifyDataSetChanged();

                            monthData.set(0, todayData());
                            dataAdapter.notifyItemChanged(0);
                        }
                        totalData();
                    }
                });

                try {
                    // With a one-second poll, the loop sees the "stopped" name within about a
                    // second.
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop in start_count exits on its next check of this name.
        dataUpdate.setName("stopped");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataService.notification_status = true;
        // If the old thread has already exited, a new one is started; if it is still alive,
        // renaming it back lets it keep looping.
        dataUpdate.setName("started");
        if (!dataUpdate.isAlive()) {
            liveData();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Releases the ad view before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back behaves like the Up button: it opens MainActivity and finishes this screen.
     */
    public void onBackPressed() {
        startActivity(new Intent(Data_list.this, MainActivity.class));
        finish();
    }
}
