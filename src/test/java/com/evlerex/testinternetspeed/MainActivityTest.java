/*
 * Robolectric tests of the launcher: the connection line it shows, the service it starts and the
 * screen its button opens. Two helpers here are shared with the other tests. start() launches the
 * activity from the manifest's launch intent. network() sets the active network through the
 * ConnectivityManager shadow. Call network() before start(), since the connection text is read in
 * onCreate.
 */
package com.evlerex.testinternetspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.evlerex.testinternetspeed.util.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start: the launcher activity as the manifest names it. `mvn test -Dtest=MainActivityTest`
 * starts the app this way.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches the manifest's launcher activity, as the device's launcher does. */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails the test if the manifest's launcher entry names a class other than MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so onCreate's startService call and connection
        // text have both run when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Makes the active network one of the given type and transport; a negative type means none. */
    public static void network(int type, int transport) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        if (type < 0) {
            // With no active network info, MainActivity shows neither Wi-Fi nor mobile, as
            // connectionShowsMobileOrNotConnected checks.
            shadow.setActiveNetworkInfo(null);
            return;
        }
        // The legacy NetworkInfo type and the capabilities' transport are both set, so checks
        // through either API see the same kind of network.
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadow.setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private static String connectionText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.connection)).getText().toString();
    }

    @Test
    public void startShowsWifiStartsServiceAndOpensDataUses() {
        network(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        MainActivity activity = start();

        // Only the prefix is compared, because the address line depends on the machine running the
        // test.
        assertTrue(connectionText(activity).startsWith("Connection: Wi-Fi\nIP address: "));
        // Returns the intent the activity passed to startService; DataServiceTest builds the
        // service from this same intent.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DataService.class.getName(), service.getComponent().getClassName());

        activity.findViewById(R.id.data_uses).performClick();
        assertEquals(Data_list.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionShowsMobileOrNotConnected() {
        network(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(connectionText(start()).startsWith("Connection: Mobile data\n"));

        // A negative type clears the active network; the transport value is then ignored.
        network(-1, 0);
        assertTrue(connectionText(start()).startsWith("Connection: Not connected\n"));
    }
}
