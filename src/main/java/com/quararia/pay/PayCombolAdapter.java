/*
 * Binds a list of PayCombol packages to rows of the combol_listitem layout. getView inflates a row
 * only when no recycled view is offered, caches its six TextViews in a ViewHolder stored as the
 * view's tag, and then fills them with labelled values from the package at that position.
 */
package com.quararia.pay;

import SWZ.MobileService.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PayCombolAdapter extends ArrayAdapter {
	// 用于将XML转化为View
	private LayoutInflater layoutInflater = null;
	// 存放PayCombol对象的链表
	private List<PayCombol> PayCombols;

	// 构造函数，参数意义分别是上下文、XML文件中保存布局ID、存放数据的链表
	public PayCombolAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		layoutInflater = LayoutInflater.from(context);
		// Keeps the same list that was given to the superclass, so getCount and getItem read that
		// list directly.
		PayCombols = objects;
	}

	public int getCount() {
		return PayCombols.size();
	}

	public Object getItem(int position) {
		return PayCombols.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.combol_listitem, null);
			holder = new ViewHolder();
			holder.package_name = (TextView)convertView.findViewById(R.id.package_name);
		    holder.price = (TextView)convertView.findViewById(R.id.price);
		    holder.insuranceyear = (TextView)convertView.findViewById(R.id.insuranceyear);
		    holder.cardyear = (TextView)convertView.findViewById(R.id.cardyear);
		    holder.serviceyear = (TextView)convertView.findViewById(R.id.serviceyear);
		    holder.remark = (TextView)convertView.findViewById(R.id.remark);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no findViewById runs; every field is
			// overwritten below, so no text from the previous position remains.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.package_name.setText(PayCombols.get(position).getPackage_name());
		// The price string is shown unchanged between the label and 元, so "98" becomes 价格/元:98元.
		holder.price.setText("价格/元:"+PayCombols.get(position).getPrice()+"元");
		holder.insuranceyear.setText("保险/年："+PayCombols.get(position).getInsuranceyear());
		holder.cardyear.setText("卡费/年："+PayCombols.get(position).getCardyear());
		holder.serviceyear.setText("服务/年："+PayCombols.get(position).getServiceyear());
		holder.remark.setText("套餐详情："+PayCombols.get(position).getRemark());
		return convertView;
	}
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		private TextView package_name;
	    private TextView price;
	    private TextView insuranceyear;
	    private TextView cardyear;
	    private TextView serviceyear;
	    private TextView remark;
	}
}
