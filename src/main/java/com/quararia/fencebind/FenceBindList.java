/*
 * Shows the user's electronic fences as an expandable list with one group row per fence and no
 * child rows, loaded from the JSON that JsonFenceInfo returns. Each load goes through updateUI: it
 * clears the name and id lists, refills them in getFenceInfo, rebuilds the group labels in
 * initdate, and then shows either the list or an empty-result message. updateUI is reached from
 * onResume and from JsonSearch, which posts it to the main thread. Tapping a group reads the
 * current bindings with getFenceBindCar and opens FenceBindCar with that fence's car and team.
 * Long-pressing a group asks to clear its binding through delCarAreaBind, whose result triggers
 * another refresh. groupArray, area_name and _id_list share one index per fence.
 */
package com.quararia.fencebind;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class FenceBindList extends Activity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Holds the most recently created instance; it is set in onCreate and never cleared in this
	 * class.
	 */
	public static FenceBindList instance = null;
	private ExpandableListView expandableListView_mt;
	private View popLoader;
	private ExpandableListViewaAdapter adapter;
	private List<String> groupArray;
	private List<List<String>> childArray;

	private String Status_info;
	/**
	 * Outcome of the last fence request: "Success", "Error" or "Timeout". Both getFenceInfo and
	 * getFenceBindCar write it, and updateUI reads it.
	 */
	private String Status_area;
	private String userID;
	private boolean ishttp = false;
	int count = 0;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper;
	 * JsonSearch relies on this to run updateUI where views can be touched.
	 */
	final Handler handler = new Handler();
	private List<String> area_name = new ArrayList<String>();// 电子围栏名称
	/**
	 * Filled in step with area_name, so the same index gives a fence's name and its id.
	 */
	private List<String> _id_list = new ArrayList<String>();
	/**
	 * For each fence name, maps each point's idx to its x (pos_x) or y (pos_y); a later fence with
	 * the same name replaces the earlier entry.
	 */
	private Map<String, Map<String, Double>> pos_x = new HashMap<String, Map<String, Double>>();
	private Map<String, Map<String, Double>> pos_y = new HashMap<String, Map<String, Double>>();
	private Button button_add;

	/**
	 * 获取已绑定车辆的区域信息
	 */
	Map<String, String> bindCar = new HashMap<String, String>();// 获取已绑定的电子围栏所对应的车辆信息。
	/**
	 * Both maps are keyed by area_name and are refilled on every group click.
	 */
	Map<String, String> bindTeam = new HashMap<String, String>();// 获取已绑定的电子围栏所对应的车队信息。

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fencebind_list);
		instance = this;

		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("电子围栏列表");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		init();
	}

	private void init() {
		// The application object supplies the user id that is sent with every fence request.
		MapKeyApplication getInof = (MapKeyApplication) getApplicationContext();
		userID = getInof.getUserID();

		popLoader = this.findViewById(R.id.popLoader);
		// The loader stays visible until updateUI hides it on either branch.
		popLoader.setVisibility(View.VISIBLE);

		expandableListView_mt = (ExpandableListView) findViewById(R.id.g_expandableListView_uf);

		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<String>>();

		// 设置收缩框样式，去掉前面的箭头
		expandableListView_mt.setGroupIndicator(null);
		// Kept hidden until updateUI finds at least one fence.
		expandableListView_mt.setVisibility(View.GONE);
		adapter = new ExpandableListViewaAdapter(this);
		expandableListView_mt.setAdapter(adapter);
		expandableListView_mt.setOnChildClickListener(this);
		expandableListView_mt.setOnGroupClickListener(this);
		expandableListView_mt
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// No group has children, so the flat position lines up with the group
						// index that groupArray, _id_list and area_name share.
						final String groupName = groupArray.get(position);
						final String _id =_id_list.get(position);
						final String areaName =area_name.get(position);
						Log.i("userID", userID);
						Log.i("_id", _id);
						new AlertDialog.Builder(FenceBindList.this)
								.setTitle("确认")
								.setMessage("是否清除围栏绑定" + groupName)
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
													// The delete runs asynchronously, so this updateUI
													// may still see the old binding; onNext triggers
													// another refresh once the reply arrives.
													delCarAreaBind(userID, areaName);
													updateUI();
											}

										}).setNegativeButton("否", null).show();
						// Consumed, so lifting the finger does not also open the binding screen.
						return true;
					}

				});
		ColorDrawable drawable_tranparent_ = new ColorDrawable(
				android.graphics.Color.TRANSPARENT);
		// A transparent selector removes the pressed highlight from the rows.
		expandableListView_mt.setSelector(drawable_tranparent_);

		JsonSearch();
	}

	private void updateUI() {

		TextView result_null = (TextView) findViewById(R.id.result_null);
		// getFenceInfo only appends to these lists, so without clearing them every refresh would
		// duplicate each fence and break the shared indexing.
		area_name.clear();
		_id_list.clear();
		getFenceInfo(userID);
		// getFenceInfo sets Status_area on every path that returns normally, so only "Success"
		// (ret "0" with at least one fence) shows the list, while "Error" and "Timeout" both show
		// the empty message.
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

	public void JsonSearch() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The worker thread only posts UpdateResults, so updateUI itself runs on the
					// main thread.
					handler.post(UpdateResults);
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

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		String areaName = area_name.get(groupPosition);
		// Bindings are read again on every click so the opened screen gets current values; if
		// getBindArea returns null, the previous maps are kept.
		getFenceBindCar(userID);
		// Null when the fence has no binding row; the null is passed on in the bundle as it is.
		final String bCar = bindCar.get(areaName);
		final String bTeam = bindTeam.get(areaName);
		System.out.println("----------"+bCar);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("areaName", areaName);
		bundle.putString("bCar", bCar);
		bundle.putString("bTeam", bTeam);
		intent.putExtras(bundle);
		intent.setClass(FenceBindList.this, FenceBindCar.class);
		startActivity(intent);

		// Returning false leaves expand and collapse to the list, and with zero children nothing
		// opens.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		return false;
	}

	// 初始化要显示的数据
	private void initdate() {

		// Rebuilt from area_name on each refresh, so label i belongs to fence i; for example,
		// fence "A" becomes the label "区域名称:A".
		groupArray.clear();
		childArray.clear();

		if (area_name != null) {
			for (int i = 0; i < area_name.size(); i++) {
				addInfo("区域名称:" + area_name.get(i));
			}
		}
	}

	// 为 groupArray 增加组名
	private void addInfo(String group) {
		System.out.println(group);
		groupArray.add(group);
	}

	class ExpandableListViewaAdapter extends BaseExpandableListAdapter {
		private Context context;
		private Activity activity;

		public ExpandableListViewaAdapter(Activity activity) {
			this.activity = activity;
			this.context = activity;
		}

		// 重写ExpandableListAdapter 中的各个方法
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return childArray.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Every group reports zero children, so the list shows only group rows and never
			// requests a child view.
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groupArray.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			return groupArray.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupName = groupArray.get(groupPosition);

			// A new row is inflated on each call rather than reusing convertView.
			LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.group_fencelist, null);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.groupTextMt);
			textView.setText(groupName);
			Log.i("String", groupName);
			ImageView imageView = (ImageView) linearLayout
					.findViewById(R.id.ImageViewMt);
			// getChildrenCount always returns 0, so the expand image is always hidden.
			if (getChildrenCount(groupPosition) == 0) {
				imageView.setVisibility(View.GONE);
			}
			return linearLayout;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * 清除围栏绑定
	 * 
	 * @param userid
	 */

	private void delCarAreaBind(final String userid, final String areaName) {

		Observable.create(new Observable.OnSubscribe<String>() {

			@Override
			public void call(Subscriber<? super String> subscriber) {
			// Runs on an io thread because of subscribeOn below; if "ret" is missing, the
			// JSONException is only printed and nothing is emitted, so no toast or refresh
			// follows.
			JSONObject object = JsonFenceInfo.delCarAreaBind(userid, areaName);
				try {
					String ret = object.getString("ret");
					subscriber.onNext(ret);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>(){

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
					Toast.makeText(FenceBindList.this, "清除围栏绑定失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onNext(String result) {
				// A ret of "0" means the binding was cleared; any other value is reported as a
				// failure.
				if (result.equals("0")) {
					Toast.makeText(FenceBindList.this, "清除围栏绑定成功", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(FenceBindList.this, "清除围栏绑定失败", Toast.LENGTH_LONG).show();
				}
				// Refreshes after either outcome so the list matches the server's state.
				JsonSearch();
			}
			
		});
	}

	/**
	 * 获取所有电子围栏
	 * 
	 * @param userid
	 */

	public void getFenceInfo(String userid) {
		// 所有围栏
		JSONObject js = JsonFenceInfo.getCarArea(userid);
		if (js == null) {
			// A null reply is treated the same as a parse failure: "Timeout".
			Status_area = "Timeout";
			ishttp = true;

		} else {
			try {
				// The reply needs ret "0" and a non-empty area array; an empty array gives
				// "Error", the same as a non-zero ret.
				if (js.getString("ret").trim().equals("0")) {
					if (js.getJSONArray("area").length() > 0) {
						JSONArray area = js.getJSONArray("area");
						for (int i = 0; i < area.length(); i++) {
							Map<String, Double> mapX = new HashMap<String, Double>();
							Map<String, Double> mapY = new HashMap<String, Double>();
							JSONObject item = area.getJSONObject(i);
							String aName = item.getString("area_name");
							String _id = item.getString("_id");
							try {
								area_name.add(aName);
							} catch (Exception e) {
								area_name.add("error");
							}
							try {
								_id_list.add(_id);
							} catch (Exception e) {
								_id_list.add("error");
							}
							JSONArray pos_list = item.getJSONArray("pos_list");
							for (int j = 0; j < pos_list.length(); j++) {
								JSONObject xy = pos_list.getJSONObject(j);
								// A point without idx is stored under "0", so several such points
								// overwrite one another.
								String idx = "0";
								try {
									idx = xy.getString("idx");
								} catch (Exception e) {
									idx = "0";
								}
								// If x or y is missing, the point becomes (0.0, 0.0) under its
								// idx. For example, {x:5} with no idx first puts 5.0 at "0", then
								// the missing y sets both maps at "0" to 0.0.
								try {
									mapX.put(idx, xy.getDouble("x"));
									mapY.put(idx, xy.getDouble("y"));
								} catch (Exception e) {
									mapX.put(idx, 0.0);
									mapY.put(idx, 0.0);
								}

							}
							pos_x.put(aName, mapX);
							pos_y.put(aName, mapY);

						}
						ishttp = true;
						Status_area = "Success";
					} else {
						Status_area = "Error";
						ishttp = true;
					}
				} else {

					Status_area = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				// A missing key in any fence ends the loop with "Timeout"; fences appended before
				// it stay in area_name and _id_list until the next updateUI clears them.
				Status_area = "Timeout";
				ishttp = true;
			}
		}
	}

	/**
	 * 获取所有绑定电子围栏的车辆信息
	 * 
	 * @param userid
	 */

	public void getFenceBindCar(String userid) {
		// 已绑定的围栏
		JSONObject js = JsonFenceInfo.getBindArea(userid);
		if (js == null) {
			Status_area = "Timeout";
			ishttp = true;

		} else {
			try {

				// The maps are cleared only after a non-null reply, so stale entries cannot mix
				// with the new rows.
				bindCar.clear();
				bindTeam.clear();

				// "total" is compared as text; "0" means there are no bindings, which leaves both
				// maps empty and sets "Error".
				if (!js.getString("total").trim().equals("0")) {
					JSONArray rows = js.getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {

						JSONObject item = rows.getJSONObject(i);

						// If one area_name appears in several rows, the last row wins in both
						// maps.
						bindCar.put(item.getString("area_name"),
								item.getString("selcar"));

						bindTeam.put(item.getString("area_name"),
								item.getString("selteam"));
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the activity comes back to the front, such as when FenceBindCar
		// closes; on first start this runs alongside the updateUI posted by JsonSearch.
		updateUI();
	}

}
