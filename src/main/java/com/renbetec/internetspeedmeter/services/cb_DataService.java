/*
 * Runs a background loop that, while a network is up, samples traffic figures about once a second,
 * refreshes an ongoing notification showing the current speed, and keeps daily mobile and Wi-Fi
 * totals in shared preferences. onStartCommand starts a single worker thread, guarded by the
 * static service_status flag. That thread calls getData, which feeds storedData, showNotification
 * and the day-rollover bookkeeping in turn. showNotification builds the text, draws a bitmap icon
 * through setupIndicatorIconGenerator and getIndicatorIcon, and then resets the receive and
 * transmit baselines that the next pass subtracts from. onDestroy ends the loop by renaming the
 * thread.
 */
package com.renbetec.internetspeedmeter.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.renbetec.internetspeedmeter.fipple_MainActivity;
import com.renbetec.internetspeedmeter.helper.s_SecurePreferences;
import com.renbetec.internetspeedmeter.utils.bt_DataCollector;
import com.renbetec.internetspeedmeter.utils.ng_RetrieveData;
import com.renbetec.internetspeedmeter.utils.pg_StoredData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;


public class cb_DataService extends Service {


    /**
     * Name of the preferences file holding the current day's "today_date", "MOBILE_DATA" and
     * "WIFI_DATA" entries.
     */
    public static final String TODAY_DATA = "todaydata";
    /**
     * Name of the preferences file where each finished day is archived under its date string, as a
     * JSON object with WIFI_DATA and MOBILE_DATA fields.
     */
    public static final String MONTH_DATA = "monthdata";

    String network_status;

    /**
     * Static, so it persists across instances. It is set true on the first start command and false
     * in onDestroy, which stops a repeated onStartCommand from launching a second worker thread.
     */
    public static boolean service_status = false;
    /**
     * When false, getData skips showNotification, so the notification is not refreshed and the
     * mStartRX/mStartTX baselines are not reset.
     */
    public static boolean notification_status = true;
    /**
     * Baselines are taken in onCreate and re-read at the end of each showNotification; the speeds
     * are current values minus these.
     */
    long mStartRX;
    long mStartTX;


    public static final String NOTIFICATION_CHANNEL_ID = "com.nik.internetspeedmeter";

    /**
     * Channel the speed notification is posted on; it is separate from NOTIFICATION_CHANNEL_ID,
     * which onCreate registers.
     */
    public static final String SPEED_CHANNEL_ID= "1001";
    private Bitmap mIconBitmap;
    private Canvas mIconCanvas;
    private Paint mIconSpeedPaint;
    private Paint mIconUnitPaint;

    boolean LockScreenStatus;

    private NetworkStatsManager networkStatsManager;
    bt_DataCollector btDataCollectorDaily;


    String CHANNEL_ID = SPEED_CHANNEL_ID;
    String CHANNEL_NAME = "MYCHANNEL";
    int nid = 1;


    /**
     * Day key used both to compare against "today_date" and as the archive key in MONTH_DATA.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Written by getData just before showNotification reads allData.get(1), so showNotification
     * depends on being called from getData.
     */
    List<Long> allData;
    Thread dataThread;
    static NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        networkStatsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        // TrafficStats reports UNSUPPORTED for either total when the device has no counters; the
        // service still goes on running after the toast.
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            // A service has no window for a dialog, so the message is a toast
            Toast.makeText(this, "Uh Oh! Your device does not support traffic stat monitoring.", Toast.LENGTH_LONG).show();
        }

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "sd";
            String description = "ds";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or otherwise modify it later
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences mPrefs = getSharedPreferences(TODAY_DATA, MODE_PRIVATE);

        // Written only when absent, so later start commands leave the stored day untouched.
        if (!mPrefs.contains("today_date")) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("today_date", new SimpleDateFormat("MMM dd, yyyy").format(Calendar.getInstance().getTime()));
            editor.apply();
        }
        if (!service_status) {
            service_status = true;

            dataThread = new Thread(new MyThreadClass(startId));
            dataThread.setName("showNotification");
            dataThread.start();
            if (!pg_StoredData.isSetData) {
                pg_StoredData.setZero();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, so
        // onStartCommand can run again; the intent is not read here.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        service_status = false;
        // The worker loop checks its thread name on each pass, so renaming it ends the loop after
        // the current wait of up to a second; the thread is not interrupted.
        dataThread.setName("stopped");
    }






    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents; any attempt to bind throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    //THREAD


    final class MyThreadClass implements Runnable {
        int service_id;

        MyThreadClass(int service_id) {
            this.service_id = service_id;
        }

        // This method is called when the thread runs
        @Override
        public void run() {
            // wait() requires holding this object's monitor. Nothing calls notify, so each wait
            // simply times out after 1000 ms, giving one pass per second plus however long getData
            // takes.
            synchronized (this) {
                while (dataThread.getName().equals("showNotification")) {
                    getData();
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    // NETWORK STATUS
    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 23 and above, the network counts as available only if it has a Wi-Fi, cellular,
        // Ethernet or Bluetooth transport; older versions rely on NetworkInfo.isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return !(networkInfo == null || !networkInfo.isConnected());
        }
    }

    public void getData() {
        // With no network, nothing is sampled: the notification and daily totals stay as they were
        // and the baselines are not reset.
        if (isNetworkAvailable()) {

            allData = ng_RetrieveData.findData();

            Long download = allData.get(0);
            Long upload = allData.get(1);

            // Example: if findData's first value is 5,001,536 and the baseline is 5,000,000, the
            // difference of 1536 is shown as "1 KB/s".
            long downloadSpeed = download - mStartRX;
            storedData(download, upload);
            if (notification_status){
                showNotification(downloadSpeed);

            }
            long time = System.currentTimeMillis();

            // The daily totals are queried over the range from bt_DataCollector.getTimesmorning()
            // to now, and the query is repeated on every pass.
            btDataCollectorDaily = new bt_DataCollector(networkStatsManager, this, bt_DataCollector.getTimesmorning(), time);
            long today_total_data_mobile = btDataCollectorDaily.getAllTodayMobile();
            long today_total_data_wifi = btDataCollectorDaily.getAllTodayWifi();

            String current_date_daily = sdf.format(Calendar.getInstance().getTime());

            SharedPreferences todaydata = getSharedPreferences(TODAY_DATA, MODE_PRIVATE);

            String lastEnteredDate = todaydata.getString("today_date", "empty");

            // On the same day, the stored totals are overwritten with the fresh query. On a new
            // day, the last stored totals are archived under the old date in MONTH_DATA, the today
            // file is cleared and the new date is written; the new day's totals arrive on the next
            // pass.
            if (lastEnteredDate.equals(current_date_daily)) {

                SharedPreferences.Editor today_data = todaydata.edit();
                today_data.putLong("MOBILE_DATA", today_total_data_mobile);
                today_data.putLong("WIFI_DATA", today_total_data_wifi);
                today_data.apply();

            } else {

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("WIFI_DATA", todaydata.getLong("WIFI_DATA", 0));
                    jsonObject.put("MOBILE_DATA", todaydata.getLong("MOBILE_DATA", 0));

                    SharedPreferences yesterdaydata = getSharedPreferences(MONTH_DATA, MODE_PRIVATE);
                    SharedPreferences.Editor yester_day_data = yesterdaydata.edit();
                    yester_day_data.putString(lastEnteredDate, jsonObject.toString());
                    yester_day_data.apply();

                    SharedPreferences.Editor todaydataeditor = todaydata.edit();
                    // Clearing removes the old MOBILE_DATA and WIFI_DATA, so getWifiMobileData
                    // shows 0 MB until the next pass writes new totals.
                    todaydataeditor.clear();
                    todaydataeditor.putString("today_date", current_date_daily);
                    todaydataeditor.apply();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void showNotification(long downloadSpeed) {
        Long upload = allData.get(1);
        long uploadSpeed = upload - mStartTX;

        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        boolean showOnNotificationPref = s_SecurePreferences.getBooleanPreference(getApplicationContext(),"NOTIFICATION");
        LockScreenStatus = s_SecurePreferences.getBooleanPreference(getApplicationContext(), "LOCKSCREEN");


        String networkStats = getWifiMobileData();
        Intent backToMainIntent = new Intent(this, fipple_MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, backToMainIntent, 0);
        String msg = null;

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        boolean showUDSpeedPref = s_SecurePreferences.getBooleanPreference(getApplicationContext(),"SHOW_UP_DOWN_SPEED");

        if(showUDSpeedPref){
            String down;
            String up;
            // Values under 1024 are shown in B/s, values under 1 MiB in whole KB/s, and larger
            // values in MB/s with up to two decimals. The (int) cast binds before the division, so
            // it truncates: 2047 gives 1 KB/s and 3,670,016 gives 3.5 MB/s.
            if (downloadSpeed < 1024) {
                down = "Down \u25BC " + (int) downloadSpeed + " B/s";
            } else if (downloadSpeed < 1024 * 1024) {
                down = "Down \u25BC " + (int) downloadSpeed / 1024 + " KB/s";
            } else {
                down = "Down \u25BC " + decimalFormat.format(downloadSpeed / (1024.0 * 1024.0)) + " MB/s";
            }

            if (uploadSpeed < 1024) {
                up = "  Up \u25B2 " + (int) uploadSpeed + " B/s";
            } else if (uploadSpeed < 1024 * 1024) {
                up = "  Up \u25B2 " + (int) uploadSpeed / 1024 + " KB/s";
            } else {
                up = "  Up \u25B2 " + decimalFormat.format(uploadSpeed / (1024.0 * 1024.0)) + " MB/s";
            }

            msg = down+up;
        } else {
            if (downloadSpeed < 1024) {
                msg = "Speed " + (int) downloadSpeed + " B/s";
            } else if (downloadSpeed < 1024 * 1024) {
                msg = "Speed " + (int) downloadSpeed / 1024 + " KB/s";
            } else {
                msg = "Speed " + decimalFormat.format(downloadSpeed / (1024.0 * 1024.0)) + " MB/s";
            }
        }

        // Same thresholds as the title, with the number and unit kept apart so the icon can draw
        // them in two sizes.
        String indicatorText = null, indicatorUnit = null;
        if (downloadSpeed < 1024) {
            indicatorText = String.valueOf((int) downloadSpeed);
            indicatorUnit = " B/s";
        } else if (downloadSpeed < 1024 * 1024) {
            indicatorText = String.valueOf((int) downloadSpeed / 1024);
            indicatorUnit = " KB/s";
        } else {
            indicatorText = decimalFormat.format(downloadSpeed / (1024.0 * 1024.0));
            indicatorUnit = " MB/s";
        }


        // Called on every pass, it recreates both paints, loads the font from assets and allocates
        // a new bitmap each time.
        setupIndicatorIconGenerator();
        Notification notification;
        Notification.Builder mNotifBuilder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Registering an existing channel ID again leaves its settings in place and only
            // updates its name and description, so repeating this each pass is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("NO DESCRIPTION");
            channel.setShowBadge(false);
            channel.setVibrationPattern(null);
            channel.setSound(null, null);

            notificationManager = getSystemService(NotificationManager.class);
            // The LOCKSCREEN preference picks full content on the lock screen (public) or hides
            // the notification there (secret).
            if (LockScreenStatus) {
                mNotifBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            } else {
                mNotifBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            }
            notification =
                    mNotifBuilder.setContentTitle(msg)
                            .setContentText(networkStats)
                            .setSmallIcon(getIndicatorIcon(indicatorText,indicatorUnit))
                            .setAutoCancel(false)
                            .setContentIntent(pendingIntent)
                            .setOngoing(true)
                            .setWhen(System.currentTimeMillis())
                            .setChannelId(CHANNEL_ID)
                            .build();
            // The channel exists before startForeground below posts the notification, which is the
            // only place it is posted.
            notificationManager.createNotificationChannel(channel);

        } else {
            notification = mNotifBuilder.setContentTitle(msg)
                    .setContentText(networkStats)
                    .setSmallIcon(getIndicatorIcon(indicatorText,indicatorUnit))
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .build();
        }

        // startForeground with the same nid replaces the previous notification on each pass. When
        // the preference is off, stopForeground(true) removes it and drops foreground state, but
        // the loop keeps running.
        if (showOnNotificationPref) {
            startForeground(nid, notification);
        } else {
            stopForeground(true);

        }
        // Resetting here makes the next pass's differences cover roughly one loop interval, which
        // is why the figures are labelled per second.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
    }

    public String getWifiMobileData() {
        boolean showWifiPref = s_SecurePreferences.getBooleanPreference(getApplicationContext(),"SHOW_WIFI_DATA");
        SharedPreferences todaydata = getSharedPreferences(TODAY_DATA, MODE_PRIVATE);
        long msd = todaydata.getLong("MOBILE_DATA", 0);
        long wsd = todaydata.getLong("WIFI_DATA", 0);

        String wifiData, mobileData;

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // Byte totals are converted to MiB. Example: 1,610,612,736 bytes is 1536 MB, which is at
        // least 1024, so it is shown as "1.5GB".
        double mb = msd / (1024.0 * 1024.0);
        double wb = wsd / (1024.0 * 1024.0);

        if (wb < 1024.0) {
            wifiData = "  Wifi: " + decimalFormat.format(wb)+"MB  ";
        } else {
            wifiData = "  Wifi: " + decimalFormat.format(wb / 1024.0)+"GB  ";
        }

        if (mb < 1024.0) {
            mobileData = "Mobile: " + decimalFormat.format(mb)+"MB";
        } else {
            mobileData = "Mobile: " + decimalFormat.format(mb / 1024.0)+"GB";
        }

        // The mobile figure is always included; the Wi-Fi figure is appended only when
        // SHOW_WIFI_DATA is set.
        if(showWifiPref){
            return  mobileData + wifiData  ;

        } else return mobileData;

    }


    public void storedData(Long download, Long upload) {
        pg_StoredData.downloadSpeed = download;
        pg_StoredData.uploadSpeed = upload;

        // Sliding window: the oldest entry is dropped and the newest appended, so list length
        // stays constant. remove(0) throws on an empty list, so the lists must already hold
        // entries whenever isSetData is true. Otherwise only the latest values are stored.
        if (pg_StoredData.isSetData) {
            pg_StoredData.downloadList.remove(0);
            pg_StoredData.uploadList.remove(0);

            pg_StoredData.downloadList.add(download);
            pg_StoredData.uploadList.add(upload);
        }
    }

    private void setupIndicatorIconGenerator() {
        mIconSpeedPaint = new Paint();
        mIconSpeedPaint.setColor(Color.WHITE);
        mIconSpeedPaint.setAntiAlias(true);
        mIconSpeedPaint.setTextSize(70);
        mIconSpeedPaint.setTextAlign(Paint.Align.CENTER);
        mIconSpeedPaint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-CondBold.ttf"));

        mIconUnitPaint = new Paint();
        mIconUnitPaint.setColor(Color.WHITE);
        mIconUnitPaint.setAntiAlias(true);
        mIconUnitPaint.setTextSize(40);
        mIconUnitPaint.setTextAlign(Paint.Align.CENTER);
        mIconUnitPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // A 96x96 ARGB canvas, drawn over on each call to getIndicatorIcon.
        mIconBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        mIconCanvas = new Canvas(mIconBitmap);
    }

    private Icon getIndicatorIcon(String mIndicatorText, String mIndicatorUnitText) {
        // The same bitmap is reused, so it is cleared first; otherwise earlier digits would
        // remain. Both lines are centred at x 48: the 70px number has its baseline at 57 and the
        // 40px unit at 95, near the bottom edge.
        mIconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mIconCanvas.drawText(mIndicatorText, 96 / 2, 57, mIconSpeedPaint);
        mIconCanvas.drawText(mIndicatorUnitText, 96 / 2, 95, mIconUnitPaint);
        return Icon.createWithBitmap(mIconBitmap);
    }
}
