package com.renbetec.internetspeedmeter.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.fipple_MainActivity;
import com.renbetec.internetspeedmeter.services.cb_DataService;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals("1.5", mobile.getCenterTitle());
        assertEquals(" GB", mobile.getBottomTitle());
        assertEquals("300", wifi.getCenterTitle());
        assertEquals(" MB", wifi.getBottomTitle());

        assertEquals(cb_DataService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
