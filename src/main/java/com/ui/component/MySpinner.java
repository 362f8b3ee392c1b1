/*
 * Replaces the spinner's built-in dropdown with a SelectDialog that holds a list of the strings
 * given to setList and a search box. Each click rebuilds two parallel arrays: vehicle for the rows
 * on screen, and res_position for each row's index in the full list. Typing in the search box
 * narrows both arrays and signals myHandler to refresh or hide the list. Picking a row maps back
 * through res_position to select the spinner item, store its text and close the dialog.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class MySpinner extends Spinner implements AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * Static, so every MySpinner shares it; onItemClick dismisses and clears whichever dialog was
	 * stored last.
	 */
	public static SelectDialog dialog = null;
	private ListView listview;
	private EditText search_edit;
	private ImageView ser_DeleteText;
	private List<String> list;
	private String[] vehicle;
	private int[] res_position;
	private MyAdapter adapter;
	Handler hander3;
	private HashMap<Integer, String> getmap = new HashMap<Integer, String>();
	/**
	 * The last text set on this spinner.
	 */
	public String text;// 设置内容
	/**
	 * Index of the picked item in the full list, not its row in a filtered view.
	 */
	private int clickPosition = 0;// 选中真实数据位置

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	@Override
	public boolean performClick() {
		context = getContext();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.myspinner, null);

		listview = (ListView) view.findViewById(R.id.myspinner_list);
		search_edit = (EditText) view.findViewById(R.id.search_edit);
		search_edit.setFocusable(false);
		search_edit.setFocusableInTouchMode(true);
		search_edit.setVisibility(View.INVISIBLE);
		// setList must have been called before the first click, since list.size() is read here
		// with no null check.
		vehicle = new String[list.size()];
		res_position = new int[list.size()];
		adapter = new MyAdapter(context);

		// 进入选择界面显示车辆信息
		for (int i = 0; i < list.size(); i++) {
			vehicle[i] = list.get(i);
			res_position[i] = i;
		}

		ser_DeleteText = (ImageView) view.findViewById(R.id.item_DeleteText);

		ser_DeleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search_edit.setText("");
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String search_vehicle[];
				int search_position[];
				Message message = new Message();

				// 在选择界面显示车辆信息
				getmap.clear();
				// Upper-cases the query but not the item, so query "a1" finds "A1" but not "a1".
				// For example, list [A1, B2, A3] with query "a" gives getmap {0=A1, 2=A3}.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i)
							.indexOf(search_edit.getText().toString().toUpperCase()) != -1) {
						getmap.put(i, list.get(i));
					}
				}
				if (getmap.size() > 0) {
					search_vehicle = new String[getmap.size()];
					search_position = new int[getmap.size()];

					int k = 0;

					// Rows follow the HashMap's key order, and index k in vehicle and in
					// res_position always describes the same item.
					for (int key : getmap.keySet()) {
						search_position[k] = key;
						search_vehicle[k] = getmap.get(key);
						k++;
					}
					vehicle = search_vehicle;
					res_position =search_position;
					
					// An empty query sends 1 and a non-empty one sends 3; both show and refresh
					// the list. No match sends 2, which hides the list.
					if (s.length() == 0) {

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

		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Fixed 650-pixel width and full height, applied when the view is added after show().
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				650, // 宽度
				ViewGroup.LayoutParams.MATCH_PARENT); // 高度
		listview.setOnItemClickListener(this);
		dialog = new SelectDialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addContentView(view, params);
		return true;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the field at call time, so replacing vehicle and calling notifyDataSetChanged
			// is enough to redraw the filtered rows.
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

			View view = mInflater.inflate(R.layout.child_dialog, null);
			TextView text = (TextView) view.findViewById(R.id.id_child_txt);

			text.setText(vehicle[position]);

			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Filtered row 1 of [A1, A3] maps through res_position [0, 2] to full-list index 2.
		setSelection(res_position[position]);
		setText(vehicle[position]);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		clickPosition = res_position[position];
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				break;
			case 1:
				listview.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case 2:

				listview.setVisibility(View.GONE);

				break;
			case 3:
				listview.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}

	};

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	// 获取真实选中位置
	public int getTruePos() {

		// Holds the index from the last onItemClick, or 0 if no row has been picked yet.
		return clickPosition;
	}

}
