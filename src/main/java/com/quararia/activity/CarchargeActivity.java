/*
 * Shows one month of car expenses for the current client and vehicle. It draws a pie chart over
 * eight fixed categories, a list of totals per category, a list of single entries and the month's
 * total. Each load (on create, after a month is picked, or after the add-expense dialog refreshes)
 * runs downloadData on a new thread. That thread fetches through JsonOtherInfo and hands the reply
 * to the main thread, where searchJson fills four parallel entry arrays and statistics sums them
 * into monthSpends. Message 0 then redraws everything, choosing between the real adapters and the
 * all-zero ones by Status_d.
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonOtherInfo;
import com.common.funtion.MapKeyApplication;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.ui.component.MyCarSpentDialog;
import com.ui.component.MyDateTimePickerDialog_noday;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarchargeActivity extends Activity
{
	

	/**
	 * Category icons indexed 0–7; the order must match desc, images_detail, getTypePosition and
	 * the labels in getPieData, since all of them share one category index.
	 */
	private int[] images = { R.drawable.gasimg, R.drawable.baoyang, R.drawable.repair, R.drawable.baoxian,
			R.drawable.tingche, R.drawable.wash, R.drawable.weizhang, R.drawable.other

	};

	/**
	 * Category names, shown in the rows and compared by getTypePosition against the Type strings
	 * in the reply.
	 */
	private String[] desc = { "油费", "保养", "维修", "保险", "停车", "洗车", "违章", "其他" };
	
	/**
	 * Icons for the entry list, indexed by the same category position as images.
	 */
	private int [] images_detail = {R.drawable.detail_addoil, R.drawable.detail_baoyang, 
			R.drawable.detail_repair, R.drawable.detail_baoxian, R.drawable.detail_stopcar, 
			R.drawable.detail_wash, R.drawable.detail_weizhang, R.drawable.detail_other};
/*视图资源*/	
	private MyAdapter myAdapter;
	private PieChart mChart;
	private TextView tv_totamount;
	private ListView lv, lv2;
	
	private MyAdapter3 myAdapter3;
	private MyAdapterforClear myAdapterforclear;
	private TextView tv_datetime;
	
	
	/**
	 * Outcome of the last kept reply: "Success", "Error" or "Timeout"; it is null until the first
	 * reply is handled.
	 */
	private  String Status_d;
	private String [] spendTypes;
	private int [] spendPrices;
	private String [] updateTimes;
	private String [] remarks;
	private boolean ishttp = false;

	/** 按月获取养车费用的数据*/
	Runnable downloadData = new Runnable()
						{
							@Override
							public void run()
							{
								
								// Runs off the main thread. The month comes from tv_datetime, so
								// the text set just before the thread starts decides which month
								// is fetched.
								MapKeyApplication setstring = (MapKeyApplication)CarchargeActivity.this.getApplicationContext();
								String clientID = setstring.getClientID();
								String vehicleNum = setstring.getCarNum();
								String datetime = tv_datetime.getText().toString();
								searchCarSpent(clientID,vehicleNum,datetime);
								// Both this message and the runnable posted inside searchCarSpent
								// go to the main looper, this one second, so the handler redraws
								// from arrays that are already updated.
								CarchargeActivity.this.handler.sendEmptyMessage(0);
							}
						};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carcharge);
		
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
	
		title.setText("服务");
		midle_title.setText("养车费用");

		mChart = (PieChart) findViewById(R.id.chart1);
		tv_totamount = (TextView)findViewById(R.id.tv_totamount);
		tv_datetime = (TextView)findViewById(R.id.tv_datetime);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so 1 is added. With addzero, March of a year becomes
		// "year-03", the same form the picker writes.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		String dateString = new StringBuilder().append(year).append("-").append(addzero(month)).toString();
		tv_datetime.setText(dateString);
		ImageView iv_date = (ImageView)findViewById(R.id.iv_date);
		iv_date.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MyDateTimePickerDialog_noday datePickerDialog= new MyDateTimePickerDialog_noday(CarchargeActivity.this, new MyDateTimePickerDialog_noday.OnDateTimeSetListener()
				{
					
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute)
					{
						
						String date = new StringBuilder().append(year).append("-").append(addzero(monthOfYear)).toString();
						try
						{
							tv_datetime.setText(date);
							// Starting the download is what applies the new month; setting the
							// text alone changes nothing else.
							new Thread(downloadData).start();
						}
						catch (Exception e)
						{
							Toast.makeText(CarchargeActivity.this, "时间错误", Toast.LENGTH_LONG).show();
							
						}
						
					}
				});
				datePickerDialog.show();
			}
		});
		// The adapters are built here but attached only in the handler, once a reply decides which
		// one fits.
		myAdapterforclear = new MyAdapterforClear(this);
		lv = (ListView) findViewById(R.id.mlistview);
		myAdapter = new MyAdapter(this);
		
		lv2 = (ListView) findViewById(R.id.lv);
		myAdapter3 = new MyAdapter3(this);
		
		// First load, for the current month.
		new Thread(downloadData).start();
		
		
		
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CarchargeActivity.this.finish();
			}
		});
		
		findViewById(R.id.addspent).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showCarChargeDialog();
			}
		});

	}
	
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 0:
				
				PieData mPieData = getPieData();
				showChart(mChart, mPieData);
				// Status_d is only ever assigned literals, so comparing against the "Success"
				// literal matches exactly that case. Error, Timeout and the initial null all go to
				// the else branch.
				if(Status_d == "Success")
				{
					myAdapter3.notifyDataSetChanged();
					// spendTypes and its sibling arrays are filled only on a successful parse, so
					// MyAdapter3 is attached only here, where its getCount can read them.
					lv2.setAdapter(myAdapter3);
					
					myAdapter.notifyDataSetChanged();
					lv.setAdapter(myAdapter);
					int totAmount = 0;
					if (monthSpends != null)
					{
						for (int i = 0; i < monthSpends.length; i++)
						{
							totAmount += monthSpends[i];
						}
					}
					// With this pattern the digits are grouped every four places, so a total of
					// 123456 shows as "12,3456".
					DecimalFormat format = new DecimalFormat("####,####,####,####,####");
					tv_totamount.setText(format.format(totAmount));
				}
				else
				{
					// On failure the entry list is emptied and the category list shows eight rows,
					// each with 0.
					lv2.setAdapter(null);
					lv.setAdapter(myAdapterforclear);
					myAdapterforclear.notifyDataSetChanged();
					tv_totamount.setText("0");
				}
				break;
			
			}
		}

	};

	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			// There are always eight rows, one per category, each read from monthSpends at the
			// same index.
			return images.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.carchage_item, null);
				holder.iv = (TextView) convertView.findViewById(R.id.iv);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon is drawn as a left compound drawable on the iv text view. setBounds is
			// needed because setCompoundDrawables draws nothing for a drawable without bounds.
			Drawable drawable = ContextCompat.getDrawable(context, images[position]); // 要设置大小的drawable
			// 设置显示大小
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			// 为TextView设置Drawable
			holder.iv.setCompoundDrawables(drawable, null, null, null);
			holder.iv.setText(desc[position]);
			holder.tv.setText(Integer.toString(monthSpends[position]));
			return convertView;
		}
	}
	
	private class MyAdapterforClear extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapterforClear(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return images.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.carchage_item, null);
				holder.iv = (TextView) convertView.findViewById(R.id.iv);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Drawable drawable = ContextCompat.getDrawable(context, images[position]); // 要设置大小的drawable
			// 设置显示大小
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			// 为TextView设置Drawable
			holder.iv.setCompoundDrawables(drawable, null, null, null);
			holder.iv.setText(desc[position]);
			// Same rows as MyAdapter, but the amount is fixed at "0", so it needs no parsed data.
			holder.tv.setText("0");
			return convertView;
		}
	}

	private class MyAdapter3 extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter3(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return spendTypes.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.carchagedate_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// A Type that is not in desc maps to position 7, so it gets the "其他" icon and label.
			Drawable drawable = ContextCompat.getDrawable(context, images_detail[getTypePosition(spendTypes[position])]);
			holder.tv1.setText(updateTimes[position]);
			// 设置显示大小
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			// 为TextView设置Drawable
			holder.tv2.setCompoundDrawables(drawable, null, null, null);
			holder.tv2.setText(desc[getTypePosition(spendTypes[position])]);
			holder.tv3.setText(spendPrices[position]+"元");
			String remark = remarks[position];
			// A missing Remark was stored as the text "null", so it shows as "(null)"; only an
			// empty remark shows nothing.
			if(!remark.equals(""))
			{
				remark = "("+remark+")";
			}
			holder.tv4.setText(remark);
			return convertView;
		}
	}
	
	/**
	 * Row views cached through setTag, so a recycled row skips the findViewById calls.
	 */
	static final class ViewHolder {
		public TextView iv;
		public TextView tv;
		
	}

	static final class ViewHolder2 {
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public TextView tv4;
		
	}

	/**
	 * Values are hidden, slice text is off and the legend is disabled, so the chart shows only
	 * coloured slices, with the yen sign in the centre.
	 */
	private void showChart(PieChart pieChart, PieData pieData) {
		pieChart.setHoleRadius(15f);//初始化中间圆点的半径大小
		pieChart.setTransparentCircleRadius(29f);//初始化半透明圆半径大小
		pieChart.setDescription("");//图表注释为空

		pieChart.setDrawCenterText(true);//是否绘制中间的文本
		pieChart.setDrawHoleEnabled(true);//是否绘制圆点
		pieChart.setRotationAngle(90);//图表旋转的角度
		pieChart.setRotationEnabled(true);//图表是否可以旋转
		pieChart.setUsePercentValues(true);//是否用百分比来显示Value值
		pieChart.setDrawSliceText(false);//false则饼图上不显示文字

		pieChart.setCenterText("\u00A5");//设置绘制后，中间的文本("\u00A5"为人民币符号)
		pieChart.setData(pieData);//设置数据

		Legend mLegend = pieChart.getLegend();//获取图例
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);//右边显示例说明
		mLegend.setXEntrySpace(7f);
		mLegend.setYEntrySpace(5f);
		mLegend.setEnabled(false);//是否启用说明

		pieChart.animateXY(1000, 1000);//设置动画

	}

	private PieData getPieData() {

		// The count matches the eight slots of monthSpends and the eight colours below.
		int count = 8; //饼图的个数

		ArrayList<String> xValues = new ArrayList<String>();

		for (int i = 0; i < count; i++) {

			switch (i) {

			case 0:
				xValues.add("油费");

				break;
			case 1:
				xValues.add("保养");
				break;
			case 2:
				xValues.add("维修");
				break;
			case 3:
				xValues.add("保险");
				break;

			case 4:
				xValues.add("停车");
				break;
			case 5:
				xValues.add("洗车");
				break;
			case 6:
				xValues.add("违章");
				break;
			case 7:
				xValues.add("其他");
				break;
			

			}

		}

		// y轴的集合
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		// Slice i takes the summed amount of category i, and the x-index ties it to label i.
		float quarterly1 = monthSpends[0];
		float quarterly2 = monthSpends[1];
		float quarterly3 = monthSpends[2];
		float quarterly4 = monthSpends[3];
		float quarterly5 = monthSpends[4];
		float quarterly6 = monthSpends[5];
		float quarterly7 = monthSpends[6];
		float quarterly8 = monthSpends[7];

		yValues.add(new Entry(quarterly1, 0));
		yValues.add(new Entry(quarterly2, 1));
		yValues.add(new Entry(quarterly3, 2));
		yValues.add(new Entry(quarterly4, 3));
		yValues.add(new Entry(quarterly5, 4));
		yValues.add(new Entry(quarterly6, 5));
		yValues.add(new Entry(quarterly7, 6));
		yValues.add(new Entry(quarterly8, 7));

		// y轴的数据集合
		PieDataSet pieDataSet = new PieDataSet(yValues, "\u00A5");
		pieDataSet.setSliceSpace(0f);//设置饼块之间的间隔

		// One colour per slice, in category order; slice 0 gets the first colour.
		ArrayList<Integer> colors = new ArrayList<Integer>();

		// 饼图颜色
		colors.add(Color.rgb(146, 136, 177));
		colors.add(Color.rgb(137, 120, 112));
		colors.add(Color.rgb(0, 155, 76));
		colors.add(Color.rgb(240, 113, 25));
		colors.add(Color.rgb(167, 33, 133));

		colors.add(Color.rgb(255, 240, 0));
		colors.add(Color.rgb(0, 166, 233));
		colors.add(Color.rgb(230, 33, 41));

		pieDataSet.setColors(colors);

		pieDataSet.setDrawValues(false);//隐藏value数值
		
		// Five density-independent pixels converted to pixels: at 480 dpi this is 5 × 3 = 15 px.
		float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px);//设置选中饼块间隔

		return new PieData(xValues, pieDataSet);
	}

	private void showCarChargeDialog()
		{
			final MyCarSpentDialog dialog = new MyCarSpentDialog(this, new MyCarSpentDialog.RefreshListener()
			{

				@Override
				public void refresh()
				{
					// After the dialog reports a change, the month shown in tv_datetime is fetched
					// again.
					new Thread(downloadData).start();
				}
			});
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setClicklistener(new MyCarSpentDialog.ClickListenerInterface()
			{
				@Override
				public void Cancel()
				{

					dialog.dismiss();
				}
			});

		}
	/**
	 * Sums per category for the shown month. Each kept reply replaces it with a fresh zero array
	 * before statistics adds into it, so sums never carry over between months.
	 */
	private int [] monthSpends = new int[8];
	
	public void statistics()
	{
		// These locals equal their case labels, so each price lands in monthSpends at
		// getTypePosition of its type. For example, 油费 100, 洗车 30 and 油费 50 give slot 0 = 150 and
		// slot 5 = 30.
		int youfei = 0;
		int baoyang = 1;
		int weixiu = 2;
		int baoxian = 3;
		int tingche = 4;
		int xiche = 5;
		int weizhang = 6;
		int other = 7;
		for (int i = 0; i < spendTypes.length; i++)
		{
			switch (getTypePosition(spendTypes[i]))
			{
			case 0:
				monthSpends[youfei] += spendPrices[i];
				break;
			case 1:
				monthSpends[baoyang] += spendPrices[i];
				break;
			case 2:
				monthSpends[weixiu] += spendPrices[i];
				break;
			case 3:
				monthSpends[baoxian] += spendPrices[i];
				break;
			case 4:
				monthSpends[tingche] += spendPrices[i];
				break;
			case 5:
				monthSpends[xiche] += spendPrices[i];
				break;
			case 6:
				monthSpends[weizhang] += spendPrices[i];
				break;
			case 7:
				monthSpends[other] += spendPrices[i];
				break;
			}
		}
	}
	
	public  void searchJson(JSONObject js)
	{
		try
		{
			//　分段解析json
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			// A missing spendInMonth key throws into the outer catch before the arrays are
			// replaced, so they keep their previous contents.
			JSONArray ja = js.getJSONArray("spendInMonth");
			int count = ja.length();
			spendTypes = new String[count];
			spendPrices = new int[count];
			updateTimes = new String[count];
			remarks = new String[count];
			for (int i = 0; i < ja.length(); i++)
			{
				JSONObject item = ja.getJSONObject(i);
				try
				{
					// Each field is read on its own, so a bad field gets a default ("null" or 0)
					// and does not drop the whole entry.
					spendTypes[i] = item.getString("Type");
				}
				catch (Exception e)
				{
					spendTypes[i] = "null";
				}
				try
				{
					spendPrices[i] = item.getInt("Price");
				}
				catch (Exception e)
				{
					spendPrices[i] = 0;
				}
				
				try
				{
					// Parsing with yyyy-MM-dd and formatting again keeps only the day part: parse
					// stops after the pattern, so any time text that follows is dropped.
					Date date = sdf.parse(item.getString("UpdateTime"));
					
					updateTimes[i] = sdf.format(date);
				}
				catch (Exception e)
				{
					updateTimes[i] = "null";
				}
				try
				{
					remarks[i] = item.getString("Remark");
				}
				catch (Exception e)
				{
					remarks[i] = "null";
				}
			}
	
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}   
	
	}

	/** 把接收到的费用类型转换为分类序号*/
	private int getTypePosition(String type)
		{
			// An exact match is required. Any other text, including the "null" default, falls
			// through to 7.
			return type.equals("油费") ?  0 : (type.equals("保养") ? 1 : 
				(type.equals("维修") ?  2 : (type.equals("保险") ? 3 : 
					(type.equals("停车") ?  4 : (type.equals("洗车") ? 5 : 
				(type.equals("违章") ?  6 : 7)))))) ;
			
		}
	
	public void searchCarSpent(String objectid, String vehicle, final String datetime)
	{

		final JSONObject js = JsonOtherInfo.searchCarSpent(objectid, vehicle, datetime);
		// The reply is read on the main thread, where the lists and the chart read these arrays,
		// so fetches that overlap never write them under the lists; a reply for a month that is
		// no longer picked is dropped.
		runOnUiThread(new Runnable() { public void run() {
		// A reply for a month that is no longer shown returns before anything is reset. The
		// handler message that follows then redraws the data already stored.
		if (!datetime.equals(tv_datetime.getText().toString())) return;
		// The sums are zeroed before any outcome, so the failure branches leave eight zero slots
		// for getPieData.
		monthSpends = new int[8];
		if (js == null)
		{
			// A null reply from JsonOtherInfo is treated as a timeout.
			Status_d = "Timeout";
			ishttp = true;
		}
		else
		{
			// A missing errcode throws and counts as Timeout. An errcode other than "0" or "1"
			// leaves Status_d unchanged, with the sums already zeroed.
			try
			{
				//查看返回信息errcode,errcode==0表示请求成功
				if (js.getString("errcode").trim().equals("0"))
				{
					searchJson(js);
					// statistics must run after searchJson, since it sums the arrays that
					// searchJson has just rebuilt.
					statistics();
					Status_d = "Success";
					ishttp = true;
				}
				else if(js.getString("errcode").trim().equals("1"))
				{
					Status_d = "Error";
					ishttp = true;
				}
			}
			catch (JSONException e)
			{
				Status_d = "Timeout";
				ishttp = true;
			}

		}
		}});

	}
	
	/**
	 * Pads one-digit values to two digits: 3 becomes "03", and 12 stays "12".
	 */
	private String addzero(int daym)
		{
			String num;
			if (daym < 10)
				num = "0" + daym;
			else
				num = String.valueOf(daym);
			return num;
		}
	

}
