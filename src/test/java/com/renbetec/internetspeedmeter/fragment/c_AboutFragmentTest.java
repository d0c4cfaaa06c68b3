/*
 * Drives the About screen, reached from settings, and checks each of its entries: the version
 * label and back icon, sharing that falls back to a toast when no activity takes a plain-text
 * send, the more-apps and rate links, and the privacy-policy dialog that opens only while a
 * network is active. The navigation helpers come from n_SettingFragmentTest, so each test starts
 * from a fresh activity with settings open.
 */
package com.renbetec.internetspeedmeter.fragment;

import static com.renbetec.internetspeedmeter.fragment.n_SettingFragmentTest.assertBackOnSettings;
import static com.renbetec.internetspeedmeter.fragment.n_SettingFragmentTest.openSettings;
import static com.renbetec.internetspeedmeter.fragment.n_SettingFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renbetec.internetspeedmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class c_AboutFragmentTest {
    private static final String PLAY = "https://play.google.com/store/apps/details?id=com.renbetec.internetspeedmeter";

    /**
     * Taps the About row on the same activity, which then shows About in place of settings.
     */
    private static Activity openAbout() {
        Activity activity = openSettings();
        tap(activity, R.id.liner_about);
        return activity;
    }

    @Test
    public void showsTheVersionAndBackReturnsToSettings() {
        Activity activity = openAbout();
        assertEquals("1.20 Version", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());

        tap(activity, R.id.img_back);
        assertBackOnSettings(activity, R.id.txtVersion);
    }

    @Test
    public void shareSendsTheMessageOrToastsWhenNoAppTakesIt() {
        Activity activity = openAbout();
        tap(activity, R.id.liner_share);
        // With no handler registered for a text/plain ACTION_SEND, the tap only toasts and starts
        // nothing.
        assertEquals("There is no app available for this task", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "Share";
        // Registering a resolver for exactly that action and type makes the next tap start the
        // share intent instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        tap(activity, R.id.liner_share);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the fixed message, a blank line, then the Play listing link.
        assertEquals("Watch your network speed and daily data usage with Internet Speed Meter\n\n" + PLAY,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheSamsungStoreWhenInstalledElsePlay() {
        Activity activity = openAbout();
        tap(activity, R.id.liner_more_app);
        Intent moreApps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Dev+Studio", moreApps.getDataString());

        // While the other store's package is absent, rating opens the Play listing.
        tap(activity, R.id.liner_rate);
        assertEquals(PLAY, shadowOf(activity).getNextStartedActivity().getDataString());

        // Installing that store's package makes the same tap open its http detail link in place of
        // the Play listing.
        PackageInfo samsungStore = new PackageInfo();
        samsungStore.packageName = "com.sec.android.app.samsungapps";
        shadowOf(activity.getPackageManager()).installPackage(samsungStore);
        tap(activity, R.id.liner_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://apps.samsung.com/appquery/appDetail.as?appId=com.renbetec.internetspeedmeter", rate.getDataString());
    }

    @Test
    public void privacyPolicyNeedsTheInternet() {
        Activity activity = openAbout();
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // A null active network counts as no connection, so the tap toasts and shows no dialog.
        connectivity.setActiveNetworkInfo(null);
        tap(activity, R.id.liner_pp);
        assertEquals("Check Internet Connection try again", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A connected Wi-Fi network is then made active, and the same tap opens the dialog titled
        // Privacy Policy.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setActiveNetworkInfo(wifi);
        tap(activity, R.id.liner_pp);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Privacy Policy", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
