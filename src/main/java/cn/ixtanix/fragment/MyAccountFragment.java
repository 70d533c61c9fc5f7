/*
 * Shows the account screen. On every resume it reads the stored login key and either shows a
 * not-logged-in label or asks the server for the user's data through DamaiHttpUtil2. The reply
 * arrives on mHandler, which fills the name and status labels from mUserDataParser. Clicking a row
 * opens the order list or the collection list, or toggles login. onKeyDown sends D-pad UP from the
 * order or collect rows back to the host's account button. initView runs in onActivityCreated,
 * after onCreateView has inflated vContent and before onResume, so the views exist before display
 * and the listeners use them.
 */
package cn.ixtanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtanix.activity.LoginActivity;
import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.MyCollectActivity;
import cn.ixtanix.activity.OrderListActivity;
import cn.ixtanix.model.UserData;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.utils.ViewUtils;

import java.util.HashMap;

public class MyAccountFragment extends BaseFragment implements View.OnFocusChangeListener,View.OnClickListener{


	/**
	 * Host activity, cast in initData and used for toasts, the progress dialog and as the Intent
	 * context.
	 */
	MainActivity mainActivity;
  
 
    /**
     * Shared with the network call: getUserData passes it to DamaiHttpUtil2, and mHandler later
     * reads its t field.
     */
    CommonParser<UserData> mUserDataParser;
	

    
    
    View vContent;
    
    FrameLayout fl_parent;
    
    TextView tv_login_name;
    TextView tv_login_status;
    
    RelativeLayout rl_order;
    RelativeLayout rl_collect;
    RelativeLayout rl_login_status;

    private UserData mUserData;

    /**
     * Takes the reply to getUserData. It copies mUserData from the parser before checking
     * msg.what. The labels change only for what 100 with a non-null user whose os flag is set, and
     * any other what shows the network-error toast. The progress dialog is stopped in every case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mUserData = mUserDataParser.t;
            if (msg.what == 100 && mUserData != null) {
                
            	if(mUserData.os){
            		
            		  tv_login_name.setVisibility(View.VISIBLE);
            		  tv_login_name.setText(mUserData.name);
            		  tv_login_status.setVisibility(View.VISIBLE);
            		  tv_login_status.setText("退出登录");
            		
            
            	}
                
            } else {
                mainActivity.toast("网络链接错误，请重试!");
            }
            mainActivity.stopProgressDialog();
            super.handleMessage(msg);
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		
		registerListener();
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
				
		// Kept in vContent so initView can look up the child views later.
		vContent = inflater.inflate(R.layout.myaccount_fragment, null);
		return vContent;
	}
	
	private void initData(){
		// getActivity is cast directly, so a host other than MainActivity throws
		// ClassCastException here.
		mainActivity = (MainActivity) getActivity();
		
		mUserDataParser = new CommonParser<UserData>(UserData.class);
		
	}

	private void initView() {
		
		rl_order = (RelativeLayout) vContent.findViewById(R.id.rl_order);
		rl_collect = (RelativeLayout) vContent.findViewById(R.id.rl_collect);
		rl_login_status = (RelativeLayout) vContent.findViewById(R.id.rl_login_status);
		fl_parent = (FrameLayout) vContent.findViewById(R.id.fl_parent);
		tv_login_name = (TextView)vContent.findViewById(R.id.tv_login_name);
		tv_login_status = (TextView)vContent.findViewById(R.id.tv_login_status);
		
	}

	private void registerListener() {
		
		rl_order.setOnFocusChangeListener(this);
		rl_collect.setOnFocusChangeListener(this);
		rl_login_status.setOnFocusChangeListener(this);
		
		rl_order.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		rl_login_status.setOnClickListener(this);
	}
	
	//初始化状态
	private void display() {
		
		// A null or empty login key means logged out, so the name is hidden and the status shows
		// the not-logged-in text; otherwise the user data is fetched. This runs on every onResume,
		// so coming back from LoginActivity re-reads the state.
		if(StringUtils.isNullOrEmpty(ShareperfenceUtil.getLoginKey(mainActivity))){
			tv_login_name.setVisibility(View.GONE);
			tv_login_status.setVisibility(View.VISIBLE);
			tv_login_status.setText("未登录");
			
			 UtilsLog.i("msg","dddddd");
			
		}else{
			
			 UtilsLog.i("msg","ccccccc");
			
			getUserData();
			
			
		}
		
		
		
	}
	

	/**
	 * 后台请求我的账户数据
	 */
	private void getUserData() {
		// Closed by mHandler whatever result arrives.
		mainActivity.startProgressDialog();
		
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginkey", ShareperfenceUtil.getLoginKey(getActivity()));
        DamaiHttpUtil2.getUserData(params, mUserDataParser, mHandler);
		
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing here rather than once at creation picks up a login made in another activity.
		display();
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_order:
			startActivity(new Intent(mainActivity,OrderListActivity.class));
			break;
		case R.id.rl_collect:
			startActivity(new Intent(mainActivity,MyCollectActivity.class));
			break;
		// With no key the row opens LoginActivity. With a key it logs out locally by storing an
		// empty key and resetting the labels, with no server call.
		case R.id.rl_login_status:
			
			if(StringUtils.isNullOrEmpty(ShareperfenceUtil.getLoginKey(mainActivity))){
				
				startActivity(new Intent(mainActivity,LoginActivity.class));
				
			}else{
				
				ShareperfenceUtil.setLoginKey(mainActivity, "");
				tv_login_name.setVisibility(View.GONE);
				tv_login_status.setVisibility(View.VISIBLE);
				tv_login_status.setText("未登录");
				UtilsLog.i("msg","dddddd");
			}
			break;
			
		}
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		  // Each of the three rows gets the shared ViewUtils scale effect when it gains or loses
		  // focus.
		  if (hasFocus) {
	           //获得焦点的动画  
	           ViewUtils.showOnFouseAnimation(v);
	        }else {
				ViewUtils.showLooseFouseAnimation(v);
			} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UtilsLog.d("msg", "fragment start!");
		boolean isUsed = false;
		// Only UP from the order or collect row is consumed, and focus moves to the host's account
		// tab button; every other key returns false so the activity handles it.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				&& (rl_order.hasFocus() || rl_collect.hasFocus())) {

			((MainActivity) getActivity()).myaccount_btn.requestFocus();
			isUsed = true;
		}

		return isUsed;
		
	
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Key-up events are never consumed.
		return false;
	}

}
