/*
 * Shows a fixed seven-step progress list for one order, with a title for each step and an icon
 * chosen by comparing the step index to the order's numeric status. The status string is read once
 * in the constructor and parsed on every bind in bindStepState, so it must hold an integer or
 * binding throws NumberFormatException. Steps before the status are marked done, the step equal to
 * it shows the order's build date, and later steps are marked pending. Status 6 overrides every
 * row with the final icon.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;

/**
 * 此类为适配器，
 * 作用：将订单的进度步骤填充到ListView中显示。
 *      
 * 实现了BaseAdapter中的几个方法
 */
public class OrderProgressAdapter extends BaseAdapter {

	/*
	 * OrderInfo信息对象
	 */
	private OrderInfo orderInfo;

	/*
	 * 订单状态
	 */
	private String orderStatus="";

	/*
	 * 上下文Context
	 */
	private Context context;
	
	public OrderProgressAdapter(Context context, OrderInfo orderInfo){
		this.context = context;
		this.orderInfo=orderInfo;
		// Read only once, so later changes to the passed OrderInfo's status do not reach the list
		// until a new adapter is made.
		orderStatus=orderInfo.getOrderstatus();
		Log.e("aaa", orderStatus);
	}

	/**
	 *获取进度步骤的数量
	 */
	@Override
	public int getCount() {
		// Matches the seven titles for positions 0 to 6 in getView's switch.
		return 7;
	}

	/**
	 *不提供元素对象，始终返回null
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 *获取某个元素对象的position
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/*
	* 填充数据到ListView中
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent,false);
			holder.stepIcon1 = (ImageView)convertView.findViewById(R.id.iv1);
			holder.stepIcon2 = (ImageView)convertView.findViewById(R.id.iv2);
			holder.stepIcon3 = (ImageView)convertView.findViewById(R.id.iv3);
			holder.stepIcon4 = (ImageView)convertView.findViewById(R.id.iv4);
			holder.stepIcon5 = (ImageView)convertView.findViewById(R.id.iv5);
			holder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
			holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
			holder.detailText = (TextView)convertView.findViewById(R.id.tv_detail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		switch (position){
			case 0:
				holder.titleText.setText("支付服务费");
				break;
			case 1:
				holder.titleText.setText("等待医生接单");
				break;
			case 2:
				holder.titleText.setText("护士已接单");
				break;
			case 3:
				holder.titleText.setText("等待用户确认服务开始");
				break;
			case 4:
				holder.titleText.setText("服务开始");
				break;
			case 5:
				holder.titleText.setText("完成服务");
				break;
			case 6:
				holder.titleText.setText("等待用户去人完成服务并评价");
				break;
		}

		bindStepState(holder,position);

		convertView.setClickable(false);// 取消点击事件

		return convertView;
	}

	/*
	* 根据订单状态设置该步骤的时间和图标
	*/
	private void bindStepState(ViewHolder holder,int position){
		// Each case below sets all five icons and the time text, so a recycled row never keeps the
		// previous step's state; the detail text is always blank.
		holder.detailText.setText("");
		// Example with status "3": rows 0 to 2 show stepIcon1 and no time, row 3 shows stepIcon3
		// and the build date, and rows 4 to 6 show stepIcon2. A status of "7" marks all seven rows
		// as done, and a negative one such as "-1" marks them all as pending.
		if(position<Integer.parseInt(orderStatus)){
			holder.timeText.setText("");
			holder.stepIcon1.setVisibility(View.VISIBLE);
			holder.stepIcon2.setVisibility(View.GONE);
			holder.stepIcon3.setVisibility(View.GONE);
			holder.stepIcon4.setVisibility(View.GONE);
			holder.stepIcon5.setVisibility(View.GONE);
		}else if(position==Integer.parseInt(orderStatus)){
			if(position!=6){
				holder.timeText.setText(orderInfo.getBuilddate());
				holder.stepIcon3.setVisibility(View.VISIBLE);
				holder.stepIcon2.setVisibility(View.GONE);
				holder.stepIcon1.setVisibility(View.GONE);
				holder.stepIcon4.setVisibility(View.GONE);
				holder.stepIcon5.setVisibility(View.GONE);
			}else {
				holder.timeText.setText(orderInfo.getBuilddate());
				holder.stepIcon3.setVisibility(View.GONE);
				holder.stepIcon2.setVisibility(View.GONE);
				holder.stepIcon1.setVisibility(View.GONE);
				holder.stepIcon4.setVisibility(View.VISIBLE);
				holder.stepIcon5.setVisibility(View.GONE);
			}
		}else if(position>Integer.parseInt(orderStatus)){
			holder.timeText.setText("");
			holder.stepIcon2.setVisibility(View.VISIBLE);
			holder.stepIcon1.setVisibility(View.GONE);
			holder.stepIcon3.setVisibility(View.GONE);
			holder.stepIcon4.setVisibility(View.GONE);
			holder.stepIcon5.setVisibility(View.GONE);
		}
		// Runs after the chain, so with status 6 every row, not just the last one, ends up showing
		// only stepIcon5.
		if(Integer.parseInt(orderStatus)==6){
			holder.stepIcon2.setVisibility(View.GONE);
			holder.stepIcon1.setVisibility(View.GONE);
			holder.stepIcon3.setVisibility(View.GONE);
			holder.stepIcon4.setVisibility(View.GONE);
			holder.stepIcon5.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	* ViewHolder设计模式，优化性能
	*/
	public static class ViewHolder{
		private ImageView stepIcon1;
		private ImageView stepIcon2;
		private ImageView stepIcon3;
		private ImageView stepIcon4;
		private ImageView stepIcon5;
		private TextView titleText;
		private TextView timeText;
		private TextView detailText;
	}

}
