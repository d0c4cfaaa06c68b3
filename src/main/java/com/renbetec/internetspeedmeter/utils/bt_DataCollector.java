/*
 * Sums the bytes the whole device sent and received on mobile or Wi-Fi networks over the time
 * window fixed at construction, using NetworkStatsManager device summaries. Each total query first
 * asks getSubscriberId for the subscriber argument that the query needs. A RemoteException from
 * the stats service gives -1 instead of a byte count. getTimesmorning is static and independent,
 * giving the epoch milliseconds of the current day's local midnight.
 */
package com.renbetec.internetspeedmeter.utils;

import android.Manifest;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class bt_DataCollector {
    private NetworkStatsManager mNetworkStatsManager;
    private Context mContext;
    private List<String> serviceProviderNames;
    /**
     * Bounds in epoch milliseconds, passed unchanged to every summary query.
     */
    private long mStart, mEnd;

    public bt_DataCollector(NetworkStatsManager mNetworkStatsManager, Context mContext, long mStart, long mEnd) {
        this.mNetworkStatsManager = mNetworkStatsManager;
        this.mContext = mContext;
        this.mStart = mStart;
        this.mEnd = mEnd;
    }

    /**
     * Adds transmitted and received bytes of the mobile summary bucket; -1 keeps a failed query
     * distinct from a real total of zero.
     */
    public long getAllTodayMobile(){
        NetworkStats.Bucket networkStatsBucket;
        long out=0,in=0;
        try {
            networkStatsBucket = mNetworkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE,
                    getSubscriberId(ConnectivityManager.TYPE_MOBILE), mStart, mEnd);
            out = networkStatsBucket.getTxBytes();
            in = networkStatsBucket.getRxBytes();

        } catch (RemoteException e) {
            return -1L;
        }
        return out+in;
    }
    /**
     * Same computation as the mobile total, but the subscriber argument is the empty string that
     * getSubscriberId returns for Wi-Fi.
     */
    public long getAllTodayWifi(){
        NetworkStats.Bucket networkStatsBucket;
        long out=0,in=0;
        try {
            networkStatsBucket = mNetworkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI,
                    getSubscriberId(ConnectivityManager.TYPE_WIFI), mStart, mEnd);
            out = networkStatsBucket.getTxBytes();
            in = networkStatsBucket.getRxBytes();

        } catch (RemoteException e) {
            return -1L;
        }
        return out+in;


    }

    /**
     * For mobile this gives null when READ_PHONE_STATE is not granted or on API level 29 and
     * above, and the telephony subscriber id otherwise.
     */
    private String getSubscriberId(int networkType) {
        if (ConnectivityManager.TYPE_MOBILE == networkType) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(mContext,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Called on the service's thread, which has no looper, so the toast goes to the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "You don't have READ_PHONE_STATE permission", Toast.LENGTH_SHORT).show();
                    }
                });
                // Without the permission the subscriber id can't be read either
                return null;
            }
            // The subscriber id is no longer readable from Android 10 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return null;
            }
            return tm.getSubscriberId();
        }
        // Any type other than mobile gets an empty string.
        return "";
    }

    /**
     * At 15:42:10.500 local time, zeroing hour, minute, second and millisecond gives 00:00:00.000
     * of the same date in the default time zone.
     */
    public static long getTimesmorning(){
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
