package com.renbetec.internetspeedmeter.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest traffic samples of cb_DataService: a sliding window of the last SAMPLES readings.
 */
public class pg_StoredData {
    private static final int SAMPLES = 60;

    public static boolean isSetData = false;
    public static long downloadSpeed, uploadSpeed;
    public static List<Long> downloadList = new ArrayList<>();
    public static List<Long> uploadList = new ArrayList<>();

    public static void setZero() {
        downloadList.clear();
        uploadList.clear();
        for (int i = 0; i < SAMPLES; i++) {
            downloadList.add(0L);
            uploadList.add(0L);
        }
        isSetData = true;
    }
}
