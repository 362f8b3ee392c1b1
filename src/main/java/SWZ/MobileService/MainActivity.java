/*
 * The main screen hosts four tab fragments that a bottom panel swaps, a side drawer with a
 * filterable expandable list of vehicles grouped by name, and a header that shows the weather for
 * the device's city. The vehicle list reads four parallel arrays, which the search box rebuilds
 * from the application object on every keystroke; it then posts a code to myHandler, which
 * refreshes the list on the main thread. For the weather, a location fix is reverse-geocoded to a
 * city, a worker thread fetches and parses weather JSON into fields and sets done, and Thread_noti
 * polls done every 100 ms before updating the header. A tab switch begins a transaction, detaches
 * the current fragment, attaches or adds the new one, then commits and records its tag in
 * currFragTag.
 */
package SWZ.MobileService;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;
import com.quararia.activity.MyAccountActivity;
import com.quararia.fragment.BaseFragment;
import com.quararia.fragment.DataFragment;
import com.quararia.ui.BottomControlPanel;
import com.quararia.ui.HeadControlPanel;
import com.ui.component.MyPhonelistDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the bottom panel callback and both expandable-list click listeners, so this activity
 * receives tab clicks and vehicle selections directly.
 */
public class MainActivity extends FragmentActivity implements
		BottomControlPanel.BottomPanelCallback, ExpandableListView.OnChildClickListener,
	  	ExpandableListView.OnGroupClickListener {
	/**
	 * Static reference assigned in onCreate, giving other classes access to the running activity.
	 */
	public static MainActivity instance = null;
	BottomControlPanel bottomPanel = null;
	HeadControlPanel headPanel = null;

	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	/**
	 * Filled only by initFragment; showFloat and closeFloat cast slot 0 to DataFragment, so they
	 * need initFragment to have run first.
	 */
	private Fragment[] mFragments = new Fragment[4];
	
	public static final int FIRST = 0;
	public static final int SECOND = 1;
	public static final int THIRD = 2;
	public static final int FORTH = 3;
	
	/**
	 * Used by loadLocationFragment as an index into mFragments to pick the fragment to hide; it
	 * must stay within 0 to 3.
	 */
	public static int currentTag;
	/**
	 * Tag of the tab fragment attached to fragment_content, with empty meaning none. It is static,
	 * so it outlives this instance, and onStop resets it.
	 */
	public static String currFragTag = "";
	
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Created in getWeather and destroyed only when a reverse-geocode result comes back failed.
	 */
	private GeoCoder mSearch_add = null;
	/**
	 * Only the first fix sets nowPoint; every later fix reverse-geocodes that same first point.
	 */
	private boolean isFirstLoc = true;
	private LatLng nowPoint;
	private String city = "";
	
	private TextView temText;
	private TextView cityText;
	private ImageView weatherImg;
	/**
	 * The weather fields are written by getWeatherjson on a worker thread and read on the main
	 * thread by showWeather, which runs only after done is true.
	 */
	private String weather = null;
	private String nowTem = null;
	private String temperature = null;
	private String wind = null;
	/**
	 * Set to "Success", "Error" or "Timeout" by the weather code; showWeather updates the header
	 * only on "Success".
	 */
	private String Status;
	private String weatherTomorrow;
	private String weatherAfter;
	
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	
	// 定位SDK的核心类
	private LocationClient mLocClient;
	
	/**
	 * Completion flag, set by the weather worker and polled on the main thread by Thread_noti.
	 */
	private boolean done = false;
	
	Intent intentUpate;
	
	private RelativeLayout blockBack;
	
	private EditText vehicle_search;
	private ExpandableListView expandableListView;
	/**
	 * Parallel arrays: group names, plus per group the car numbers, object ids and owners, where
	 * [i][j] in each 2-D array is the same vehicle. The adapter reads them on every call, so any
	 * swap must be followed by notifyDataSetChanged.
	 */
	private String[] str_group_items;
	private String[][] str_child_items;
	private String[][] str_objectid;
	private String[][] str_carowner;
	/**
	 * Status-bar height from the last window-focus change; it is static and stays 0 until the
	 * first focus.
	 */
	private static int top;
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private LinearLayout leftdrawer;
	private ImageView ser_DeleteText;
	private OnGetGeoCoderResultListener listener;
	
	private ExpandInfoAdapter adapter = new ExpandInfoAdapter();
	
	/**
	 * Message codes: 0 is first setup (attach adapter, collapse all), 1 refreshes after the filter
	 * matched everything, 2 hides the list when nothing matched, and 3 refreshes with all groups
	 * expanded so the matches show. A Handler made without a Looper binds to the thread that
	 * builds the activity, which is the main thread.
	 */
	Handler myHandler = new Handler()
	{  
	    public void handleMessage(Message msg)
	    {   
	    	switch (msg.what)
	    	{
	    	case 0:
	    		
	    		expandableListView.setVisibility(View.VISIBLE);
			   expandableListView.setAdapter(adapter); 
			   adapter.notifyDataSetChanged();
			   // Uses the group array as it stands when the message is handled; the filter swaps
			   // the arrays before sending, so the count matches what the adapter reports.
			   for (int i = 0; i < str_group_items.length; i++)
			   {
		           expandableListView.collapseGroup(i);//关闭所有group
			   }	
	    		System.out.println("Handler--1");
	    		break;
	    	case 1:
	    		expandableListView.setVisibility(View.VISIBLE);
	    		adapter.notifyDataSetChanged();
			   for (int i = 0; i < str_group_items.length; i++)
			   {
		           expandableListView.collapseGroup(i);//关闭所有group
			   }	
			   System.out.println("Handler--1");
    		break;
	    	case 2:
	    		expandableListView.setVisibility(View.GONE);
	    		System.out.println("Handler--2");
	    		break;
	    	case 3:
	    		expandableListView.setVisibility(View.VISIBLE);
				   adapter.notifyDataSetChanged();
				   for (int i = 0; i < str_group_items.length; i++)
				   {
			            expandableListView.expandGroup(i);
				   }	
				   System.out.println("Handler--3");
	    		break;
	    	}
	    	super.handleMessage(msg);
	    }
	};
	
	   Handler handler_weather=new Handler();
	   /**
	    * Runs on its own Thread, started from the reverse-geocode callback, because getWeatherjson
	    * blocks on a network fetch. With no city it marks Error and sets done, so the poll ends.
	    */
	   Runnable Thread_weather=new Runnable(){
	         public void run() {
	          if(!city.equals("")){
	              getWeatherjson(city);
	          }else {
	           done=true;
	           Status="Error";
	          }
	     }};

	   Handler handler_noti=new Handler();
	   /**
	    * Runs on the main thread and re-posts itself every 100 ms until done is true. It then
	    * shows the weather and removes any pending callbacks.
	    */
	   Runnable Thread_noti=new Runnable(){
	         public void run() {
	          if(done){
	          	showWeather();
	          	handler_weather.removeCallbacks(Thread_weather); 
	          	handler_noti.removeCallbacks(Thread_noti); 
	          }else{ 
	              handler_noti.postDelayed(Thread_noti, 100);
	           }
	          }};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDrawerLayou must come before initUI, whose header button opens the drawer it sets
		// up.
		setContentView(R.layout.activity_main);
		initDrawerLayou();
		intentUpate =new Intent();
		// The service is started through this action (again in onRestart), and the same intent
		// stops it in onStop and on exit.
		intentUpate.setAction("newswz.update.com");
		// The service is stopped again in onStop and on the exit key, then restarted in onRestart.
		startService(intentUpate);
		instance = this;
		initUI();
		getWeather();
		// Must be set before setDefaultFirstFragment, which begins a transaction on it and also
		// needs bottomPanel from initUI.
		fragmentManager = getSupportFragmentManager();
		setDefaultFirstFragment("数据");
	}
	
	/**
	 * Finds the drawer, fills its vehicle list, then adds the shadow and toggle; the toggle is
	 * synced again in onPostCreate and onConfigurationChanged.
	 */
	private void initDrawerLayou() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		initLeftDrawer();
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private void initLeftDrawer() {
		leftdrawer=(LinearLayout)findViewById(R.id.leftdrawer);
		
		str_group_items = null;
		str_child_items = null;
		str_objectid = null;
		str_carowner = null;
		
		// The cast needs the manifest to declare MapKeyApplication as the application class, or it
		// throws ClassCastException. These arrays are the full master lists; the filter later
		// replaces the fields with filtered copies.
		MapKeyApplication setstring = (MapKeyApplication)getApplicationContext();
		str_child_items = setstring.getVehiclenum();
		str_objectid = setstring.getObjectid();
		str_carowner = setstring.getCarowner();
		str_group_items = setstring.getGroupname();
		
		expandableListView = (ExpandableListView)findViewById(R.id.id_expandablelist_serach);

		expandableListView.setGroupIndicator(null);
		expandableListView.setVerticalScrollBarEnabled(false);
		expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setCacheColorHint(Color.TRANSPARENT);
		expandableListView.setDividerHeight(0);
		expandableListView.setGroupIndicator(null); // 去掉默认带的箭头
	
		ColorDrawable drawable_tranparent_ = new ColorDrawable(Color.TRANSPARENT);
		expandableListView.setSelector(drawable_tranparent_);
		
		// Goes through the queue rather than setting the adapter here, so the list is set up after
		// the current main-thread work finishes.
		Message message = new Message();
	    message.what=0;
	    myHandler.sendMessage(message);

		vehicle_search = (EditText)findViewById(R.id.car_search);
		vehicle_search.clearFocus();
		
		ser_DeleteText = (ImageView) findViewById(R.id.item_DeleteText);
		ser_DeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vehicle_search.setText("");
			}
		});
		
		vehicle_search.addTextChangedListener(new TextWatcher() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Message message = new Message();

				HashMap<String, List<String>> map_car = new HashMap<String, List<String>>();
				HashMap<String, List<String>> map_id = new HashMap<String, List<String>>();
				HashMap<String, List<String>> map_owner = new HashMap<String, List<String>>();
				MapKeyApplication setstring = (MapKeyApplication) getApplicationContext();

				str_child_items = setstring.getVehiclenum();
				str_objectid = setstring.getObjectid();
				str_group_items = setstring.getGroupname();
				str_carowner = setstring.getCarowner();

				for (int i = 0; i < str_group_items.length; i++) {
					List<String> set_car = map_car.get(str_group_items[i]);
					List<String> set_id = map_id.get(str_group_items[i]);
					List<String> set_owner = map_owner.get(str_group_items[i]);

					for (int j = 0; j < str_child_items[i].length; j++) {

						// The query is upper-cased but the car number is not, so it is a
						// case-sensitive substring test. For example, "a1" becomes "A1" and
						// matches "XA123" but not "xa123". Empty text gives index 0 for every car,
						// so all vehicles match and code 1 collapses the full list.
						int index = str_child_items[i][j].indexOf(vehicle_search.getText().toString().toUpperCase());
						if (index != -1) {
							if (set_car == null) {
								set_car = new ArrayList<String>();
							}

							set_car.add(str_child_items[i][j]);
							map_car.put(str_group_items[i], set_car);

							if (set_id == null) {
								set_id = new ArrayList<String>();
							}
							set_id.add(str_objectid[i][j]);
							map_id.put(str_group_items[i], set_id);

							if (set_owner == null) {
								set_owner = new ArrayList<String>();
							}
							set_owner.add(str_carowner[i][j]);
							map_owner.put(str_group_items[i], set_owner);
						}
					}
				}

				// Nothing matched: the list is hidden, and the fields still hold the master arrays
				// reloaded above.
				if (map_car.size() <= 0) {
					message.what = 2;
					myHandler.sendMessage(message);
				} else {
					String[] search_group = new String[map_car.size()];
					String[][] search_child = new String[map_car.size()][];
					String[][] search_objectid = new String[map_id.size()][];
					String[][] search_owner = new String[map_id.size()][];

					// HashMap key order is unspecified, so filtered groups may appear in a
					// different order from the master list. The three maps share the same keys, so
					// index k lines up across all four arrays.
					int k = 0;
					for (String key : map_car.keySet()) {
						search_group[k] = key;
						search_child[k] = map_car.get(key).toArray(new String[map_car.get(key).size()]);
						search_objectid[k] = map_id.get(key).toArray(
								new String[map_id.get(key).size()]);
						search_owner[k] = map_owner.get(key).toArray(
								new String[map_owner.get(key).size()]);
						k++;
					}
					
			    	if (search_owner != null)
			    		str_carowner = search_owner;
			    	else str_carowner = null;
			    	
			    	if (search_child != null)
			    		str_child_items = search_child;
			    	else str_child_items = null;
			    	
			    	if (search_objectid != null)
			    		str_objectid = search_objectid;
			    	else str_objectid = null;
			    	
			    	if (search_group != null)
	                    str_group_items = search_group;
	                else str_group_items = null;
			    	
			    	// s is the whole current text. Empty text collapses every group, and any query
			    	// expands them all.
			    	if(s.length()==0)
					{
						message.what=1;
					    myHandler.sendMessage(message);
					}
			    	else {
			    		message.what=3;
					    myHandler.sendMessage(message);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the box has text.
				if (s.length() == 0) {
					ser_DeleteText.setVisibility(View.GONE);
				} else {
					ser_DeleteText.setVisibility(View.VISIBLE);
				}
			}				
		}); 
	}

	/**
	 * The client runs with GPS on and bd09ll coordinates. Each fix reaches MyLocationListenner,
	 * which requests a reverse geocode; the result callback below sets city and starts the weather
	 * worker and poll.
	 */
	private void getWeather() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		mSearch_add = GeoCoder.newInstance();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();

		listener = new OnGetGeoCoderResultListener() {
					public void onGetGeoCodeResult(GeoCodeResult result) {
						if (result != null) {
							if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							}
						}
					}

					 public void onGetReverseGeoCodeResult(
							 ReverseGeoCodeResult result) {
						// A null or failed result still continues into the block below. Any
						// exception there leaves city empty, so the worker reports Error and the
						// poll ends.
						if (result == null
								|| result.error != SearchResult.ERRORNO.NO_ERROR) {
							mSearch_add.destroy();
							mLocClient.stop();
							Toast.makeText(MainActivity.this, "定位失败!", Toast.LENGTH_LONG).show();
						}
						try {
							if (result.getAddressDetail().city.equals("")) {
								city = "";
							} else {
								city = result.getAddressDetail().city;
							}
						} catch (Exception e) {
							city = "";
						}
						
						 // Worker and poll start together; the poll stops itself once the worker
						 // sets done.
						 new Thread(Thread_weather).start();
						 handler_noti.post(Thread_noti);
						
						// Stopping the client after the first reverse-geocode result normally
						// limits the weather fetch to once per start.
						mLocClient.stop();
					} 
				};
		mSearch_add.setOnGetGeoCodeResultListener(listener);
	}

	/**
	 * Only the data tab gets a header title; every other tag clears it.
	 */
	private void setFragmentUI(String flag) {
		if (flag.equals("数据")) {
			headPanel.setMiddleTitle("掌上安行");
		} else {
			headPanel.setMiddleTitle("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initUI() {
		// Header views are looked up inside head_layout, since they belong to the included header
		// rather than the activity root.
		temText = (TextView) findViewById(R.id.head_layout).findViewById(
				R.id.tem_text);
		cityText = (TextView) findViewById(R.id.head_layout).findViewById(
				R.id.city_text);
		weatherImg = (ImageView) findViewById(R.id.head_layout).findViewById(
				R.id.weather_img);
		blockBack = (RelativeLayout)findViewById(R.id.head_layout).findViewById(R.id.block_back);
		blockBack.setVisibility(RelativeLayout.VISIBLE);
		blockBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(leftdrawer);
			}
		});
		
		ImageView phone_block = (ImageView) findViewById(R.id.head_layout).findViewById(R.id.phone_image);
		phone_block.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyPhonelistDialog dialog = new MyPhonelistDialog(MainActivity.this);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);	
				ListView listview = (ListView) dialog.findViewById(R.id.myspinner_list);
				// getData supplies the single row; the click handler ignores the position, so any
				// row brings up the same prompt.
				listview.setAdapter(new ArrayAdapter<String>(MainActivity.this,android.R.layout.simple_expandable_list_item_1,getData()));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// The try only guards building and showing the confirmation dialog. The
						// call intent starts later, in the button's own callback.
						try {					
							new AlertDialog.Builder(MainActivity.this)
							.setTitle("确认")
							.setMessage("是否拨打安行服务热线？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent phoneIntent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:4000000000"));  
											
									         startActivity(phoneIntent); 
										}
									}).setNegativeButton("否", null).show();
						} catch (Exception e) {
							Toast.makeText(MainActivity.this, "error",Toast.LENGTH_LONG).show();
						}
					}
				});			
			}
		});

		bottomPanel = (BottomControlPanel) findViewById(R.id.bottom_layout);
		if (bottomPanel != null) {
			bottomPanel.initBottomPanel();
			bottomPanel.setBottomCallback(this);
		}
		headPanel = (HeadControlPanel) findViewById(R.id.head_layout);
		if (headPanel != null) {
			headPanel.initHeadPanel();
		}
	}
	
	private List<String> getData() {
		 List<String> list = new ArrayList<String>();
		 list.add("全国服务热线");
		 return list;
	 }

	/**
	 * Ids 1, 2, 4 and 5 pick tab tags. Id 3 opens the account activity without changing the tab,
	 * and any other id does nothing.
	 */
	@Override
	public void onBottomPanelClick(int itemId) {
		String tag = "";
		if (itemId == 1) {
			tag = "数据";
			setFragmentUI(tag);
			setTabSelection(tag);
		} else if (itemId == 2) {
			tag = "行程";
			setFragmentUI(tag);
			setTabSelection(tag);
		} else if (itemId == 3) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MyAccountActivity.class);
			startActivity(intent);
		} else if (itemId == 4) {
			tag = "服务";
			setFragmentUI(tag);
			setTabSelection(tag);
		} else if (itemId == 5) {
			tag = "个性";
			setFragmentUI(tag);
			setTabSelection(tag);
		}
	}

	/**
	 * setTabSelection needs fragmentManager, and defaultBtnChecked needs bottomPanel, so both must
	 * already be initialised.
	 */
	private void setDefaultFirstFragment(String tag) {
		Log.i("log", "setDefaultFirstFragment enter... currFragTag = "
				+ currFragTag);
		setTabSelection(tag);
		bottomPanel.defaultBtnChecked();
		Log.i("log", "setDefaultFirstFragment exit...");
	}

	/**
	 * Begins a fresh transaction and drops any uncommitted one. Because it is non-null,
	 * ensureTransaction reuses it without adding the fade transition.
	 */
	public void setTabSelection(String tag) {
		fragmentTransaction = fragmentManager.beginTransaction();
		switchFragment(tag);
	}

	/**
	 * Commits only if something was queued; currFragTag changes only on a commit, and clearing the
	 * field lets the next switch begin anew.
	 */
	private void commitTransactions(String tag) {
		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			currFragTag = tag;
			fragmentTransaction = null;
		}
	}

	/**
	 * Begins a fade transaction only when none is pending, so the detach and attach of one switch
	 * share a single commit.
	 */
	private FragmentTransaction ensureTransaction() {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return fragmentTransaction;
	}

	/**
	 * A detached fragment is reattached, which rebuilds its view. A never-added one is added under
	 * its tag so getFragment can find it later. An already attached fragment queues nothing.
	 */
	private void attachFragment(int layout, Fragment f, String tag) {
		if (f != null) {
			if (f.isDetached()) {
				ensureTransaction();
				fragmentTransaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				fragmentTransaction.add(layout, f, tag);
			}
		}
	}

	/**
	 * Looks the fragment up by tag in the manager and creates a new one only when none has been
	 * added.
	 */
	private Fragment getFragment(String tag) {
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f == null) {
			f = BaseFragment.newInstance(getApplicationContext(), tag);
		}
		return f;
	}

	/**
	 * Detaching destroys the view but keeps the fragment in the manager, so it can be found by tag
	 * and reattached.
	 */
	private void detachFragment(Fragment f) {
		if (f != null && !f.isDetached()) {
			ensureTransaction();
			fragmentTransaction.detach(f);
		}
	}

	/**
	 * Example: current "数据", click "行程": 数据 is detached, 行程 is added the first time, and the
	 * commit sets currFragTag. Clicking 数据 again detaches 行程 and reattaches 数据. Reselecting the
	 * current tag does nothing.
	 */
	private void switchFragment(String tag) {
		if (!TextUtils.equals(tag, currFragTag)) {
			if (currFragTag != null && !currFragTag.equals("")) {
				detachFragment(getFragment(currFragTag));
			}
			attachFragment(R.id.fragment_content, getFragment(tag), tag);
			commitTransactions(tag);
		}
	}
	
	/**
	 * Acts on whichever tab is current. Detaching and reattaching it in one transaction recreates
	 * its view, so it picks up the newly selected vehicle.
	 */
	private void switchFragmentforloc() {
		fragmentTransaction = fragmentManager.beginTransaction();

		// With no current tab, the transaction begun above stays uncommitted until setTabSelection
		// replaces it.
		if (!TextUtils.isEmpty(currFragTag)) {
			detachFragment(getFragment(currFragTag));
			ensureTransaction();
			fragmentTransaction.attach(getFragment(currFragTag));
			commitTransactions(currFragTag);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clearing currFragTag makes the next switchFragment skip the detach step.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopService(intentUpate);
		currFragTag = "";
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped the update service: start it again on the way back.
		startService(intentUpate);
	}
	
	/**
	 * Not calling super skips saving view and fragment state into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Returns the static status-bar height, which is 0 until the window has first had focus.
	 */
	public int getTop() {
		return top;
	}

	/**
	 * The top of the visible display frame is where the content starts below the status bar.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// 状态栏高度
		top = rect.top;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Two back presses within 2000 ms exit. Example: a second press 1500 ms after the
			// first exits, while one at 2500 ms shows the toast again and restarts the window.
			// Exiting also finishes the login activity through its static instance, when there is
			// one (a restored process starts here without it).
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				stopService(intentUpate);
				this.finish();
				if (SwzLoginActivity.instance != null) SwzLoginActivity.instance.finish();
			}
			
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Null fixes are ignored. Otherwise every fix requests a reverse geocode of nowPoint, whose
	 * result goes to the listener set in getWeather.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			if (isFirstLoc) {
				isFirstLoc = false;
				nowPoint = new LatLng(location.getLatitude(), location
						.getLongitude());
			}
			mSearch_add.reverseGeoCode(new ReverseGeoCodeOption()
					.location(nowPoint));
	}

		public void onReceivePoi(BDLocation poiLocation) {
	}
	}

	/**
	 * On Error or Timeout the header keeps its layout values.
	 */
	private void showWeather() {
		if (!"Success".equals(Status)) {
			System.out.println("天气获取json失败");
		} else {
			cityText.setText(city);
			temText.setText(temperature);
			setWeatherImg();
		}
	}

	/**
	 * Exact matches cover clear, cloudy and overcast; substring matches cover rain, snow, dust,
	 * sand, fog and haze. Rain is tested first, so "雨夹雪" shows the rainy image. Text that matches
	 * none leaves the image unchanged.
	 */
	private void setWeatherImg() {
		if (weather.equals("晴")) {
			weatherImg.setImageResource(R.drawable.weather_fine_img);
		} else if (weather.indexOf("雨") != -1) {
			weatherImg.setImageResource(R.drawable.weather_rainy_img);
		} else if (weather.indexOf("雪") != -1) {
			weatherImg.setImageResource(R.drawable.weather_snowy_img);
		} else if (weather.equals("多云") || weather.equals("阴")) {
			weatherImg.setImageResource(R.drawable.weather_cloudy_img);
		} else if (weather.indexOf("尘") != -1 || weather.indexOf("沙") != -1
				|| weather.indexOf("尘") != -1 || weather.indexOf("雾") != -1
				|| weather.indexOf("霾") != -1) {
			weatherImg.setImageResource(R.drawable.weather_fog_img);
		}
	}

	/*
	 * 解析天气状况Json，获取天气数据
	 */
	public void getWeatherjson(String city)
	{
		// Runs on the worker thread. A null response means Timeout.
		JSONObject js =JsonGetinfo.getWeather(city);
		if (js == null) {
			Status = "Timeout";
		} else {
			try {
				// error "0" leads to results[0].weather_data, where entries 0, 1 and 2 fill
				// today's fields and the next two days' weather. Each key has its own try, so a
				// missing key yields "" instead of aborting. Fewer than three entries throws to
				// the outer catch and gives Timeout, leaving the fields already read in place.
				if ((js.getString("error")).trim().equals("0")) {
					JSONArray weather_data = js.getJSONArray("results")
							.getJSONObject(0).getJSONArray("weather_data");

					JSONObject jsonObject = weather_data.getJSONObject(0);

					try {
						weather = jsonObject.getString("weather");
					} catch (JSONException e) {
						weather = "";
					}

					try {
						nowTem = jsonObject.getString("data");
					} catch (JSONException e) {
						nowTem = "";
					}

					try {
						temperature = jsonObject.getString("temperature");
					} catch (JSONException e) {
						temperature = "";
					}

					try {
						wind = jsonObject.getString("wind");
					} catch (JSONException e) {
						wind = "";
					}

					jsonObject = weather_data.getJSONObject(1);

					try {
						weatherTomorrow = jsonObject.getString("weather");
					} catch (JSONException e) {
						weatherTomorrow = "";
					}

					jsonObject = weather_data.getJSONObject(2);

					try {
						weatherAfter = jsonObject.getString("weather");
					} catch (JSONException e) {
						weatherAfter = "";
					}

					Status = "Success";
					done = true;
				} else if ((js.getString("status")).trim().equals("-3")) {
					Status = "Error";
				} else if ((js.getString("error")).trim().equals("-2")) {
					Status = "Error";
				}
			} catch (JSONException e) {
				Status = "Timeout";
			}
		}
		// A failed lookup ends the wait too, so Thread_noti stops re-posting itself.
		done = true;
	}
	
	private void showFloat() {
		((DataFragment)mFragments[0]).nohideDesk();
	}

	private void closeFloat() {
		((DataFragment)mFragments[0]).hideDesk();
	}
	
	/**
	 * Adds slots 0, 2 and 3 in one transaction under class-name tags, not the tab tags getFragment
	 * uses. showPosition 0 indexes the varargs, so slot 0 is shown and the others are hidden.
	 */
	public void initFragment(){
		mFragments[0] = BaseFragment.newInstance(getApplicationContext(), "数据");
		mFragments[1] = BaseFragment.newInstance(getApplicationContext(), "行程");
		mFragments[2] = BaseFragment.newInstance(getApplicationContext(), "服务");
		mFragments[3] = BaseFragment.newInstance(getApplicationContext(), "个性");
		loadMultipleRootTransaction(fragmentManager, R.id.fragment_content,0, mFragments[0], mFragments[2], mFragments[3]);
	}
	
	/**
	 * Attaches or adds locFragment under its class name and hides mFragments[currentTag] in the
	 * same commit.
	 */
	public void loadLocationFragment(FragmentManager fragmentManager,
			int containerId, Fragment locFragment) {
		FragmentTransaction ft = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		String toName = locFragment.getClass().getName();
		if (locFragment.isDetached()) {
			ft.attach(locFragment);
		} else if (!locFragment.isAdded()) {
			ft.add(containerId, locFragment, toName);
		}
		ft.hide(mFragments[currentTag]);
		ft.commit();
	}

	/**
	 * Each fragment is added under its class name, so fragments of one class share a tag and
	 * findFragmentByTag returns only one of them.
	 */
	public void loadMultipleRootTransaction(FragmentManager fragmentManager, int containerId, int showPosition, Fragment... tos){
	bottomPanel.defaultBtnChecked();	
	FragmentTransaction ft = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			for (int i = 0; i < tos.length; i++) {
				Fragment to = tos[i];
				String toName = to.getClass().getName();	
				ft.add(containerId, to, toName);
				//只显示底部导航栏选择的Fragment
				if (i != showPosition) {
					ft.hide(to);
				}
			}
			ft.commit();
		}
	
	/**
	 * Reads the activity's arrays live on every call, so it always reflects whichever arrays,
	 * master or filtered, are current.
	 */
	public class ExpandInfoAdapter extends BaseExpandableListAdapter
	{
		LinearLayout mGroupLayout;
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return str_child_items[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return str_child_items[groupPosition].length;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// A view is inflated only when no recycled one is given. The background is set on
			// every call because a recycled row may have been the last child before.
			if (convertView == null)
			{
				// 重用 R.layout.child_item
				convertView = LayoutInflater.from(MainActivity.this)
						.inflate(R.layout.child_item, null);
			}
			
			if(isLastChild)
			{
				convertView.setBackgroundResource(R.drawable.child_end_3_selector);
			
			}
			else convertView.setBackgroundResource(R.drawable.child_3_selector);
			// TextView 显示该child文本信息
			
			TextView txt_child = (TextView) convertView.findViewById(R.id.id_child_txt);

			// The owner comes from the same [group][child] slot as the car number.
			txt_child.setText(str_child_items[groupPosition][childPosition] +" -- " + str_carowner[groupPosition][childPosition]);
		
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return str_group_items[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return str_group_items.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null)
			{
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.group_item, null);
			}
			// Expanded groups get group_end_3 and collapsed ones group_3, so the header changes
			// shape when its children show.
			if(isExpanded){
				convertView.setBackgroundResource(R.drawable.group_end_3);
			}
			else convertView.setBackgroundResource(R.drawable.group_3);
			// TextView 显示该group文本信息
			TextView txt_group = (TextView) convertView.findViewById(R.id.id_group_txt);
			txt_group.setText(str_group_items[groupPosition]);
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}

	/**
	 * Returning false keeps the list's default expand and collapse on group clicks.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	/**
	 * Positions are copied to finals for the inner classes. On confirm, the car number and object
	 * id go to the application, the drawer closes and the current tab is rebuilt. Returning false
	 * leaves default click handling on.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		final int groupPoint = groupPosition;
		final int childPoint = childPosition;
		try {
			// Positions refer to the arrays the adapter is showing, so after a filter they index
			// the filtered arrays.
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("确认")
					.setMessage(str_child_items[groupPosition][childPosition] + "是否切换车辆?")
					.setPositiveButton("是",new DialogInterface.OnClickListener() 
					{
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										new Thread(new Runnable(){
											@Override
											public void run() {
												MapKeyApplication setstring = (MapKeyApplication)getApplicationContext();
												// 给应用程序赋值
												setstring.setCarNum(str_child_items[groupPoint][childPoint]);
												setstring.setClientID(str_objectid[groupPoint][childPoint]);				
											}
										}).start();
										mDrawerLayout.closeDrawer(leftdrawer);
										switchFragmentforloc();
										
									} catch (Exception e) 
									{
										Toast.makeText(MainActivity.this, "error010", Toast.LENGTH_LONG).show();
									}
								}
							}).setNegativeButton("否", null).show();
		} catch (Exception e) {
			Toast.makeText(this, "error011", Toast.LENGTH_LONG).show();
		}
        return false;
	}

	/**
	 * Syncing after the activity's state is restored makes the toggle indicator match whether the
	 * drawer is open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	/**
	 * Passes configuration changes to the toggle so it can refresh its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
}
