/*
 * Shows a grid of nine category tiles, animates each tile as it gains or loses focus, and opens
 * ProjectListActivity with the chosen tile's category id and title when one is clicked. The layout
 * is inflated in onCreateView. onActivityCreated then looks up the tiles and attaches this
 * fragment as their focus and click listener, so the tile fields stay null until that point.
 * onKeyDown moves focus from four of the tiles to the host MainActivity's type_btn when the up key
 * is pressed.
 */
package cn.ixtanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.ProjectListActivity;
import cn.ixtanix.model.AnimationModel;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.utils.ViewUtils;

public class TypeFragment extends BaseFragment implements View.OnFocusChangeListener,View.OnClickListener{
	/**
	 * Tile views, each looked up from vContent in initView; they are null until onActivityCreated
	 * has run.
	 */
	RelativeLayout rl_concert,rl_music,rl_sport,rl_child,rl_huaju,rl_dance,rl_quyi,rl_xiuxian,rl_zhoubian;
    View vContent;
    /**
     * Category ids that onClick sends as the categoryId extra; they are strings, not numbers, and
     * CHILD breaks the 1 to 8 run with 100.
     */
    public static final String CONCERT = "1";//演唱会
    public static final String MUSIC = "2";//音乐会
    public static final String HUAJU = "3";//话剧歌剧
    public static final String DANCE = "4";//舞蹈芭蕾
    public static final String QUYI = "5";//曲艺杂坛
    public static final String SPORT = "6";//体育比赛
    public static final String XIUXIAN = "7";//度假休闲
    public static final String ZHOUBIAN = "8";//明星周边
    public static final String CHILD = "100";//儿童亲子
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before registerListener, because registerListener dereferences the
		// tile fields that initView fills. Both rely on vContent, which the fragment lifecycle
		// sets in onCreateView before this callback.
		initView();
		registerListener();
		display();
	}
	
	private void display(){
		
	}

	private void registerListener() {
		rl_concert.setOnFocusChangeListener(this);
		rl_music.setOnFocusChangeListener(this);
		rl_sport.setOnFocusChangeListener(this);
		rl_child.setOnFocusChangeListener(this);
		rl_huaju.setOnFocusChangeListener(this);
		rl_dance.setOnFocusChangeListener(this);
		rl_quyi.setOnFocusChangeListener(this);
		rl_xiuxian.setOnFocusChangeListener(this);
		rl_zhoubian.setOnFocusChangeListener(this);
		rl_concert.setOnClickListener(this);
		rl_music.setOnClickListener(this);
		rl_sport.setOnClickListener(this);
		rl_child.setOnClickListener(this);
		rl_huaju.setOnClickListener(this);
		rl_dance.setOnClickListener(this);
		rl_quyi.setOnClickListener(this);
		rl_xiuxian.setOnClickListener(this);
		rl_zhoubian.setOnClickListener(this);
	}

	private void initView() {
		rl_concert = (RelativeLayout) vContent.findViewById(R.id.rl_concert);
		rl_music = (RelativeLayout) vContent.findViewById(R.id.rl_music);
		rl_sport = (RelativeLayout) vContent.findViewById(R.id.rl_sport);
		rl_child = (RelativeLayout) vContent.findViewById(R.id.rl_child);
		rl_huaju = (RelativeLayout) vContent.findViewById(R.id.rl_huaju);
		rl_dance = (RelativeLayout) vContent.findViewById(R.id.rl_dance);
		rl_quyi = (RelativeLayout) vContent.findViewById(R.id.rl_quyi);
		rl_xiuxian = (RelativeLayout) vContent.findViewById(R.id.rl_xiuxian);
		rl_zhoubian = (RelativeLayout) vContent.findViewById(R.id.rl_zhoubian);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the inflater does not apply the root's XML layout
		// parameters; the view is kept in vContent for initView.
		vContent = inflater.inflate(R.layout.type_fragment, null);
		return vContent;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		UtilsLog.i("msg", "focus!");
		// The switch fills in toX and toY, which differ by tile: rl_concert gets 1.148 and 1.078,
		// and rl_sport gets 1.16 and 1.14. An unknown id leaves the AnimationModel with whatever
		// values its constructor gave it.
		AnimationModel am = new AnimationModel();
		switch (v.getId()) {
		case R.id.rl_concert:
			am.toX = 1.148F;
			am.toY = 1.078F;
			break;
		case R.id.rl_music:
			am.toX = 1.085F;
			am.toY = 1.15F;
			break;
		case R.id.rl_sport:
			am.toX = 1.16F;
			am.toY = 1.14F;
			break;
		case R.id.rl_child:
			am.toX = 1.16F;
			am.toY = 1.14F;
			break;
		case R.id.rl_huaju:
			am.toX = 1.085F;
			am.toY = 1.15F;
			break;
		case R.id.rl_dance:
			am.toX = 1.16F;
			am.toY = 1.14F;
			break;
		case R.id.rl_quyi:
			am.toX = 1.16F;
			am.toY = 1.14F;
			break;
		case R.id.rl_xiuxian:
			am.toX = 1.148F;
			am.toY = 1.078F;
			break;
		case R.id.rl_zhoubian:
			am.toX = 1.148F;
			am.toY = 1.078F;
			break;

		default:
			break;
		}
		// The same model goes to both the gain and the loss animation, so a tile uses matching
		// values on the way in and on the way out.
		if (hasFocus) {
			ViewUtils.showOnFouseAnimation(v,am);
		}else {
			ViewUtils.showLooseFouseAnimation(v,am);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each case adds the categoryId constant and a title string as extras, which
		// ProjectListActivity receives under these keys.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_concert:
			intent.putExtra("categoryId", TypeFragment.CONCERT);
			intent.putExtra("title", "演唱会");
			break;
		case R.id.rl_music:
			intent.putExtra("categoryId", TypeFragment.MUSIC);
			intent.putExtra("title", "音乐会");
			break;
		case R.id.rl_huaju:
			intent.putExtra("categoryId", TypeFragment.HUAJU);
			intent.putExtra("title", "话剧歌剧");
			break;
		case R.id.rl_dance:
			intent.putExtra("categoryId", TypeFragment.DANCE);
			intent.putExtra("title", "舞蹈芭蕾");
			break;
		case R.id.rl_quyi:
			intent.putExtra("categoryId", TypeFragment.QUYI);
			intent.putExtra("title", "曲艺杂坛");
			break;
		case R.id.rl_sport:
			intent.putExtra("categoryId", TypeFragment.SPORT);
			intent.putExtra("title", "体育比赛");
			break;
		case R.id.rl_xiuxian:
			intent.putExtra("categoryId", TypeFragment.XIUXIAN);
			intent.putExtra("title", "度假休闲");
			break;
		case R.id.rl_child:
			intent.putExtra("categoryId", TypeFragment.CHILD);
			intent.putExtra("title", "儿童亲子");
			break;
		case R.id.rl_zhoubian:
			intent.putExtra("title", "明星周边");
			intent.putExtra("categoryId", TypeFragment.ZHOUBIAN);
			break;
		default:
			break;
		}
		intent.setClass(getActivity(), ProjectListActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UtilsLog.d("msg", "fragment start!");
		boolean isHandle = false;
		switch (keyCode) {
		// Only the concert, music, huaju and xiuxian tiles hand focus up to the activity's
		// type_btn and report the key as handled. For any other tile or key, false is returned.
		// The cast assumes the host is MainActivity and throws ClassCastException otherwise.
		case KeyEvent.KEYCODE_DPAD_UP :
			if(rl_concert.hasFocus() || rl_music.hasFocus() || rl_huaju.hasFocus() || rl_xiuxian.hasFocus()){
				((MainActivity)getActivity()).type_btn.requestFocus();
				isHandle = true;
			}
			break;
		default:
			break;
	}
	return isHandle;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Always returns false, so no key release is claimed here.
		return false;
	}

}
