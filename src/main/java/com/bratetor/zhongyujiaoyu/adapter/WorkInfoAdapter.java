/*
 * Fills a timetable grid of seven days by three parts of the day, marking each slot that the first
 * HomeListResult fills. Position p stands for day p % 7 (Monday first) and part p / 7 (morning,
 * afternoon, night). A cell shows the visithomeyes drawable when that day object and its part are
 * both non-null, and the #F5F5F5 background otherwise. The number of cells comes from the doctors
 * list, not from the schedule. Each cell is sized to the width and height given to the
 * constructor, and a tap passes its position to the PositionCallback.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.callback.PositionCallback;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.model.HomeListResult;

import java.util.List;

public class WorkInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only its size is used: it sets the number of cells, and getItem returns its entries.
     */
    private List<DoctorInfo> doctors;
    /**
     * Only the element at index 0 is read; further entries have no effect on the grid.
     */
    private List<HomeListResult> homeResults;
    /**
     * Forced onto each newly inflated cell's layout params in getView, together with itemWidth.
     */
    private int itemHeight;
    private int itemWidth;
    /**
     * Receives the tapped cell's position, the same index the switch below maps to a slot.
     */
    private PositionCallback clickListener;

    public WorkInfoAdapter(Context context, List<DoctorInfo> doctors, List<HomeListResult> homeResults, int itemWidth, int itemHeight, PositionCallback clickListener) {
        this.context = context;
        this.doctors = doctors;
        this.homeResults = homeResults;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // Cells follow the doctors list size: with fewer than 21 doctors the later slots are never
        // shown, and positions from 21 up match no case and keep the #F5F5F5 background.
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the DoctorInfo at that index, not the schedule slot the cell shows.
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WorkInfoHolder holder;
        if (convertView == null) {
            //得到视图
            convertView = LayoutInflater.from(context).inflate(R.layout.doc_workinfo_list_item, parent, false);

            holder = new WorkInfoHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.worktime);
            // The size is forced only when a cell is first inflated. Recycled cells keep it, which
            // works because itemWidth and itemHeight never change after construction.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (WorkInfoHolder) convertView.getTag();
        }
        // A recycled cell first gets back the layout's own background (#F5F5F5, not available).
        holder.icon.setBackgroundColor(0xFFF5F5F5);
        // An empty result list leaves every cell at the #F5F5F5 background.
        if (homeResults.size() > 0) {
            // Position = part * 7 + day, with day 0 for Monday and part 0 for morning. For
            // example, 9 = 1 * 7 + 2 is Wednesday afternoon and 20 = 2 * 7 + 6 is Sunday night.
            switch (position) {
                case 0:
                    // The chain stops at the first null, so a missing result, a missing day or a
                    // missing part each leave the cell at #F5F5F5.
                    if (homeResults.get(0) != null&&
                    homeResults.get(0).getMonday() != null &&
                            homeResults.get(0).getMonday().getMorning() != null) {
                        // Only the available background is applied here; every bind resets it first.
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                // Cases 1 to 6 repeat case 0 for Tuesday through Sunday mornings.
                case 1:
                    if (homeResults.get(0) != null&&homeResults.get(0).getTuesday() != null &&homeResults.get(0).getTuesday().getMorning() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 2:
                    if (homeResults.get(0) != null &&homeResults.get(0).getWednesday() != null &&homeResults.get(0).getWednesday().getMorning() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 3:
                    if (homeResults.get(0) != null&&homeResults.get(0).getThursday() != null &&homeResults.get(0).getThursday().getMorning() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 4:
                    if (homeResults.get(0) != null&&homeResults.get(0).getFriday() != null &&homeResults.get(0).getFriday().getMorning() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 5:
                    if (homeResults.get(0) != null &&homeResults.get(0).getSaturday() != null &&homeResults.get(0).getSaturday().getMorning() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 6:
                    if (homeResults.get(0) != null &&homeResults.get(0).getSunday() != null &&homeResults.get(0).getSunday().getMorning() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                // The afternoon row starts here: 7 = 1 * 7 + 0 is Monday, checked through
                // getAfternoon; cases 8 to 13 run on to Sunday.
                case 7:
                    if (homeResults.get(0) != null &&homeResults.get(0).getMonday() != null &&homeResults.get(0).getMonday().getAfternoon() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 8:
                    if (homeResults.get(0) != null &&homeResults.get(0).getTuesday() != null &&homeResults.get(0).getTuesday().getAfternoon() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 9:
                    if (homeResults.get(0) != null &&homeResults.get(0).getWednesday() != null &&homeResults.get(0).getWednesday().getAfternoon() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 10:
                    if (homeResults.get(0) != null &&homeResults.get(0).getThursday() != null &&homeResults.get(0).getThursday().getAfternoon() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 11:
                    if (homeResults.get(0) != null &&homeResults.get(0).getFriday() != null &&homeResults.get(0).getFriday().getAfternoon() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 12:
                    if (homeResults.get(0) != null &&homeResults.get(0).getSaturday() != null &&homeResults.get(0).getSaturday().getAfternoon() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 13:
                    if (homeResults.get(0) != null &&homeResults.get(0).getSunday() != null &&homeResults.get(0).getSunday().getAfternoon() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                // The night row starts here: 14 = 2 * 7 + 0 is Monday, checked through getNight;
                // cases 15 to 20 run on to Sunday.
                case 14:
                    if (homeResults.get(0) != null &&homeResults.get(0).getMonday() != null &&homeResults.get(0).getMonday().getNight() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 15:
                    if (homeResults.get(0) != null &&homeResults.get(0).getTuesday() != null &&homeResults.get(0).getTuesday().getNight() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 16:
                    if (homeResults.get(0) != null &&homeResults.get(0).getWednesday() != null &&homeResults.get(0).getWednesday().getNight() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 17:
                    if (homeResults.get(0) != null &&homeResults.get(0).getThursday() != null &&homeResults.get(0).getThursday().getNight() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 18:
                    if (homeResults.get(0) != null &&homeResults.get(0).getFriday() != null &&homeResults.get(0).getFriday().getNight() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                case 19:
                    if (homeResults.get(0) != null &&homeResults.get(0).getSaturday() != null &&homeResults.get(0).getSaturday().getNight() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }
                    break;
                // Last mapped slot; a grid of exactly 21 cells covers each case once.
                case 20:

                    if (homeResults.get(0) != null &&homeResults.get(0).getSunday() != null &&homeResults.get(0).getSunday().getNight() != null) {
                        holder.icon.setBackgroundResource(R.drawable.visithomeyes);
                    }

                    break;

            }

        }
        // A new listener is set on every bind so it captures this bind's position; a recycled cell
        // would otherwise report the position it was first bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickListener is called without a null check, so the constructor must be given
                // one.
                clickListener.onPositionSelected(position);
            }
        });
        return convertView;
    }

    /**
     * Stored as the cell's tag so recycled cells skip findViewById.
     */
    public final class WorkInfoHolder {
        public ImageView icon;
    }


}
