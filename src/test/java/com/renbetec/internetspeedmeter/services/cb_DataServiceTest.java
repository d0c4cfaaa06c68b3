/*
 * Runs cb_DataService in Robolectric with its real background thread and checks what its ticks
 * produce. Today's mobile and Wi-Fi byte totals are saved from the installed counters, and the
 * foreground notification shows speed and usage text when NOTIFICATION is on and is absent when it
 * is off. A stored date other than today moves that day's figures into month data, a missing
 * phone-state permission on an older SDK gives a toast, a device without traffic stats gets a
 * toast, and destroy ends the thread. Because the thread runs in real time, results are polled
 * with await rather than reached by idling a looper.
 */
package com.renbetec.internetspeedmeter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Looper;

import com.renbetec.internetspeedmeter.NetworkStatsCounters;
import com.renbetec.internetspeedmeter.fipple_MainActivity;
import com.renbetec.internetspeedmeter.helper.s_SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class cb_DataServiceTest {
    private static final long MB = 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    private NetworkStatsCounters counters;
    private cb_DataService service;

    @Before
    public void setUp() {
        // service_status is static, so it is reset for every test, and the counters and device
        // totals are zeroed before any service reads them.
        cb_DataService.service_status = false;
        counters = NetworkStatsCounters.install();
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopThread() throws InterruptedException {
        if (service != null) {
            service.dataThread.setName("stopped");
            // a tick still running would post its toast into the next test
            service.dataThread.join(3000);
        }
    }

    /** Starts the service with its real thread; rxBytes and txBytes arrive before its first tick. */
    private void start(int rxBytes, int txBytes) {
        // create() already reads the device totals, as the unsupported-stats test shows, so it
        // sees zero. The totals set next are what the first tick measures; start(5 * 1024, 0), for
        // example, gives a first reading of 5 KB received.
        service = Robolectric.buildService(cb_DataService.class).create().get();
        ShadowTrafficStats.setTotalRxBytes(rxBytes);
        ShadowTrafficStats.setTotalTxBytes(txBytes);
        service.onStartCommand(new Intent(app, cb_DataService.class), 0, 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 5 ms, about 2.5 seconds, then checks once more, so a late
        // success still passes and a failure reports timed out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Seeds today's stored date and byte counts. A date other than today makes the first tick
     * treat that stored day as over.
     */
    private SharedPreferences todayData(long mobile, long wifi, String date) {
        SharedPreferences prefs = app.getSharedPreferences(cb_DataService.TODAY_DATA, Context.MODE_PRIVATE);
        prefs.edit().putString("today_date", date).putLong("MOBILE_DATA", mobile).putLong("WIFI_DATA", wifi).commit();
        return prefs;
    }

    private Notification awaitNotification() throws InterruptedException {
        await(() -> shadowOf(service).getLastForegroundNotification() != null);
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void tickSavesTodaysMobileAndWifiBytesFromTheCounters() throws InterruptedException {
        SharedPreferences prefs = todayData(0, 0, today);
        counters.setMobile(3 * MB, MB);
        counters.setWifi(20 * MB, 5 * MB);

        start(0, 0);

        // Mobile is 3 MB received plus 1 MB sent, which is 4 MB, and Wi-Fi is 20 + 5 = 25 MB, so
        // each saved total is received plus sent.
        await(() -> prefs.getLong("MOBILE_DATA", 0) == 4 * MB);
        assertEquals(25 * MB, prefs.getLong("WIFI_DATA", 0));
    }

    @Test
    public void notificationShowsSpeedAndMobileUsage() throws InterruptedException {
        s_SecurePreferences.savePreferences(app, "NOTIFICATION", true);
        todayData(300 * MB, 0, today);
        // The stored and counter mobile totals both equal 300 MB, so the text shows 300MB. The 5
        // KB received since create() makes the title Speed 5 KB/s.
        counters.setMobile(300 * MB, 0);

        start(5 * 1024, 0);

        Notification notification = awaitNotification();
        assertEquals("Speed 5 KB/s", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mobile: 300MB", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification is ongoing, secret on the lock screen because LOCKSCREEN is off, and
        // opens the main activity when tapped.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Notification.VISIBILITY_SECRET, notification.visibility);
        assertEquals(fipple_MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(notification.getSmallIcon());
    }

    @Test
    public void notificationShowsUpDownSpeedWifiUsageAndGigabytes() throws InterruptedException {
        s_SecurePreferences.savePreferences(app, "NOTIFICATION", true);
        s_SecurePreferences.savePreferences(app, "SHOW_UP_DOWN_SPEED", true);
        s_SecurePreferences.savePreferences(app, "SHOW_WIFI_DATA", true);
        s_SecurePreferences.savePreferences(app, "LOCKSCREEN", true);
        todayData(1536 * MB, 300 * MB, today);
        counters.setMobile(1536 * MB, 0);
        counters.setWifi(300 * MB, 0);

        // SHOW_UP_DOWN_SPEED splits the title into down and up speeds, and SHOW_WIFI_DATA adds
        // Wi-Fi usage to the text. 1536 MB shows as 1.5GB, and LOCKSCREEN makes the notification
        // public.
        start(5 * 1024, 2 * 1024);

        Notification notification = awaitNotification();
        assertEquals("Down \u25BC 5 KB/s  Up \u25B2 2 KB/s", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mobile: 1.5GB  Wifi: 300MB  ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
    }

    @Test
    public void noNotificationWhenNotificationsAreOff() throws InterruptedException {
        SharedPreferences prefs = todayData(0, 0, today);
        counters.setMobile(MB, 0);

        start(5 * 1024, 0);

        // Waiting for the saved mobile total proves that a tick ran, so the missing notification
        // is not just a tick that hasn't happened yet.
        await(() -> prefs.getLong("MOBILE_DATA", 0) == MB);
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void newDayMovesTheLastDaysFiguresIntoMonthData() throws Exception {
        // The stored date differs from today, so the first tick files 7 MB mobile and 9 MB Wi-Fi
        // under that date in month data and then stores today's date.
        SharedPreferences prefs = todayData(7 * MB, 9 * MB, "01/12/2026");

        start(0, 0);

        await(() -> today.equals(prefs.getString("today_date", null)));
        String saved = app.getSharedPreferences(cb_DataService.MONTH_DATA, Context.MODE_PRIVATE).getString("01/12/2026", null);
        assertNotNull(saved);
        JSONObject day = new JSONObject(saved);
        assertEquals(7 * MB, day.getLong("MOBILE_DATA"));
        assertEquals(9 * MB, day.getLong("WIFI_DATA"));
    }

    @Test
    public void withoutThePhoneStateBelowAndroid10TheTickWarnsAndStillSavesTheUsage() throws InterruptedException {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPreferences prefs = todayData(0, 0, today);
        counters.setWifi(5 * MB, 0);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android 9, below 10, where the permission check applies, and it is
        // restored in finally so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            start(0, 0);
            await(() -> prefs.getLong("WIFI_DATA", 0) == 5 * MB);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The tick's toast has to pass through the main looper, so the looper is idled before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You don't have READ_PHONE_STATE permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceWithoutTrafficStatsIsToldSo() {
        // Only the received total is set to TrafficStats.UNSUPPORTED, and create() alone shows the
        // message without starting the thread.
        ShadowTrafficStats.setTotalRxBytes(TrafficStats.UNSUPPORTED);

        Robolectric.buildService(cb_DataService.class).create();

        assertEquals("Uh Oh! Your device does not support traffic stat monitoring.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyStopsTheThread() throws InterruptedException {
        start(0, 0);
        Thread thread = service.dataThread;

        // Calling onDestroy directly on the instance, without the controller, is enough for the
        // captured thread to end.
        service.onDestroy();

        thread.join(3000);
        assertFalse(thread.isAlive());
    }
}
