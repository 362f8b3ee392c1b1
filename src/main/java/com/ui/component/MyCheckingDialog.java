/*
 * Runs a timed, simulated vehicle check in a dialog that is 90% of the screen width. After
 * onCreate, a runnable on the handler advances a step counter every 300 ms through nine steps.
 * Each step updates the status label, the progress bar and a list that marks rows as done up to
 * the current step. The adapter reads the shared myData field, so each step swaps in a new list
 * and notifies the adapter. The cancel button stops further steps and calls the registered
 * listener.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 车辆检测对话框
 */
public class MyCheckingDialog extends Dialog {
	private Context context;
	private MyAdapter adapter;
	private List<Map<String, Object>> myData;
	private ListView lv_menu;
	private Button btncancel;
	private boolean isRunning=true;
	/**
	 * There are nine messages, indexed by i from 0 to 8, one per step.
	 */
	private String[] myText={"水温检测中......","电压检测中......","行驶车速检测中......",
			"瞬时耗油检测中......","平均耗油检测中......","本次行驶里程检测中......",
			"总里程检测中......","本次耗油量检测中......","累计耗油量检测中......"};
	/**
	 * Counts steps and is never reset, so the sequence runs once per dialog instance.
	 */
	private int i=0;
	/**
	 * The handler is bound to the thread that builds the dialog, so every step runs on that
	 * thread.
	 */
	Handler handler = new Handler();
	private TextView checkingtext;
	private ProgressBar myProgressBar;
	public interface ClickListenerInterface{
		public void Cancel();
	}
	private ClickListenerInterface clickListenerInterface;
	
	public MyCheckingDialog(Context context) {
		super(context, R.style.checkdialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
		// The first step runs 100 ms after creation, and each later step reposts itself.
		handler.postDelayed(mThread_new, 100);
	}
	
	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.checking_dialog, null);
		setContentView(view);
		
		checkingtext = (TextView)view.findViewById(R.id.checking_sth);
		
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值 
        DisplayMetrics d =context. getResources().getDisplayMetrics();        
        // For example, a 1080 px wide display gives a dialog 972 px wide.
        lp.width = (int) (d.widthPixels * 0.9);       
        dialogWindow.setAttributes(lp); 
		// The initial list has eight rows with no "ctext", so the state column stays blank until
		// the first step replaces it with nine rows.
		myData = getData();

		adapter = new MyAdapter(context);
		// This lookup goes through the dialog, which works because setContentView has already run.
		lv_menu = (ListView) findViewById(R.id.ListView_menu);
		lv_menu.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		myProgressBar = (ProgressBar) view.findViewById(R.id.pb_progressbar);
		
		btncancel = (Button) view.findViewById(R.id.cancel);
		btncancel.setOnClickListener(new clickListener());
		
	}
	
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		list.clear();
		map.clear();
		map.put("text", "水温");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "电压");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "行驶车速");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "瞬时耗油");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "平均耗油");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "本次行驶里程");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "总里程");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "本次耗油量");
		list.add(map);
		
		return list;
	}
	/**
	 * Row k is marked 已检测 when i >= k and 待检测 otherwise. For example, i = 2 marks the first three
	 * rows done and leaves six waiting.
	 */
	private List<Map<String, Object>> getData(int i) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		list.clear();
		map.clear();
		map.put("text", "水温");
		if(i>=0)
			map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "电压");
		if(i>=1)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "行驶车速");
		if(i>=2)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "瞬时耗油");
		if(i>=3)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "平均耗油");
		if(i>=4)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "本次行驶里程");
		if(i>=5)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "总里程");
		if(i>=6)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "本次耗油量");
		if(i>=7)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("text", "累计耗油量");
		if(i>=8)
		map.put("ctext", "已检测");
		else map.put("ctext", "待检测");
		list.add(map);
		
		return list;
	}
	public void setClicklistener(ClickListenerInterface clickListenerInterface){
		this.clickListenerInterface=clickListenerInterface;
	}
	/**
	 * Every call reads the current myData field, so replacing the field and then notifying is
	 * enough to redraw. A new row is inflated each time and convertView is not reused.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return myData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.list_mt, null);
			TextView MenuText = (TextView)view.findViewById(R.id.MenuText);
			TextView stateText = (TextView)view.findViewById(R.id.stateText);
			stateText.setText((String)myData.get(position).get("ctext"));
			MenuText.setText((String)myData.get(position).get("text"));
			return view;
		}
	}
	Runnable mThread_new =new Runnable() {   
	    @Override  
	    public void run() {    
	            if(isRunning){    
	            	checkingtext.setText(myText[i]);
	            	// The progress is (i/8)*100, truncated: i = 0 gives 0, i = 3 gives 37 (from
	            	// 37.5), and i = 8 gives 100.
	            	myProgressBar.setProgress((int)((i/8.0f)*100));
	            	myData = getData(i);
	            	adapter.notifyDataSetChanged();
	            	i++;
	            	// After the ninth step nothing is reposted, so the run stops. The button text
	            	// changes, but pressing it still goes through _dismiss.
	            	if(i==9){
	            		btncancel.setText("检测完成");
	            		checkingtext.setText("检测完成");
	            		handler.removeCallbacks(mThread_new);
	            	}else	            	
	    		    	handler.postDelayed(mThread_new, 300);    
	            }    
	    }    
	};
	/**
	 * Cancel is called without a null check, so setClicklistener must be called before the button
	 * is pressed. The dialog is not dismissed here; only further steps are stopped.
	 */
	private void _dismiss(){
		clickListenerInterface.Cancel();
		handler.removeCallbacks(mThread_new);
	}
	private class clickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			// Only the cancel button is handled; any other id does nothing.
			case R.id.cancel:
				_dismiss();
				break;

			default:
				break;
			}
		}
		
	}
}
