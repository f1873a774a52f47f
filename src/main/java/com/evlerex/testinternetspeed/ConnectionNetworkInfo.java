/*
 * Static helpers that report the device's network state. getIPAddress walks every network
 * interface and picks a non-loopback address of the requested family. The two connection checks
 * ask ConnectivityManager whether the active network is Wi-Fi or cellular. On API 23 and newer
 * they read the NetworkCapabilities of the active network; on older releases they use the
 * NetworkInfo returned by getNetworkInfo. No state is kept between calls.
 */
package com.evlerex.testinternetspeed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class ConnectionNetworkInfo {

	/**
	 * Returns the first matching address in interface enumeration order. If no address matches, or
	 * any exception is thrown while enumerating, the result is an empty string.
	 */
	public static String getIPAddress(boolean useIPv4) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();

						    System.out.println("_IP ADDress..."+sAddr);

						// An IPv4 literal holds only digits and dots, so text without ':' is taken
						// as IPv4 and text with ':' as IPv6.
						boolean isIPv4 = sAddr.indexOf(':')<0;

						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
								// IPv6 text is upper-cased and cut at '%', so a link-local address
								// with a zone suffix returns only the part before the zone.
								return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
	        }
	    } catch (Exception ex) { }
	    return "";
	}

	/**
	 * The result may be null when no network is active, so callers null-check it.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	// check wifi on or not
	public static boolean isConnectedWifi(Context context) {


		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


		// getActiveNetwork exists only from API 23. getNetworkCapabilities can return null when
		// nothing is active, and the null check turns that into false.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
			NetworkCapabilities actNw = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
			System.out.println("_If wifi connected ..."+actNw);

			if (actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
				return true;
		}else {

			NetworkInfo info = getNetworkInfo(context);

			System.out.println("_else wifi connected ..."+info);


			// Before API 23 the network must be both connected and of type TYPE_WIFI; a Wi-Fi
			// network that is still connecting yields false.
			if (info != null && info.isConnected()
					&& info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}

		}
		return false;

	}

	// check mobile data connection
	public static boolean isConnectedMobile(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Mirrors the Wi-Fi check, but tests the cellular transport, or TYPE_MOBILE before API 23.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {

			NetworkCapabilities actNw = connManager.getNetworkCapabilities(connManager.getActiveNetwork());

			if (actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR ))
				return true;
		}else {

			NetworkInfo info = getNetworkInfo(context);

			if (info != null && info.isConnected()
					&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}

		}
		return false;
	}

}
