/*
 * Shows the user's electronic fences (areas) as an expandable list with no child rows. A long
 * press deletes a fence, a tap opens its outline in ShowFenceActivity, and the add button opens
 * EleFenceActivity. updateUI refreshes the list: it clears the name and id lists and calls
 * getFenceInfo, which fills area_name, _id_list and the per-name coordinate maps from
 * JsonFenceInfo.getCarArea; initdate then copies the names into groupArray for the adapter. These
 * lists are index-aligned, so position i in groupArray, area_name and _id_list refers to the same
 * fence. updateUI runs from onResume, after a long-press delete and through JsonSearch.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonFenceInfo;
import com.common.funtion.MapKeyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FenceListActivity extends Activity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	/**
	 * Points at the most recently created instance; set in onCreate and not cleared by this class.
	 */
	public static FenceListActivity instance = null;
	private ExpandableListView expandableListView_mt;
	/**
	 * Display strings, each area name prefixed with a label, rebuilt by initdate in the same order
	 * as area_name.
	 */
	private List<String> groupArray;
	/**
	 * Cleared on each refresh but not filled in this class; the adapter reports no children in any
	 * case.
	 */
	private List<List<String>> childArray;
	private ExpandableListViewaAdapter adapter;
	private Button button_add;
	private Button changepsw;
	private TextView main;
	private View popLoader;
	private String usernum;
	private String userID;
	private String username;
	private String[] customername;
	private String[] vehiclenum;
	private String[] vehiclemodel;
	private String[] vehicleid;
	private String[] color;
	private String[] ufcode;
	private ImageView ser_DeleteText;
	private String Status_info;
	/**
	 * Outcome of the last getFenceInfo call: "Success", "Error" or "Timeout". Every normal return
	 * from that method sets it, so updateUI can compare it without a null check.
	 */
	private String Status_area;
	private long exitTime;
	private boolean ishttp = false;
	int count = 0;
	/**
	 * Created on the main thread during construction, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler Handler = new Handler();
	private List<Integer> mSearchList = new ArrayList<Integer>();
	/**
	 * Filled by getFenceInfo in step with _id_list: index i holds the name and the server _id of
	 * the same fence.
	 */
	private List<String> area_name = new ArrayList<String>();
	private List<String> _id_list = new ArrayList<String>();
	/**
	 * Keyed by area name, then by each point's idx string. Fences that share a name overwrite each
	 * other, and entries are not cleared between refreshes.
	 */
	private Map<String, Map<String, Double>> pos_x = new HashMap<String, Map<String, Double>>();
	private Map<String, Map<String, Double>> pos_y = new HashMap<String, Map<String, Double>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence_list);
		instance = this;
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("电子围栏列表");
		LinearLayout block_back;
		block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(
				R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				finish();
			}
		});
		init();
	}

	private void init() {
		MapKeyApplication getInof = (MapKeyApplication) getApplicationContext();
		userID = getInof.getUserID();
		popLoader = this.findViewById(R.id.popLoader);
		popLoader.setVisibility(View.VISIBLE);
		button_add = (Button) findViewById(R.id.button_add);
		button_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FenceListActivity.this, EleFenceActivity.class);
				FenceListActivity.this.startActivity(intent);
			}
		});

		expandableListView_mt = (ExpandableListView) findViewById(R.id.g_expandableListView_uf);
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<String>>();
		expandableListView_mt.setGroupIndicator(null);
		expandableListView_mt.setVisibility(View.GONE);
		adapter = new ExpandableListViewaAdapter(this);
		expandableListView_mt.setAdapter(adapter);

		expandableListView_mt.setOnChildClickListener(this);
		expandableListView_mt.setOnGroupClickListener(this);
		// With no child rows, the flat position given here equals the group index, so it can index
		// groupArray and _id_list directly.
		expandableListView_mt.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					public boolean onItemLongClick(AdapterView<?> parent,  
							View view, int position, long id) {  
						String string = groupArray.get(position);
						final String _id  = _id_list.get(position);	
						Log.i("userID", userID);
						Log.i("_id", _id);
						new AlertDialog.Builder(FenceListActivity.this).setTitle("确认")
				        .setMessage("是否删除电子围栏" + string)
				        .setPositiveButton("是",new AlertDialog.OnClickListener(){
				        	public void onClick(DialogInterface dialog, int which) {   
				        		// Runs directly in the click callback, and updateUI then refetches
				        		// the list in the same call. A refused or lost delete is reported.
				        		JSONObject del = JsonFenceInfo.delCarArea(userID, _id);
				        		if (del == null || !"0".equals(del.optString("ret").trim()))
				        			Toast.makeText(FenceListActivity.this, "删除电子围栏失败", Toast.LENGTH_LONG).show();
				        		updateUI();
				        	}
				        	}).setNegativeButton("否",null).show();
					        
						
					    // Consumed, so lifting the finger does not also open the fence's map.
					    return true;  
							}
				
				});
		
		ColorDrawable drawable_tranparent_ = new ColorDrawable(Color.TRANSPARENT);
		expandableListView_mt.setSelector(drawable_tranparent_);
		// Triggers the first load. onResume also calls updateUI, so a fresh start fetches the list
		// twice.
		JsonSearch();
	}

	/**
	 * Touches views, so it must run on the UI thread; the fetch inside it is synchronous. The name
	 * and id lists are cleared first because getFenceInfo only appends. "Error" (which includes
	 * ret "0" with an empty area array) and "Timeout" both show the no-data message.
	 */
	private void updateUI() {

		TextView result_null = (TextView) findViewById(R.id.result_null);
		area_name.clear();// 清空数据
		_id_list.clear();

		getFenceInfo(userID);
		if (Status_area.equals("Success")) {
			initdate();
			expandableListView_mt.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			popLoader.setVisibility(View.GONE);
			result_null.setVisibility(View.GONE);
		} else {
			expandableListView_mt.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			popLoader.setVisibility(View.GONE);
			result_null.setText("没有围栏数据!");
			result_null.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The thread only posts UpdateResults back to the main-thread Handler, so updateUI runs on the
	 * UI thread once the current callback has finished.
	 */
	public void JsonSearch() {
		new Thread() {
			public void run() {
				try {
					Handler.post(UpdateResults);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	final Runnable UpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	// 组的点击事件
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// The group index picks the fence name, and the name then looks up the fence's coordinate
		// maps.
		String areaName = area_name.get(groupPosition);
		String _id = _id_list.get(groupPosition);

		Map<String, Double> pos_x_inner = new HashMap<String, Double>();
		Map<String, Double> pos_y_inner = new HashMap<String, Double>();
		pos_x_inner = pos_x.get(areaName);
		pos_y_inner = pos_y.get(areaName);
		// The arrays are sized by point count and filled by idx, so idx values have to run from 0
		// to n-1. For example, points with idx "0", "1" and "2" land in x[0], x[1] and x[2]
		// whatever order the map iterates in. A non-numeric idx is written to slot 0.
		double[] x = new double[pos_x_inner.size()];
		double[] y = new double[pos_y_inner.size()];

		for (String key : pos_x_inner.keySet()) {
			int k;
			try {
				k = Integer.parseInt(key);
			} catch (Exception e) {
				k = 0;
			}
			x[k] = pos_x_inner.get(key);
			y[k] = pos_y_inner.get(key);
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putDoubleArray("pos_x", x);
		bundle.putDoubleArray("pos_y", y);
		bundle.putString("areaName", areaName);
		intent.putExtras(bundle);
		intent.setClass(FenceListActivity.this, ShowFenceActivity.class);
		FenceListActivity.this.startActivity(intent);
		// Returning false lets the list go on with its default group-click handling.
		return false;
	}

	// 孩子节点事件
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	// 初始化数据
	private void initdate() {
		// Rebuilds the adapter's groups from area_name; updateUI calls this only after a
		// successful fetch.
		groupArray.clear();
		childArray.clear();
		if (area_name != null)
			for (int i = 0; i < area_name.size(); i++) {

				addInfo("区域名称:" + area_name.get(i));
			}
	}

	private void addInfo(String group) {
		System.out.println(group);
		groupArray.add(group);
	}

	// 删除电子围栏
	public void delCarArea(final String userid, final String _id) {
		// Deletes on an io thread and delivers the result on the main thread. Success here means
		// the reply had a "url" array whose entries each carry "logoUrl". Only the fact that a
		// result was emitted is used, giving a toast and a refresh through JsonSearch. A
		// JSONException is only printed and nothing is emitted, so neither onNext nor onError
		// runs.
		Observable.create(new Observable.OnSubscribe<String[]>() {
			@Override
			public void call(Subscriber<? super String[]> subscriber) {
				JSONObject object = JsonFenceInfo.delCarArea(userid, _id);
				try {
					JSONArray jsonArray = object.getJSONArray("url");
					String[] result = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						result[i] = jsonArray.getJSONObject(i).getString("logoUrl");
					}
					subscriber.onNext(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String[]>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable arg0) {
				// Reached when the Observable signals an error; shows the same failure text as the
				// long-press path.
				Toast.makeText(FenceListActivity.this, "删除电子围栏失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onNext(String[] result) {
				Toast.makeText(FenceListActivity.this, "删除电子围栏成功", Toast.LENGTH_LONG).show();
				JsonSearch();
			}
		});
	}

	// 刷新电子围栏
	public void getFenceInfo(String userid) {

		// Runs on the caller's thread and appends to area_name and _id_list, so the caller clears
		// those lists first.
		JSONObject js = JsonFenceInfo.getCarArea(userid);

		if (js == null) {
			Status_area = "Timeout";
			ishttp = true;
		} else {
			try {
				// Success requires ret "0" and a non-empty area array; any other reply becomes
				// "Error".
				if ((js.getString("ret").trim().equals("0"))
						&& js.getJSONArray("area").length() > 0) {
					JSONArray area = js.getJSONArray("area");

					for (int i = 0; i < area.length(); i++) {
						Map<String, Double> pos_x_inner = new HashMap<String, Double>();
						Map<String, Double> pos_y_inner = new HashMap<String, Double>();
						JSONObject area_inner = area.getJSONObject(i);
						String area_name_inner = area_inner
								.getString("area_name");
						String _id_inner = area_inner.getString("_id");
						try {
							area_name.add(area_name_inner);
						} catch (Exception e) {
							area_name.add("error");
						}

						try {
							_id_list.add(_id_inner);
						} catch (Exception e) {
							_id_list.add("error");
						}

						JSONArray pos_list = area_inner.getJSONArray("pos_list");

						for (int j = 0; j < pos_list.length(); j++) {
							JSONObject pos_list_inner = pos_list
									.getJSONObject(j);
							// A point without idx is stored under "0". If x or y cannot be read,
							// both become 0.0 for that idx.
							String idx = "0";
							try {
								idx = pos_list_inner.getString("idx");
							} catch (Exception e) {
							}
							try {
								pos_x_inner.put(idx,
										pos_list_inner.getDouble("x"));
								pos_y_inner.put(idx,
										pos_list_inner.getDouble("y"));
							} catch (Exception e) {
								pos_x_inner.put(idx, 0.0);
								pos_y_inner.put(idx, 0.0);
							}
						}
						pos_x.put(area_name_inner, pos_x_inner);
						pos_y.put(area_name_inner, pos_y_inner);
					}
					ishttp = true;
					Status_area = "Success";
				} else {
					Status_area = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_area = "Timeout";
				ishttp = true;
			}
		}

	}

	/**
	 * Refreshes each time the screen returns to the foreground, for example after a fence is added
	 * in EleFenceActivity.
	 */
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	@SuppressLint("InflateParams")
	class ExpandableListViewaAdapter extends BaseExpandableListAdapter {
		private Context context;
		private Activity activity;

		public ExpandableListViewaAdapter(Activity act) {
			activity = act;
			context = act;
		}

		@Override
		public int getGroupCount() {
			return groupArray.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always zero, so the list has no child rows and asks for none.
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupArray.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return childArray.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Inflates a new row on every call without reusing convertView. The arrow image is
			// hidden because no group has children.
			String string = groupArray.get(groupPosition);
			String _id = _id_list.get(groupPosition);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.group_fencelist, null);
			TextView textView = (TextView) layout.findViewById(R.id.groupTextMt);
			textView.setText(string);
			Log.i("String", string);

			ImageView imageView = (ImageView) layout
					.findViewById(R.id.ImageViewMt);
			if (getChildrenCount(groupPosition) == 0) {
				imageView.setVisibility(View.GONE);
			}

			return layout;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// 必须设置为true，否则childView将不响应点击事件
			return true;
		}

	}
}
