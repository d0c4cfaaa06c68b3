/*
 * Runs a six-slide intro in a ViewPager with a row of dot indicators and a Next button that
 * becomes Close on the last slide. The adapter inflates slide layouts from layouts by position,
 * and the page-change listener redraws the dots and relabels the button. Next moves forward one
 * page, and on the last page it pops the back stack through OnBackClick. onCreateView sets layouts
 * before addBottomDots runs and before the adapter is attached, and onAttach supplies the context
 * both of them use.
 */
package com.renbetec.internetspeedmeter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renbetec.internetspeedmeter.R;

public class g_IntroFragment extends Fragment {

    LinearLayout linear_ads;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.view_pager)
    ViewPager view_pager;
    @BindView(R.id.layoutDots)
    LinearLayout layoutDots;

    public Context context;
    /**
     * Slide layout ids; the length sets both the page count and the dot count.
     */
    public int[] layouts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        ButterKnife.bind(this, rootView);

        linear_ads = rootView.findViewById(R.id.linear_ads);

        // The listener reads layouts only when clicked, so assigning the array below it is safe.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page, go back to the previous screen
                int current = getItem();
                // getItem returns the index plus one. On page 2 of 0..5 it returns 3, which is
                // less than 6, so the pager moves to page 3; on page 5 it returns 6 and the screen
                // closes.
                if (current < layouts.length) {
                    // move to next screen
                    view_pager.setCurrentItem(current);
                } else {
                    OnBackClick();
                }

            }
        });

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide5,
                R.layout.welcome_slide6};

        // adding bottom dots
        addBottomDots(0);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        view_pager.setAdapter(myViewPagerAdapter);
        view_pager.addOnPageChangeListener(viewPagerPageChangeListener);

        return rootView;
    }


    /*
     * Returns to the previous fragment
     */
    @OnClick(R.id.img_back)
    public void OnBackClick() {
        // Returns null when the fragment is not attached, in which case the click does nothing.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Pager adapter for the welcome slides
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        MyViewPagerAdapter() {
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Uses the context stored in onAttach, so pages can only be built while attached.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // Each page object is the inflated view itself, so identity is enough.
            return view == obj;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    public void addBottomDots(int currentPage) {
        // One TextView per slide, rebuilt from scratch on each call after removeAllViews.
        TextView[] dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        layoutDots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(context);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot takes the inactive colour for the current page, then the current dot is
            // recoloured as active. Both colour arrays need at least layouts.length entries, or
            // indexing by page throws.
            dots[i].setTextColor(colorsInactive[currentPage]);
            layoutDots.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem() {
        // Gives the index of the next page, which can equal layouts.length when on the last slide.
        return view_pager.getCurrentItem() + 1;
    }

    //	page change listener
    private final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Redraws every dot for the new position, whether the user swiped or pressed Next.
            addBottomDots(position);

            // changing the next button text on the last page
            if (position == layouts.length - 1) {
                // Labels are read from string resources each time the page changes.
                btn_next.setText(getString(R.string.close));
            } else {
                btn_next.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
