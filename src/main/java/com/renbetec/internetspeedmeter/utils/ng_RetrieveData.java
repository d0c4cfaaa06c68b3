/*
 * Reads the device-wide received and transmitted byte counters from TrafficStats and returns them
 * as a two-element list.
 */
package com.renbetec.internetspeedmeter.utils;

import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

public class ng_RetrieveData {
    private static long totalDownload, totalUpload, totalDownload_n, totalUpload_n;

    public static List<Long> findData() {
        // Resetting both fields here makes the zero checks below always pass, and their reads are
        // then overwritten, so no state carries between calls.
        totalDownload_n=0;
        totalUpload_n=0;
        List<Long> data = new ArrayList<Long>();
        if (totalDownload_n == 0) {
            totalDownload_n = TrafficStats.getTotalRxBytes();
        }
        if (totalUpload_n == 0) {
            totalUpload_n = TrafficStats.getTotalTxBytes();
        }
        long download = TrafficStats.getTotalRxBytes() ;
        long upload = TrafficStats.getTotalTxBytes();

        totalDownload_n = download;
        totalUpload_n = upload;

        // Index 0 is received bytes and index 1 is transmitted bytes, both cumulative since boot.
        data.add(download);
        data.add(totalUpload_n);

        return data;
    }

}
