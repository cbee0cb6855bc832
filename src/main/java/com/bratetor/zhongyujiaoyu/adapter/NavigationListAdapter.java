/*
 * Shows a list of PriceResult services, each row with a name, a description, a min-max price range
 * and a picture fetched through the app-wide Volley ImageLoader. getView reuses rows through a
 * ViewHolder kept in the row's tag. Clicking a row opens MyorderActivity with that row's
 * PriceResult and closes the current Activity. The Context given to the constructor must be an
 * Activity, because the click handler casts it.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.MyorderActivity;
import com.bratetor.zhongyujiaoyu.model.PriceResult;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;

import java.util.List;

/**
 * 此类为适配器，
 * 作用：将Service列表数据填充到ListView中显示。
 *      
 * 实现了BaseAdapter中的几个方法
 */
public class NavigationListAdapter extends BaseAdapter{
	
	/*
	 * Service信息对象集合
	 */
	private List<PriceResult> items;
	
	/**
	 * Overwritten on every getView call, so it only refers to the row being bound at that moment;
	 * the click handler reads items.get(position) instead.
	 */
	private PriceResult currentItem;
	
	/*
	 * 上下文Context
	 */
	private Context context;
	public NavigationListAdapter(Context context, List<PriceResult> items){
		this.context = context;
		this.items = items;
	}
	
	/**
	 *获取Service数据列表大小
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 *获取Service数据中的某个元素对象
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 *获取Service数据中的某个元素对象的position
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 填充数据到ListView中
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentItem = items.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.navigation_list_item, parent,false);
			holder.imageView = (ImageView)convertView.findViewById(R.id.iv);
			holder.typeText = (TextView)convertView.findViewById(R.id.text_type);
			holder.explainText = (TextView)convertView.findViewById(R.id.text_explain);
			holder.moneyText = (TextView)convertView.findViewById(R.id.text_money);
			convertView.setTag(holder);  
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.typeText.setText(currentItem.getServicename());
		holder.explainText.setText(currentItem.getServicedes());
		// Joins the two values with a hyphen exactly as they are, e.g. a min of 50 and a max of
		// 200 give "50-200".
		holder.moneyText.setText(currentItem.getMinmoney() + "-" +currentItem.getMaxmoney());

		// The URL is put on the ImageView as its tag before the request is made, so the listener
		// from VolleyUility gets a view already tagged with this row's URL.
		holder.imageView.setTag(currentItem.getImage());

		ImageLoader imageLoader=Zhongyu.getInstance().getImageLoader();
		imageLoader.get(currentItem.getImage(), VolleyUility.getTagImageListener(holder.imageView));
		
		//列表的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity activity=(Activity)context;
				// 跳转到下单的Activity（MyorderActivity）传入Service
				Intent intent=new Intent(activity,MyorderActivity.class);
				// The item is sent under the key "serviceid".
				intent.putExtra("serviceid",items.get(position));
				activity.startActivity(intent);
				// Because this Activity is finished, Back from the order screen does not return to
				// this list.
				activity.finish();
			}
		});
		
		return convertView;
	}

	/**
	 * ViewHolder设计模式，优化性能
	 */
	private final class ViewHolder{
		private ImageView imageView;
		private TextView typeText;
		private TextView explainText;
		private TextView moneyText;
	}

}
