/*
 * Checks that a boot-completed broadcast starts cb_DataService only once START_BOOT is saved as
 * true. With the key unset nothing starts, and after it is set the next started service is
 * cb_DataService.
 */
package com.renbetec.internetspeedmeter.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renbetec.internetspeedmeter.helper.s_SecurePreferences;
import com.renbetec.internetspeedmeter.services.cb_DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class abc_DataReceiverTest {

    @Test
    public void bootStartsTheServiceOnlyWhenStartBootIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives each test, so it is reset before the first broadcast.
        cb_DataService.service_status = false;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast before the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        s_SecurePreferences.savePreferences(app, "START_BOOT", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cb_DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
