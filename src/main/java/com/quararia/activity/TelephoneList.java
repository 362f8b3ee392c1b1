/*
 * Shows a list of service phone contacts in an ExpandableListView, one group per company with its
 * address and phone as the single child. init shows the loading overlay, hides the list and binds
 * the adapter, then JsonSearch starts a thread that only posts UpdateResults to a Handler built on
 * the main thread. updateUI therefore fills the lists, shows the list and hides the overlay on the
 * main thread. The adapter reads groupArray and childArray straight from the activity, so those
 * lists must be filled before notifyDataSetChanged.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TelephoneList extends Activity implements
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {

	private ExpandableListView expandableListView_mt;
	/**
	 * Inner adapter that reads this activity's groupArray and childArray directly.
	 */
	private ExpandableListViewaAdapter adapter;
	private List<String> groupArray;
	/**
	 * Kept in step with groupArray: index i holds the children of group i.
	 */
	private List<List<String>> childArray;
	private TextView main;
	private String[] color;
	private Button changepsw;
	private ImageView ser_DeleteText;
	private long exitTime;
	private View popLoader;
	private String Status;
	private boolean ishttp = false;

	private String usernum;
	private String username;
	private String[] customername;
	private String[] vehiclenum;
	private String[] vehiclemodel;
	private String[] vehicleid;
	private String[] ufcode;

	int count = 0;
	/**
	 * Built while the activity is constructed on the main thread, so work posted to it runs on the
	 * main thread.
	 */
	final Handler Handler = new Handler();
	private List<Integer> mSearchList = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonelist);
		TextView title = (TextView)findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView)findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("服务电话列表");
		LinearLayout block_back = (LinearLayout)findViewById(R.id.top_til).findViewById(R.id.block_back);
    block_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    });
		// Must run after setContentView, since init looks up views from the loaded layout.
		init();

	}

	private void init() { // 初始化
		
		popLoader = findViewById(R.id.popLoader);
		popLoader.setVisibility(View.VISIBLE); // 当前界面，显示遮罩和进度条

		expandableListView_mt = (ExpandableListView) findViewById(R.id.g_expandableListView_uf);
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<String>>();

		// Removes the default expand arrow; group_mt has its own ImageViewMt for that.
		expandableListView_mt.setGroupIndicator(null);
		// Hidden until updateUI has data, so an empty list never shows under the overlay.
		expandableListView_mt.setVisibility(View.GONE);
		// Bound while both lists are still empty; the adapter then reports zero groups.
		adapter = new ExpandableListViewaAdapter(TelephoneList.this);
		// 为ExpandableListView绑定适配器
		expandableListView_mt.setAdapter(adapter);
		// 为ExpandableListView绑定事件监听器
		expandableListView_mt.setOnChildClickListener(this);
		expandableListView_mt.setOnGroupClickListener(this);

		// Returns at once; the list is filled later on the main thread.
		JsonSearch();
	}

	private void updateUI() {
		TextView result_null = (TextView) findViewById(R.id.result_null); // 结果信息
		// Must come before notifyDataSetChanged so the adapter sees the new entries.
		initdate(); // 填充组列表和子列表
		expandableListView_mt.setVisibility(View.VISIBLE); // 显示可扩展列表
		adapter.notifyDataSetChanged(); // 刷新
		popLoader.setVisibility(View.GONE); // 隐藏
		result_null.setVisibility(View.GONE); // 隐藏搜索结果为空信息

	}

	// 在主线程中刷新界面
	public void JsonSearch()
	{

		// The worker thread does nothing but post, so all the list and view changes in updateUI
		// happen on the main thread.
		Thread mThread = new Thread() {
			@Override
			public void run() {
				try {
					
					Handler.post(UpdateResults);
					
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		};

		mThread.start();
	}

	final Runnable UpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	// 展开组事件，可重写
	public boolean onGroupClick(ExpandableListView parent, final View v,
			int groupPosition, final long id) {

		// Returning false lets the view expand or collapse the group as normal.
		return false;
	}

	// 展开子项事件，可重写
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false marks the click as not handled, so nothing else happens.
		return false;
	}

	// 组列表和子列表填充
	private void initdate() {
		// Clearing both lists first keeps repeated calls from adding each entry twice.
		groupArray.clear();
		childArray.clear();
		// One entry gives one group with one child.
		int sc = 1; // 记录的服务电话条数

		for (int i = 0; i < sc; i++) {
			addInfo("公司名称:示例服务有限公司", "公司门店地址:示例省示例市示例路1号 \n电话联系方式:4000000000");
		}
	}

	// 添加组标题和子标题内容
	private void addInfo(String title, String info) {

		System.out.println(title);
		// Group and child lists grow together here, which keeps their indexes in step.
		groupArray.add(title);
		List<String> child = new ArrayList<String>();
	
		child.add(info);
		// 每个组包含的子列表内容
		childArray.add(child);
	}

	// ExpandableListView适配器
	@SuppressLint("InflateParams")
	class ExpandableListViewaAdapter extends BaseExpandableListAdapter {
		/**
		 * Used only to get the inflater; it is the same object as activity.
		 */
		private Context context;
		private Activity activity;

		public ExpandableListViewaAdapter(Activity a) {
			activity = a;
			context = activity;
		}

		// 重写ExpandableListAdapter中的各个方法
		public Object getChild(int groupPosition, int childPosition) {
			// Both indexes must be in range; an out-of-range index throws
			// IndexOutOfBoundsException.
			return childArray.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are just positions, which is why hasStableIds returns false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 取子项
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new child_mt layout is inflated on every call; convertView is not reused.
			String string = childArray.get(groupPosition).get(childPosition);
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) mInflater.inflate(
					R.layout.child_mt, null);
			TextView textViewmt = (TextView) layout
					.findViewById(R.id.textTitle);
			textViewmt.setText(string);
			return layout;
		}

		// 获取当前父项的子项个数
		public int getChildrenCount(int groupPosition) {
			// Always 1 for groups added by addInfo.
			return childArray.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groupArray.get(groupPosition);
		}

		// 获取项个数
		public int getGroupCount() {
			return groupArray.size();
		}

		/**
		 * The group id is its position, so it changes whenever the lists are rebuilt.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 获取（绑定）显示的组标题
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = groupArray.get(groupPosition);
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) mInflater.inflate(
					R.layout.group_mt, null);
			TextView textViewuf = (TextView) layout
					.findViewById(R.id.groupTextMt);
			textViewuf.setText(string);
			ImageView ImageViewuf = (ImageView) layout
					.findViewById(R.id.ImageViewMt);
			// Hides the expand image for a group with no children; every group from addInfo has
			// one child, so it stays visible.
			if (getChildrenCount(groupPosition) == 0) {
				ImageViewuf.setVisibility(View.GONE);
			}
			return layout;
		}

		/**
		 * False because the ids are positions, not values tied to the entries.
		 */
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * True lets child rows take clicks, which are then passed to onChildClick.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
