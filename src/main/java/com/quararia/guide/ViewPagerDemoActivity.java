/*
 * Shows a swipeable guide of images fetched from the URLs passed in the welcomeurl extra. One page
 * and one dot are built per URL at matching indexes, and each page loads its image on a background
 * thread. Page changes go through showPage, which moves the highlighted dot and shows the start
 * button only on the last page. The start button writes the seen flag to my_pref, opens the login
 * screen and finishes this one.
 */
package com.quararia.guide;

import SWZ.MobileService.R;
import SWZ.MobileService.SwzLoginActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The first-launch guide: pages through the welcome images whose URLs SplashActivity passes as
 * "welcomeurl". The start button (on the last page) records in my_pref that the guide was seen,
 * so SplashActivity goes straight to the login screen next time, and opens the login screen.
 */
public class ViewPagerDemoActivity extends Activity {

	/**
	 * Preferences file and key shared with the code that decides whether to show this guide.
	 */
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	private String[] welcomeurl;
	private ImageView[] pages;
	private ImageView[] dots;
	private Button button_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_cycle);
		Bundle bundle = getIntent().getExtras();
		// Missing extras or key give an empty array, so the guide has no pages.
		welcomeurl = bundle == null ? null : bundle.getStringArray("welcomeurl");
		if (welcomeurl == null) {
			welcomeurl = new String[0];
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout guide_container = (LinearLayout) findViewById(R.id.guide_container);
		pages = new ImageView[welcomeurl.length];
		dots = new ImageView[welcomeurl.length];
		for (int i = 0; i < welcomeurl.length; i++) {
			// Inflated with no parent; GuideAdapter attaches and detaches the page as it scrolls.
			pages[i] = (ImageView) inflater.inflate(R.layout.viewpager_item, null);
			// The page is shown empty until its image arrives, and stays empty if the fetch fails.
			loadImage(pages[i], welcomeurl[i]);
			dots[i] = new ImageView(this);
			// Horizontal padding spaces the dots apart.
			dots[i].setPadding(5, 0, 5, 0);
			guide_container.addView(dots[i]);
		}
		button_start = (Button) findViewById(R.id.button_start);
		button_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGuided();
				Intent intent = new Intent(ViewPagerDemoActivity.this, SwzLoginActivity.class);
				startActivity(intent);
				ViewPagerDemoActivity.this.finish();
			}
		});
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuideAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// The page listener does not fire for the first page, so the initial dot and button state
		// is set here.
		showPage(0);
	}

	/** Marks the current dot; the start button shows on the last page (or at once with no pages). */
	private void showPage(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.guide_dot_white : R.drawable.guide_dot_black);
		}
		// With 3 pages the button shows at position 2; with 0 pages the bound is -1, so it shows
		// at once.
		button_start.setVisibility(position >= welcomeurl.length - 1 ? View.VISIBLE : View.GONE);
	}

	private void setGuided() {
		SharedPreferences share = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Stores the string "false", not a boolean; commit writes synchronously, so the flag is
		// saved before the login screen opens.
		share.edit().putString(KEY_GUIDE_ACTIVITY, "false").commit();
	}

	/** Fetches the image on a worker thread and sets it on the main thread. */
	private void loadImage(final ImageView view, final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Only a connect timeout is set; the read has no limit here.
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// Views may only be touched on the main thread, so the bitmap is handed over
					// with post.
					view.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure, including a bad URL, just leaves that page blank.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is reused; adding it again works because destroyItem removed it
			// first.
			container.addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
