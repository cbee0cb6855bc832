/*
 * Binds community Topic objects to grid cells built in code, each an icon square above a one-line
 * name, and loads the icons through the application's shared Volley ImageLoader. The cell's tag
 * holds a ViewHolder, so a recycled cell is refilled without view lookups. The ImageView's tag
 * holds the current icon URL, so late image replies can be checked against what the cell shows
 * now.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.umeng.comm.core.beans.Topic;

import java.util.List;

/**
 * 话题网格：每格是话题图标和话题名。点击由GridView的OnItemClickListener处理。
 */
public class TopicGridAdapter extends BaseAdapter {
    private Context context;
    private List<Topic> topics;

    public TopicGridAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 56dp in pixels: at density 2.0 this is 112 px, and the padding below is 112 / 7 = 16
            // px.
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                    context.getResources().getDisplayMetrics());
            int padding = iconSize / 7;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.iconView = new ImageView(context);
            // Center-crop fills the fixed square even when the icon has a different aspect ratio.
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
            holder.nameView = new TextView(context);
            holder.nameView.setGravity(Gravity.CENTER);
            // Single line with an end ellipsis, so a long name cannot make its cell taller than
            // the others.
            holder.nameView.setSingleLine(true);
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(holder.nameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Topic topic = topics.get(position);
        holder.nameView.setText(topic.name);
        // 复用的格子先清掉旧图标；图标URL作标签，只有对应的图片会显示出来
        holder.iconView.setImageDrawable(null);
        holder.iconView.setTag(topic.icon);
        // An empty or null icon URL leaves the cell blank after the clear above and sends no
        // request.
        if (!TextUtils.isEmpty(topic.icon)) {
            // ImageLoader.get must run on the main thread, as getView does. A bitmap already in
            // BitmapCache is delivered at once; otherwise it arrives when the request finishes.
            Zhongyu.getInstance().getImageLoader().get(topic.icon, VolleyUility.getTagImageListener(holder.iconView));
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
