/*
 * Shows Wi-Fi and mobile data usage for today and the 29 days before it, with running totals, read
 * from the two preference files named by cb_DataService constants: TODAY_DATA holds today's byte
 * counts as longs, MONTH_DATA maps dd/MM/yyyy dates to JSON strings of byte counts. createList
 * zeroes total_wifi and total_mobile and refills them, todayData adds only the change in today's
 * values since its previous call, and totalData renders the sums, so these fields are shared
 * running state. A background thread posts a refresh to the main-thread handler every second, and
 * the lifecycle callbacks start and stop it through the thread's name. On creation an interstitial
 * ad may also be loaded behind a progress dialog.
 */
package com.renbetec.internetspeedmeter.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.fipple_DailyDataAdapter;
import com.renbetec.internetspeedmeter.services.cb_DataService;
import com.renbetec.internetspeedmeter.utils.dc_DataInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class d_DataUsageFragment extends Fragment {
    public Context context;
    private static final String MEGABYTE = " MB";
    private static final String GIGABYTE = " GB";
    private final String TAG = "NativeAdActivity".getClass().getSimpleName();
    /**
     * MONTH_DATA keys are looked up by date strings in this dd/MM/yyyy form, so the pattern must
     * match how the keys are written or contains() finds nothing.
     */
    private final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * At most two decimals with trailing zeros dropped: 1.5 prints as 1.5 and 2.0 as 2.
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    ImageView img_back;
    /**
     * Set by each todayData call; the live refresh compares against it to detect a change of day.
     */
    private String today_date = null;
    /**
     * Today's Wi-Fi and mobile MB as last added to the totals; reading 12 MB after 10 MB raises
     * the matching total by 2, not 12.
     */
    private double today_mobile = 0;
    private double today_wifi = 0;
    ImageView img_reset;
    RecyclerView rv_data_usage;
    TextView txt_m_total, txt_w_total;
    /**
     * Running MB sums over the stored past days plus today's latest value; only createList sets
     * them back to zero.
     */
    private double total_mobile;
    private double total_wifi;

    public List<dc_DataInfo> monthData;
    public fipple_DailyDataAdapter fipple_DailyDataAdapter;
    /**
     * Its name doubles as the stop flag: the loop runs until the name reads stopped.
     */
    private Thread dataUpdate;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * runnables posted to it change views, so that must be the main thread.
     */
    private Handler vHandler = new Handler();
    LinearLayout linear_ads;
    ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_usage, container, false);

        linear_ads = view.findViewById(R.id.linear_ads);

        // The SDK is initialized before the interstitial is created.
        AudienceNetworkAds.initialize(context);
        interstitialAd = new InterstitialAd(context, getString(R.string.fb_full));
        // The dialog appears only when online at creation; after 3000 ms connectivity is checked
        // again and either the ad loads or the dialog closes. Once a load starts, only onAdLoaded
        // closes it, and onError only logs, but the dialog stays cancelable by the user.
        if (isOnline()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait Ad Loading...");
            progressDialog.setCancelable(true);
            progressDialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isOnline()) {
                        loadintestial();
                    } else {
                        progressDialog.cancel();
                        progressDialog.dismiss();
                    }
                }
            }, 3000);
        }

        img_back = view.findViewById(R.id.img_back);
        img_reset = view.findViewById(R.id.img_reset);
        rv_data_usage = view.findViewById(R.id.rv_data_usage);
        txt_w_total = view.findViewById(R.id.txt_w_total);
        txt_m_total = view.findViewById(R.id.txt_m_total);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBackClick();
            }
        });
        img_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnResetClick();
            }
        });

        rv_data_usage.setHasFixedSize(true);
        // Zero change duration keeps the once-a-second notifyItemChanged(0) from animating the
        // today row; requireNonNull throws if the list has no item animator.
        Objects.requireNonNull(rv_data_usage.getItemAnimator()).setChangeDuration(0);
        rv_data_usage.setLayoutManager(new LinearLayoutManager(context));
        // createList resets the totals and refills them, so the totalData call below shows sums
        // over exactly the listed days.
        monthData = createList();
        if (monthData.size() > 0) {
            fipple_DailyDataAdapter = new fipple_DailyDataAdapter(this, monthData);
            rv_data_usage.setAdapter(fipple_DailyDataAdapter);
        }
        totalData();
        // Pruning runs after the list is read; liveData comes last because its posted refresh uses
        // the adapter and the list.
        clearExtraData();
        liveData();
        return view;
    }

    /**
     * Builds a listener whose onAdLoaded closes the progress dialog and shows the ad; every other
     * callback only logs.
     */
    private void loadintestial() {
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public boolean isOnline() {
        // No active network yields null and so false; a network that is still connecting counts as
        // online.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @OnClick(R.id.img_back)
    public void OnBackClick() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @OnClick(R.id.img_reset)
    public void OnResetClick() {
        showResetDialog();
    }

    /**
     * Reset only reveals an error until at least one box is ticked; Cancel or back closes the
     * dialog without changes.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reset_stats);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(getResources().getString(R.string.reset_conten));
        Button btnReset = dialog.findViewById(R.id.positiveButton);
        btnReset.setOnClickListener(new View.OnClickListener() {

            // These lookups run when the listener object is created, after setContentView, so they
            // find views from dialog_reset_stats.
            private final LinearLayout linerError = dialog.findViewById(R.id.liner_error);
            private final TextView txtError = dialog.findViewById(R.id.txt_error);
            private final CheckBox chkMobile = dialog.findViewById(R.id.chkMobile);
            private final CheckBox chkWifi = dialog.findViewById(R.id.chkWifi);

            @Override
            public void onClick(View view) {
                if (!chkMobile.isChecked() && !chkWifi.isChecked()) {
                    linerError.setVisibility(View.VISIBLE);
                    txtError.setError("Item not Selected");
                } else {
                    SharedPreferences prefToday = context.getSharedPreferences(cb_DataService.TODAY_DATA, Context.MODE_PRIVATE);
                    SharedPreferences prefMonth = context.getSharedPreferences(cb_DataService.MONTH_DATA, Context.MODE_PRIVATE);
                    SharedPreferences.Editor todayeditor = prefToday.edit();
                    SharedPreferences.Editor montheditor = prefMonth.edit();
                    if (chkMobile.isChecked() && chkWifi.isChecked()) {
                        // With both boxes ticked, both files are emptied, dropping today's
                        // counters and every stored day.
                        todayeditor.clear().apply();
                        montheditor.clear().apply();
                    } else {
                        // Only the ticked type is cleared, today and on each stored day
                        String type = chkMobile.isChecked() ? "MOBILE_DATA" : "WIFI_DATA";
                        // Removing the key makes todayData's getLong fall back to 0 for that type.
                        todayeditor.remove(type).apply();
                        for (Map.Entry<String, ?> day : prefMonth.getAll().entrySet()) {
                            try {
                                // Each stored day's JSON is rewritten with the chosen type set to
                                // 0 and the other kept; createList reads the number back through
                                // getString, which yields "0". A value that fails to parse leaves
                                // that day unchanged.
                                montheditor.putString(day.getKey(), new JSONObject((String) day.getValue()).put(type, 0).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        montheditor.apply();
                    }
                    // The totals are counted again from the stores, so the running baseline starts over
                    today_wifi = 0.0;
                    today_mobile = 0.0;
                    // apply() updates the in-memory preferences at once, so createList already
                    // sees the cleared values; with the baseline at zero, its todayData call adds
                    // today's full remaining value.
                    monthData = createList();
                    fipple_DailyDataAdapter.notifyDataSetChanged();
                    totalData();
                    dialog.dismiss();
                }
            }
        });
        Button btnCancel = dialog.findViewById(R.id.negativeButton);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void liveData() {
        // Refreshes today's row and the totals once a second until the thread is renamed "stopped"
        dataUpdate = new Thread(new Runnable() {

            @Override
            public void run() {
                // The name is read once per pass, so a rename ends the loop when the current sleep
                // returns; runnables already posted still run.
                while (!dataUpdate.getName().equals("stopped")) {
                    vHandler.post(new Runnable() {
                        // The date is taken on the background thread when the runnable is built,
                        // not when the handler runs it.
                        private final String date = SDF.format(Calendar.getInstance().getTime());

                        @Override
                        public void run() {
                            // Same day as the last todayData call: only row 0 and the totals
                            // change, with todayData adding the latest delta.
                            if (date.equals(today_date)) {
                                monthData.set(0, todayData());
                                fipple_DailyDataAdapter.notifyItemChanged(0);
                                Log.e("datechange", date);
                                totalData();
                            } else {
                                // Day changed: with the baseline zeroed the list is rebuilt, so
                                // each day moves down a row and the oldest drops off; the
                                // following todayData adds nothing, since createList's call has
                                // just set the baseline.
                                today_wifi = 0.0;
                                today_mobile = 0.0;
                                monthData = createList();
                                fipple_DailyDataAdapter.notifyDataSetChanged();
                                monthData.set(0, todayData());
                                fipple_DailyDataAdapter.notifyItemChanged(0);
                                totalData();
                            }
                            totalData();
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The name is set before start() so the first loop check already sees a value other than
        // stopped.
        dataUpdate.setName("started");
        dataUpdate.start();
    }

    /**
     * Row 0 is today; for i from 2 to 30 the offset 1 - i makes i = 2 yesterday and i = 30
     * twenty-nine days back. A rebuild after an earlier todayData needs today_wifi and
     * today_mobile zeroed first, since todayData adds only the change from them.
     */
    private List<dc_DataInfo> createList() {
        List<dc_DataInfo> data = new ArrayList<>();
        total_wifi = 0;
        total_mobile = 0;

        final SharedPreferences prefMonthSP = context.getSharedPreferences(cb_DataService.MONTH_DATA, Context.MODE_PRIVATE);

        for (int i = 1; i <= 30; i++) {

            if (i == 1) {
                data.add(todayData());
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1 - i);
                String date = SDF.format(calendar.getTime());
                List<String> usages = new ArrayList<>();

                if (prefMonthSP.contains(date)) {

                    try {
                        String data_usage = prefMonthSP.getString(date, null);
                        JSONObject data_usages = new JSONObject(data_usage);

                        // Each stored day must hold both keys as decimal byte counts.
                        String w_data = data_usages.getString("WIFI_DATA");
                        String m_data = data_usages.getString("MOBILE_DATA");


                        long w_data1 = Long.parseLong(w_data);
                        long m_data1 = Long.parseLong(m_data);

                        // 1048576 is 1024 × 1024, so bytes become MB: 5242880 bytes gives 5.0 MB.
                        double wifi = w_data1 / 1048576.0;
                        double mobile = m_data1 / 1048576.0;
                        double total = wifi + mobile;
                        usages = dataFormate(wifi, mobile, total);
                        total_wifi += wifi;
                        total_mobile += mobile;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A date with no stored entry shows as zero and adds nothing to the totals.
                    usages = dataFormate(0, 0, 0);
                }
                dc_DataInfo dailyDataModel = new dc_DataInfo();
                dailyDataModel.date = date;
                dailyDataModel.wifi = usages.get(0);
                dailyDataModel.mobile = usages.get(1);
                dailyDataModel.total = usages.get(2);
                data.add(dailyDataModel);
            }
        }
        return data;
    }

    /**
     * On any failure, such as getActivity() returning null, wifi and mobile stay 0, so the row
     * shows 0 MB and the baseline drops to 0.
     */
    private dc_DataInfo todayData() {

        double wifi = 0, mobile = 0, total = 0;
        today_date = SDF.format(Calendar.getInstance().getTime());
        List<String> usages;
        try {
            SharedPreferences prefToday = Objects.requireNonNull(getActivity()).getSharedPreferences(cb_DataService.TODAY_DATA, Context.MODE_PRIVATE);
            wifi = prefToday.getLong("WIFI_DATA", 0) / 1048576.0;
            mobile = prefToday.getLong("MOBILE_DATA", 0) / 1048576.0;
            total = wifi + mobile;
            usages = dataFormate(wifi, mobile, total);
            total_wifi += wifi - today_wifi;
            total_mobile += mobile - today_mobile;
            today_wifi = wifi;
            today_mobile = mobile;
        } catch (Exception e) {
            e.printStackTrace();
            usages = dataFormate(wifi, mobile, total);
            total_wifi += wifi - today_wifi;
            total_mobile += mobile - today_mobile;
            today_wifi = wifi;
            today_mobile = mobile;
        }
        dc_DataInfo dailyDataModel = new dc_DataInfo();
        dailyDataModel.date = "Today";
        dailyDataModel.wifi = usages.get(0);
        dailyDataModel.mobile = usages.get(1);
        dailyDataModel.total = usages.get(2);
        return dailyDataModel;
    }

    private void totalData() {
        double total = total_wifi + total_mobile;
        List<String> total_datas = dataFormate(total_wifi, total_mobile, total);
        txt_w_total.setText(total_datas.get(0));
        txt_m_total.setText(total_datas.get(1));
    }

    /**
     * Returns Wi-Fi, mobile and total strings in that order; a value under 1024 stays in MB,
     * otherwise it is divided by 1024 and shown in GB, so 1536 MB gives 1.5 GB and 1023.456 MB
     * gives 1023.46 MB.
     */
    private List<String> dataFormate(final double mwifi, final double mmobile, final double mtotal) {

        List<String> usagesList = new ArrayList<>();
        if (mwifi < 1024) {
            usagesList.add(df.format(mwifi) + MEGABYTE);
        } else {
            usagesList.add(df.format(mwifi / 1024.0) + GIGABYTE);
        }
        if (mmobile < 1024) {
            usagesList.add(df.format(mmobile) + MEGABYTE);
        } else {
            usagesList.add(df.format(mmobile / 1024.0) + GIGABYTE);
        }
        if (mtotal < 1024) {
            usagesList.add(df.format(mtotal) + MEGABYTE);
        } else {
            usagesList.add(df.format(mtotal / 1024.0) + GIGABYTE);
        }

        return usagesList;
    }

    private void clearExtraData() {
        // Removes stored daily entries that are 39 to 999 days old
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(cb_DataService.MONTH_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // One key lookup per day, 961 in all; createList shows at most 29 days back, so entries 30
        // to 38 days old stay stored but unlisted, and entries older than 999 days are never
        // reached.
        for (int i = 40; i <= 1000; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1 - i);
            String date = SDF.format(calendar.getTime());
            if (preferences.contains(date)) {
                editor.remove(date);
            }
        }
        editor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Renaming ends the refresh loop, so no updates are posted while the fragment is paused.
        dataUpdate.setName("stopped");
        Log.e("astatus", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        cb_DataService.notification_status = true;
        // If the paused thread is still in its last sleep, renaming it back keeps it running and
        // no second thread starts; a thread that has already exited is replaced by a new one.
        dataUpdate.setName("started");
        if (!dataUpdate.isAlive())
            liveData();
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
