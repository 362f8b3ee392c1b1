/*
 * Base class for the tab fragments. It logs each lifecycle callback under one tag and keeps a
 * fragment's hidden state across recreation: onSaveInstanceState stores isHidden(), and onCreate
 * reads it back and re-applies hide or show in its own transaction. The static newInstance maps a
 * tab title to one of four subclasses.
 */
package com.quararia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
	/**
	 * Bundle key shared by onSaveInstanceState, which writes isHidden() under it, and onCreate,
	 * which reads it back.
	 */
	private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
	private static final String TAG = "BaseFragment";
	protected FragmentManager mFragmentManager = null;
	protected FragmentTransaction mFragmentTransaction = null;
	public BaseFragment() {
		super();
	}
	public void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		Log.i(TAG, "onAttach...");
	}
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.i(TAG, "onCreate...");
		// A non-null bundle means the fragment is being recreated from saved state. getBoolean
		// gives false for an absent key, so such a fragment is shown.
		if (bundle != null) {
			boolean isSupportHidden = bundle.getBoolean(STATE_SAVE_IS_HIDDEN);
			FragmentTransaction ft =  getFragmentManager()
					.beginTransaction();
			if (isSupportHidden)
				ft.hide(this);
			else {
				ft.show(this);
			}
			ft.commit();
		}
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView...");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void onSaveInstanceState(Bundle outState) 
	{ 
		// The value stored here decides in onCreate whether the recreated fragment is hidden or
		// shown.
		outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden()); 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated...");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart...");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		Log.i(TAG, "onResume...");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause...");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop...");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView...");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy...");
		super.onDestroy();
	}
	
	/**
	 * Compares newTab with four exact titles. Any other title, or null, returns null, so callers
	 * must check the result.
	 */
	public static BaseFragment newInstance(Context context, String newTab) {
		BaseFragment mFragment = null;
		if (TextUtils.equals(newTab, "数据")) {
			mFragment = new DataFragment();
		} else if (TextUtils.equals(newTab, "行程")) {
			mFragment = new LocationFragment();
		} else if (TextUtils.equals(newTab, "服务")) {
			mFragment = new ServerFragment();
		} else if (TextUtils.equals(newTab, "个性")) {
			mFragment = new CharFragment();
		}
		return mFragment;
	}
}
