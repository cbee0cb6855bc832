/*
 * Shows each department's preloaded bitmap as a full-width image and opens SearchDocMyActivity for
 * the one tapped. Nothing is downloaded here, because each KsPicInfo already carries its Bitmap.
 * Its URL goes under "doctor_listinfo", which SearchDocMyActivity reads to list that department's
 * doctors instead of showing the department list.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratetor.zhongyujiaoyu.activity.SearchDocMyActivity;
import com.bratetor.zhongyujiaoyu.model.KsPicInfo;

import java.util.List;

/**
 * 科室图片网格；点一个科室打开SearchDocMyActivity，带上它的医生列表URL。
 */
public class KsPicAdapter extends BaseAdapter {
    private Context context;
    private List<KsPicInfo> ksPics;

    public KsPicAdapter(Context context, List<KsPicInfo> ksPics) {
        this.context = context;
        this.ksPics = ksPics;
    }

    @Override
    public int getCount() {
        return ksPics.size();
    }

    @Override
    public Object getItem(int position) {
        return ksPics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // Children of a list or grid need AbsListView.LayoutParams. The width fills the cell,
            // and adjustViewBounds lets the height follow the image's aspect ratio.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // A recycled view is always one of the ImageViews built above, so this cast holds.
            imageView = (ImageView) convertView;
        }
        // A null bitmap leaves the cell blank.
        imageView.setImageBitmap(ksPics.get(position).getBitmap());
        // The listener is replaced at every bind so a recycled cell opens its current department.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // KsPicInfo的url是科室的医生列表URL
                Intent intent = new Intent(context, SearchDocMyActivity.class);
                // A null URL makes SearchDocMyActivity fall back to the department list.
                intent.putExtra("doctor_listinfo", ksPics.get(position).getUrl());
                context.startActivity(intent);
            }
        });
        return imageView;
    }
}
