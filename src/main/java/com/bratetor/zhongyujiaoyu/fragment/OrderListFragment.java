/*
 * Lists orders in a ListView, leaving out any order whose fid is "1". Loading starts when the view
 * is created and takes two steps: the order list is requested first, and its callback filters the
 * orders. The price list is then requested, and only its callback builds the OrderListAdapter from
 * both lists. Page start and end are reported to MobclickAgent in onResume and onPause.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.adapter.OrderListAdapter;
import com.bratetor.zhongyujiaoyu.callback.TypedCallback;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderListInfo;
import com.bratetor.zhongyujiaoyu.model.PriceResult;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends Fragment{
    private ListView listView;
    private UserInfo userInfo;
    private  OrderListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // The request starts before the view is returned. The ListView has no adapter until both
        // callbacks have succeeded.
        loadOrders();
        return view;
    }
    private void loadOrders(){
        ChatDataManager.getInstance().loadOrderList(getActivity(), "", "", "", "", "", new TypedCallback<OrderListInfo>() {
            @Override
            public void onValue(OrderListInfo orderListInfo) {
                Log.e("suc",orderListInfo.getResultcode());
                // With an empty result nothing else happens: no adapter is set and no message is
                // shown.
                if(orderListInfo.getResult().size()>0){
                List<OrderInfo> orderList=new ArrayList<OrderInfo>();
                for(int i=0;i<orderListInfo.getResult().size();i++){
                    // equals is called on each order's fid, so every fid must be non-null here.
                    if(!orderListInfo.getResult().get(i).getFid().equals("1")){//过滤掉在线咨询订单
                        orderList.add(orderListInfo.getResult().get(i));
                    }
                }
                // If every order was filtered out, the list is empty but the price list is still
                // loaded and an adapter with no rows is attached.
                showOrders(orderList);
                }
            }

            @Override
            public void onError(String s) {
                Log.e("error","error");
            }
        });
    }
    private void showOrders(final List<OrderInfo> orders){
        ChatDataManager.getInstance().loadPriceList(new TypedCallback<List<PriceResult>>() {
            @Override
            public void onValue(List<PriceResult> value) {
                // getActivity() is read when the price reply arrives, not when loading started.
                adapter = new OrderListAdapter(getActivity(),orders,value);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(String error) {
                // On either error only a log line is written, so the list stays without an
                // adapter.
                Log.e("OrderListFragment_error",error);
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The same page name is used in onPause, so each start is paired with an end.
        MobclickAgent.onPageStart("OrderListFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderListFragment");
    }
}
