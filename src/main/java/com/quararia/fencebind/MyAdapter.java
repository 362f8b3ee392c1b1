/*
 * Adapter for an expandable list of groups with their car children, each row showing a name and a
 * check box from the model. Rows are inflated once and rebound from the model each time. A tap on
 * a group's box does not change this adapter's list directly: it toggles every group in
 * FenceBindCar.allList with the same id, asks the activity to rebuild and recheck, and then
 * redraws.
 */
package com.quararia.fencebind;

import SWZ.MobileService.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

/**
 * Groups and their cars, each with a check mark. Checking a group checks its cars: the group with
 * the same id in FenceBindCar's full list is changed, then the selection is rebuilt from it.
 */
public class MyAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * The groups shown; may differ from the activity's allList, which is why clicks match by id.
	 */
	private List<Group> groups;

	public MyAdapter(Context context, List<Group> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getCarList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions and hasStableIds is false, so they shift when the list changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled rows keep their views; only text and check state are reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fencebind_child_layout, parent, false);
		}
		Child child = groups.get(groupPosition).getCarList().get(childPosition);
		((TextView) convertView.findViewById(R.id.tvChild)).setText(child.getShowName());
		((CheckBox) convertView.findViewById(R.id.chbChild)).setChecked(child.isChecked());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getCarList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fencebind_group_layout, parent, false);
		}
		// final so the click listener reads this row's group, not whichever group the recycled
		// view shows later.
		final Group group = groups.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tvGroup)).setText(group.getName());
		CheckBox chbGroup = (CheckBox) convertView.findViewById(R.id.chbGroup);
		chbGroup.setChecked(group.isChecked());
		// A click listener, not a checked-change listener, so setChecked during binding above
		// never fires it.
		chbGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 勾选团队即勾选其下全部车辆
				FenceBindCar activity = (FenceBindCar) context;
				for (Group g : activity.allList) {
					// Every group in allList sharing the id is toggled, so duplicates stay in
					// step.
					if (g.getGroupID().equals(group.getGroupID()))
						g.changeChecked();
				}
				// The activity rebuilds and rechecks from allList first, then this adapter redraws
				// from its list.
				activity.reFlash();
				activity.checkChange();
				notifyDataSetChanged();
			}
		});
		return convertView;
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
