/*
 * Binds a list of DoctorInfo to list rows showing name, hospital with title, department, expenses
 * and a round portrait. A portrait comes from the username-keyed bitmap map that ChatDataManager
 * shares. On a miss, loadDoctorPic asks ChatDataManager for the doctor's picture record, loads its
 * URL through the app-wide Volley ImageLoader and adds the result to that map, so later binds of
 * that doctor are served from memory. Tapping a row opens either the chat screen or the detail
 * page, depending on ChatDataManager's order map.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.ChatMyActivity;
import com.bratetor.zhongyujiaoyu.activity.DoctorDetailActivity;
import com.bratetor.zhongyujiaoyu.callback.DocPicCallback;
import com.bratetor.zhongyujiaoyu.callback.ImageCallback;
import com.bratetor.zhongyujiaoyu.model.DocCmPic;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;

import java.util.List;
import java.util.Map;

public class DocListAdapter extends BaseAdapter {
    private Context context;//运行上下文
    private List<DoctorInfo> doctors;
    /**
     * Map from username to portrait bitmap; loadDoctorPic writes each finished load into it
     * through this reference.
     */
    private Map<String, Bitmap> bitmapCache;
    private String fileName;
    private ImageLoader imageLoader;
    private Bitmap bitmap;
    private Activity activity;
    /**
     * Rewritten on every getView call; the click handler reads doctors.get(position) instead, so
     * later binds do not change which doctor a tap opens.
     */
    private DoctorInfo doctorInfo;
    /**
     * Last picture record received by any row's fetch, shared by all rows.
     */
    DocCmPic docCmPic;


    public DocListAdapter(Context context, List<DoctorInfo> doctors) {
        Log.e("DocListAdapter",doctors.size()+"");
        this.context = context;
        this.doctors = doctors;
        // The Context must be an Activity: this cast throws otherwise, and taps start screens
        // through activity.startActivity.
        activity = (Activity) context;
        bitmapCache = ChatDataManager.getInstance().getBitmapCache();
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        doctorInfo = doctors.get(position);
        if (convertView == null) {
            //得到视图
            convertView = LayoutInflater.from(context).inflate(R.layout.doclist_item, null);
            holder = new ViewHolder();
            holder.portrait = (CircleImageView) convertView.findViewById(R.id.iv_portrait);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.hospital);
            holder.departmentView = (TextView) convertView.findViewById(R.id.department);
            holder.moneyView = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(doctorInfo.getNickname());
        holder.hospitalView.setText(doctorInfo.getHos() + "\t" + doctorInfo.getTitle());
        holder.departmentView.setText(doctorInfo.getGrouptitle());
        holder.moneyView.setText(doctorInfo.getExpenses() + "");
        Log.e("umiddddddd",doctorInfo.getUmid());
        // The portrait's tag names the doctor bound last, so a fetch still under way for the
        // doctor a recycled row showed before leaves the portrait alone.
        holder.portrait.setTag(doctorInfo.getUsername());
        // Linear search of the cache: the counter i equals the map size only on the last entry, so
        // loadDoctorPic runs once, and only when no key matched. With three cached doctors and no
        // match, i reaches 3 on the third entry and the load starts; a match on the second entry
        // breaks out with no load. An empty map skips the loop, hence the else branch.
        if (ChatDataManager.getInstance().getBitmapCache().size() > 0) {
            int i=0;
            for (Map.Entry<String, Bitmap> entry : ChatDataManager.getInstance().getBitmapCache().entrySet()) {
                i++;
                if (entry.getKey().equals(doctorInfo.getUsername())) {
                    Log.e("have","yyy");
                    holder.portrait.setImageBitmap(entry.getValue());
                    break;
                }else if (i==ChatDataManager.getInstance().getBitmapCache().size()){
                    Log.e("have","nnn1");
                    loadDoctorPic(doctorInfo, holder.portrait);
                }
            }
        } else {
            Log.e("have","nnn2");
            loadDoctorPic(doctorInfo, holder.portrait);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order-map entry for the username opens the chat with that userId. Otherwise
                // the detail page gets the DoctorInfo.
                if(ChatDataManager.getInstance().getOrderMap().get(doctors.get(position).getUsername()) != null){
                    Intent intent = new Intent(context, ChatMyActivity.class);
                    intent.putExtra("userId", doctors.get(position).getUsername());
                    activity.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, DoctorDetailActivity.class);
                    intent.putExtra("userInfo", doctors.get(position));
                    activity.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    private void loadDoctorPic(final DoctorInfo doctor, final ImageView imageView) {

        // The picture record is looked up by umid, while the bitmap cache below is keyed by
        // username.
        ChatDataManager.getInstance().fetchUserPicture(doctor.getUmid(), new DocPicCallback() {
            @Override
            public void onPicSelected(DocCmPic docCm) {
                docCmPic = docCm;
                Log.e("docCmPics", docCmPic.getPicUrl());
                // The tag goes on the portrait view, not the row, so the ViewHolder stored on
                // convertView is left in place; only while the view still shows this doctor.
                if (doctor.getUsername().equals(imageView.getTag())) imageView.setTag(docCmPic.getPicUrl());
                ImageLoader imageLoader = Zhongyu.getInstance().getImageLoader();
                Log.e("doccm", String.valueOf(docCmPic.getPicUrl()));
                // The portrait view is handed to VolleyUility's listener; the callback then caches
                // the bitmap under the doctor's username.
                imageLoader.get(docCmPic.getPicUrl(), VolleyUility.getTagImageListenerToGetBitmap(imageView, new ImageCallback() {
                    @Override
                    public void onImageLoaded(String tag, Bitmap resource) {
                        bitmapCache.put(doctor.getUsername(), resource);
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                }));
            }

        });

    }

    /**
     * Stored as the row's tag and reused for recycled rows; the portrait view carries its own
     * separate tag.
     */
    public final class ViewHolder {
        public CircleImageView portrait;//头像
        public TextView nameView;
        public TextView hospitalView;
        public TextView departmentView;
        public TextView moneyView;
    }

}
