/*
 * Feeds a list of Address objects to a list view. Each row is built in code as a vertical pair of
 * TextViews held in a ViewHolder, so no layout is inflated. New rows are built only when there is
 * none to recycle; a recycled row is refilled through the holder in its tag. The list is read
 * live, so the caller must call notifyDataSetChanged after changing it.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.NewAddressActivity;
import com.bratetor.zhongyujiaoyu.model.Address;

import java.util.List;

/**
 * 地址列表：每行是姓名、电话和地址；点一行打开NewAddressActivity编辑这条地址。
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<Address> addresses;

    public AddressAdapter(Context context, List<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 12dp in pixels: at density 3.0 this is 36 px on every side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.nameView = new TextView(context);
            holder.addressView = new TextView(context);
            row.addView(holder.nameView);
            row.addView(holder.addressView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Address address = addresses.get(position);
        // Two spaces separate the name from the phone on the first line.
        holder.nameView.setText(address.getName() + "  " + address.getPhone());
        // The address and postcode are joined with no space between them.
        holder.addressView.setText(address.getAddress() + address.getPostcode());
        // A new listener is set at every bind, so a recycled row opens the address now at this
        // position and not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewAddressActivity.class);
                // NewAddressActivity reads this back as Serializable. No FLAG_ACTIVITY_NEW_TASK is
                // set, so context has to be an Activity for startActivity to work.
                intent.putExtra("addressinfo", addresses.get(position));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView addressView;
    }
}
