/*
 * Shows a settings screen whose switches mirror boolean flags kept through s_SecurePreferences
 * under the keys NOTIFICATION, LOCKSCREEN, SHOW_WIFI_DATA, SHOW_UP_DOWN_SPEED and START_BOOT.
 * onCreateView inflates the layout and finds the views. It then reads each flag to set its switch,
 * and only afterwards attaches listeners that write each toggle back to the same key. The
 * notification switch acts as a master: while it is off, the lock screen, Wi-Fi usage and up/down
 * speed switches stop taking clicks and their labels turn gray. Row clicks push the about or intro
 * screen into main_frame on the back stack, and the back icon pops it.
 */
package com.renbetec.internetspeedmeter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.helper.s_SecurePreferences;

public class n_SettingFragment extends Fragment {

    ImageView img_back;
    @BindView(R.id.liner_lock_screen)
    LinearLayout liner_lock_screen;
    LinearLayout linear_ads;
    @BindView(R.id.liner_show_wifi)
    LinearLayout liner_show_wifi;
    @BindView(R.id.liner_up_down)
    LinearLayout liner_up_down;
    LinearLayout liner_about, liner_info;
    @BindView(R.id.switch_notification)
    Switch switch_notification;
    @BindView(R.id.switch_lock_screen)
    Switch switch_lock_screen;
    @BindView(R.id.switch_wifi_usage)
    Switch switch_wifi_usage;
    @BindView(R.id.switch_up_down_speed)
    Switch switch_up_down_speed;
    @BindView(R.id.switch_start_boot)
    Switch switch_start_boot;
    @BindView(R.id.txt_lock_screen)
    TextView txt_lock_screen;
    @BindView(R.id.txt_up_down)
    TextView txt_up_down;
    @BindView(R.id.txt_show_wifi)
    TextView txt_show_wifi;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the preference
     * reads and color lookups there have a context to use.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_setting, container, false);
        // Binding fills the annotated fields; the lookups below assign the same views by id, plus
        // the back icon and the two rows, which carry no binding annotation.
        ButterKnife.bind(this, rootview);

        switch_lock_screen = rootview.findViewById(R.id.switch_lock_screen);
        switch_notification = rootview.findViewById(R.id.switch_notification);
        switch_start_boot = rootview.findViewById(R.id.switch_start_boot);
        switch_up_down_speed = rootview.findViewById(R.id.switch_up_down_speed);
        switch_wifi_usage = rootview.findViewById(R.id.switch_wifi_usage);
        txt_lock_screen = rootview.findViewById(R.id.txt_lock_screen);
        txt_show_wifi = rootview.findViewById(R.id.txt_show_wifi);
        txt_up_down = rootview.findViewById(R.id.txt_up_down);
        img_back = rootview.findViewById(R.id.img_back);
        liner_about = rootview.findViewById(R.id.liner_about);
        liner_info = rootview.findViewById(R.id.liner_info);

        // A view holds a single click listener, so these calls replace any listener set up by the
        // binding above and each tap reaches its handler once.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBackClick();
            }
        });

        liner_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnAboutClick();
            }
        });

        liner_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnInfoClick();
            }
        });

        // The stored state is applied before the listener below is attached, so opening the screen
        // does not write the preference back. SwitchCheckedTrue and SwitchCheckedFalse also set
        // the dependent switches' clickability and label colors to match.
        if (s_SecurePreferences.getBooleanPreference(context, "NOTIFICATION")) {
            SwitchCheckedTrue();
        } else {
            SwitchCheckedFalse();
        }

        // Each toggle both updates the dependent switches and stores the new value, so the flag
        // and the screen stay in step.
        switch_notification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SwitchCheckedTrue();
                s_SecurePreferences.savePreferences(context, "NOTIFICATION", true);
            } else {
                SwitchCheckedFalse();
                s_SecurePreferences.savePreferences(context, "NOTIFICATION", false);
            }
        });

        // Same order as for notifications: restore the checked state first, then start listening.
        if (s_SecurePreferences.getBooleanPreference(context, "LOCKSCREEN")) {
            switch_lock_screen.setChecked(true);
        } else {
            switch_lock_screen.setChecked(false);
        }

        // Calling setChecked with the value the switch already has fires no further callback,
        // because a compound button only notifies on a change, so the save runs once per toggle.
        switch_lock_screen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switch_lock_screen.setChecked(true);
                s_SecurePreferences.savePreferences(context, "LOCKSCREEN", true);
            } else {
                switch_lock_screen.setChecked(false);
                s_SecurePreferences.savePreferences(context, "LOCKSCREEN", false);
            }
        });

        if (s_SecurePreferences.getBooleanPreference(context, "SHOW_WIFI_DATA")) {
            switch_wifi_usage.setChecked(true);
        } else {
            switch_wifi_usage.setChecked(false);
        }

        switch_wifi_usage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switch_wifi_usage.setChecked(true);
                s_SecurePreferences.savePreferences(context, "SHOW_WIFI_DATA", true);
            } else {
                switch_wifi_usage.setChecked(false);
                s_SecurePreferences.savePreferences(context, "SHOW_WIFI_DATA", false);
            }
        });

        if (s_SecurePreferences.getBooleanPreference(context, "SHOW_UP_DOWN_SPEED")) {
            switch_up_down_speed.setChecked(true);
        } else {
            switch_up_down_speed.setChecked(false);
        }

        switch_up_down_speed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switch_up_down_speed.setChecked(true);
                s_SecurePreferences.savePreferences(context, "SHOW_UP_DOWN_SPEED", true);
            } else {
                switch_up_down_speed.setChecked(false);
                s_SecurePreferences.savePreferences(context, "SHOW_UP_DOWN_SPEED", false);
            }
        });

        // Start-on-boot is not governed by the notification switch; SwitchCheckedTrue and
        // SwitchCheckedFalse never touch its clickability.
        if (s_SecurePreferences.getBooleanPreference(context, "START_BOOT")) {
            switch_start_boot.setChecked(true);
        } else {
            switch_start_boot.setChecked(false);
        }

        switch_start_boot.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switch_start_boot.setChecked(true);
                s_SecurePreferences.savePreferences(context, "START_BOOT", true);
            } else {
                switch_start_boot.setChecked(false);
                s_SecurePreferences.savePreferences(context, "START_BOOT", false);
            }
        });

        return rootview;
    }

    /*
     * Returns to the previous fragment
     */
    @OnClick(R.id.img_back)
    public void OnBackClick() {
        // getFragmentManager returns null when the fragment is not attached, and the check skips
        // the pop in that case.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /*
     * c_AboutFragment Fragment replace
     */
    @OnClick(R.id.liner_about)
    public void OnAboutClick() {
        // The tag names the new fragment inside the manager; loadFragment does the replacement.
        loadFragment(new c_AboutFragment(), "AboutFragment");
    }

    /*
     * g_IntroFragment Fragment replace
     */
    @OnClick(R.id.liner_info)
    public void OnInfoClick() {
        loadFragment(new g_IntroFragment(), "IntroFragment");
    }

    /**
     * Enables taps on the three notification-dependent switches and shows their labels in black.
     * Their checked states are not changed, so each keeps the value it loaded.
     */
    private void SwitchCheckedTrue() {
        switch_notification.setChecked(true);
        switch_lock_screen.setClickable(true);
        switch_wifi_usage.setClickable(true);
        switch_up_down_speed.setClickable(true);
        txt_show_wifi.setTextColor(ContextCompat.getColor(context, R.color.black));
        txt_lock_screen.setTextColor(ContextCompat.getColor(context, R.color.black));
        txt_up_down.setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    /**
     * setClickable(false) only blocks taps. The three switches keep their checked state and stored
     * flags, and setChecked from code still works on them.
     */
    private void SwitchCheckedFalse() {
        switch_notification.setChecked(false);
        switch_lock_screen.setClickable(false);
        switch_wifi_usage.setClickable(false);
        switch_up_down_speed.setClickable(false);
        txt_show_wifi.setTextColor(ContextCompat.getColor(context, R.color.gray));
        txt_lock_screen.setTextColor(ContextCompat.getColor(context, R.color.gray));
        txt_up_down.setTextColor(ContextCompat.getColor(context, R.color.gray));
    }

    /**
     * Replaces whatever occupies main_frame with the given fragment and records the transaction,
     * unnamed, on the back stack. OnBackClick or the system back button then brings this settings
     * screen back. Nothing happens when the fragment has no manager.
     */
    public void loadFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft1 = fragmentManager.beginTransaction();
            ft1.replace(R.id.main_frame, fragment, tag);
            ft1.addToBackStack(null);
            ft1.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * This and the two overrides below only defer to the base class and add no work on pause,
     * resume or destroy.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
