/*
 * Fills order rows with an order's id, creation time, formatted total, a category label built from
 * fid and pid, a status label and a service picture. The constructor turns the PriceResult list
 * into a map from service id to image URL. getView looks up each order's pid in that map and
 * either loads that URL or shows the app icon. Rows are recycled through a ViewHolder in the view
 * tag, so every bind step writes its field, including blank text for unknown codes. A row click
 * opens OrderInfoActivity with that order.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bratetor.zhongyujiaoyu.activity.OrderInfoActivity;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.PriceResult;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类为适配器，
 * 作用：将OrderInfo列表数据填充到ListView中显示。
 *      
 * 实现了BaseAdapter中的几个方法
 */
public class OrderListAdapter extends BaseAdapter {
	
	/*
	 * OrderInfo信息对象集合
	 */
	private List<OrderInfo> orders;
	
	/*
	 * PriceResult信息对象集合
	 */
	private List<PriceResult> prices;
	
	private TextView titleView;
	 
	/*
	 * 图片加载器
	 */
	private ImageLoader imageLoader;
	
    /**
     * Maps service id to image URL; it is filled once in the constructor, so later changes to the
     * prices list do not reach it.
     */
    private Map<String, String> imageUrls = new HashMap<String, String>();
	
	/*
	 * 上下文Context
	 */
	private Context context;
	
	public OrderListAdapter(Context context, List<OrderInfo> orders,List<PriceResult> prices){
		this.context = context;
		this.orders = orders;
		this.prices = prices;
		
		/*
		 * 获取图片的地址集合
		 */
		for(PriceResult pr : prices){
			// If a service id repeats, the map keeps the URL of the last PriceResult with that id.
			imageUrls.put(pr.getServiceid(), pr.getImage());	
			Log.e(pr.getServiceid(), pr.getImage());
		}
	}
	
	/**
	 *获取OrderInfo数据列表大小
	 */
	@Override
	public int getCount() {
		return orders.size();
	}

	/**
	 *获取OrderInfo数据中的某个元素对象 
	 */
	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	/**
	 *获取OrderInfo数据中的某个元素对象的position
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
		final OrderInfo orderInfo = orders.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_listview_item, parent,false);
			holder.imageView = (ImageView)convertView.findViewById(R.id.iv);  //服务的图片
			
			holder.idText = (TextView)convertView.findViewById(R.id.text_id);
			holder.categoryText = (TextView)convertView.findViewById(R.id.text_fid);
			holder.moneyText = (TextView)convertView.findViewById(R.id.text_money);
			holder.timeText = (TextView)convertView.findViewById(R.id.text_time);
			holder.statusText = (TextView)convertView.findViewById(R.id.text_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A null total throws NullPointerException here, and a non-empty value that is not a
		// decimal number makes new BigDecimal throw NumberFormatException.
		if(!orderInfo.getTotalmoney().equals("")){
			DecimalFormat df   = new java.text.DecimalFormat("0.00");
			// The pattern always prints two decimals, e.g. "12.5" gives "12.50" and "3" gives
			// "3.00". DecimalFormat rounds half-even by default, so "12.345" gives "12.34".
			holder.moneyText.setText(df.format(new BigDecimal(orderInfo.getTotalmoney())));
		}else {
			holder.moneyText.setText(Constant.DOCMONEY);
		}
		
		// A switch on a null String throws NullPointerException. So fid must be non-null here; a
		// null pid reads as an unlisted one.
		bindCategory(orderInfo,holder);
		holder.idText.setText(orderInfo.getId());
		holder.timeText.setText(orderInfo.getBuilddate());
		bindStatus(orderInfo,holder);
		/*
		 * 绑定图片
		 */
		// A recycled row drops the previous order's picture request.
		holder.imageView.setTag(null);
		if(orderInfo.getPid()!=null&&!orderInfo.getPid().equals("")){
			// A pid of 0, or one that matches no service id from the price list, shows the app icon.
			if(!orderInfo.getPid().equals("0")&&imageUrls.get(orderInfo.getPid())!=null){
				String imageUrl = imageUrls.get(orderInfo.getPid());
				/*
				 * 给ImageView设置图片的唯一标识
				 */
				holder.imageView.setTag(imageUrl);
				// Fetched from the Zhongyu singleton on each bind that has a URL and kept in the
				// field.
				imageLoader = Zhongyu.getInstance().getImageLoader();
				imageLoader.get(imageUrl,VolleyUility.getTagImageListener(holder.imageView));
			}else {
				holder.imageView.setImageResource(R.drawable.ic_launcher);
			}
		}else {
			Log.e(String.valueOf(position),"orderInfo.getpid==null");
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		}
		//列表的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The constructor's Context must be an Activity, or this cast throws when a row is
				// clicked.
				Activity activity=(Activity)context;
				// 跳转到订单详情界面，并传递orderInfo数据
				Intent intent=new Intent(activity,OrderInfoActivity.class);
				intent.putExtra("myorderinfo", orderInfo);
				// Unlike the navigation list, this Activity is not finished, so Back returns to
				// the order list.
				intent.putExtra("myorderinfolist", "1");
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/*
	 * 根据orderInfo的Fid绑定订单项中的文本
	 * @param orderInfo  OrderInfo对象
	 * @param holder  ViewHolder对象
	 */
	private void bindCategory(OrderInfo orderInfo,ViewHolder holder){
		// An unknown fid clears categoryText, so a recycled row drops its old category.
		switch (orderInfo.getFid()) {
		case "1":
			bindServiceType(orderInfo, holder,"应用内资讯");
			break;
		case "2":
			bindServiceType(orderInfo, holder,"上门服务");
			break;
		case "3":
			bindServiceType(orderInfo, holder,"医院内服务");
			break;
		default:
			holder.categoryText.setText("");
			break;
		}
	}
	
	/*
	 *  根据orderInfo的Pid绑定订单项中的文本
	 * @param orderInfo OrderInfo对象
	 * @param holder ViewHolder对象
	 * @param firstLabel 主项标签
	 */
	private void bindServiceType(OrderInfo orderInfo,ViewHolder holder,String firstLabel){
		// For example, fid "2" with pid "3" gives "上门服务\t打针输液", while any pid other than "0" to
		// "3" leaves just firstLabel.
		switch (orderInfo.getPid() == null ? "" : orderInfo.getPid()) {
		case "1":
			holder.categoryText.setText(firstLabel+"\t医院陪诊");
			break;
		case "2":
			holder.categoryText.setText(firstLabel+"\t取化验单");
			break;
		case "3":
			holder.categoryText.setText(firstLabel+"\t打针输液");
			break;
		case "0"://pid不应为0
			holder.categoryText.setText("this is error,pid==0");
			break;
		default:
			holder.categoryText.setText(firstLabel);
			break;
		}
	}
	
	/*
	 * 根据orderInfo的Orderstatus绑定订单项中的文本
	 * @param orderInfo OrderInfo对象
	 * @param holder ViewHolder对象
	 */
	private void bindStatus(OrderInfo orderInfo,ViewHolder holder){
		// Statuses not listed here, such as "0", clear the recycled row's previous status text.
		switch (orderInfo.getOrderstatus()) {
		case "7":
			holder.statusText.setText("订单关闭");
			break;
		case "-4":
			holder.statusText.setText("超时取消");
			break;
		case "-3":
			holder.statusText.setText("服务者取消");
			break;
		case "-2":
			holder.statusText.setText("用户取消");
			break;
		case "-1":
			holder.statusText.setText("未支付");
			break;
		case "1":
			holder.statusText.setText("等待服务者接单");
			break;
		case "2":
			holder.statusText.setText("服务者已接单");
			break;
		case "3":
			holder.statusText.setText("等待用户确认服务开始");
			break;
		case "4":
			holder.statusText.setText("服务开始");
			break;
		case "5":
			holder.statusText.setText("服务结束");
			break;
		case "6":
			holder.statusText.setText("用户评价服务");
			break;
		default:
			holder.statusText.setText("");
			break;
		}
	}
	
	/**
	 *ViewHolder设计模式，优化性能
	 */
	public static class ViewHolder{
		private ImageView imageView;
		private TextView idText;
		private TextView categoryText;
		private TextView moneyText;
		private TextView timeText;
		private TextView statusText;
	}
}
