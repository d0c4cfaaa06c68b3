/*
 * Shows today's Wi-Fi and mobile data usage in two circular wave views. It reads byte counters
 * from the shared preferences file named by cb_DataService.TODAY_DATA and shows them in MB or GB.
 * onCreateView wires the views, loads the banner ad only when a network is up, and starts a
 * background thread that posts a refresh to the main-thread Handler about once per second. The
 * thread loops until its name is "stopped", which onPause sets, and onResume starts a new thread
 * if the old one has ended. onAttach must run before onCreateView because every context-based call
 * uses the stored context.
 */
package com.renbetec.internetspeedmeter.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.services.cb_DataService;
import com.renbetec.internetspeedmeter.utils.zip_HomeDataInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.itangqi.waveloadingview.WaveLoadingView;

public class f_HomeFragment extends Fragment {

    /**
     * Unit suffixes begin with a space so they can be appended straight after a number; they are
     * also used as the waves' bottom titles.
     */
    private static final String MEGABYTE = " MB";
    private static final String GIGABYTE = " GB";

    @BindView(R.id.img_speed)
    ImageView img_speed;
    @BindView(R.id.img_consumer)
    ImageView img_consumer;
    /**
     * Not annotated for binding; onCreateView assigns it with findViewById.
     */
    ImageView img_setting;
    @BindView(R.id.wave_mobile)
    WaveLoadingView wave_mobile;
    @BindView(R.id.wave_wifi)
    WaveLoadingView wave_wifi;
    @BindView(R.id.liner_speed_test)
    LinearLayout liner_speed_test;
    @BindView(R.id.liner_consumer)
    LinearLayout liner_consumer;
    LinearLayout linear_ads;

    private AdView adViewbanner;

    private Context context;
    /**
     * The polling thread; its name doubles as the run/stop flag that the loop reads on each pass.
     */
    private Thread dataUpdate;
    /**
     * Builds the day key that each tick compares against today_date to spot a change of day.
     */
    private final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Nothing here assigns this field, so it stays null and each tick in liveData takes the reset
     * branch.
     */
    private String today_date = null;

    /**
     * All values are in megabytes. today_* hold the last counter values read, and total_* add up
     * how much those counters grew between reads.
     */
    private double total_wifi, total_mobile, today_mobile = 0, today_wifi = 0;
    /**
     * Created with the fragment on the main thread, so runnables posted from the worker thread run
     * where views may be updated.
     */
    private Handler vHandler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ButterKnife.bind(this, rootView);

        // The banner is added to its container before any load, so the slot exists even when
        // offline.
        adViewbanner = new AdView(context, context.getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = rootView.findViewById(R.id.banner_container);

        adContainer.addView(adViewbanner);

        if (isOnline()) {
            adViewbanner.loadAd();
        }

        // Same ids as the ButterKnife bindings, so these lookups return the views already bound.
        wave_mobile = rootView.findViewById(R.id.wave_mobile);
        wave_wifi = rootView.findViewById(R.id.wave_wifi);
        liner_consumer = rootView.findViewById(R.id.liner_consumer);

        liner_consumer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnConsumerReportClick();
            }
        });

        img_setting = rootView.findViewById(R.id.img_setting);
        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSettingsClick();
            }
        });

        // Fills the circle to 50% with a white border and a 3000 ms wave cycle; the pause, resume,
        // cancel and start sequence ends with the animation running.
        wave_mobile.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        wave_mobile.setProgressValue(50);
        wave_mobile.setAmplitudeRatio(60);
        wave_mobile.setBorderColor(Color.WHITE);
        wave_mobile.setAnimDuration(3000);
        wave_mobile.pauseAnimation();
        wave_mobile.resumeAnimation();
        wave_mobile.cancelAnimation();
        wave_mobile.startAnimation();

        wave_wifi.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        wave_wifi.setProgressValue(50);
        wave_wifi.setAmplitudeRatio(60);
        wave_wifi.setBorderColor(Color.WHITE);
        wave_wifi.setAnimDuration(3000);
        wave_wifi.pauseAnimation();
        wave_wifi.resumeAnimation();
        wave_wifi.cancelAnimation();
        wave_wifi.startAnimation();

        // Fills the titles at once, then hands later refreshes to the polling thread.
        todayData();
        liveData();
        return rootView;
    }

    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    @OnClick(R.id.liner_consumer)
    public void OnConsumerReportClick() {
        loadFragment(new d_DataUsageFragment(), "DataUsageFragment");
    }

    @OnClick(R.id.img_setting)
    public void OnSettingsClick() {
        loadFragment(new n_SettingFragment(), "SettingFragment");
    }

    /**
     * Replaces whatever is in main_frame and pushes the change onto the back stack, so Back
     * returns to this screen.
     */
    public void loadFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft1 = fragmentManager.beginTransaction();
        ft1.replace(R.id.main_frame, fragment, tag);
        ft1.addToBackStack(null);
        ft1.commit();
    }

    private void liveData() {
        dataUpdate = new Thread(new Runnable() {
            @Override
            public void run() {

                // After onPause renames the thread, the loop exits at its next check, after at
                // most one more post and one sleep.
                while (!dataUpdate.getName().equals("stopped")) {

                    vHandler.post(new Runnable() {
                        // Computed on the worker thread when the runnable is built, not when it
                        // runs on the main thread.
                        private final String date = SDF.format(Calendar.getInstance().getTime());

                        @Override
                        public void run() {
                            // On the reset branch the baselines are zeroed, so a counter that
                            // restarts on a new day adds its full value. Example: with today_wifi
                            // 300 and a new reading of 5, the delta is +5 instead of -295.
                            if (date.equals(today_date)) {
                                todayData();
                            } else {
                                today_wifi = 0;
                                today_mobile = 0;
                                todayData();
                            }
                        }
                    });

                    try {
                        // An interrupt is only logged, so the loop keeps running.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dataUpdate.setName("started");
        dataUpdate.start();
    }

    /**
     * Converts stored bytes to MB by dividing by 1048576, for example 52428800 bytes gives 50.0.
     * It then adds the growth since the last read to the totals, stores the new baselines, and
     * sets the wave titles.
     */
    private void todayData() {
        double wifi ,mobile;
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences(cb_DataService.TODAY_DATA, Context.MODE_PRIVATE);

            // Both counters default to 0 when absent; any exception on this read sends control to
            // the outer catch, which zeroes both values.
            wifi = sharedPreferences.getLong("WIFI_DATA", 0) / (1024.0 * 1024.0);

            try {
                mobile = sharedPreferences.getLong("MOBILE_DATA", 0) / (1024.0 * 1024.0);

            } catch (Exception e) {
                e.printStackTrace();
                 mobile = 0.0;

                List<String> newData = dataFormate(wifi,mobile,wifi+mobile);

                // Delta accumulation: if today_wifi is 40 and wifi is 45, total_wifi grows by 5.
                total_wifi = total_wifi + (wifi - today_wifi);
                total_mobile = total_mobile + (mobile - today_mobile);

                today_wifi = wifi;
                today_mobile = mobile;

                final zip_HomeDataInfo infoHome = new zip_HomeDataInfo();
                infoHome.date = "Today";
                infoHome.wifi = newData.get(0);
                infoHome.mobile = newData.get(1);
                infoHome.total = newData.get(2);

                wave_mobile.setCenterTitle(infoHome.mobile);
                wave_wifi.setCenterTitle(infoHome.wifi);
            }

        } catch (Exception e) {
            e.printStackTrace();
             wifi = 0.0;
             mobile = 0.0;

            List<String> newData = dataFormate(wifi,mobile,wifi + mobile);

            total_wifi = total_wifi + (wifi - today_wifi);
            total_mobile = total_mobile + (mobile - today_mobile);

            today_wifi = wifi;
            today_mobile = mobile;

            final zip_HomeDataInfo infoHome = new zip_HomeDataInfo();
            infoHome.date = "Today";
            infoHome.wifi = newData.get(0);
            infoHome.mobile = newData.get(1);
            infoHome.total = newData.get(2);

            wave_mobile.setCenterTitle(infoHome.mobile);
            wave_wifi.setCenterTitle(infoHome.wifi);
        }

        // Every path, including the two catch blocks, reaches this update.
        List<String> newData = dataFormate(wifi,mobile,wifi + mobile);

        total_wifi = total_wifi + (wifi - today_wifi);
        total_mobile = total_mobile + (mobile - today_mobile);

       today_wifi = wifi;
       today_mobile = mobile;

        final zip_HomeDataInfo infoHome = new zip_HomeDataInfo();
        infoHome.date = "Today";
        infoHome.wifi = newData.get(0);
        infoHome.mobile = newData.get(1);
        infoHome.total = newData.get(2);

        wave_mobile.setCenterTitle(infoHome.mobile);
        wave_wifi.setCenterTitle(infoHome.wifi);
    }

    /**
     * Returns three strings in the order wifi, mobile, total. Wifi and mobile are bare numbers,
     * with their unit set as the matching wave's bottom title, while total carries its unit in the
     * string. Values of 1024 MB and above switch to GB, so 1536 gives "1.5" GB, and "#.##" keeps
     * at most two decimals with no trailing zeros.
     */
    private List<String> dataFormate(double wifi, double mobile, double total) {

        final List<String> formate = new ArrayList<>();

        if(wifi < 1024) {
            formate.add(df.format(wifi));
            wave_wifi.setBottomTitle(MEGABYTE);
        } else {
            formate.add(df.format(wifi / 1024.0));
            wave_wifi.setBottomTitle(GIGABYTE);
        }

        if(mobile < 1024) {
            formate.add(df.format(mobile));
            wave_mobile.setBottomTitle(MEGABYTE);
        } else {
            formate.add(df.format(mobile / 1024.0));
            wave_mobile.setBottomTitle(GIGABYTE);
        }

        if(total < 1024) {
            formate.add(df.format(total) + MEGABYTE);
        } else {
            formate.add(df.format(total / 1024.0) + GIGABYTE);
        }

        return formate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume of this screen; its effect lies in cb_DataService.
        cb_DataService.notification_status = true;
        // Renaming the thread keeps a still-running loop alive if it has not yet seen "stopped";
        // if the thread has ended, a new one is started.
        dataUpdate.setName("started");
        if (!dataUpdate.isAlive()) {
            liveData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A soft stop: the thread only ends when its loop next reads the name.
        dataUpdate.setName("stopped");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for isOnline, ad creation, the preference reads and the new dot views.
        this.context = context;
    }

}
