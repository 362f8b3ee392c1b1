/*
 * An ImageView that acts as a pick list: a click opens a dialog listing the strings given to
 * setList, and tapping a row stores that string and its index, then closes the dialog. Each
 * performClick copies the list into the vehicle and res_position arrays; MyAdapter draws its rows
 * from vehicle and onItemClick reads both arrays. setList must therefore be called before the
 * first click. The chosen value is read back through getText and getTruePos.
 */
package com.custom.myspinner;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.component.SelectDialog;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class MySpinnerold extends ImageView implements AdapterView.OnItemClickListener{

	private Context context; //创建上下文对象	
	private List<String> list; //显示的数据
	/**
	 * Static, so every instance shares one dialog slot; it points at the dialog shown most
	 * recently and is set back to null once a row is picked.
	 */
	public static SelectDialog dialog = null;
	private HashMap<Integer, String> getmap = new HashMap<Integer, String>();
	private MyAdapter adapter;
	private ListView listview;
	private String vehicle []; //真实数据项
	private int res_position [];//真实位置
	
	private int clickPosition=0; //真实位置
	public MySpinnerold(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	@Override
	public boolean performClick() {
		context = getContext();
		View view = LayoutInflater.from (getContext ()).inflate (R.layout.myspinner2, null);
		listview = (ListView) view.findViewById(R.id.myspinner_list);
		// Both arrays are rebuilt on every click, so a list swapped in through setList shows up
		// the next time the dialog opens.
		vehicle = new String[list.size()];//子数据项填充
		res_position = new int[list.size()];//子数据项位置填充
		adapter = new MyAdapter(context);
		for(int i=0;i<list.size();i++)
		{
			vehicle[i] = list.get(i);
			// Index i maps to itself, so a selected row's position and its "true" position are
			// always equal.
			res_position[i] = i;
		}
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
			
		// The list content is 650 pixels wide and fills the dialog's height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(650, LinearLayout.LayoutParams.MATCH_PARENT);
		
		listview.setOnItemClickListener(this);
		dialog = new SelectDialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);//点击空白处关闭
		dialog.show();
		dialog.addContentView(view, params);

		return true;
	}
	
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context)
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// Row count comes from vehicle, so the adapter only has rows after performClick has
			// filled that array.
			return vehicle.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View myview = mInflater.inflate(R.layout.child_dialog, null);
			TextView textview= (TextView) myview.findViewById(R.id.id_child_txt);
			textview.setText(vehicle[position]);
			
			return myview;
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long id) {
		// This is the class's own setText, which stores the string in the text field; ImageView
		// has no text of its own.
		setText(vehicle[position]);
		if(dialog != null){
        	dialog.dismiss();
			dialog = null;
        }
		// For example, tapping the third row stores 2, because res_position[2] is 2.
		clickPosition = res_position[position];
	}
		
	public List<String> getList()
	{
		return list;
	}
	public void setList(List<String> list)
	{
		this.list = list;
	}

	public String getText()
	{
		return text;
	}
	
	/**
	 * The last selection made in this instance, returned by getText.
	 */
	public String text;

	public void setText(String text)
	{
		this.text = text;
	}
	
	public int getTruePos()
	{
		return clickPosition;
	}

}
