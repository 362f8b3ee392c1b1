/*
 * Decides on launch whether to show the guide pages or go straight to login. isFirstEnter treats
 * the launch as a first entry unless the my_pref file stores "false" under guide_activity. On a
 * first entry, startGuide reads the welcome JSON on an IO thread and pulls one logoUrl from each
 * entry of its url array. Back on the main thread it opens ViewPagerDemoActivity with those URLs,
 * or opens the login screen if parsing fails. Every path finishes this activity before starting
 * the next one, so Back never returns here.
 */
package SWZ.MobileService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.common.funtion.JsonOtherInfo;
import com.quararia.guide.ViewPagerDemoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends Activity {
	
	
	/**
	 * isFirstEnter reads the guide flag from this preferences file under KEY_GUIDE_ACTIVITY.
	 */
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class name is passed only to get past isFirstEnter's non-null, non-empty check.
		if(isFirstEnter(SplashActivity.this, SplashActivity.this.getClass().getName()))
		{
			startGuide();
		}	
		else
		{
			finish();
			Intent intent = new Intent(this, SwzLoginActivity.class);
			startActivity(intent);
		}
		
	}
	
	void startGuide()
	{
		// The JSON is read on Schedulers.io() and the result is observed on the main thread, where
		// starting an activity is allowed.
		Observable.create(new Observable.OnSubscribe<String[]>() {
			
			@Override
			public void call(Subscriber<? super String[]> subscriber) {
				JSONObject jo=JsonOtherInfo.getWelcome();
				JSONArray jsurl;
				try {
					// A missing url key throws JSONException, which is reported through onError
					// and ends on the login screen.
					jsurl = jo.getJSONArray("url");
					String[] wurl=new String[jsurl.length()];
					for(int i=0;i<jsurl.length();i++)
					{						
						JSONObject ja=jsurl.getJSONObject(i);
						// Order is preserved: [{"logoUrl":"a"},{"logoUrl":"b"}] becomes {"a","b"}.
						// An entry without logoUrl aborts the whole list.
						wurl[i]=ja.getString("logoUrl");
					}
					subscriber.onNext(wurl);
				} catch (JSONException e) {
					e.printStackTrace();
					subscriber.onError(e);
				}							
					
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String[]>() {

			@Override
			public void onCompleted() {
				
			}

			@Override
			public void onError(Throwable throwable) {
				// Any parsing error falls back to the login screen, the same target as the
				// non-first-entry path.
				SplashActivity.this.finish();
				Intent intent = new Intent(SplashActivity.this, SwzLoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void onNext(String[] wurl) {
				SplashActivity.this.finish();
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, ViewPagerDemoActivity.class);
				Bundle bundle=new Bundle();
				// The URL array goes to the guide screen under key welcomeurl. An empty url array
				// passes through as a zero-length array.
				bundle.putStringArray("welcomeurl",wurl);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	

	/**
     * 判断该activity是不是第一次启动
     * @param context
     * @param activityName
     * @return
     */
    private boolean isFirstEnter(Context context, String activityName) {
        if (context == null || activityName == null
                || "".equalsIgnoreCase(activityName)){
            return false;
        }
        // guide_activity 为 "false" 时表示引导页已看过
        boolean flag = true;
        SharedPreferences share = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE);
      
        // Only a stored "false", in any letter case, marks the guide as seen. A missing key
        // defaults to "" and so still counts as a first entry.
        if (share.getString(KEY_GUIDE_ACTIVITY, "").equalsIgnoreCase("false")) {
        	flag=false;
		}
        
        return flag;
    }
	

}
