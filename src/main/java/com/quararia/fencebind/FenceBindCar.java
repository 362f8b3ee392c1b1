/*
 * Shows the user's vehicle groups and their cars in a checkable ExpandableListView so that cars or
 * whole groups can be bound to an area, then hands the result to MyFenceBindDialog. initData
 * builds Group and Child objects from parallel arrays held by the application; allList keeps them
 * all, while groupList holds what is shown and is rebuilt by the search box. Clicks change check
 * state in allList. reFlash then turns that state into the selcar and selteam strings and into
 * name lists in isCheck, and checkChange copies those names back onto the shown objects. Search
 * results reach the UI through myHandler messages 1, 2 and 3.
 */
package com.quararia.fencebind;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.MapKeyApplication;
import com.ui.component.MyFenceBindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FenceBindCar extends Activity {
	private Button bind;
	private ExpandableListView expandableListView;
	private MyAdapter adapter;
	private EditText vehicle_search;
	private ImageView ser_DeleteText;
	/**
	 * Groups currently shown by the adapter; after a search these are new objects, not the ones in
	 * allList.
	 */
	private List<Group> groupList = new ArrayList<Group>();
	/**
	 * Holds two name lists under the keys "groupCheck" and "childCheck"; checkChange reads them
	 * and reFlash and reFlashAllData rewrite them.
	 */
	private HashMap<String, List<String>> isCheck = new HashMap<String, List<String>>();
	/**
	 * Every group from initData. Check state is toggled and read here, so it survives searches
	 * that replace groupList.
	 */
	public List<Group> allList = new ArrayList<Group>();
	/**
	 * Parallel arrays from the application: index i is a group, and [i][j] is car j of group i in
	 * the two-level arrays. A search overwrites them with filtered copies.
	 */
	private String[] str_group_items;
	private String[] str_groupid;
	private String[][] str_child_items;
	private String[][] str_objectid;
	private String[][] str_carowner;
	/**
	 * Built as repeated "|id,name" entries, for example "|7,T|9,U"; both empty means nothing is
	 * selected.
	 */
	private String selteam = "";
	private String selcar = "";
	private String areaName;
	private String[] bTeam;
	private String[] bCar;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcar_list);

		// 获取全局变量
		MapKeyApplication getInof = ((MapKeyApplication) this
				.getApplicationContext());
		userID = getInof.getUserID();

		// 获取传递过来的参数
		Bundle bundle = getIntent().getExtras();
		// Passed unchanged to the bind dialog.
		areaName = bundle.getString("areaName");
		List<String> grc = new ArrayList<String>();
		List<String> crc = new ArrayList<String>();
		// Comma-separated preset names: "A,B" gives grc [A, B]. Group names go to groupCheck and
		// car names to childCheck.
		if (bundle.getString("bTeam") != null) {
			bTeam = bundle.getString("bTeam").split(",");
			for (int i = 0; i < bTeam.length; i++) {
				grc.add(bTeam[i]);
			}
		}
		if (!(bundle.getString("bCar") == null)) {
			bCar = bundle.getString("bCar").split(",");
			for (int i = 0; i < bCar.length; i++) {
				crc.add(bCar[i]);
			}
		}
		isCheck.put("groupCheck", grc);
		isCheck.put("childCheck", crc);

		TextView title = (TextView) findViewById(R.id.top_til).findViewById(
				R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("绑定车辆");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til)
				.findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bind = (Button) findViewById(R.id.button_add);
		bind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selcar.equals("") && selteam.equals("")) {
					Toast.makeText(FenceBindCar.this, "请选择绑定车辆!",
							Toast.LENGTH_LONG).show();

				} else {
					saveSetting();

				}

			}
		});
		// Order matters: the list view must be found before listeners and the adapter use it, and
		// initData must fill groupList before reExpandableListView builds the adapter on it.
		setUpViews();
		setUpListeners();
		initData();
		reExpandableListView();
		searchInit();// 搜索框初始化点击事件
		// split always yields at least one element, so bTeam[0] exists. When the first preset
		// group is "全部车辆", every group is selected; otherwise the presets are applied to the shown
		// items, and reFlash then rebuilds the selection from the check state in allList.
		if (bTeam != null && bTeam[0].equals("全部车辆")) {
			reFlashAllData();
			checkChange();
		} else {
			checkChange();
			reFlash();
		}

	}

	/*
	 * 点击保存设置 区域绑定
	 */
	private void saveSetting() {
		// The dialog receives the current selection strings; its refresh callback does nothing
		// here.
		final MyFenceBindDialog dialog = new MyFenceBindDialog(
				FenceBindCar.this, userID, areaName, selcar, selteam,
				new MyFenceBindDialog.RefreshListener() {
					@Override
					public void refresh() {

					}
				});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setClicklistener(new MyFenceBindDialog.ClickListenerInterface() {

			@Override
			public void Cancel() {
				dialog.dismiss();
			}
		});

	}

	/*****************************************************************************
	 * 搜索功能初始化
	 ******************************************************************************/
	private void searchInit() {
		vehicle_search = (EditText) findViewById(R.id.car_search);
		vehicle_search.clearFocus();
		ser_DeleteText = (ImageView) findViewById(R.id.DeleteText_fb);
		ser_DeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vehicle_search.setText("");
			}
		});
		vehicle_search.addTextChangedListener(new TextWatcher() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String[] search_group;
				String[] search_groupid;
				String[][] search_child;
				String[][] search_objectid;
				String[][] search_owner;
				Message message = new Message();
				int j, index;
				HashMap<String, String> map_gid = new HashMap<String, String>();
				HashMap<String, List<String>> map_car = new HashMap<String, List<String>>();
				HashMap<String, List<String>> map_id = new HashMap<String, List<String>>();
				HashMap<String, List<String>> map_owner = new HashMap<String, List<String>>();
				List<String> groupNameList = new ArrayList<String>();

				// Reads the full arrays again on every keystroke, so each query filters the
				// complete data rather than the previous result.
				MapKeyApplication setstring = ((MapKeyApplication) FenceBindCar.this
						.getApplicationContext());
				str_child_items = setstring.getVehiclenum();
				str_objectid = setstring.getObjectid();
				str_group_items = setstring.getGroupname();
				str_carowner = setstring.getCarowner();
				str_groupid = setstring.getGroupID();

				for (int i = 0; i < str_group_items.length; i++) {

					List<String> set_car = map_car.get(str_group_items[i]);
					List<String> set_id = map_id.get(str_group_items[i]);
					List<String> set_owner = map_owner.get(str_group_items[i]);

					for (j = 0; j < str_child_items[i].length; j++) {

						// Matches when the car number contains the upper-cased query. For example,
						// "a1" becomes "A1" and matches "XA12". An empty query gives index 0, so
						// it matches every car.
						index = str_child_items[i][j].indexOf(vehicle_search
								.getText().toString().toUpperCase());
						if (index != -1) {

							map_gid.put(str_group_items[i], str_groupid[i]);

							// groupNameList keeps groups in their original order, since the
							// HashMaps have none; the result arrays are filled in this order.
							if (isNotHasString(str_group_items[i], groupNameList)) {

								groupNameList.add(str_group_items[i]);
							}

							if (set_car == null) {

								set_car = new ArrayList<String>();
							}
							set_car.add(str_child_items[i][j]);
							map_car.put(str_group_items[i], set_car);
							if (set_id == null)
								set_id = new ArrayList<String>();
							set_id.add(str_objectid[i][j]);
							map_id.put(str_group_items[i], set_id);

							if (set_owner == null)
								set_owner = new ArrayList<String>();
							set_owner.add(str_carowner[i][j]);
							map_owner.put(str_group_items[i], set_owner);
						}
					}
				}

				// Non-empty only if at least one car matched; if none did, message 2 hides the
				// list.
				if (map_car.size() > 0) {

					search_group = new String[map_car.size()];
					search_groupid = new String[map_car.size()];
					search_child = new String[map_car.size()][];
					search_objectid = new String[map_id.size()][];
					search_owner = new String[map_id.size()][];
					for (int i = 0; i < groupNameList.size(); i++) {

						String key = groupNameList.get(i);
						search_group[i] = key;
						search_groupid[i] = map_gid.get(key);

						search_child[i] = map_car.get(key).toArray(
								new String[map_car.get(key).size()]);

						search_objectid[i] = map_id.get(key).toArray(
								new String[map_id.get(key).size()]);
						search_owner[i] = map_owner.get(key).toArray(
								new String[map_owner.get(key).size()]);
					}
					// The filtered arrays replace the fields, so later loops over
					// str_group_items.length, including those in myHandler, cover only the
					// matching groups.
					if (search_owner != null)
						str_carowner = search_owner;
					else
						str_carowner = null;

					if (search_child != null)
						str_child_items = search_child;
					else
						str_child_items = null;

					if (search_objectid != null)
						str_objectid = search_objectid;
					else
						str_objectid = null;

					if (search_group != null)
						str_group_items = search_group;
					else
						str_group_items = null;

					if (search_groupid != null)
						str_groupid = search_groupid;
					else
						str_groupid = null;

					// Builds new Group and Child objects for the matches and links each child and
					// its group with addObserver both ways, as initData does.
					groupList.clear();
					for (int i = 0; i < str_group_items.length; i++) {
						Group group = new Group();
						group.setName(str_group_items[i]);
						group.setGroupID(str_groupid[i]);
						List<Child> carList = new ArrayList<Child>();

						for (j = 0; j < str_child_items[i].length; j++) {
							Child child = new Child();
							child.setShowName(str_child_items[i][j] + "--"
									+ str_carowner[i][j]);
							child.setName(str_child_items[i][j]);
							child.setObjectID(str_objectid[i][j]);
							carList.add(child);
							child.addObserver(group);
							group.addObserver(child);
						}

						// Takes the group's full car list from the allList entry with the same
						// groupID.
						for (Group all : allList)
							if (all.getGroupID().equals(str_groupid[i]))
								group.setAllCarList(all.getAllCarList());
						group.setCarList(carList);
						groupList.add(group);

					}

					// With an empty box the full list is shown collapsed (message 1); with text
					// the matches are shown expanded (message 3).
					if (s.length() == 0) {// 如果搜索栏为空
						message.what = 1;
						myHandler.sendMessage(message);
					} else {
						message.what = 3;
						myHandler.sendMessage(message);
					}
				} else {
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
				if (s.length() == 0) {

					ser_DeleteText.setVisibility(View.GONE);
				} else {

					ser_DeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Runs on the thread that created the activity. Each case rebuilds the adapter over the
	 * current groupList before collapsing or expanding groups by index.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				expandableListView.setVisibility(View.VISIBLE);
				reExpandableListView();
				for (int i = 0; i < str_group_items.length; i++) {
					expandableListView.collapseGroup(i);// 默认合并
				}
				System.out.println("Handler--0");
				break;
			case 1:
				expandableListView.setVisibility(View.VISIBLE);
				reExpandableListView();
				// reFlash rebuilds isCheck from allList before checkChange copies it onto the
				// newly built groupList objects.
				reFlash();
				checkChange();
				for (int i = 0; i < str_group_items.length; i++) {
					expandableListView.collapseGroup(i);// 默认合并
				}
				System.out.println("Handler--1");
				break;
			case 2:
				expandableListView.setVisibility(View.GONE);
				System.out.println("Handler--2");
				break;
			case 3:// 这里是的搜索情况，由于有相关字母的搜索，我们设置为展开搜索
				expandableListView.setVisibility(View.VISIBLE);
				reExpandableListView();
				reFlash();
				checkChange();
				for (int i = 0; i < str_group_items.length; i++) {
					expandableListView.expandGroup(i);
				}
				System.out.println("Handler--3");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Linear scan; returns true when the string is absent from the list.
	 */
	private boolean isNotHasString(String string, List<String> groupNameList) {
		for (int i = 0; i < groupNameList.size(); i++) {

			if (groupNameList.get(i).equals(string)) {
				return false;
			}
		}

		return true;
	}

	private void setUpViews() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	private void setUpListeners() {
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The clicked item comes from the shown list, but the toggle is applied to
						// every car in allList with the same objectID. This makes it reach the
						// stored objects even when groupList holds search copies.
						Child car = groupList.get(groupPosition).getCarList()
								.get(childPosition);
						String oID = car.getObjectID();
						for (Group group : allList) {
							for (Child acar : group.getCarList()) {
								if (acar.getObjectID().equals(oID))
									acar.changeChecked();
							}
						}
						adapter.notifyDataSetChanged();
						reFlash();
						checkChange();
						// Returning false leaves the click unconsumed.
						return false;
					}
				});

	}

	/**
	 * For each shown group, clears the group and its cars. It calls changeChecked on cars whose
	 * name is in childCheck, then checks a group named in groupCheck together with all its cars.
	 */
	public void checkChange() {
		if (isCheck.get("groupCheck").equals("")
				|| isCheck.get("childCheck").equals(""))
			return;

		for (Group groupName : groupList) {
			groupName.setChecked(false);
			for (Child childName : groupName.getCarList()) {
				childName.setChecked(false);
				for (String value : isCheck.get("childCheck")) {
					if (value.equals(childName.getName())) {

						childName.changeChecked();
					}
				}
			}
			for (String value : isCheck.get("groupCheck")) {
				if (value.equals(groupName.getName())) {
					groupName.setChecked(true);
					for (Child childName : groupName.getCarList()) {
						childName.setChecked(true);
						adapter.notifyDataSetChanged();
					}
				}
			}

		}
	}

	/**
	 * A new adapter is built over groupList on every call, so the list reflects the current
	 * contents of groupList.
	 */
	private void reExpandableListView() {
		adapter = new MyAdapter(this, groupList);
		expandableListView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the selection from allList. A checked group with groupID "0" adds each of its cars
	 * to selcar; any other checked group adds "|groupID,name" to selteam. In an unchecked group,
	 * only checked cars are added to selcar, and their names go to childCheck. Example: checked
	 * group 7 "T" plus car 12 "X1" in an unchecked group gives selteam "|7,T" and selcar "|12,X1".
	 */
	public void reFlash() {
		selcar = "";
		selteam = "";
		List<String> grc = new ArrayList<String>();
		List<String> crc = new ArrayList<String>();
		for (Group group : allList) {

			if (group.isChecked()) {

				// 这里需要做特殊处理group名为全部车辆和无团队两写情况
				if (group.getGroupID().equals("0")) {
					for (Child car : group.getCarList()) {
						selcar += "|" + car.getObjectID() + "," + car.getName();
					}
					grc.add(group.getName());
					System.out.println(group.getName());
				} else {
					selteam += "|" + group.getGroupID() + "," + group.getName();
				}

				grc.add(group.getName());
			} else {
				for (Child car : group.getCarList()) {
					if (car.isChecked()) {
						selcar += "|" + car.getObjectID() + "," + car.getName();
						crc.add(car.getName());

					}
				}
			}
		}
		isCheck.put("groupCheck", grc);
		isCheck.put("childCheck", crc);
	}

	private void initData() {
		MapKeyApplication setstring = ((MapKeyApplication) this
				.getApplicationContext());
		str_child_items = setstring.getVehiclenum();
		str_objectid = setstring.getObjectid();
		str_group_items = setstring.getGroupname();
		str_carowner = setstring.getCarowner();
		str_groupid = setstring.getGroupID();
		// The same Group object goes into both groupList and allList, and one car list serves as
		// both its full and shown lists, so before any search the view and the stored state share
		// objects.
		for (int i = 0; i < str_group_items.length; i++) {
			Group group = new Group();
			group.setName(str_group_items[i]);
			group.setGroupID(str_groupid[i]);
			group.setChecked(false);
			List<Child> carList = new ArrayList<Child>();
			for (int j = 0; j < str_child_items[i].length; j++) {
				Child child = new Child();
				child.setShowName(str_child_items[i][j] + "--"
						+ str_carowner[i][j]);
				child.setName(str_child_items[i][j]);
				child.setObjectID(str_objectid[i][j]);
				child.setChecked(false);

				carList.add(child);
				child.addObserver(group);
				group.addObserver(child);
			}
			group.setAllCarList(carList);
			group.setCarList(carList);
			groupList.add(group);
			allList.add(group);// 将group全部备份,这里很重要，搜索的时候都可以从里面拿取数据
		}

	}

	/**
	 * Same as reFlash, but treats every group in allList as checked whatever its state; childCheck
	 * stays empty.
	 */
	private void reFlashAllData() {
		selcar = "";
		selteam = "";
		List<String> grc = new ArrayList<String>();
		List<String> crc = new ArrayList<String>();
		for (Group group : allList) {

			// 这里需要做特殊处理group名为全部车辆和无团队两写情况
			if (group.getGroupID().equals("0")) {
				for (Child car : group.getCarList()) {
					selcar += "|" + car.getObjectID() + "," + car.getName();
				}
				grc.add(group.getName());
			} else {
				selteam += "|" + group.getGroupID() + "," + group.getName();
			}

			grc.add(group.getName());
		}
		isCheck.put("groupCheck", grc);
		isCheck.put("childCheck", crc);
	}

}
