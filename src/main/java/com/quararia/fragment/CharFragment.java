/*
 * Builds a tab of four countdowns for one vehicle, each from its own server reply: a service
 * period, and maintenance, insurance and examination intervals. onCreateView inflates the layout,
 * reads the client ID and car number from the application object and calls initData. initData runs
 * the four fetchers in order and then draws one block per fetcher. Each fetcher sets its date and
 * interval fields plus a status string: "Success" makes the block show remaining days and a ring,
 * "Error" or "Timeout" shows a "----" placeholder, and null leaves the block as laid out. Rings
 * below 100 percent are stepped up by background threads.
 */
package com.quararia.fragment;

import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.JsonOtherInfo;
import com.common.funtion.MapKeyApplication;
import com.ui.component.RoundProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CharFragment extends BaseFragment{
	private View contactsLayout;
	
	private RoundProgressBar mRoundProgressBar1;
	private RoundProgressBar mRoundProgressBar2;
	private RoundProgressBar mRoundProgressBar3;
	private RoundProgressBar mRoundProgressBar4;
	private TextView ser_date;
	private TextView ser_date_day;
	private TextView mai_date;
	private TextView mai_date_day;
	private TextView insdate_over;

	private TextView maidate_over;

	private TextView ins_date_day;

	private TextView surdate_over;
	private TextView ins_date;

	private TextView sur_date;

	private TextView sur_date_day;

	private TextView serdate_over;
	
	private ImageView ser_circle_img;
	private ImageView mai_circle_img;
	private ImageView sur_circle_img;
	private ImageView ins_circle_img;

	private TextView text_byday;

	private TextView text_sureday;

	private TextView text_insday;

	private TextView text_serday;
	
	private String maintenanceDate = "";
	private String insuranceDate = "";
	private String inspectionMonth = "";
	private String inspectionYear = "";
	private String clientID;
	private String vehicleNum;

	/**
	 * Current values of the four animated rings. Each is reset to 0 before its thread starts and
	 * is then written only by that thread.
	 */
	private int progress1 = 0;
	private int progress2 = 0;
	private int progress3 = 0;
	private int progress4 = 0;

	private String ServiceStartDate;

	private String ServiceEndDate;
	private String Status;
	private String Status_info;
	private String carFrame_num;

	private String maintainTime;

	/**
	 * Maintenance interval in days, or 0 when the reply lacks it. "Success" needs it above 0
	 * because initData divides by it.
	 */
	private int mIntervalDays;

	private String examinationStatus;

	private String examinationTime;

	/**
	 * Examination interval in years. initData turns it into days at 365 per year, so leap days are
	 * not counted.
	 */
	private int eIntervalYears;

	private String insuranceStatus;

	private String insuranceTime;

	private int iIntervalYears;

	private String maintainStatus;
	/**
	 * Set true on every fetcher path except an errcode other than 0 or 1.
	 */
	private boolean ishttp = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout must be inflated before initData, because every view lookup there goes
		// through contactsLayout.
		contactsLayout = inflater.inflate(R.layout.char_layout, container, false);
		// The cast throws ClassCastException unless the application object is a MapKeyApplication.
		MapKeyApplication getstring = (MapKeyApplication)getActivity().getApplicationContext();
		 clientID = getstring.getClientID();
		 vehicleNum = getstring.getCarNum();
		// All four fetches run on the thread calling onCreateView, so the view is returned only
		// after every reply or timeout has been handled.
		initData();
		
		return contactsLayout;
		 
	}
	
	
	/**
	 * Adds mIntervalDays to a "yyyy-MM-dd HH:mm:ss" timestamp and returns it in the same format.
	 * The time of day is kept, and Calendar carries over month and year ends. Gives null when the
	 * timestamp does not read in that format.
	 */
	@SuppressLint("SimpleDateFormat")
	private String AddDay(String maintainTime,int mIntervalDays) {
		 // Output uses the same pattern as input, and daysBetween reads only its leading date
		 // part.
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date date = null;
			try {
				date = df.parse(maintainTime);
			} catch (ParseException e) {
				System.out.println("ParseException");
				return null;
			}
		 
		    Calendar calender = Calendar.getInstance();
		    calender.setTime(date);
		 
		    // Calendar rolls over month ends: adding 3 to day 30 of a 31-day month lands on day 2
		    // of the next month. An amount of 0 simply re-formats the parsed time, which the
		    // fetchers use as a format check.
		    calender.add(Calendar.DATE, mIntervalDays);
		 
		    return df.format(calender.getTime());
	}

	/**
     * @param smdate end date
     * 
     * @return days from now until the end date
     * @throws ParseException
     */
    public static int daysBetween(String smdate) throws ParseException{  
    	   // parse reads only a leading yyyy-MM-dd and ignores any trailing time, so a full AddDay
    	   // timestamp is taken as local midnight of that day.
    	   SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
    	   Calendar cal_over = Calendar.getInstance();  
    	   cal_over.setTime(sdf.parse(smdate));  
    	   long overtime = cal_over.getTimeInMillis();  
    	   long nowtime = System.currentTimeMillis();
    	   // Division truncates toward zero, so this counts whole days left. An end 36 hours ahead
    	   // gives 1, while an end 12 hours ahead or 12 hours past both give 0.
    	   long between_days=(overtime-nowtime)/(1000*3600*24);  

    	   // Round-tripping through a String narrows the long. A value outside int range makes
    	   // parseInt throw NumberFormatException.
    	   return Integer.parseInt(String.valueOf(between_days));         
    	}  
    /**
     * @param smdate start date
     * @param edate end date
     * 
     * @return Interval days
     * @throws ParseException
     */
    public static int daysBetween(String smdate,String edate) throws ParseException{  
    	  // Both dates are read at local midnight, so the result is the plain day count. Day 1 to
    	  // day 31 of one month gives 30, and an end before the start gives a negative count.
    	  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
    	  Calendar cal=Calendar.getInstance();    
    	  cal.setTime(sdf.parse(smdate));    
    	  long start_time = cal.getTimeInMillis();              
    	  cal.setTime(sdf.parse(edate));    
    	  long end_time = cal.getTimeInMillis();             
    	  long between_days=(end_time-start_time)/(1000*3600*24);            
    	  return Integer.parseInt(String.valueOf(between_days));         
    	}  
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume records this tab's title in a static field of MainActivity.
		MainActivity.currFragTag = "个性";
	}
	

	/*
	 * 获取客户相关的信息，用于查询车的服务与保险时间.
	 */
	public void GetClientInfo(String clientID,String vehicleNum) {
		// Sets Status_info to "Success" for errcode 0, "Error" for 1, and "Timeout" for a null or
		// unreadable reply. Any other errcode leaves it null. A missing date field becomes the
		// text "null", which daysBetween fails to parse: such a period, or one of no days, counts
		// as "Error" (no record).
		Status_info = null;
		// A null reply is treated the same as a timeout.
		JSONObject js = JsonGetinfo.getGroupClientInfo(clientID, vehicleNum);
		if(js==null){
			Status_info="Timeout";
			ishttp = true;
		}else {
			try {
				// getString coerces a numeric errcode to text and trim drops spaces, so 0 and " 0
				// " both match. A missing errcode throws JSONException, which ends as "Timeout".
				if(js.getString("errcode").trim().equals("0")){
					try {
						 ServiceStartDate=js.getString("ServiceStartDate");
					} catch (Exception e) {
						ServiceStartDate="null";
					}
					try {
						 ServiceEndDate = js.getString("ServiceEndDate");
					} catch (Exception e) {
						ServiceEndDate="null";
					}
					try {
						 carFrame_num	=js.getString("carFrame_num");
					} catch (Exception e) {
						carFrame_num="";
					}
					ishttp = true;
					try {
						// "Success" needs the start strictly before the end. This also guarantees
						// that totalDay, a divisor in initData, is positive.
						Status_info = daysBetween(ServiceStartDate, ServiceEndDate) > 0 ? "Success" : "Error";
					} catch (ParseException e) {
						Status_info = "Error";
					}
				}else if(js.getString("errcode").trim().equals("1")){
					Status_info = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_info="Timeout";
				ishttp = true;
			}
		}
	}
	
	public void GetMaintain(String clientID,String vehicleNum){
		// Sets maintainStatus by the same errcode scheme as GetClientInfo. A missing maintainTime
		// becomes "" and a missing intervalDays becomes 0; a record without a readable time or a
		// positive interval counts as "Error" (no record).
		maintainStatus = null;
		JSONObject js = JsonOtherInfo.GetMaintainInfo(clientID, vehicleNum);
		if(js==null){
			maintainStatus="Timeout";
			ishttp = true;
		}else {
			try {
				 if(js.getString("errcode").trim().equals("0")){
					 try {
						 maintainTime = js.getString("maintainTime");
					} catch (Exception e) {
						maintainTime ="";
					}
					try {
						 mIntervalDays =  js.getInt("intervalDays");
					} catch (Exception e) {
						mIntervalDays = 0;
					}
					ishttp = true;
					 // AddDay with 0 days serves only as a format check on maintainTime. Together
					 // with the interval test it ensures initData gets a non-null due date and a
					 // non-zero divisor.
					 maintainStatus = mIntervalDays > 0 && AddDay(maintainTime, 0) != null ? "Success" : "Error";
				 }else if(js.getString("errcode").trim().equals("1")){
					 maintainStatus="Error";
					 ishttp = true;
				 }
			} catch (JSONException e) {
				maintainStatus="Timeout";
				ishttp = true;
			}
		}
	}
	/**
	 * A block is drawn only for "Success", "Error" or "Timeout". A null status, which comes from
	 * an errcode other than 0 or 1, leaves that block's views as the layout defines them.
	 */
	public void initData(){
		GetClientInfo(clientID,vehicleNum);
		GetMaintain(clientID, vehicleNum);
		GetInsurance(clientID, vehicleNum);
		GetExamination(clientID, vehicleNum);
		
		serdate_over = (TextView) contactsLayout.findViewById(R.id.serdate_over);
		ser_date = (TextView) contactsLayout.findViewById(R.id.ser_date);
		ser_date_day = (TextView) contactsLayout.findViewById(R.id.ser_date_day);
		text_serday = (TextView) contactsLayout.findViewById(R.id.text_serday);
		
		ser_circle_img = (ImageView) contactsLayout.findViewById(R.id.ser_circle_img);

		maidate_over = (TextView) contactsLayout.findViewById(R.id.maidate_over);
		mai_date = (TextView) contactsLayout.findViewById(R.id.mai_date);
		mai_date_day = (TextView) contactsLayout.findViewById(R.id.mai_date_day);
		text_byday = (TextView) contactsLayout.findViewById(R.id.text_byday);
		
		mai_circle_img = (ImageView) contactsLayout.findViewById(R.id.mai_circle_img);

		surdate_over = (TextView) contactsLayout.findViewById(R.id.surdate_over);
		sur_date = (TextView) contactsLayout.findViewById(R.id.sur_date);
		sur_date_day = (TextView) contactsLayout.findViewById(R.id.sur_date_day);
		text_sureday = (TextView) contactsLayout.findViewById(R.id.text_sureday);
		
		sur_circle_img = (ImageView) contactsLayout.findViewById(R.id.sur_circle_img);

		insdate_over = (TextView) contactsLayout.findViewById(R.id.insdate_over);
		ins_date = (TextView) contactsLayout.findViewById(R.id.ins_date);
		ins_date_day = (TextView) contactsLayout.findViewById(R.id.ins_date_day);
		text_insday = (TextView) contactsLayout.findViewById(R.id.text_insday);
		
		ins_circle_img = (ImageView) contactsLayout.findViewById(R.id.ins_circle_img);

	
		mRoundProgressBar1 = (RoundProgressBar) contactsLayout.findViewById(R.id.roundProgressBar1);
		mRoundProgressBar2 = (RoundProgressBar) contactsLayout.findViewById(R.id.roundProgressBar2);
		mRoundProgressBar3 = (RoundProgressBar) contactsLayout.findViewById(R.id.roundProgressBar3);
		mRoundProgressBar4 = (RoundProgressBar) contactsLayout.findViewById(R.id.roundProgressBar4);
		
		if("Error".equals(Status_info) || "Timeout".equals(Status_info)){
			serdate_over.setText("----");
		}else if ("Success".equals(Status_info)) {
			int totalDay = 0;
			int overSerDay  = 0;
			try {
				// totalDay is the whole period in days and overSerDay the full days left until its
				// end.
				totalDay = daysBetween(ServiceStartDate, ServiceEndDate);
				overSerDay = daysBetween(ServiceEndDate);
			} catch (ParseException e1) {
				totalDay = 0;
			}
		
			// Only a positive remainder is shown. Zero or less is clamped to 0, which makes the
			// percentage below exactly 100.
			if(overSerDay>0){
				serdate_over.setVisibility(View.INVISIBLE);
				ser_date.setVisibility(View.VISIBLE);
				ser_date.setText(overSerDay + "");
				ser_date_day.setVisibility(View.VISIBLE);
				text_serday.setText(overSerDay+"");
			}else{
				overSerDay=0;
				serdate_over.setVisibility(View.VISIBLE);
				ser_date.setVisibility(View.INVISIBLE);
				ser_date_day.setVisibility(View.INVISIBLE);
			}
			
			
			// Integer arithmetic runs before widening to double. A 365-day period with 73 days
			// left gives (292*100)/365 = 80, and a 30-day period with 7 days left gives 2300/30 =
			// 76.
			final double ser_end = (totalDay-overSerDay)*100/totalDay;
			progress1 = 0;
			
			// Once the period is used up, the ring is hidden and the circle shows a fixed drawable
			// instead.
			if(ser_end>=100){
				mRoundProgressBar1.setVisibility(View.INVISIBLE);
				ser_circle_img.setImageResource(R.drawable.maintain_mile);
			}else{
			// animate the ring up to the target percentage
			new Thread(new Runnable() {
				// Steps by 5 while the target is more than 6 away, then by 1, with 100 ms between
				// steps. For 80 it goes 0, 5 … 75 in 15 steps, then 76 … 80 in 5, and stops
				// exactly on the target.
				public void run() {
					while (progress1 < ser_end) {
						if (ser_end - progress1 > 6) {
							progress1 = progress1 + 5;
						} else {
							progress1 = progress1 + 1;
						}
					    System.out.println(progress1 + "");
						mRoundProgressBar1.setProgress(progress1);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		   }
		}
		
		
		
		
		
		
		if("Error".equals(maintainStatus) || "Timeout".equals(maintainStatus)){
			maidate_over.setText("----");
		}else if ("Success".equals(maintainStatus)) {
			// Due date is the last maintenance time plus the interval. "Success" already proved
			// maintainTime parses, so s is not null here.
			String s = AddDay(maintainTime, mIntervalDays);
			int overMaiDay = 0;
			try {
				overMaiDay = daysBetween(s);
			} catch (ParseException e1) {
			}
			if(overMaiDay>0){
				maidate_over.setVisibility(View.INVISIBLE);
				mai_date.setVisibility(View.VISIBLE);
				mai_date.setText(overMaiDay + "");
				mai_date_day.setVisibility(View.VISIBLE);
			}else{
				overMaiDay=0;
				maidate_over.setVisibility(View.VISIBLE);
				mai_date.setVisibility(View.INVISIBLE);
				mai_date_day.setVisibility(View.INVISIBLE);
				text_byday.setText(1+"");
			}
			
			// Same percentage rule as the service ring. An interval of 90 with 30 days left gives
			// 6000/90 = 66.
			final double pro_end = (mIntervalDays-overMaiDay)*100/mIntervalDays;
			if(pro_end>=100){
				mRoundProgressBar2.setVisibility(View.INVISIBLE);
				mai_circle_img.setImageResource(R.drawable.maintain_mile);
			}else{
			progress2 = 0;
			new Thread(new Runnable() {
				public void run() {

					while (progress2 < pro_end) {
						if (pro_end - progress2 > 6) {
							progress2 = progress2 + 5;
						} else {
							progress2 = progress2 + 1;
						}
					    System.out.println(progress2 + "");
						mRoundProgressBar2.setProgress(progress2);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		   }
		}
		
		
		
		
		
		
		if("Error".equals(insuranceStatus) || "Timeout".equals(insuranceStatus)){
			surdate_over.setText("----");
		}else if ("Success".equals(insuranceStatus)) {
			// Years become days at 365 each: 1 year is 365 and 2 years are 730. The value serves
			// both as the offset to the due date and as the percentage divisor.
			int iIntervalDay =iIntervalYears * 365;
			String doneDay = AddDay(insuranceTime, iIntervalDay);
			int overSurDay = 0;
			try {
				overSurDay = daysBetween(doneDay);
			} catch (ParseException e1) {
			}
			if(overSurDay>0){
				surdate_over.setVisibility(View.INVISIBLE);
				sur_date.setVisibility(View.VISIBLE);
				sur_date.setText(overSurDay + "");
				text_sureday.setText(overSurDay+"");
				sur_date_day.setVisibility(View.VISIBLE);
			}else{
				// This overdue branch does not clamp overSurDay, so text_sureday shows 1 minus a
				// zero or negative count. Three days past shows 4.
				surdate_over.setVisibility(View.VISIBLE);
				sur_date.setVisibility(View.INVISIBLE);
				sur_date_day.setVisibility(View.INVISIBLE);
				text_sureday.setText(1-overSurDay+"");
			}
			
			// Past the due date the count is negative and the result is 100 or more, so the ring
			// is hidden. One year and 3 days past gives 36800/365 = 100.
			final double sur_end = (iIntervalDay-overSurDay)*100/iIntervalDay;
			if(sur_end>=100){
				mRoundProgressBar3.setVisibility(View.INVISIBLE);
				sur_circle_img.setImageResource(R.drawable.maintain_mile);
			}else{
			progress3 = 0;
			new Thread(new Runnable() {
				public void run() {
					while (progress3 < sur_end) {
						if (sur_end - progress3 > 6) {
							progress3 = progress3 + 5;
						} else {
							progress3 = progress3 + 1;
						}
					    System.out.println(progress3 + "");
						mRoundProgressBar3.setProgress(progress3);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		   }
		}
		
		
		
		
		
		if("Error".equals(examinationStatus) || "Timeout".equals(examinationStatus)){
			insdate_over.setText("----");
		}else if ("Success".equals(examinationStatus)) {
			int eIntervalDay = eIntervalYears*365;
		
			// Due date is the last examination time plus whole 365-day years.
			String doneDay = AddDay(examinationTime, eIntervalDay);
			int overInsDay = 0;
			try {
				overInsDay = daysBetween(doneDay);
			} catch (ParseException e1) {
			}
			if(overInsDay>0){
				insdate_over.setVisibility(View.INVISIBLE);
				ins_date.setVisibility(View.VISIBLE);
				ins_date.setText(overInsDay + "");
				text_insday.setText(overInsDay+"");
				ins_date_day.setVisibility(View.VISIBLE);
			}else{
				// Clamping to 0 here makes an overdue examination give exactly 100 below.
				overInsDay=0;
				insdate_over.setVisibility(View.VISIBLE);
				ins_date.setVisibility(View.INVISIBLE);
				ins_date_day.setVisibility(View.INVISIBLE);
			}
			
			// A 730-day interval with 146 days left gives 58400/730 = 80, which the thread reaches
			// in 20 steps.
			final double ins_end = (eIntervalDay-overInsDay)*100/eIntervalDay;
			if(ins_end>=100){
				mRoundProgressBar4.setVisibility(View.INVISIBLE);
				ins_circle_img.setImageResource(R.drawable.maintain_mile);
			}else{
			progress4 = 0;

			new Thread(new Runnable() {
				public void run() {
					while (progress4 < ins_end) {
						if (ins_end - progress4 > 6) {
							progress4 = progress4 + 5;
						} else {
							progress4 = progress4 + 1;
						}
					    System.out.println(progress4 + "");
						mRoundProgressBar4.setProgress(progress4);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		  }
		}
			
	}
	/*
	 * 获取车辆的保险相关信息.
	 */
	public void GetInsurance(String clientID,String vehicleNum) {
		// Sets insuranceStatus by the same errcode scheme as GetClientInfo. A missing
		// insuranceTime becomes "" and a missing intervalYears becomes 0; a record without a
		// readable time or a positive interval counts as "Error" (no record).
		insuranceStatus = null;
		// The status follows the same null, errcode and JSONException handling as the other
		// fetchers.
		JSONObject js = JsonOtherInfo.GetInsuranceInfo(clientID, vehicleNum);
		if(js==null){
			insuranceStatus="Timeout";
			ishttp = true;
		}else {
			try {
				 if(js.getString("errcode").trim().equals("0")){
					 try {
						 insuranceTime = js.getString("insuranceTime");
					} catch (Exception e) {
						insuranceTime ="";
					}
					
					try {
						// A missing or non-numeric intervalYears drops to 0, which forces "Error".
						iIntervalYears = js.getInt("intervalYears");
					} catch (Exception e) {
						iIntervalYears = 0;
					}
					
					ishttp = true;
					// As in GetMaintain, this is a format check plus the guarantee of a positive
					// divisor for initData.
					insuranceStatus = iIntervalYears > 0 && AddDay(insuranceTime, 0) != null ? "Success" : "Error";
				 }else if(js.getString("errcode").trim().equals("1")){
					 insuranceStatus="Error";
					 ishttp = true;
				 }
			} catch (JSONException e) {
				insuranceStatus="Timeout";
				ishttp = true;
			}
		}
	}
	
	public void GetExamination(String clientID,String vehicleNum) {
		// Sets examinationStatus by the same errcode scheme as GetClientInfo. A missing
		// examinationTime becomes "" and a missing intervalYears becomes 0; a record without a
		// readable time or a positive interval counts as "Error" (no record).
		examinationStatus = null;
		JSONObject js = JsonOtherInfo.GetExaminationInfo(clientID, vehicleNum);
		if(js==null){
			examinationStatus="Timeout";
			ishttp = true;
		}else {
			try {
				 if(js.getString("errcode").trim().equals("0")){
					 try {
						 examinationTime = js.getString("examinationTime");
					} catch (Exception e) {
						examinationTime ="";
					}
					
					try {
						 // Reads the same key name as GetInsurance, but from its own examination
						 // reply.
						 eIntervalYears = js.getInt("intervalYears");
					} catch (Exception e) {
						eIntervalYears = 0;
					}
					ishttp = true;
					 // "Success" ensures AddDay in initData gets a parseable time and a non-zero
					 // number of days.
					 examinationStatus = eIntervalYears > 0 && AddDay(examinationTime, 0) != null ? "Success" : "Error";
				 }else if(js.getString("errcode").trim().equals("1")){
					 examinationStatus="Error";
					 ishttp = true;
				 }
			} catch (JSONException e) {
				examinationStatus="Timeout";
				ishttp = true;
			}
		}
	}
}
