/*
 * Stateless helpers: a Wi-Fi connectivity check and formatters that turn milliseconds, seconds and
 * byte counts into display text.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;


public class NetworkUtils {
    public static boolean isWifiConnected(Context context) {
        try {
            // Above API 28 the active network must have internet capability, be validated and use
            // Wi-Fi transport. A joined Wi-Fi network that hasn't passed validation therefore
            // counts as not connected.
            if (Build.VERSION.SDK_INT > 28) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                boolean wifi = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                if (BuildConfig.DEBUG) {
                    Log.d("Util", "Wifi connected: " + wifi);
                }

                return wifi;
            } else {

                WifiManager cm = (WifiManager) context.getApplicationContext().
                        getSystemService(Context.WIFI_SERVICE);
                if (cm.isWifiEnabled()) {
                    WifiInfo wifiInfo = cm.getConnectionInfo();
                    // WifiInfo reports network id -1 when not associated with any network, so
                    // Wi-Fi that is on but not joined returns false.
                    if (wifiInfo.getNetworkId() != -1) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
        return false;
    }


    public static String formatMillis(int millis) {
        // Whole seconds only, so 90,500 ms becomes 90 s and "01:30".
        int seconds = (int) (millis / 1000);
        int hours = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int sec = seconds % 60;

        String duration;
        if (hours > 0) {
            duration = twoDigits(hours) + ":" + twoDigits(min) + ":" + twoDigits(sec);
        } else {
            duration = twoDigits(min) + ":" + twoDigits(sec);
        }

        return duration;
    }

    public static String formatSeconds(int seconds) {

        String duration;
        int hours = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int sec = seconds % 60;

        if (hours > 0) {
            duration = twoDigits(hours) + ":" + twoDigits(min) + ":" + twoDigits(sec);
        } else {
            duration = twoDigits(min) + ":" + twoDigits(sec);
        }

        return duration;
    }

    /**
     * exp is the floored log of bytes in the chosen base, for example 1536 bytes binary gives exp
     * 1 and "1.5 KiB", and 1500 with si gives "1.5 kB". Values below one unit print as plain
     * bytes.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String twoDigits(int n) {
        return n == 0 ? "00" : n / 10 == 0 ? "0" + n : String.valueOf(n);
    }
}
