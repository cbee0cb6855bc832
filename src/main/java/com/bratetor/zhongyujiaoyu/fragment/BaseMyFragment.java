/*
 * Base fragment that builds a shared toolbar from a given layout: setupToolbar finds the title
 * text, menu text, toolbar and back image by fixed ids, shows the title and back image, and makes
 * the back image finish the host activity.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;

public class BaseMyFragment extends Fragment {
    public TextView titleText;
    public ImageView backImage;
    public Toolbar toolbar;
    public TextView menuText;

    public void setupToolbar(View view, String text, int locationToolbar) {
        titleText = (TextView) view.findViewById(R.id.tv_toolbar);
        menuText = (TextView) view.findViewById(R.id.mymenu);
        titleText.setText(text);
        titleText.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) view.findViewById(locationToolbar);
        // Blanks the toolbar's own title so the text appears only in the tv_toolbar view.
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        backImage = (ImageView) view.findViewById(R.id.img_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
    }

    /**
     * menuText is null until setupToolbar runs; each call also makes it visible.
     */
    public TextView getMenuText() {
        menuText.setVisibility(View.VISIBLE);
        return menuText;
    }

}
