/*
 * Shows the vehicle owner's details as a six-row list: owner name, plate number, phone, brand
 * series, colour and service end date, all read from the starting intent's extras. onCreate sets
 * up the title bar and back button, builds the rows into myData with getData, then binds a
 * ListView to MyAdapter, which reads myData by position. Each row pairs a label, an icon resource
 * id and a value, rendered with the info_list_mt layout.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息类
 * @FileName: MyInfoActivity.java 
 * @ClassName: MyInfoActivity
 *
 */
public class MyInfoActivity extends Activity {

    /**
     * Shared with MyAdapter: each entry maps "text" to a String label, "img" to an Integer
     * drawable id and "info" to a String value, and getView casts to exactly these types.
     */
    private List<Map<String,Object>> myData;
    private MyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_new_clientinfo);
	    TextView title=(TextView)findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title=(TextView)findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("我的信息");
		LinearLayout block_back=(LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
        // myData must be set before the adapter is attached, since getCount and getView read this
        // field directly.
        myData = getData();
        adapter = new MyAdapter(this);
        ListView lv_menu = (ListView)findViewById(R.id.ListView_info);
        lv_menu.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}
	
    
    /**
     * @Title: getData 
     * @Description: 填充数据
     * @return  List<Map<String, Object>>    返回类型 
     */
    @SuppressLint("SimpleDateFormat")
    private List<Map<String, Object>> getData() {
        //获取到上一个界面传递过来的值
        Bundle bundle = getIntent().getExtras();
       
        //处理服务截止时间
        String endsdate="";
        // Same pattern for parse and format keeps only the date: parse(String) ignores text after
        // the pattern, so a trailing time is dropped. A missing or unparseable serEndDate throws
        // inside the try, so the row shows an empty string.
        try{
	        SimpleDateFormat myform = new SimpleDateFormat("yyyy-MM-dd"); 
	        Date edate = myform.parse(bundle.getString("serEndDate")); 
	        endsdate = myform.format(edate);
        }catch(Exception e){}
       
        // Each row is a fresh map appended in display order. To add a row, build another map with
        // the same three keys and append it at the position where it should appear.
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
       
        //用户姓名
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("text", "车主姓名:");
        map.put("img", R.drawable.info_name);
        // Bundle.getString returns null for an absent key, and TextView.setText treats null as
        // empty text, so a missing extra shows a blank value.
        map.put("info",bundle.getString("clientName"));
        list.add(map);
       
        //车辆牌号
        Map<String,Object> map1 = new HashMap<String, Object>();
        map1.put("text", "车牌号码:");
        map1.put("img", R.drawable.info_vehicle);
        map1.put("info",bundle.getString("vehicleNum"));
        list.add(map1);
        
        //联系电话
        Map<String,Object> map2 = new HashMap<String, Object>();
        map2.put("text", "联系电话:");
        map2.put("img", R.drawable.info_phone);
        map2.put("info",bundle.getString("callNum"));

        list.add(map2);
        
        //车辆类型
        Map<String,Object> map3 = new HashMap<String, Object>();
        map3.put("text", "系列品牌:");
        map3.put("img", R.drawable.info_type);
        map3.put("info",bundle.getString("vehicleType"));
        list.add(map3);
        
        //车辆颜色
        Map<String,Object> map4 = new HashMap<String, Object>();
        map4.put("text", "车辆颜色:");
        map4.put("img", R.drawable.info_color);
        map4.put("info",bundle.getString("carColor"));
        list.add(map4);
        
        //服务截止时间
        Map<String,Object> map5 = new HashMap<String, Object>();
        map5.put("text", "服务截止时间:");
        map5.put("img", R.drawable.info_serverdate);
        map5.put("info",endsdate);
        list.add(map5);
       
        return list;
    }
	
    /**
     * Inner (non-static) class, so it reads the activity's myData; getCount follows that list's
     * size.
     */
    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        
        public MyAdapter(Context context){
            this.mInflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public int getCount() {
            // 获得ListView中的条目数
            return myData.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }
        
        @SuppressLint({ "ViewHolder", "InflateParams" })
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and fills it from the map at position. A map
            // without "img" gives a null Integer that fails on unboxing.
            convertView=mInflater.inflate(R.layout.info_list_mt, null);  
            ImageView img=(ImageView)convertView.findViewById(R.id.MenuView);
            TextView text=(TextView)convertView.findViewById(R.id.MenuText);
            TextView info=(TextView)convertView.findViewById(R.id.after_text);
            img.setBackgroundResource((Integer)myData.get(position).get("img"));//获取值
            text.setText((String)myData.get(position).get("text"));//获取值
            info.setText((String)myData.get(position).get("info"));//获取值
            return convertView;
        }
        
    }

}
