/*
 * Checks the home screen's start and lifecycle. Seeded "todaydata" values appear on the mobile and
 * Wi-Fi waves, and opening the activity starts cb_DataService and requests READ_PHONE_STATE. The
 * home fragment's refresh thread, read by reflection from its dataUpdate field, ends on pause, and
 * a live one is found there after resume.
 */
package com.renbetec.internetspeedmeter.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.fipple_MainActivity;
import com.renbetec.internetspeedmeter.services.cb_DataService;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class f_HomeFragmentTest {

    @Test
    public void startShowsTodaysUsageStartsTheServiceAndAsksForThePhoneState() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("todaydata", Context.MODE_PRIVATE).edit()
                .putLong("MOBILE_DATA", 1536L * 1024 * 1024)
                .putLong("WIFI_DATA", 300L * 1024 * 1024)
                .commit();

        fipple_MainActivity activity = Robolectric.setupActivity(fipple_MainActivity.class);

        WaveLoadingView mobile = activity.findViewById(R.id.wave_mobile);
        WaveLoadingView wifi = activity.findViewById(R.id.wave_wifi);
        // 1536 MB shows as 1.5 with a GB unit, while 300 MB stays in MB. The number and the unit
        // are separate titles, and the unit has a leading space.
        assertEquals("1.5", mobile.getCenterTitle());
        assertEquals(" GB", mobile.getBottomTitle());
        assertEquals("300", wifi.getCenterTitle());
        assertEquals(" MB", wifi.getBottomTitle());

        assertEquals(cb_DataService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void leavingHomeStopsItsRefreshAndComingBackStartsItAgain() throws InterruptedException {
        ActivityController<fipple_MainActivity> controller = Robolectric.buildActivity(fipple_MainActivity.class).setup();
        Fragment home = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The field is read while the activity is resumed, so this is the thread started by the
        // first resume.
        Thread refresh = ReflectionHelpers.getField(home, "dataUpdate");

        controller.pause();
        // join waits up to three seconds for the thread to end after the pause.
        refresh.join(3000);
        assertFalse(refresh.isAlive());

        controller.resume();
        // The field is read again because the thread after resume is taken from it anew. Pausing
        // afterwards lets that thread end before the test exits.
        assertTrue(((Thread) ReflectionHelpers.getField(home, "dataUpdate")).isAlive());
        controller.pause();
    }
}
