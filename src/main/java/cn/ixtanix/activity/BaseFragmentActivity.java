package cn.ixtanix.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Fragment基类
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

}
