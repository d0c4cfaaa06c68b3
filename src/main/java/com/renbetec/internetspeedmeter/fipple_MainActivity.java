/*
 * Hosts the app's home screen. On first creation only, it shows f_HomeFragment in main_frame,
 * starts cb_DataService and asks for READ_PHONE_STATE if that permission is not yet granted.
 */
package com.renbetec.internetspeedmeter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renbetec.internetspeedmeter.fragment.f_HomeFragment;
import com.renbetec.internetspeedmeter.services.cb_DataService;

public class fipple_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation, for example on rotation, the fragment manager restores the fragment
        // itself. Skipping this block then avoids a second copy and repeated service and
        // permission calls.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, new f_HomeFragment(), "HomeFragment")
                    .commit();
            startService(new Intent(this, cb_DataService.class));

            // bt_DataCollector reads the mobile usage with this permission
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The request runs asynchronously and onCreate carries on; request code 1 tags the
                // user's answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }
}
