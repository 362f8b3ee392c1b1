/*
 * Fragment that shows a grid of entry tiles and a draggable floating button drawn over other
 * windows. The dashboard and real-time data tiles call getOBD on a worker thread; it stores the
 * readings and a status in fields. findobd or checkobd then either opens an activity with the
 * readings packed into a Bundle, or posts a code to myHandler_item so a toast appears on the
 * handler's thread. The find-car tile calls saveHistory_Last on the click thread and opens a map
 * screen with the stored Lon and Lat. The floating DesktopLayout is added to the window manager in
 * onResume and removed in onPause, and its drag arithmetic uses the screen size measured once
 * before the first draw.
 */
package com.quararia.fragment;

import SWZ.MobileService.MainActivity;
import SWZ.MobileService.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.evderen.component.DesktopLayout;
import com.eldatro.view.DrawDialActivity;
import com.quararia.activity.CarCheck;
import com.quararia.activity.CarLocationSearch;
import com.quararia.activity.SignInActivity;
import com.quararia.alarmdetail.AlarmDetailDatePicker;
import com.ui.component.MyCheckingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request results live in fields rather than return values, so each click handler reads the status
 * left by the request it just made.
 */
public class DataFragment extends BaseFragment {

	private ProgressDialog proDialog;

	private String clientID;

	private String vehicleNum;

	private ImageView signin;

	private String updatetime;

	private double vol; // 电压

	private double rpm; // 发动机转速

	private double speed; // 车速

	private double throttle; // 油门

	private double engine_load; // 发动机负载

	private double temp; // 发动机温度

	private double instant_oil; // 瞬时油耗

	private double avg_oil; // 平均油耗

	private double mil; // 行车里程

	private double total_mil; // 总里程

	private double cur_oil; // 余油

	private double total_oil; // 总油耗

	private double error_num; // 故障个数

	private double speed_up; // 急加速

	private double speed_down; // 急减速

	private String error_code; // 故障码

	/**
	 * Outcome of the last saveHistory_Last call: "Success", "Error", "Timeout" or null; read only
	 * by the find-car click handler.
	 */
	private String Status;
	private String RCVTime; // 接收时间
	private String GPS; // GPS时间
	private double Lon; // 经度
	private double Lat; // 纬度
	private String Speed; // 速度
	private double Direct; // 方向
	private String Mileage; // 公里数

	/**
	 * Outcome of the last getOBD call, with the same four possible values; read by checkobd and
	 * findobd.
	 */
	private String Status_obd;

	private long startTime;

	/**
	 * Keeps the pre-draw listener from re-measuring on every frame once the first measurement is
	 * stored.
	 */
	private boolean isMeasured = false; 
	
	private LinearLayout layout_board = null; // 仪表盘

	private LinearLayout findcar = null; // 寻车

	private LinearLayout alarmdetail = null; // 报警详情

	private LinearLayout nowdata = null; // 实时数据

	/**
	 * Set to true by getOBD and saveHistory_Last whenever they reach a result (null response,
	 * errcode "0" or "1", or a parse failure). Nothing here sets it back to false, so the generic
	 * "request failed" toasts can appear only before the first such result.
	 */
	private boolean ishttp = false;
	
	private DesktopLayout mDesktopLayout;
	
	private Context context;
	
	private WindowManager mWindowManager;
	
	/**
	 * Shared by createWindowManager, which fills it, showDesk, which uses it to add the overlay,
	 * and the touch listener, which rewrites x and y on every move.
	 */
	private WindowManager.LayoutParams mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View contactsLayout = inflater.inflate(R.layout.data_layout, container, false);
		// The same IDs are read again in onResume, so a change made in the application object
		// while this fragment is paused is picked up on return.
		MapKeyApplication getstring = (MapKeyApplication) getActivity().getApplicationContext();
		clientID = getstring.getClientID();
		vehicleNum = getstring.getCarNum();

		ViewTreeObserver observer = contactsLayout.getViewTreeObserver();
		// The listener runs before each frame, but the isMeasured flag means it records the
		// visible display frame only once. Returning true lets the frame draw normally.
		observer.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!isMeasured) {
					Rect rect = new Rect();
					contactsLayout.getWindowVisibleDisplayFrame(rect);
					top = rect.top;
					screen_Width = rect.width();
					screen_Height = rect.height();
					isMeasured = true;
				}
				return true;
			}
		});
		// Order matters: context must be set before createWindowManager and createDesktopLayout,
		// which both use it. Both must run before onResume calls showDesk.
		context = getActivity().getApplicationContext();
		createWindowManager();
		createDesktopLayout();
		
		layout_board = (LinearLayout) contactsLayout.findViewById(R.id.board);
		layout_board.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The dialog is cancelable. findobd runs on a new thread so getOBD's request
					// stays off the UI thread, and the dialog is dismissed after it returns,
					// whatever the outcome. The catch covers only showing the dialog and starting
					// the thread, not errors inside run.
					proDialog = ProgressDialog.show(getActivity(), "查找中", "正在查找数据...请稍后...", true, true);
					new Thread(new Runnable() {
						public void run() {
							findobd();
							proDialog.dismiss();
						}
					}).start();
				} catch (Exception e) {
					Toast.makeText(context, "没有OBD数据!", Toast.LENGTH_LONG).show();
				}
			}
		});

		nowdata = (LinearLayout) contactsLayout.findViewById(R.id.nowdata);
		nowdata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Same flow as the dashboard tile, but checkobd opens CarCheck with every
					// reading converted to a string.
					proDialog = ProgressDialog.show(getActivity(), "查找中", "正在查找数据...请稍后...", true, true);
					new Thread(new Runnable() {
						public void run() {
							checkobd();
							proDialog.dismiss();
						}
					}).start();
				} catch (Exception e) {
					Toast.makeText(context, "没有OBD数据!", Toast.LENGTH_LONG).show();
				}
			}
		});

		alarmdetail = (LinearLayout) contactsLayout.findViewById(R.id.alarmdetail);
		alarmdetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlarmDetailDatePicker.class);
				startActivity(intent);
			}
		});

		// 寻车
		findcar = (LinearLayout) contactsLayout.findViewById(R.id.findcar);
		findcar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// For example, a reply with errcode "0" and Lon "116.3" sets Status to
					// "Success", and the bundle carries Lon as "116.3".
					saveHistory_Last(clientID, vehicleNum);
					if ("Success".equals(Status)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("Lon", String.valueOf(Lon));
						bundle.putString("Lat", String.valueOf(Lat));
						bundle.putString("vehType", "车");
						intent.putExtras(bundle);
						intent.setClass(context, CarLocationSearch.class);
						startActivity(intent);
					} else if ("Error".equals(Status)) {
						Toast.makeText(context, "没有实时车辆轨迹!", Toast.LENGTH_LONG).show();
					} else if ("Timeout".equals(Status)) {
						Toast.makeText(context, "未连接网络,请求失败!", Toast.LENGTH_LONG).show();
					} else if (!ishttp) {
						Toast.makeText(context, "请求失败001!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "error", Toast.LENGTH_LONG).show();
				}
			}
		});
		

		signin = (ImageView) contactsLayout.findViewById(R.id.signin);
		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SignInActivity.class);
				startActivity(intent);
			}
		});

		return contactsLayout;
	}
	float x;
	float y;
	int button_w,button_h;
	/**
	 * Written by the pre-draw listener. Until the first draw they are 0, so a drag before then
	 * computes its offsets against a zero-sized screen.
	 */
	int screen_Width,top, screen_Height;
	/**
	 * Builds the floating view and records its image size for the drag offset. It does not add the
	 * view to the window; showDesk does that in onResume.
	 */
	private void createDesktopLayout() {
		mDesktopLayout = new DesktopLayout(context);
		button_w = mDesktopLayout.getImgwidth();
		button_h = mDesktopLayout.getImgheight();
		mDesktopLayout.setOnTouchListener(new OnTouchListener() {
            float mTouchStartX;
            float mTouchStartY;
            // True while the current gesture still counts as a tap rather than a drag.
            boolean isShowCheck=false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// x and y turn the raw touch point into offsets used for the window position. For
				// example, with screen_Width 1080, button_w 100 and rawX 900, x is -80, and a grab
				// point mTouchStartX of 40 gives mLayout.x = 40 - (-80) = 120. With screen_Height
				// 1792, rawY 1000 and mTouchStartY 30, y is 1000 - 900 = 100 and mLayout.y is 70.
				x = event.getRawX() - screen_Width + button_w;
                y = event.getRawY() - (float) ((screen_Height+8)*0.5);
                Log.i("event", "x" + x + "====y" + y);
                Log.i("screen_Heigh", "-----" + screen_Height +"-----"+top+"----"+button_h+ "---"+button_w);
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // getX and getY are relative to the view, so they record where inside the
                    // button the finger landed; the move arithmetic keeps that point under the
                    // finger.
                    mTouchStartX=event.getX();
                    mTouchStartY=event.getY();
                    Log.i("ACTION_DOWN", "mTouchStartX" + mTouchStartX + "====mTouchStartY" + mTouchStartY);
                    isShowCheck=true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move event repositions the overlay through updateViewLayout. A move
                    // event whose coordinates differ from the down point clears isShowCheck, and
                    // one back at the exact down point sets it again.
                    mLayout.x = (int) (mTouchStartX- x);
                    mLayout.y = (int) (y- mTouchStartY);
                    mWindowManager.updateViewLayout(v, mLayout);
                    Log.i("ACTION_MOVE", "mLayout.x" + mLayout.x + "*****" + "mLayout.y" + mLayout.y);
                    // 未移动时仍视为点击
                    if (mTouchStartX==event.getX()&&mTouchStartY==event.getY()){
                        isShowCheck=true;
                    }else{
                        isShowCheck = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the final position is applied and the grab point is reset to 0.
                    // The dialog opens only if the gesture stayed a tap.
                    mLayout.x = (int) (mTouchStartX- x);
                    mLayout.y = (int) (y- mTouchStartY);
                    mWindowManager.updateViewLayout(v, mLayout);
                    Log.i("ACTION_UP", "ACTION_UP"+isShowCheck);
                    mTouchStartX=mTouchStartY=0;
                    if(isShowCheck){
                        showCheckDialog();
                    }
                    break;
                }
                // Consuming every event, including ACTION_DOWN, is what makes the view receive the
                // later move and up events.
                return true;
            }

        // The dialog does not close on an outside touch; its Cancel callback dismisses it.
        private void showCheckDialog() {
            final MyCheckingDialog dialog = new MyCheckingDialog(getActivity());
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setClicklistener(new MyCheckingDialog.ClickListenerInterface() {

					@Override
					public void Cancel() {
						dialog.dismiss();
						
					}
					
				});
    }

    });
	}		
	/**
	 * hideDesk and nohideDesk only change visibility, so the overlay stays attached and keeps its
	 * dragged position.
	 */
	public void hideDesk(){
    	mDesktopLayout.setVisibility(View.INVISIBLE);
	}
	public void nohideDesk(){
		mDesktopLayout.setVisibility(View.VISIBLE);
	}
    /**
     * showDesk and closeDesk are paired through onResume and onPause, so each addView is matched
     * by one removeView on the same view.
     */
    private void showDesk() {
        mWindowManager.addView(mDesktopLayout, mLayout);
    }
    private void closeDesk() {
        mWindowManager.removeView(mDesktopLayout);
    }
    /**
     * Uses TYPE_TOAST from KitKat on and TYPE_PHONE before it. FLAG_NOT_FOCUSABLE sends key input
     * to the window behind, and WRAP_CONTENT sizes the overlay to the button image.
     */
    private void createWindowManager() {
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mLayout    = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mLayout.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else{
            mLayout.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mLayout.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = PixelFormat.RGBA_8888;
        mLayout.gravity = Gravity.RIGHT|Gravity.CENTER;
        mLayout.width=WindowManager.LayoutParams.WRAP_CONTENT;
        mLayout.height=WindowManager.LayoutParams.WRAP_CONTENT;
    }
    /**
     * A Handler built with no looper binds to the thread that creates this fragment, so worker
     * threads post what codes here to show toasts: 1 for a timeout, 2 for a generic request
     * failure, and 3 for no OBD data.
     */
    Handler myHandler_item = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "没有实时车辆轨迹!",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(context, "未连接网络,请求失败!",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "请求失败000", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				Toast.makeText(context, "没有OBD数据", Toast.LENGTH_LONG)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
    

	@Override
	public void onResume() {
		super.onResume();
        showDesk();
        MapKeyApplication getstring = (MapKeyApplication) getActivity().getApplicationContext();
        clientID = getstring.getClientID();
        vehicleNum = getstring.getCarNum();
        // Records this tab as the current one in MainActivity's static tag.
        MainActivity.currFragTag= "数据";
		
	}

	@Override
	public void onPause() {
		super.onPause();
        // Removing the overlay here means it is shown only while this fragment is resumed.
        closeDesk();
	}

	/**
	 * Runs on the worker thread started by the real-time data tile, so failures are reported
	 * through myHandler_item rather than by a direct Toast.
	 */
	private void checkobd() {
		getOBD(clientID);
		Message message = new Message();
		// Status_obd is null here if the errcode was neither "0" nor "1"; the checks below then
		// show the request-failed message only while no answer has been read yet (ishttp).
		if ("Success".equals(Status_obd)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("objectid", clientID);
			bundle.putString("updatetime", updatetime);
			// Readings travel as text, e.g. vol 12.6 becomes "12.6", and a field that defaulted to
			// 0 becomes "0.0".
			bundle.putString("vol", String.valueOf(vol));
			bundle.putString("rpm", String.valueOf(rpm));
			bundle.putString("speed", String.valueOf(speed));
			bundle.putString("throttle", String.valueOf(throttle));
			bundle.putString("engine_load", String.valueOf(engine_load));
			bundle.putString("temp", String.valueOf(temp));
			bundle.putString("instant_oil", String.valueOf(instant_oil));
			bundle.putString("avg_oil", String.valueOf(avg_oil));
			bundle.putString("mil", String.valueOf(mil));
			bundle.putString("total_mil", String.valueOf(total_mil));
			bundle.putString("cur_oil", String.valueOf(cur_oil));
			bundle.putString("total_oil", String.valueOf(total_oil));
			bundle.putString("error_num", String.valueOf(error_num));
			bundle.putString("speed_up", String.valueOf(speed_up));
			bundle.putString("speed_down", String.valueOf(speed_down));
			bundle.putString("error_code", error_code);
			intent.putExtras(bundle);

			intent.setClass(context, CarCheck.class);
			startActivity(intent);
		} else if ("Error".equals(Status_obd)) {
			message.what = 3;
			myHandler_item.sendMessage(message);
		} else if ("Timeout".equals(Status_obd)) {
			message.what = 1;
			myHandler_item.sendMessage(message);
		} else if (!ishttp) {
			message.what = 2;
			myHandler_item.sendMessage(message);
		}
	}

	private void findobd() {
		getOBD(clientID);
		Message message = new Message();
		if ("Success".equals(Status_obd)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("objectid", clientID);
			bundle.putString("updatetime", updatetime);
			// Same fields as checkobd, but stored as doubles, so the receiving activity must read
			// them with getDouble; error_code stays a string.
			bundle.putDouble("vol", vol);
			bundle.putDouble("rpm", rpm);
			bundle.putDouble("speed", speed);
			bundle.putDouble("throttle", throttle);
			bundle.putDouble("engine_load", engine_load);
			bundle.putDouble("temp", temp);
			bundle.putDouble("instant_oil", instant_oil);
			bundle.putDouble("avg_oil", avg_oil);
			bundle.putDouble("mil", mil);
			bundle.putDouble("total_mil", total_mil);
			bundle.putDouble("cur_oil", cur_oil);
			bundle.putDouble("total_oil", total_oil);
			bundle.putDouble("error_num", error_num);
			bundle.putDouble("speed_up", speed_up);
			bundle.putDouble("speed_down", speed_down);
			bundle.putString("error_code", error_code);
			intent.putExtras(bundle);

			intent.setClass(context, DrawDialActivity.class);
			startActivity(intent);
		} else if ("Error".equals(Status_obd)) {
			message.what = 3;
			myHandler_item.sendMessage(message);
		} else if ("Timeout".equals(Status_obd)) {
			message.what = 1;
			myHandler_item.sendMessage(message);
		} else if (!ishttp) {
			message.what = 2;
			myHandler_item.sendMessage(message);
		}
	}

	// 获取OBD数据
	private void getOBD(String clientId) {
		// Cleared first so a status from an earlier call is never reused.
		Status_obd = null;
		JSONObject js = JsonGetinfo.getOBD(clientId);
		// A null reply from JsonGetinfo is treated the same as a timeout.
		if (js == null) {
			Status_obd = "Timeout";
			ishttp = true;
		} else {
			try {
				// errcode is trimmed, so " 0" also counts as success. Each field is read in its
				// own try, so one missing or non-numeric value falls back to 0 without losing the
				// others. A missing errcode throws JSONException, which is reported as a timeout.
				if (js.getString("errcode").trim().equals("0")) {
					try {
						// A missing updatetime becomes the literal text "null", not a Java null.
						updatetime = js.getString("updatetime");
					} catch (Exception e) {
						updatetime = "null";
					}
					try {
						vol = js.getDouble("vol");
					} catch (Exception e) {
						vol = 0;
					}
					try {
						rpm = js.getDouble("rpm");
					} catch (Exception e) {
						rpm = 0;
					}
					try {
						speed = js.getDouble("speed");
					} catch (Exception e) {
						speed = 0;
					}

					try {
						throttle = js.getDouble("throttle");
					} catch (Exception e) {
						throttle = 0;
					}
					try {
						engine_load = js.getDouble("engine_load");
					} catch (Exception e) {
						engine_load = 0;
					}
					try {
						temp = js.getDouble("temp");
					} catch (Exception e) {
						temp = 0;
					}
					try {
						instant_oil = js.getDouble("instant_oil");
					} catch (Exception e) {
						instant_oil = 0;
					}
					try {
						avg_oil = js.getDouble("avg_oil");
					} catch (Exception e) {
						avg_oil = 0;
					}
					try {
						mil = js.getDouble("mil");
					} catch (Exception e) {
						mil = 0;
					}
					try {
						total_mil = js.getDouble("total_mil");
					} catch (Exception e) {
						total_mil = 0;
					}
					try {
						cur_oil = js.getDouble("cur_oil");
					} catch (Exception e) {
						cur_oil = 0;
					}
					try {
						total_oil = js.getDouble("total_oil");
					} catch (Exception e) {
						total_oil = 0;
					}
					try {
						error_num = js.getDouble("error_num");
					} catch (Exception e) {
						error_num = 0;
					}
					try {
						speed_up = js.getDouble("speed_up");
					} catch (Exception e) {
						speed_up = 0;
					}
					try {

						speed_down = js.getDouble("speed_down");
					} catch (Exception e) {
						speed_down = 0;
					}
					try {
						// A missing fault-code string becomes empty, while error_num may still be
						// non-zero.
						error_code = js.getString("error_code");
					} catch (Exception e) {
						error_code = "";
					}

					ishttp = true;
					Status_obd = "Success";

				} else if (js.getString("errcode").trim().equals("1")) {
					Status_obd = "Error";
					ishttp = true;
				}
			} catch (JSONException e) {
				Status_obd = "Timeout";
				ishttp = true;
			}
		}
	}

	// 最新车辆位置
	private void saveHistory_Last(String clientId, String vehicleNumber) {
		// Cleared first, as in getOBD, so a status from an earlier call is never reused. An
		// errcode other than "0" or "1" leaves it null.
		Status = null;
		// Runs on whatever thread calls it; here that is the find-car click handler.
		JSONObject js = JsonGetinfo.HistoryLonLatInfo(clientId, vehicleNumber);
		if (js == null) {
			Status = "Timeout";
			ishttp = true;
		} else {
			try {
				if (js.getString("errcode").trim().equals("0")) {
					try {
						RCVTime = js.getString("RcvTime");
					} catch (Exception e) {
						RCVTime = "null";
					}
					try {
						GPS = js.getString("GPSTime");
					} catch (Exception e) {
						GPS = "null";
					}
					try {
						// Lon, Lat and Direct arrive as strings and are parsed. A missing or
						// non-numeric value becomes 0 while Status can still end up "Success".
						Lon = Double.parseDouble(js.getString("Lon"));
					} catch (Exception e) {
						Lon = 0;
					}
					try {
						Lat = Double.parseDouble(js.getString("Lat"));
					} catch (Exception e) {
						Lat = 0;
					}
					try {
						Speed = js.getString("Speed");
					} catch (Exception e) {
						Speed = "null";
					}
					try {
						Direct = Double.parseDouble(js.getString("Direct"));
					} catch (Exception e) {
						Direct = 0;
					}
					try {
						Mileage = js.getString("Mileage");
					} catch (Exception e) {
						Mileage = "0";
					}
					ishttp = true;
					Status = "Success";
				} else if (js.getString("errcode").trim().equals("1")) {
					Status = "Error";
					ishttp = true;
				}
			} catch (Exception e) {
				Status = "Timeout";
				ishttp = true;
			}
		}
	}

}
