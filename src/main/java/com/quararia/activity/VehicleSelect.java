/*
 * Shows the vehicle plates kept on the application object as an expandable list of groups and
 * plates, and filters that list as the user types. Each text change rebuilds the four parallel
 * arrays (groups, plates, object ids, owners) from the application's full data, keeping only
 * plates that contain the uppercased query. The handler then shows, hides, collapses or expands
 * the list. Tapping a plate asks for confirmation, stores the plate and its object id back on the
 * application, and closes this screen.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.MapKeyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 搜索车辆界面
 *         
 */
public class VehicleSelect extends Activity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private ExpandableListView expandableListView;
	private EditText vehicle_search;
	// group 数据数组
	private String[] str_group_items;
	// child 数据数组
	private String[][] str_child_items;
	// 映射关系
	private String[][] str_objectid;
	/**
	 * Parallel to str_child_items: the owner at [i][j] belongs to the plate at [i][j], and the
	 * adapter reads both with the same indices.
	 */
	private String[][] str_carowner;
	private TextView title;
	private ImageView ser_DeleteText;
	/**
	 * Reads the activity's array fields directly, so replacing those arrays and calling
	 * notifyDataSetChanged is enough to change what the list shows.
	 */
	private ExpandInfoAdapter adapter = new ExpandInfoAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_groupview_search);
		// Must come after setContentView, because init looks up the list view from the inflated
		// layout.
		init();
		title = (TextView) findViewById(R.id.text_swz);
		title.setText("车辆搜索");

		/**
		 * 监听线性布局块--返回上级
		 */
		LinearLayout block_back = (LinearLayout) findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				VehicleSelect.this.finish();
			}
		});

		// 车辆搜索框
		vehicle_search = (EditText) findViewById(R.id.car_search);
		vehicle_search.clearFocus();
		ser_DeleteText = (ImageView) findViewById(R.id.item_DeleteText);
		// Clearing the text fires the text watcher, which rebuilds the full list and collapses it
		// through the empty-query path.
		ser_DeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vehicle_search.setText("");
			}
		});

		// 监听搜索关键字
		vehicle_search.addTextChangedListener(new TextWatcher() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Message.what selects the list state: 1 means the full list for an empty query, 2
				// means no match, 3 means matches for a non-empty query.
				Message message = new Message();
				// 设置临时变量
				HashMap<String, List<String>> map_car = new HashMap<String, List<String>>();
				HashMap<String, List<String>> map_id = new HashMap<String, List<String>>();
				HashMap<String, List<String>> map_owner = new HashMap<String, List<String>>();
				List<String> set_car;
				List<String> set_id;
				List<String> set_owner;

				MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();

				// 遍历取车牌，车牌映射，司机数组
				str_child_items = setstring.getVehiclenum();
				// The filter always starts from the application's full arrays, so deleting
				// characters widens the results again instead of searching the previous result.
				str_objectid = setstring.getObjectid();
				str_group_items = setstring.getGroupname();
				str_carowner = setstring.getCarowner();

				// 遍历GROUP
				for (int i = 0; i < str_group_items.length; i++) {
					// 遍历CHILDITEM
					set_car = map_car.get(str_group_items[i]);
					set_id = map_id.get(str_group_items[i]);
					set_owner = map_owner.get(str_group_items[i]);
					// The match is case-sensitive against the stored plate, with only the query
					// uppercased. For groups A=[JA123, JB456] and B=[JC789], typing b4 becomes B4,
					// matches JB456 at index 1, and leaves one group A holding JB456, while B
					// drops out.
					for (int j = 0; j < str_child_items[i].length; j++) {
						// 车牌
						int index = str_child_items[i][j]
								.indexOf(vehicle_search.getText().toString()
										.toUpperCase());
						// An empty query gives indexOf 0, so every plate matches. Groups with no
						// plates never get a map entry and disappear from the result.
						if (index != -1) {
							if (set_car == null) {
								set_car = new ArrayList<String>();
							}
							// 车辆数据
							set_car.add(str_child_items[i][j]);
							// The three maps are filled under the same group key and in the same
							// order, so index j in each list still refers to the same vehicle.
							map_car.put(str_group_items[i], set_car);

							// 映射数据
							if (set_id == null) {
								set_id = new ArrayList<String>();
							}
							set_id.add(str_objectid[i][j]);
							map_id.put(str_group_items[i], set_id);

							// 车主数据
							if (set_owner == null) {
								set_owner = new ArrayList<String>();
							}
							set_owner.add(str_carowner[i][j]);
							map_owner.put(str_group_items[i], set_owner);
						}
					}
				}

				// 接收搜索返回值(可以使用map.entry()遍历)
				if (map_car.size() > 0) {
					// Groups are copied in HashMap key order, so the filtered groups can appear in
					// a different order from the application's arrays.
					String[] search_group = new String[map_car.size()];
					String[][] search_child = new String[map_car.size()][];
					String[][] search_objectid = new String[map_id.size()][];
					String[][] search_owner = new String[map_id.size()][];
					map_car.keySet();
					int k = 0;
					for (String key : map_car.keySet()) {
						search_group[k] = key;
						search_child[k] = map_car.get(key).toArray(
								new String[map_car.get(key).size()]);
						search_objectid[k] = map_id.get(key).toArray(
								new String[map_id.get(key).size()]);
						search_owner[k] = map_owner.get(key).toArray(
								new String[map_owner.get(key).size()]);
						k++;
					}

					if (search_owner != null) {
						str_carowner = search_owner;
					} else {
						str_carowner = null;
					}

					if (search_child != null) {
						str_child_items = search_child;
					} else {
						str_child_items = null;
					}

					if (search_objectid != null) {
						str_objectid = search_objectid;
					} else {
						str_objectid = null;
					}

					if (search_group != null) {
						str_group_items = search_group;
					} else {
						str_group_items = null;
					}

					// 判断搜索框是否为空
					if (s.length() == 0) {
						// An empty query still reaches this branch as long as some group has
						// plates, so the full list is shown collapsed.
						message.what = 1;
						myHandler.sendMessage(message);
					} else {
						message.what = 3;
						myHandler.sendMessage(message);
					}
				} else {
					// Only the list view is hidden here. The array fields keep their previous
					// contents.
					message.what = 2;
					myHandler.sendMessage(message);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is visible only while the box holds text.
				if (s.length() == 0) {
					ser_DeleteText.setVisibility(View.GONE);
				} else {
					ser_DeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void init() {
		// 车辆GROUP清空
		str_group_items = null;
		str_child_items = null;
		str_objectid = null;
		str_carowner = null;

		// 从全局变量中获取分组
		MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
		// These arrays are shared with the application object. The search later replaces these
		// fields with new arrays rather than writing into them.
		str_child_items = setstring.getVehiclenum();
		str_objectid = setstring.getObjectid();
		str_carowner = setstring.getCarowner();
		str_group_items = setstring.getGroupname();

		// ViewGraoup初始化
		expandableListView = (ExpandableListView) findViewById(R.id.id_expandablelist_serach);
		expandableListView.setGroupIndicator(null);
		expandableListView.setVerticalScrollBarEnabled(false);
		// 注册监听器
		expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupClickListener(this);

		// 去除滚动时的黑色背景
		expandableListView.setCacheColorHint(Color.TRANSPARENT);
		// 去除ExpandableListView上下有黑线
		expandableListView.setDividerHeight(0);
		// 消除箭头
		expandableListView.setGroupIndicator(null);

		// 去除item的选中效果
		ColorDrawable drawable_tranparent_ = new ColorDrawable(Color.TRANSPARENT);
		expandableListView.setSelector(drawable_tranparent_);
		Message message = new Message();
		message.what = 0;
		// The list is attached to the adapter through the handler, on case 0, rather than directly
		// here.
		myHandler.sendMessage(message);
	}


	// 更新ListView
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 初始化GROUP
				// Case 0 attaches the adapter and starts every group collapsed. Case 1 does the
				// same on the existing adapter.
				expandableListView.setVisibility(View.VISIBLE);
				expandableListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// 初始化展开状态
				for (int i = 0; i < str_group_items.length; i++) {
					// 收缩栏目
					expandableListView.collapseGroup(i);
				}
				System.out.println("Handler--1");
				break;
			case 1:// 搜索框为空,清空展开状态
				expandableListView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < str_group_items.length; i++) {
					// 收缩栏目
					expandableListView.collapseGroup(i);
				}
				System.out.println("Handler--1");
				break;
			case 2:// 没有搜索结果
				// With the list gone, no child clicks can reach onChildClick until a query matches
				// again.
				expandableListView.setVisibility(View.GONE);
				System.out.println("Handler--2");
				break;
			case 3: // 有关键字
				expandableListView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				// 展开状态
				for (int i = 0; i < str_group_items.length; i++) {
					// With a keyword present, every remaining group is opened so all matches show
					// at once.
					expandableListView.expandGroup(i);
				}
				System.out.println("Handler--3");
				break;
			}
			super.handleMessage(msg);
		}
	};


	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves expanding and collapsing on tap to the list view.
		return false;
	}

	// 被选中的ITEM--切换车辆
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Copied into final locals so the dialog and thread callbacks can use them. They index
		// whatever arrays are current when the thread runs.
		final int groupPoint = groupPosition;
		final int childPoint = childPosition;

		try {
			// The dialog text is the chosen plate, taken from the current filtered arrays so it
			// matches the visible row.
			new AlertDialog.Builder(this)
					.setTitle("确认")
					.setMessage(
							str_child_items[groupPosition][childPosition]
									+ "是否切换车辆?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// 开启线程如下
										new Thread(new Runnable() {

											@Override
											public void run() {
												// Plate and object id come from the same filtered
												// position, so the application receives a matching
												// pair.
												MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();
												setstring
														.setCarNum(str_child_items[groupPoint][childPoint]);
												setstring
														.setClientID(str_objectid[groupPoint][childPoint]);

												// 把自身的ACTIVITY也退出
												VehicleSelect.this.finish();
												// Besides this screen, the activity held in
												// MyAccountActivity.instance is also finished.
												MyAccountActivity.instance
														.finish();
											}
										}).start();

									} catch (Exception e) {
										Toast.makeText(VehicleSelect.this,
												"error010", Toast.LENGTH_LONG)
												.show();
									}

								}
							}).setNegativeButton("否", null).show();
		} catch (Exception e) {
			Toast.makeText(this, "error011", Toast.LENGTH_LONG).show();
		}

		// Returning false reports the click as not handled.
		return false;
	}

	public class ExpandInfoAdapter extends BaseExpandableListAdapter {
		LinearLayout mGroupLayout;

		// 得到子项数据
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children are the plate strings. getChildView adds the owner for display.
			return str_child_items[groupPosition][childPosition];
		}

		// 得到子项ID
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds returns false, so the list does not expect
			// ids to survive a new search.
			return childPosition;
		}

		// 得到子项个数
		@Override
		public int getChildrenCount(int groupPosition) {
			// Group and child counts come from the current arrays, so they change with each
			// search.
			return str_child_items[groupPosition].length;
		}

		// 得到子项视图
		@Override
		public View getChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = (LayoutInflater.from(VehicleSelect.this)).inflate(
						R.layout.child_item, null);
			}

			// The last child in a group gets a separate end background.
			if (isLastChild) {
				convertView.setBackgroundResource(R.drawable.child_end_3_selector);
			} else {
				convertView.setBackgroundResource(R.drawable.child_3_selector);
			}
			TextView txt_child = (TextView) convertView
					.findViewById(R.id.id_child_txt);
			// 显示车牌
			txt_child.setText(str_child_items[groupPosition][childPosition]
					+ " -- " + str_carowner[groupPosition][childPosition]);
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return str_group_items[groupPosition];
		}

		@Override
		public int getGroupCount() {
			// The group count is the length of the current group array, which may be filtered.
			return str_group_items.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// GROUP ITEM
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (LayoutInflater.from(VehicleSelect.this)).inflate(
						R.layout.group_item, null);
			}
			if (isExpanded) {
				convertView.setBackgroundResource(R.drawable.group_end_3);
			} else {
				convertView.setBackgroundResource(R.drawable.group_3);
			}

			TextView txt_group = (TextView) convertView
					.findViewById(R.id.id_group_txt);
			txt_group.setText(str_group_items[groupPosition]);
			return convertView;
		}

		// 是否可选择，如果改为false,则ListView 不可点击
		@Override
		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which change whenever a search rebuilds the arrays.
			return false;
		}

	}

}
