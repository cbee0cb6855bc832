/*
 * Shows the address list from the AddressProvider held by AppRegistry, with an empty-state text
 * and a button that opens NewAddressActivity. onCreateView sets the toolbar, fetches the provider,
 * looks up the views and binds the button. The list itself is loaded only in onResume, which
 * builds a new adapter on every resume, so addresses added elsewhere appear on return. Umeng page
 * tracking starts in onResume and ends in onPause.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.adapter.AddressAdapter;
import com.bratetor.zhongyujiaoyu.activity.NewAddressActivity;
import com.bratetor.zhongyujiaoyu.manager.AddressProvider;
import com.bratetor.zhongyujiaoyu.model.Address;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的地址
 */
public class AddressFragment extends BaseMyFragment {
	private RelativeLayout rootLayout;//整个布局
	private AddressAdapter adapter;
	private AddressProvider addressProvider;

	private ListView addressList;//地址列表
	private TextView emptyText;
	private Button addButton;//新建地址

	private List<Address> addresses;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.framgent_address, container,
				false);
		setupToolbar(view, this.getString(R.string.myaddress), R.id.toolbar);

		// Fetched here because refreshAddresses, run from onResume, reads it, and onCreateView
		// always comes before onResume.
		addressProvider = AppRegistry.getInstance().getAddressProvider();


		rootLayout = (RelativeLayout) view.findViewById(R.id.rl_main);

		initViews(view);// 初始化控件

		bindListeners();// 设置监听

		return view;
	}

	@Override
	public void setupToolbar(View view, String titleText, int locationToolbar) {
		super.setupToolbar(view, titleText, locationToolbar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home item acts as a back press and is reported handled; all other items go
		// to the default Fragment handling.
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 地址更新
		refreshAddresses();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		// Paired with onPageEnd in onPause under the same page name for Umeng tracking.
		MobclickAgent.onPageStart("AddressFragment");
	}

	private void bindListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newAddress = new Intent(getActivity(), NewAddressActivity.class);
				startActivity(newAddress);
			}
		});
	}

	private void initViews(View view) {
		emptyText = (TextView) view.findViewById(R.id.noaddress);

		addressList = (ListView) view.findViewById(R.id.lv_address);
		addButton = (Button) view.findViewById(R.id.btn_new);
	}

	/**
	 * 刷新地址列表
	 */
	private void refreshAddresses() {
		// Runs from onResume, after initViews and the provider lookup in onCreateView; the
		// provider's list must not be null, because size() is read at once.
		addresses = addressProvider.getAddressList();
		Log.e("size", String.valueOf(addresses.size()));
		// The empty text shows only with an empty list; every refresh gets a new AddressAdapter.
		emptyText.setVisibility(addresses.size() > 0 ? View.GONE : View.VISIBLE);
		adapter = new AddressAdapter(getActivity(), addresses);
		addressList.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddressFragment");
	}
}
