/*
 * Runs a first-start guide: four bundled images shown full screen in a ViewPager, a row of dot
 * indicators, and a start button that appears on the last page. onCreateView's order matters:
 * views are bound before loadBitmaps sets the pager adapter, and initIndicators sizes its array
 * from the bitmaps list that loadBitmaps fills. Page swipes and indicator taps share currentPage,
 * and the current page's indicator is the disabled one. Tapping start releases the bitmap loader,
 * sets the "COME" preference to "1", opens the login screen and finishes the activity.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.adapter.GuidePagerAdapter;
import com.bratetor.zhongyujiaoyu.until.BitmapLoader;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private Button startButton;
    private GuidePagerAdapter pagerAdapter;
    private List<ImageView> pageViews;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private ImageView[] indicators;
    private LinearLayout indicatorContainer;
    private int currentPage;
    private BitmapLoader bitmapLoader;
    private PreferenceStore preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        preferences = AppRegistry.getInstance().getSettingsManager();
        bindViews(view);
        loadBitmaps();
        setupListeners();
        initIndicators();
        return view;
    }

    private void initIndicators() {
        // The indicator container must have at least as many children as there are bitmaps, here
        // four; getChildAt returns null past the end, and the next line would then fail.
        indicators = new ImageView[bitmaps.size()];
        for (int i = 0; i < bitmaps.size(); i++) {
            indicators[i] = (ImageView) indicatorContainer.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            // The tag stores the page index that onClick reads back.
            indicators[i].setTag(i);
        }

        currentPage = 0;
        // Disabled marks the current page, so page 0 starts disabled and the others enabled.
        indicators[currentPage].setEnabled(false);

    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.guide_viewPager);
        startButton = (Button) view.findViewById(R.id.btn_go);
        indicatorContainer = (LinearLayout) view.findViewById(R.id.ll);
    }

    private void loadBitmaps() {
        bitmapLoader = BitmapLoader.getInstance();
        Bitmap bm1 = bitmapLoader.loadBitmap(R.drawable.welcome1, getActivity());
        Bitmap bm2 = bitmapLoader.loadBitmap(R.drawable.welcome2, getActivity());
        Bitmap bm3 = bitmapLoader.loadBitmap(R.drawable.welcome3, getActivity());
        Bitmap bm4 = bitmapLoader.loadBitmap(R.drawable.welcome4, getActivity());
        bitmaps.add(bm1);
        bitmaps.add(bm2);
        bitmaps.add(bm3);
        bitmaps.add(bm4);
        pageViews = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmaps.get(i));
            pageViews.add(imageView);
        }
        pagerAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }


    private void setupListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // The start button only shows on the last guide page
                if (position == 3) {
                    // 3 is the index of the fourth and last bitmap, so this literal has to follow
                    // the number of pages added in loadBitmaps.
                    startButton.setVisibility(View.VISIBLE);

                } else {
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmapLoader.release();
                preferences.putString("COME", "1");

                startActivity(new Intent(getActivity(), LoginMyActivity.class));
                // Finishing the activity keeps the back button from returning to the guide.
                getActivity().finish();

            }


        });

    }

    /**
     * Moves the disabled marker from currentPage to position; an out-of-range or unchanged
     * position does nothing. Going from page 0 to 2 disables indicator 2, enables indicator 0 and
     * sets currentPage to 2. An indicator tap can reach here twice, through onPageSelected and
     * through onClick, and the currentPage check makes the second call do nothing.
     */
    private void updateIndicator(int position) {
        if (position >= 0
                && position <= bitmaps.size() - 1
                && currentPage != position) {
            indicators[position].setEnabled(false);
            indicators[currentPage].setEnabled(true);
            currentPage = position;
        }
    }

    private void goToPage(int position) {
        if (position >= 0 && position < bitmaps.size()) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the indicators use this listener, and each got an Integer tag in initIndicators, so
        // the cast holds.
        int position = (Integer) v.getTag();
        goToPage(position);
        updateIndicator(position);
    }
}
