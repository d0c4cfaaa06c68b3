/*
 * Tests the settings screen and provides helpers that the other fragment tests import.
 * openSettings grants READ_PHONE_STATE, builds the main activity and taps the settings icon; tap
 * clicks a view and idles the main looper so the resulting screen change lands before any
 * assertion; assertBackOnSettings checks that a screen closed. The tests check that each switch
 * saves its preference key, that saved values show checked after leaving and reopening, and that
 * the notification switch decides whether three dependent switches can be clicked and how their
 * labels are coloured.
 */
package com.renbetec.internetspeedmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.fipple_MainActivity;
import com.renbetec.internetspeedmeter.helper.s_SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class n_SettingFragmentTest {
    /**
     * The two arrays list the switches and their keys in the same order.
     */
    private static final int[] SWITCHES = {R.id.switch_notification, R.id.switch_lock_screen,
            R.id.switch_wifi_usage, R.id.switch_up_down_speed, R.id.switch_start_boot};
    private static final String[] KEYS = {"NOTIFICATION", "LOCKSCREEN", "SHOW_WIFI_DATA", "SHOW_UP_DOWN_SPEED", "START_BOOT"};

    /** Opens the home screen, with READ_PHONE_STATE granted, then the settings through its icon. */
    static Activity openSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.setupActivity(fipple_MainActivity.class);
        activity.findViewById(R.id.img_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the screen holding goneId was closed and settings show again. */
    static void assertBackOnSettings(Activity activity, int goneId) {
        assertNull(activity.findViewById(goneId));
        assertNotNull(activity.findViewById(R.id.switch_notification));
    }

    @Test
    public void switchesSaveTheirKeysAndShowThemOnReopening() {
        Activity activity = openSettings();
        // The notification switch is tapped first, which makes the dependent switches clickable
        // before their own taps. One tap each then leaves every key true.
        for (int id : SWITCHES) {
            tap(activity, id);
        }
        for (String key : KEYS) {
            assertTrue(key, s_SecurePreferences.getBooleanPreference(activity, key));
        }

        tap(activity, R.id.img_back);
        tap(activity, R.id.img_setting);
        for (int id : SWITCHES) {
            assertTrue(((Switch) activity.findViewById(id)).isChecked());
        }

        // A second tap turns START_BOOT back off, so the switches toggle rather than only set.
        tap(activity, R.id.switch_start_boot);
        assertFalse(s_SecurePreferences.getBooleanPreference(activity, "START_BOOT"));
    }

    @Test
    public void notificationsOffLocksTheirSwitchesAndGreysTheLabels() {
        Activity activity = openSettings();
        int[] dependents = {R.id.switch_lock_screen, R.id.switch_wifi_usage, R.id.switch_up_down_speed};
        int[] labels = {R.id.txt_lock_screen, R.id.txt_show_wifi, R.id.txt_up_down};

        for (int i = 0; i < 3; i++) {
            assertFalse(activity.findViewById(dependents[i]).isClickable());
            // With notifications off, the dependent switches can't be clicked and their labels are
            // grey #9E9E9E. Turning notifications on makes them clickable with black labels.
            assertEquals(Color.parseColor("#9E9E9E"), ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
        }

        tap(activity, R.id.switch_notification);
        for (int i = 0; i < 3; i++) {
            assertTrue(activity.findViewById(dependents[i]).isClickable());
            assertEquals(Color.BLACK, ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
        }
    }
}
