/*
 * Every tab fragment must implement onKeyDown and onKeyUp, and can use mContext and mInflater from
 * onAttach onward. The host is cast to MainActivity, so these fragments can only be attached to
 * that activity, and the inflater is taken from that host.
 */
package cn.ixtanix.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import cn.ixtanix.activity.MainActivity;

/**
 * Base of the tabs hosted by MainActivity. The host and its inflater are kept on attach, before
 * onCreate runs; MainActivity hands every key to the current tab first.
 */
public abstract class BaseFragment extends Fragment {

	protected MainActivity mContext;

	protected LayoutInflater mInflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (MainActivity) activity;
		mInflater = activity.getLayoutInflater();
	}

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract boolean onKeyUp(int keyCode, KeyEvent event);
}
