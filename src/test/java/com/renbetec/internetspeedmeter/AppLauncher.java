/*
 * Runs the app in Robolectric and plays the host's part around it: it zeroes the device totals,
 * grants the phone-state permission, builds the main activity and, if the activity asked for
 * cb_DataService, creates and starts that service. It then raises the traffic counters once a
 * second for four seconds and prints the home screen's wave titles and the service's last
 * foreground notification. Nothing is asserted.
 */
package com.renbetec.internetspeedmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.renbetec.internetspeedmeter.services.cb_DataService;

import java.time.Duration;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Starts the app in Robolectric, its host here: `mvn -q test -Dtest=AppLauncher`.
 * It does the host's part (the device's traffic, the user's grant, starting the service the
 * activity asks for), lets the app run a few seconds and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final int MB = 1024 * 1024;

    @Test
    public void launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The counters are installed and the totals zeroed before the activity and service are
        // built, so the first reading they take is zero.
        NetworkStatsCounters counters = NetworkStatsCounters.install();
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        fipple_MainActivity activity = Robolectric.setupActivity(fipple_MainActivity.class);
        Intent request = shadowOf(app).getNextStartedService();
        ServiceController<cb_DataService> service = null;
        // Robolectric only records the start request, so the service runs only if it is built and
        // started here. The class-name check keeps any other started service from being taken for
        // it.
        if (request != null && cb_DataService.class.getName().equals(request.getComponent().getClassName())) {
            service = Robolectric.buildService(cb_DataService.class, request).create().startCommand(0, 1);
        }

        // The totals are cumulative and grow linearly. Each second adds 3 MB received and 1 MB
        // sent on the device, 70 MB on mobile and 250 MB on Wi-Fi, so after four passes mobile
        // stands at 280 MB and Wi-Fi at 1000 MB.
        for (int second = 1; second <= 4; second++) {
            ShadowTrafficStats.setTotalRxBytes(second * 3 * MB);
            ShadowTrafficStats.setTotalTxBytes(second * MB);
            counters.setMobile(second * 60L * MB, second * 10L * MB);
            counters.setWifi(second * 200L * MB, second * 50L * MB);
            // The sleep gives the service's background thread real time, and idleFor runs what was
            // posted to the paused main looper.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        WaveLoadingView mobile = activity.findViewById(R.id.wave_mobile);
        WaveLoadingView wifi = activity.findViewById(R.id.wave_wifi);
        System.out.println("Home: mobile " + mobile.getCenterTitle() + mobile.getBottomTitle()
                + ", Wi-Fi " + wifi.getCenterTitle() + wifi.getBottomTitle());
        Notification notification = service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
        if (notification != null) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        } else {
            System.out.println("Notification: none (NOTIFICATION is off in the settings)");
        }
    }
}
