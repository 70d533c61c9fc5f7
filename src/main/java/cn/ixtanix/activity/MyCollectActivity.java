/*
 * Shows the user's saved projects as focusable tiles in four columns, and rebuilds them from the
 * local database each time the activity resumes. display() loads every CollectionProject, asks
 * CollectAdapter for one view per item and deals the views round-robin into the columns, while
 * list_view records the same views by item index. mPosition tracks focus: onFocusChange sets it
 * from the row tag the adapter writes, and the scroll view's callback shifts it by four to reach
 * the tile directly above or below. Clicking a tile opens ProjectDetailActivity with that
 * project's ID, and an empty result shows null_page instead of the grid.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtanix.db.DB;
import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.CollectionProject;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.view.LazyScrollView2;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnFocusChangeListener{
	CheckImage checkImage;
	LazyScrollView2 ls_content;
	private List<CollectionProject> list_data;
	/**
	 * Tile views indexed by item position, so list_view.get(k) is item k; display() clears and
	 * refills it each time.
	 */
	public List<View> list_view ;
	private BaseAdapter mAdapter;
	DB db;
	private TextView null_page;
	/**
	 * Number of items from the last non-empty display(); it caps the index loop in addDataToUI.
	 */
	private int count = 0;
	
	/**
	 * The four columns: item k lands in column k % 4, so index k + 4 is the tile directly below k.
	 */
	LinearLayout[] ll_array = new LinearLayout[4];
	
	/**
	 * Index of the focused tile, or -1 before any tile is focused or when the row tag was not
	 * numeric.
	 */
	public int mPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_activity);
		initData();
		initView();
		registerListener();
		
	}

	private void initData(){
		list_view = new ArrayList<View>();
		db = new DB(mContext);
		checkImage = MyApplication.getSelf().getCheckImage();
		list_data = new ArrayList<CollectionProject>();
		mAdapter = new CollectAdapter();
	}
	private void initView(){
		ls_content = (LazyScrollView2)findViewById(R.id.ls_content);
		ll_array[0] = (LinearLayout)findViewById(R.id.layout01);
		ll_array[1] = (LinearLayout)findViewById(R.id.layout02);
		ll_array[2] = (LinearLayout)findViewById(R.id.layout03);
		ll_array[3] = (LinearLayout)findViewById(R.id.layout04);
		null_page = (TextView)findViewById(R.id.null_page);
		
	}
	private void registerListener(){
		ls_content.getView();
		
		// Moves focus one row (four columns) up or down
		ls_content.setOnMyFocusChangeListener(new LazyScrollView2.OnMyFocusChanged(){
			@Override
			public void onChanged(int diretion) {
				UtilsLog.i("msg", "mPosition  111111:"+mPosition + "  list_view:"+list_view.size());
				
				if((View.FOCUS_DOWN==diretion)){
					// A move down needs index + 4 to exist. With 6 items, position 1 moves to 5,
					// but position 2 stays because 2 < 2 fails.
					if(mPosition<list_view.size()-4){
						mPosition+=4;
						if(mPosition>-1&&mPosition<list_view.size()){
							list_view.get(mPosition).findViewById(R.id.ll_focus).requestFocus();
						}
					}
				}else if(View.FOCUS_UP==diretion){
					
					// Positions 0 to 3 form the top row, so nothing above them can take focus.
					if(mPosition>=4){
						mPosition-=4;
						if(mPosition>-1&&mPosition<list_view.size()){
							list_view.get(mPosition).findViewById(R.id.ll_focus).requestFocus();
						}
					}
					
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		display();
		
	}
	
	private void display(){
		list_data.clear();
		list_view.clear();
		// queryAll yields every stored row, and the tiles are then rebuilt from scratch rather
		// than updated in place.
		list_data.addAll(db.queryAll(CollectionProject.class));
		UtilsLog.i("msg", "set adapter:"+list_data.size());
		if(list_data.size()>0){
			count = list_data.size();
			for (int i = 0; i < ll_array.length; i++) {
				ll_array[i].removeAllViews();
			}
			// Page 1 with the full size as page size places every item in one pass, over indexes 0
			// to count - 1.
			addDataToUI(1, list_data.size());
			
			// measure(0, 0) passes UNSPECIFIED specs, so the first tile reports its natural
			// height, which the scroll view receives as its offset.
			ll_array[0].getChildAt(0).measure(0, 0);
			ls_content.setMyOffset(ll_array[0].getChildAt(0).getMeasuredHeight());
			
			// Focusing the first tile also fires onFocusChange, which sets mPosition to 0 from
			// that tile's row tag; the request is posted with a 300 ms delay rather than made
			// here.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((ViewGroup)ll_array[0].getChildAt(0)).findViewById(R.id.ll_focus).requestFocus();
				}
			}, 300);
			ls_content.setVisibility(View.VISIBLE);
			null_page.setVisibility(View.GONE);
			}else{
			ls_content.setVisibility(View.GONE);
			null_page.setVisibility(View.VISIBLE);
		}
	}
	
	// Distributes the items over the columns in turn
	private void addDataToUI(int current_page,int ps){
		// j cycles 0, 1, 2, 3, 0 and so on. With 6 items, columns 0 and 1 get two tiles each (0,4
		// and 1,5) and columns 2 and 3 get one each.
		int j = 0;
		for(int i =(current_page - 1) * ps;i<current_page * ps && i<count;i++){
			addItem(j, i);
			j++;
			if(j>=ll_array.length){
				j=0;
			}
		}
	}
	
	private void addItem(int j,int i){
		if( mAdapter != null ){
			ll_array[j].addView(mAdapter.getView(i, null, null));
		}
	}
	
	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// v is an ll_focus layout whose parent carries the item index as a string tag, set in
		// getView.
		if(hasFocus){
			ViewGroup vg = (ViewGroup) v;
			View parent = (View)vg.getParent();
			String p = parent.getTag().toString();
			// A non-numeric tag is replaced by -1 so that parseInt cannot fail on it.
			if(!StringUtils.isAllNumber(p)){
				p = "-1";
			}
			mPosition = Integer.parseInt(p);
			UtilsLog.i("msg", "mPosition:"+mPosition);
			// Highlighting needs both children: child 0 gets the bright background and child 1, a
			// TextView, turns white.
			if(vg.getChildCount()>1){
               	vg.getChildAt(0).setBackgroundResource(R.drawable.dmtv_light_white_bg);
               	TextView tv = (TextView)vg.getChildAt(1);
               	tv.setTextColor(getResources().getColor(R.color.white));
            }
			
            // Grows the tile by 10.5% about its centre. fillAfter keeps it enlarged after the 1 ms
            // run, so the change is effectively immediate.
            ScaleAnimation animation = new ScaleAnimation(1.0f,1.105f, 1.0f, 1.105f,Animation.RELATIVE_TO_SELF,  
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);    
            animation.setDuration(1);// 设置动画持续时间    
            animation.setFillAfter(true);  
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener(){  
                @Override  
                public void onAnimationEnd(Animation animation) {  
                }  
  
                @Override  
                public void onAnimationRepeat(Animation animation) {  
                }  
                @Override  
                public void onAnimationStart(Animation animation) {  
                }    
              });
            	v.startAnimation(animation);
		}else{
			// Losing focus restores the dim padding and colours and scales back from 1.105 to 1.0
			// with zero duration.
			ViewGroup vg = (ViewGroup) v;
			if(vg.getChildCount()>1){
                vg.getChildAt(0).setPadding(1, 1, 1, 1);
                vg.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.light_white));
                TextView tv = (TextView)vg.getChildAt(1);
                tv.setTextColor(getResources().getColor(R.color.light_white));
            }
			ScaleAnimation animation = new ScaleAnimation(1.105f,1.0f, 1.105f, 1.0f,Animation.RELATIVE_TO_SELF,  
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);    
            animation.setFillAfter(true);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(0);
            v.startAnimation(animation);
		}
	}
	@Override
	public String setTitleText() {
		return "收藏列表";
	}
	@Override
	public boolean isTitleVisible() {
		return true;
	}
	
	
	/**
	 * Builds tiles for display(). addItem always passes a null convertView, so each call inflates
	 * a new layout.
	 */
	class CollectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView==null){
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.project_list_item, null);
				holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_img);
				holder.tv_project = (TextView)convertView.findViewById(R.id.tv_project);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			final CollectionProject cp = list_data.get(position);
			holder.tv_project.setText(cp.Name);
			// The image URL is stored as the ImageView tag before checkImage.doTask receives the
			// view.
			String url = ImageAddress.getProjectIdImage(Long.valueOf(cp.ProjectID));
			holder.iv_img.setTag(url);
			checkImage.doTask(holder.iv_img);
			
			View focus = convertView.findViewById(R.id.ll_focus);
			focus.setOnFocusChangeListener(MyCollectActivity.this);
			// ll_focus carries the CollectionProject, while its parent carries the position string
			// that onFocusChange parses.
			focus.setTag(cp);
			focus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("projectId", Long.valueOf(cp.ProjectID));
					intent.setClass(mContext, ProjectDetailActivity.class);
					startActivity(intent);
				}
			});
			
			((View)focus.getParent()).setTag(""+position);
			
			// Inserting at position keeps list_view aligned with item indexes, because display()
			// clears it and builds positions in ascending order.
			list_view.add(position,convertView);
			
			return convertView;
		}
		
		class Holder{
			ImageView iv_img;
			TextView tv_project;
		}
		
	}

}
