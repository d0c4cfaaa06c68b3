/*
 * Opens the intro slides from settings through the info row and checks that the pager has six
 * slides with one dot each, and that Next moves forward and recolours the dots from the resource
 * arrays. It also checks that Next reads Close on the last slide and closes the intro, and that
 * the back icon closes it as well.
 */
package com.renbetec.internetspeedmeter.fragment;

import static com.renbetec.internetspeedmeter.fragment.n_SettingFragmentTest.assertBackOnSettings;
import static com.renbetec.internetspeedmeter.fragment.n_SettingFragmentTest.openSettings;
import static com.renbetec.internetspeedmeter.fragment.n_SettingFragmentTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renbetec.internetspeedmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class g_IntroFragmentTest {

    private static int dotColor(Activity activity, int dot) {
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildAt(dot)).getCurrentTextColor();
    }

    @Test
    public void nextWalksTheSixSlidesAndCloseReturnsToSettings() {
        Activity activity = openSettings();
        tap(activity, R.id.liner_info);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Each slide has its own active and inactive dot colour at the same index in the two
        // arrays.
        int[] active = activity.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = activity.getResources().getIntArray(R.array.array_dot_inactive);

        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(active[0], dotColor(activity, 0));

        tap(activity, R.id.btn_next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(active[1], dotColor(activity, 1));
        // The dot left behind takes slide 1's inactive colour, not slide 0's, so inactive dots
        // follow the current slide.
        assertEquals(inactive[1], dotColor(activity, 0));

        // Four more taps go from slide 1 to the last slide, index 5.
        for (int page = 2; page <= 5; page++) {
            tap(activity, R.id.btn_next);
        }
        assertEquals(5, pager.getCurrentItem());
        Button next = activity.findViewById(R.id.btn_next);
        assertEquals("Close", next.getText().toString());

        tap(activity, R.id.btn_next);
        assertBackOnSettings(activity, R.id.view_pager);
    }

    @Test
    public void backIconClosesTheIntro() {
        Activity activity = openSettings();
        tap(activity, R.id.liner_info);

        tap(activity, R.id.img_back);
        assertBackOnSettings(activity, R.id.view_pager);
    }
}
