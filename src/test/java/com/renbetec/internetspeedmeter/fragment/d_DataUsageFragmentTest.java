/*
 * Seeds the "todaydata" and "monthdata" preferences, opens the data-usage report from the home
 * screen and checks its rows and totals, how opening it trims old entries, and how the reset
 * dialog clears Wi-Fi, mobile or both. Month entries are keyed by dd/MM/yyyy dates counted back
 * from now and hold JSON with WIFI_DATA and MOBILE_DATA byte counts, while today's figures are
 * plain longs. The expected rows show sizes under 1 GB in whole MB and larger ones in GB with up
 * to two decimals.
 */
package com.renbetec.internetspeedmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.fipple_MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class d_DataUsageFragmentTest {
    private static final long MB = 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences todayData, monthData;
    private fipple_MainActivity activity;

    @Before
    public void setUp() {
        todayData = app.getSharedPreferences("todaydata", Context.MODE_PRIVATE);
        monthData = app.getSharedPreferences("monthdata", Context.MODE_PRIVATE);
        // Today holds 100 MB on Wi-Fi and 1.5 GB on mobile, yesterday 200 MB on Wi-Fi and 50 MB on
        // mobile, and three days ago 1 GB on Wi-Fi only. Two days ago has no entry, so its row
        // should read zero.
        todayData.edit().putLong("WIFI_DATA", 100 * MB).putLong("MOBILE_DATA", 1536 * MB).commit();
        monthData.edit()
                .putString(daysAgo(1), "{\"WIFI_DATA\":" + 200 * MB + ",\"MOBILE_DATA\":" + 50 * MB + "}")
                .putString(daysAgo(3), "{\"WIFI_DATA\":" + 1024 * MB + ",\"MOBILE_DATA\":0}")
                .commit();
    }

    /**
     * Formats the date the given number of days back as dd/MM/yyyy in the default locale, the key
     * form the month entries use here.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    private void openReport() {
        activity = Robolectric.setupActivity(fipple_MainActivity.class);
        activity.findViewById(R.id.liner_consumer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one row as date, Wi-Fi, mobile and total. findViewHolderForAdapterPosition gives null
     * for rows not laid out, so only the first few positions are read.
     */
    private String[] row(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_data_usage);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return new String[]{text(item, R.id.txt_date), text(item, R.id.txt_wifi), text(item, R.id.txt_mobile), text(item, R.id.txt_total)};
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The totals sit in the activity's window outside the list, so they are found from the decor
     * view.
     */
    private void assertTotals(String wifi, String mobile) {
        assertEquals(wifi, text(activity.getWindow().getDecorView(), R.id.txt_w_total));
        assertEquals(mobile, text(activity.getWindow().getDecorView(), R.id.txt_m_total));
    }

    @Test
    public void reportShowsThirtyDaysAndTheirTotals() throws InterruptedException {
        openReport();

        RecyclerView list = activity.findViewById(R.id.rv_data_usage);
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("Today|100 MB|1.5 GB|1.6 GB", String.join("|", row(0)));
        assertEquals(daysAgo(1) + "|200 MB|50 MB|250 MB", String.join("|", row(1)));
        assertEquals(daysAgo(2) + "|0 MB|0 MB|0 MB", String.join("|", row(2)));
        assertEquals(daysAgo(3) + "|1 GB|0 MB|1 GB", String.join("|", row(3)));
        // The Wi-Fi total is 100 + 200 + 1024 = 1324 MB, about 1.29 GB, and the mobile total is
        // 1536 + 50 = 1586 MB, about 1.55 GB.
        assertTotals("1.29 GB", "1.55 GB");

        // today's row and the totals follow "todaydata" every second
        todayData.edit().putLong("WIFI_DATA", 400 * MB).commit();
        // The sleep lets the report's once-a-second refresh read the new value, and idling runs
        // the posted update. Today's row becomes 400 + 1536 = 1936 MB, about 1.89 GB, and the
        // Wi-Fi total becomes 1624 MB, about 1.59 GB.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Today|400 MB|1.5 GB|1.89 GB", String.join("|", row(0)));
        assertTotals("1.59 GB", "1.55 GB");
    }

    @Test
    public void openingTheReportRemovesEntries39DaysOldAndOlder() {
        monthData.edit().putString(daysAgo(38), "{\"WIFI_DATA\":1,\"MOBILE_DATA\":1}")
                .putString(daysAgo(39), "{\"WIFI_DATA\":1,\"MOBILE_DATA\":1}")
                .putString(daysAgo(40), "{\"WIFI_DATA\":1,\"MOBILE_DATA\":1}").commit();

        openReport();

        assertTrue(monthData.contains(daysAgo(38)));
        assertFalse(monthData.contains(daysAgo(39)));
        assertFalse(monthData.contains(daysAgo(40)));
    }

    private Dialog openReset() {
        openReport();
        activity.findViewById(R.id.img_reset).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void resetWithNothingTickedShowsTheErrorAndClearsNothing() {
        Dialog dialog = openReset();

        dialog.findViewById(R.id.positiveButton).performClick();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.liner_error).getVisibility());
        assertEquals("Item not Selected", ((TextView) dialog.findViewById(R.id.txt_error)).getError().toString());
        assertTrue(dialog.isShowing());
        // Both seeded month entries and today's Wi-Fi value are still there, so an empty selection
        // changes no data.
        assertEquals(2, monthData.getAll().size());
        assertEquals(100 * MB, todayData.getLong("WIFI_DATA", 0));
    }

    @Test
    public void resetWithWifiTickedClearsOnlyTheWifiData() throws Exception {
        Dialog dialog = openReset();

        ((CheckBox) dialog.findViewById(R.id.chkWifi)).setChecked(true);
        dialog.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The Wi-Fi reset removes today's key rather than zeroing it, and keeps the mobile figures
        // in both today's and month data.
        assertFalse(todayData.contains("WIFI_DATA"));
        assertEquals(1536 * MB, todayData.getLong("MOBILE_DATA", 0));
        assertEquals(50 * MB, new JSONObject(monthData.getString(daysAgo(1), null)).getLong("MOBILE_DATA"));
        assertEquals("Today|0 MB|1.5 GB|1.5 GB", String.join("|", row(0)));
        assertEquals(daysAgo(1) + "|0 MB|50 MB|50 MB", String.join("|", row(1)));
        // The Wi-Fi total drops to 0 while mobile stays at 1536 + 50 MB, about 1.55 GB.
        assertTotals("0 MB", "1.55 GB");
    }

    @Test
    public void resetWithBothTickedClearsAllDataAndShowsZero() {
        Dialog dialog = openReset();

        ((CheckBox) dialog.findViewById(R.id.chkWifi)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.chkMobile)).setChecked(true);
        dialog.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // With both boxes ticked, both preference files are emptied entirely, not just their Wi-Fi
        // and mobile values.
        assertTrue(todayData.getAll().isEmpty());
        assertTrue(monthData.getAll().isEmpty());
        assertEquals("Today|0 MB|0 MB|0 MB", String.join("|", row(0)));
        assertEquals(daysAgo(1) + "|0 MB|0 MB|0 MB", String.join("|", row(1)));
        assertTotals("0 MB", "0 MB");
    }

    @Test
    public void backReturnsHome() {
        openReport();

        activity.findViewById(R.id.img_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back swaps the report for the home screen, so the wave view is found again and the list
        // is gone.
        assertNotNull(activity.findViewById(R.id.wave_mobile));
        assertNull(activity.findViewById(R.id.rv_data_usage));
    }
}
