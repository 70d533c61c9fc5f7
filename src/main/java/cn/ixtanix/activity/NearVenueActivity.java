/*
 * Shows venues near the current city as numbered map markers and in a side list, then lists one
 * venue's shows in a dialog. onCreate reads the saved city and builds the map, and 300 ms later
 * getData requests the city's venues; nearVenueHandler passes the parsed result to showNumIcon,
 * which adds one marker per venue and fills the list. Clicking a list row centers the map on that
 * venue, and 200 ms later loadListData requests its shows; categoryListHandler opens showMyDialog,
 * whose rows start ProjectDetailActivity. The menu key switches the d-pad between scrolling the
 * map and moving focus, and the static location overlay is turned on and off across lifecycle
 * callbacks.
 */
package cn.ixtanix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.model.CityEntity;
import cn.ixtanix.model.NearNewVenue;
import cn.ixtanix.model.NearVenueNewResult;
import cn.ixtanix.model.ProjectList;
import cn.ixtanix.model.ProjectListItem;
import cn.ixtanix.net.DamaiHttpUtil;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ResourceUtils;
import cn.ixtanix.utils.ScreenInfo;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.view.MyMapView;
import cn.ixtanix.view.MyProgressDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends MapActivity to host the amap MapView, and implements AMapLocationListener, whose amap
 * callback recenters the map on a fix.
 */
public class NearVenueActivity extends MapActivity implements AMapLocationListener {
	private ImageView iv_return,iv_up,iv_down;
	private TextView tv_title_title,tv_venue;
	private RelativeLayout rl_list;
	private ListView lv_nearVenue;
	private MapController mMapController=null;
	private MyMapView mMapView=null;
	/**
	 * Holds the venue overlays added by the last showNumIcon call, so the next call can remove
	 * exactly these from the map before adding new ones.
	 */
	private List<OverItemT> OverItemTList = new ArrayList<OverItemT>();
	/**
	 * Static so close and show can reach it without an instance; showNumIcon replaces it, so those
	 * helpers act on whichever overlay was created last.
	 */
	public static MyLocationOverlay mylocationOver=null;
	private LinearLayout sv;
	 View selectedPopView;
	ArrayList<View> viewList;
	int size=0;
	
	 /**
	  * Makes the list's first onItemSelected call only clear this flag, so arrow states and the
	  * row highlight change from the second selection on.
	  */
	 boolean isFirst=true;
	 /**
	  * Index of the highlighted list row; -1 means none, and the adapter draws the row equal to it
	  * in white.
	  */
	 private int mPosition=-1;
	View[] arrayView={iv_return,tv_venue,iv_up,iv_down,lv_nearVenue};
	/**
	 * true: d-pad keys scroll the map in onKeyDown; false: they go to the focusable views.
	 */
	private boolean isMapModel=true; //默认地图模式
	/**
	 * Built during field initialization, so its constructor reads the density through
	 * MyApplication.getSelf() rather than this activity.
	 */
	MyNearVenueAdapter mAdapter=new MyNearVenueAdapter();
	 public static GeoPoint mypoint;
	/**
	 * Venues from the latest nearby-venue response; set by showNumIcon and read by position in the
	 * adapter and the list click handler.
	 */
	List<NearNewVenue> hotspots;
	private String n_title="";
	/**
	 * Runs on the main thread when the nearby-venue request ends; only what 100 with a parsed
	 * venue list rebuilds the markers, and every case closes the progress dialog.
	 */
	private Handler nearVenueHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			stopProgressDialog();
			if(msg.what==100){
			if(nearVenueListParser.t!=null&&nearVenueListParser.t.venue!=null){
				showNumIcon();
				mMapView.invalidate(); //刷新地图
			}
			}
		};
	};
	/**
	 * With what 100 and a non-empty list, copies each item's n into arr so arr[i] matches
	 * projects[i], then opens the dialog; an empty list does nothing, and a missing list or any
	 * other what shows a failure toast.
	 */
	private Handler categoryListHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			stopProgressDialog();
			if(msg.what==100){
			if(getCategoryListParser.t!=null&&getCategoryListParser.t.l!=null){
				if(getCategoryListParser.t.l.size()>0){
					List<ProjectListItem> projects=getCategoryListParser.t.l;
					String[] arr=new String[projects.size()];
					for(int i=0;i<arr.length;i++){
						arr[i]=projects.get(i).n;
					}
					showMyDialog(arr,projects,n_title); //展示演出dialog
				}
			}else {
				Toast.makeText(NearVenueActivity.this, "拉取数据失败", 500).show();
			}
			}else{
				Toast.makeText(NearVenueActivity.this, "拉取数据失败", 500).show();
			}
		};
	};
	
	/**
	 * Each request creates a new parser, and the handlers read its t field, so a handler sees the
	 * result of the most recent request of its kind.
	 */
	CommonParser<NearVenueNewResult> nearVenueListParser;
	CommonParser<ProjectList> getCategoryListParser;
	CommonParser<CityEntity> getCityByLatLngParser;
	/**
	 * Sent as categoryId by getData and as mc by loadListData; empty unless set elsewhere.
	 */
	public static String mc="";
	/**
	 * Fixed query values sent by loadListData; only p is rewritten, from currentIndex, before each
	 * request.
	 */
	String cc="0";
	String p="1";
	String v="0";
	String ps="1000";
	String StartTime="";
	String EndTime="";
	String ot="0";
	String key="";
	int currentIndex=1;
	private CheckImage checkImage;
	 private View popView;
	 MyProgressDialog progressDialog;
	 private LocationManagerProxy mAMapLocManager = null;
	 /**
	  * Startup map center, filled by initData from saved preferences.
	  */
	 double lat=0.0;
	 double lng=0.0;
	 int currentCityId=0;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.type_near_venue);
		initData();
		initViews();
		registerListener();
		display();
	}
	/**
	 * Parses the saved latitude, longitude and city id; Float.parseFloat widens to double, so the
	 * coordinates keep float precision only.
	 */
	private void initData() {
		if(checkImage==null){
			checkImage=new CheckImage(this);
		}
		lat=Float.parseFloat(ShareperfenceUtil.getCityLat(this));
		lng=Float.parseFloat(ShareperfenceUtil.getCityLng(this));
		currentCityId=Integer.parseInt(ShareperfenceUtil.getCityId(this));
		// A saved id of 0 replaces all three values: the stored coordinates are ignored and the id
		// becomes 852.
		if(currentCityId==0){
			lat=39.900001525878906;
			lng=116.41000366210938;
			currentCityId=852;
		}
		 UtilsLog.i("msg", "id:"+currentCityId+"  lng:"+lng+"  lat:"+lat);
	}
	private void initViews() {
		iv_return=(ImageView)findViewById(R.id.iv_return);
		tv_title_title=(TextView)findViewById(R.id.tv_title_title);
		tv_venue=(TextView)findViewById(R.id.tv_venue);
		rl_list=(RelativeLayout)findViewById(R.id.rl_list);
		iv_up=(ImageView)findViewById(R.id.iv_up);
		iv_down=(ImageView)findViewById(R.id.iv_down);
		lv_nearVenue=(ListView)findViewById(R.id.lv_nearVenue);
	}
	private void registerListener(){
		findViewById(R.id.ivCurrentPosition).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		if(iv_return!=null){
			iv_return.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(tv_title_title!=null){
			tv_title_title.setText("附近演出");
		}
		// Toggles the venue list panel between shown and gone.
		tv_venue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rl_list.getVisibility()==View.GONE){			
					rl_list.setVisibility(View.VISIBLE);
				}else{
					rl_list.setVisibility(View.GONE);
				}
			}
		});
		lv_nearVenue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				UtilsLog.i("msg", "mPosition: "+mPosition+"   position:"+position);
				if(isFirst){
					isFirst=isFirst?false:true;
				}else{
					// Arrow state follows the move: going from row 2 to 3 enables only iv_down,
					// from 3 to 2 only iv_up, and the same row disables both.
					if(mPosition<position){ //下
						iv_down.setEnabled(true);
						iv_up.setEnabled(false);
					}else if(mPosition>position){
						iv_down.setEnabled(false);
						iv_up.setEnabled(true);
					}else{
						iv_down.setEnabled(false);
						iv_up.setEnabled(false);
					}
					mPosition=position;
					if(mAdapter!=null){
						// Redraws the rows so the newly selected index is drawn in white.
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		lv_nearVenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				final NearNewVenue n=hotspots.get(position);
				 // Degrees are scaled by 1e6 into the integer microdegrees GeoPoint takes; for
				 // example 39.9 becomes 39900000.
				 GeoPoint geo=new GeoPoint((int)(n.Lat*1e6),(int)(n.Lng*1e6));
				 currentpoint=geo;
				 mMapController.animateTo(geo);
				 // Kept for the dialog title, which categoryListHandler shows once the shows
				 // arrive.
				 n_title=n.Name;
				 Handler h=new Handler();
				 // The shows request starts 200 ms after the map animation begins, posted on the
				 // main thread.
				 h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						loadListData(n.VenueID+"");
						
					}
				}, 200);
			}
		});
	}
	/**
	 * init must run before animateTo because it assigns mMapController.
	 */
	private void display(){
		try{
			init();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Starts in map mode: these views take no focus, so d-pad keys reach the map scrolling in
		// onKeyDown, and both arrows start disabled.
		iv_return.setFocusable(false);
		tv_venue.setFocusable(false);
		lv_nearVenue.setFocusable(false);
		iv_down.setEnabled(false);
		iv_up.setEnabled(false);
        GeoPoint  geo=new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
		 currentpoint=geo;
		mMapController.animateTo(geo);
		 // Uses handlerByCityID only to schedule: the Runnable calls getData with the startup city
		 // after 300 ms and never reaches handleMessage.
		 handlerByCityID.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData(currentCityId);
				
			}
		}, 300);
		
		
	}
	/**
	 * Builds one dialog_item row per entry of arr, stacked in a FrameLayout by top margins, and
	 * tags each row with its index so the click can find the matching ProjectListItem in list.
	 */
	private void showMyDialog(String[] arr,final List<ProjectListItem> list,String title){
		LayoutInflater mInflater = getLayoutInflater();
		Dialog d=new Dialog(this, R.style.myDialogTheme);
		View content=mInflater.inflate(R.layout.select_content_frame, null);
		FrameLayout fl_d_content=(FrameLayout)content.findViewById(R.id.fl_d_content);
		TextView tv_tip=(TextView)content.findViewById(R.id.tv_tip);
		TextView tv_title=(TextView)content.findViewById(R.id.tv_title);
		tv_title.setText("场馆："+title);
		tv_title.setVisibility(View.VISIBLE);
		if(arr!=null){
			
			float density=ScreenInfo.getScreenInfo(this).density;
			int gap=(int)(5*density);
			int height=(int)(51*density);
			for(int i=0;i<arr.length;i++){
				View v=mInflater.inflate(R.layout.dialog_item, null);
				if(i==0){
					v.requestFocus();
				}
				TextView tv_text=(TextView)v.findViewById(R.id.tv_text);
				FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin=(int)(10*density);
				params.topMargin=(int)(0*density);
				params.rightMargin=(int)(10*density);
				if(i!=0){
					// Rows overlap by gap: row i sits at (height - gap) * i; at density 2, height
					// 102 and gap 10 put row 3 at 276.
					params.topMargin=height*i-gap*i;
				}
				tv_text.setText(arr[i]+"");
				v.setTag(i+"");
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the row index as text, so a tag of "2" passes the third
						// project's i as projectId.
						int which=Integer.parseInt(v.getTag().toString());
						Intent intent = new Intent();
						intent.putExtra("projectId",list.get(which).i);
						intent.setClass(NearVenueActivity.this, ProjectDetailActivity.class);
						startActivity(intent);
					}
				});
				fl_d_content.addView(v, params);
			}
		}
		
		tv_tip.setVisibility(View.GONE);
		d.show();
		d.setContentView(content);
		
	}
	/**
	 * Requests the shows at one venue for the current city with the fixed query fields; the reply
	 * goes to categoryListHandler, which closes the progress dialog opened here.
	 */
	public void loadListData(String venueId){
		p=currentIndex+"";
		startProgressDialog();
		getCategoryListParser=new CommonParser<ProjectList>(ProjectList.class);
		String cityId = currentCityId+"";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", cityId);
		map.put("mc", mc);
		map.put("cc", cc);
		map.put("p", p);
		map.put("v", venueId);
		map.put("ps", ps);
		map.put("StartTime", StartTime);
		map.put("EndTime", EndTime);
		map.put("ot", ot);
		map.put("key", key);
		DamaiHttpUtil.getCategoryList(this, map, getCategoryListParser, categoryListHandler, true);
	}
	 /**
	  * selectedPopView is the one highlighted pop. The previous one goes back to normal before the new one
	  * is pressed, and tapping the same view again does nothing.
	  */
	 public void clickPop(View view) {
			if (view != selectedPopView) {
				if (selectedPopView != null) {
					RelativeLayout backgroundView=(RelativeLayout)selectedPopView.findViewById(R.id.background_view);
					backgroundView.setBackgroundResource(R.drawable.c_map_normal);
					TextView tv=(TextView)selectedPopView.findViewById(R.id.num);
					tv.setTextColor(getResources().getColor(R.color.white));
				}
				RelativeLayout backgroundView=(RelativeLayout)view.findViewById(R.id.background_view);
				backgroundView.setBackgroundResource(R.drawable.c_map_press);
				TextView tv=(TextView)view.findViewById(R.id.num);
				tv.setTextColor(getResources().getColor(R.color.red_text));
				selectedPopView = view;
			}
		}
	/**
	 * Requests nearby venues for cityId filtered by mc; nearVenueHandler later reads the result
	 * from the parser created here.
	 */
	public void getData(int cityId){
		UtilsLog.i("msg", "getData cityId");
		startProgressDialog();
		nearVenueListParser=new CommonParser<NearVenueNewResult>(NearVenueNewResult.class);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", cityId+"");
		map.put("categoryId", mc);
		DamaiHttpUtil.getNearVenue(this, map, nearVenueListParser, nearVenueHandler, true);
	}
	/**
	 * Last point the map was moved to, written by display, list clicks and location fixes.
	 */
	GeoPoint currentpoint;
	/**
	 * Sets up the map at zoom 14 with built-in zoom controls and adds the location overlay with
	 * compass and position on; the touch listener returns false, so the map still handles every
	 * touch.
	 */
	private void init(){
		mMapView=(MyMapView)findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapController=mMapView.getController();
		mMapController.setZoom(14);
		List<Overlay> overlays=mMapView.getOverlays();		
		mylocationOver=new MyLocationOverlay(this

				, mMapView);
		
		overlays.add(mylocationOver);
		mylocationOver.enableCompass();
		mylocationOver.enableMyLocation();//显示自己的位置
		mMapView.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){	
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
				}
				return false;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for back and menu, which are consumed; a repeated back (repeat count above 0)
		// skips the first branch and goes to super.onKeyDown.
		boolean handled=true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		} else if(keyCode == KeyEvent.KEYCODE_MENU){ //快捷键
			isMapModel=isMapModel?false:true;
			
			if(isMapModel){
				iv_return.setFocusable(false);
				tv_venue.setFocusable(false);
				lv_nearVenue.setFocusable(false);
				Toast.makeText(NearVenueActivity.this, "地图模式", 500).show();
			}else{
				Toast.makeText(NearVenueActivity.this, "菜单模式", 500).show();
				// Menu mode makes the controls focusable and focuses tv_venue so the d-pad moves
				// between views.
				iv_return.setFocusable(true);
				tv_venue.setFocusable(true);
				lv_nearVenue.setFocusable(true);
				tv_venue.requestFocus();
			}
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
			UtilsLog.i("msg", "down");
			// In map mode each d-pad key scrolls the map by 10 pixels along one axis and is
			// consumed.
			if(isMapModel){
				mMapController.scrollBy(0, -10);
				handled=true;
			}else{
				handled=super.onKeyDown(keyCode, event);
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
			UtilsLog.i("msg", "up");
			if(isMapModel){
				mMapController.scrollBy(0, 10);
				handled=true;
			}else{
				handled=super.onKeyDown(keyCode, event);
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			 UtilsLog.i("msg", "left");
			if(isMapModel){
				mMapController.scrollBy(-10, 0);
				handled=true;
			}else{
				handled=super.onKeyDown(keyCode, event);
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			UtilsLog.i("msg", "right");	
			if(isMapModel){
				mMapController.scrollBy(10, 0);
				handled=true;
			}else{
				handled=super.onKeyDown(keyCode, event);
			}
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/**
	 * Shows one centered single-line venue name per entry of hotspots; getCount is 0 before the
	 * first venue response, and each getView call inflates a new row, with the row at mPosition in
	 * white instead of light white.
	 */
	private class MyNearVenueAdapter extends BaseAdapter{
		float density=1;
		public MyNearVenueAdapter(){
			density=MyApplication.getSelf().getResources().getDisplayMetrics().density;
		}
		@Override
		public int getCount() {
			return hotspots==null?0:hotspots.size();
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
			TextView tv=(TextView)getLayoutInflater().inflate(R.layout.near_item_text, null);
			tv.setText(hotspots.get(position).Name);
			tv.setPadding(10, 0, 10, 0);
			tv.setHeight(ResourceUtils.getDimen(R.dimen.city_text_hight));
			tv.setTextSize(ResourceUtils.getDimen(R.dimen.city_text_size));
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.light_white));
			if(mPosition==position){
				tv.setTextSize(ResourceUtils.getDimen(R.dimen.city_text_size));
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ResourceUtils.getDimen(R.dimen.city_list_width), ResourceUtils.getDimen(R.dimen.city_text_hight));
			tv.setLayoutParams(layoutParams);
			return tv;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		try{
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
			}
		} catch (Exception e) {}
	}
	/**
	 * Map overlay for one venue: a single OverlayItem at the venue's position with the
	 * c_map_normal marker anchored at its bottom center, and draw writes the venue's count c in
	 * white over it.
	 */
	private class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Context mContext;
		private  NearNewVenue nearVenue=null;
		private Drawable marker;
		public OverItemT(Drawable marker, Context context,NearNewVenue n) {
			super(boundCenterBottom(marker));
			this.marker=marker;
			mContext = context;
			nearVenue=n;
			GeoPoint p1 = new GeoPoint((int) (nearVenue.Lat * 1E6),(int) (nearVenue.Lng * 1E6));
			GeoList.add(new OverlayItem(p1, "", ""));
			// populate must follow filling GeoList, since it builds items through createItem for
			// each index below size.
			populate();
		}	
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Projection projection = mapView.getProjection();
			float density=ScreenInfo.getScreenInfo(NearVenueActivity.this).density;
			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem overLayItem = getItem(index);
				Point point = projection.toPixels(overLayItem.getPoint(),null);
				Paint paintText = new Paint();
				paintText.setAntiAlias(true);
				paintText.setColor(Color.WHITE);
				paintText.setTextSize(16*density);
				int xPosition=0;
				int yPosition=(int) (15*density);
				// One-digit counts shift left by 5 dp and longer ones by 9 dp; at density 2, c = 7
				// is drawn 10 px left of and 30 px above the point.
				if(nearVenue.c<10){
					xPosition=(int) (5*density);
				}else{
					xPosition=(int) (9*density);
				}
				canvas.drawText(nearVenue.c+"", point.x - xPosition,point.y - yPosition, paintText);
			}
			boundCenterBottom(marker);
		}
		/**
		 * Reports every tap on a marker as handled and takes no other action.
		 */
		protected boolean onTap(int i) {
			return (true);
		}
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}
		public int size() {
			return GeoList.size();
		}
	}
	/**
	 * Rebuilds the markers from the latest venue list. Earlier venue overlays are removed first so
	 * repeated loads do not stack. A new MyLocationOverlay replaces the static reference each
	 * time: the one it replaces stops listening and leaves the map, and the new one shows the
	 * location in its place.
	 */
	public void showNumIcon(){
		UtilsLog.i("msg", "showNumIcon");
		mMapView.getOverlays().removeAll(OverItemTList);
		OverItemTList.clear();
		List<Overlay> overlays=mMapView.getOverlays();		
		mylocationOver.disableMyLocation();
		mylocationOver.disableCompass();
		overlays.remove(mylocationOver);
		mylocationOver=new MyLocationOverlay(this
				, mMapView);	
		overlays.add(mylocationOver);
		mylocationOver.enableCompass();
		mylocationOver.enableMyLocation();
		// nearVenueHandler calls this only after checking that t and t.venue are non-null.
		hotspots=nearVenueListParser.t.venue;
		for (int i = 0; i < hotspots.size(); i++) {
			NearNewVenue v = hotspots.get(i);
			UtilsLog.i("msg", v.toString());
				Drawable marker = getResources().getDrawable(
						 R.drawable.c_map_normal);
				// Bounds are set to the intrinsic size so boundCenterBottom in OverItemT can
				// anchor the marker at its bottom center.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				OverItemTList.add(new OverItemT(marker, this, v));
		}
		mMapView.getOverlays().addAll(OverItemTList);
		// Setting the adapter again refreshes the side list from the new hotspots.
		lv_nearVenue.setAdapter(mAdapter);
		lv_nearVenue.setSelection(-1);
	}
	/**
	 * 将View对象转换为位图bitmap对象
	 */
	public static Bitmap convertViewToBitmap(View view,int index){		
		// Measures with no size limit, then lays the view out index*40 pixels wide at its measured
		// height, so index 3 gives 120 px.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		int width=view.getMeasuredWidth();	
		width=index*40;
		view.layout(0, 0, width, view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		//恢复mylocationOverlay
		show();
	}
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("NearVenueActivity onStop");
		//还原mylocationOverlay
		try{
			mylocationOver.disableMyLocation();
			mylocationOver.disableCompass();
		}catch(Exception e){}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAMapLocManager!=null){
			 mAMapLocManager.removeUpdates(this);    
	            mAMapLocManager.destory();
		}
		mAMapLocManager=null;
		 System.out.println("NearVenueActivity onDestroy");
		 //还原mylocationOverlay
			mylocationOver.disableMyLocation();
			mylocationOver.disableCompass();
	}
	@Override
	public void onBackPressed() {
		try{
			mylocationOver.disableMyLocation();
			mylocationOver.disableCompass();
		}catch(Exception e){}
	}
	/**
	 * Static helpers that turn the shared overlay's location and compass off (close) or on (show).
	 */
	public static void close(){
		mylocationOver.disableMyLocation();
		mylocationOver.disableCompass();
	}
	public static void show(){
		mylocationOver.enableCompass();
		mylocationOver.enableMyLocation();
	}
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
 	    stopProgressDialog();
		if(location!=null){
 	    	Double geoLat = location.getLatitude();
		    Double geoLng = location.getLongitude();
		    
			GeoPoint  geo=new GeoPoint((int)(geoLat*1e6),(int)(geoLng*1e6));
			 currentpoint=geo;
			mMapController.animateTo(geo);
			
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
			}
 	    }
	
	}
	/**
	 * Asks the server for the city at a coordinate; handlerByCityID gets the reply and loads that
	 * city's venues.
	 */
	public void getCityIdByLatlng(double lat,double lng){
		getCityByLatLngParser = new CommonParser<CityEntity>(CityEntity.class);
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("lat", lat+"");
		map.put("lng", lng+"");
		DamaiHttpUtil.getCityIdByLatLng(this, map, getCityByLatLngParser, handlerByCityID, false);
	}
	 /**
	  * On what 100 uses the returned city id; otherwise the saved id, or 852 when that is 0. Any
	  * exception, such as a missing result or unparsable saved id, also falls back to 852, so
	  * every path requests venues.
	  */
	 Handler handlerByCityID=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					if (msg.what == 100) {
						currentCityId=getCityByLatLngParser.t.i;
						getData(getCityByLatLngParser.t.i);
					} else {
						currentCityId=Integer.parseInt(ShareperfenceUtil.getCityId(NearVenueActivity.this));
						if(currentCityId==0){
							currentCityId=852;
						}
						getData(currentCityId);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					currentCityId=852;
					getData(currentCityId);
				}
			}
		};
		
		/**
		 * Creates the dialog on first use and shows it; since stopProgressDialog drops the
		 * reference, each start after a stop builds a new dialog.
		 */
		public void startProgressDialog() {
			if (progressDialog == null) {
				progressDialog = MyProgressDialog.createDialog(this);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
					}				
				});
			}

			progressDialog.show();
		}
		public void stopProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
}
