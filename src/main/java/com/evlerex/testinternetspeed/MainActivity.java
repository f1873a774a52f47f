package com.evlerex.testinternetspeed;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evlerex.testinternetspeed.util.DataService;

/**
 * The launcher: starts the recording service, shows the connection and the IPv4 address, and
 * opens the data-usage screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startService(new Intent(this, DataService.class));
        // From API 33 the service's notification needs this permission granted at run time.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }

        int connection = ConnectionNetworkInfo.isConnectedWifi(this) ? R.string.wifi
                : ConnectionNetworkInfo.isConnectedMobile(this) ? R.string.mobile : R.string.not_connected;
        TextView info = (TextView) findViewById(R.id.connection);
        info.setText(getString(R.string.connection_info, getString(connection), ConnectionNetworkInfo.getIPAddress(true)));

        findViewById(R.id.data_uses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Data_list.class));
            }
        });
    }
}
