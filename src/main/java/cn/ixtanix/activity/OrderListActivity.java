/*
 * Lists the user's orders 20 at a time and fetches the next page when the list is scrolled to its
 * end. requestData() marks a request in flight, shows the progress dialog, and passes the login
 * key, page number and page size to DamaiHttpUtil2 along with the parser and mHanlder. mHanlder
 * reads the parsed OrderList. On success it replaces (page 1) or extends the list, stores the
 * total and advances index; on a server-side failure it shows the error and opens LoginActivity.
 * Returning from details or login with RESULT_OK reloads from page 1.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.Order;
import cn.ixtanix.model.OrderList;
import cn.ixtanix.model.OrderProject;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListActivity extends BaseActivity {
	private ListView lv_list;
	private List<Order> list_data;
	/**
	 * Total number of orders reported by the server; paging stops once list_data holds this many.
	 */
	private int count = 0;
	/**
	 * Page number sent as p. It starts at 1 and advances only after a page that still leaves
	 * orders to fetch.
	 */
	private int index = 1;
	private  int pageSize = 20;
	/**是否正在请求数据**/
	private boolean isRequesting = false;
	
	private CommonParser<OrderList> mOrderListParser;
	private OrderList orderList;
	private OrderListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData(){
		list_data = new ArrayList<Order>();
		mOrderListParser = new CommonParser<OrderList>(OrderList.class);
		mAdapter = new OrderListAdapter();
	}
	private void initView(){
		lv_list = (ListView)findViewById(R.id.lv_list);
	}
	private void registerListener(){
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row is visible, some orders are loaded, more
				// remain and no request is in flight. With 45 orders the list grows to 20, 40,
				// then 45, while index goes 2, 3 and stays 3.
				if(firstVisibleItem+visibleItemCount==totalItemCount&&list_data.size()>0 &&list_data.size()<count&&!isRequesting){
					requestData();
				}
			}
		});
		
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The extra is the server order ID as a string; request code 101 lets
				// onActivityResult reload on return.
				Order order = list_data.get(position);
				Intent intent = new Intent();
				intent.putExtra("orderId", ""+order.ServerOrderID);
				intent.setClass(mContext, OrderDetailActivity.class);
				startActivityForResult(intent, 101);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 or 102 with RESULT_OK reloads from page 1; 102 with any other result closes this
		// screen; 101 without OK changes nothing.
		if((requestCode==101||requestCode==102)&&resultCode==RESULT_OK)
			display();
		else if(requestCode==102){
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void display(){
		// With index back at 1, the handler clears list_data before adding the new first page.
		index = 1;
		requestData();
	}
	
	private Handler mHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			// The parsed result is read from the parser's t field, not from the message.
			orderList = mOrderListParser.t;
			if(msg.what ==100&&orderList!=null){	
				UtilsLog.i("msg", "orderList:"+orderList);
				// When os is false the server's error text is shown and login is opened with
				// request code 102.
				if(orderList.os){
					if(index ==1)
					list_data.clear();
					list_data.addAll(orderList.l);
					count = orderList.c;
					
					// The adapter is attached only with a non-empty first page; later pages just
					// notify it.
					if(index==1&&count>0)
						lv_list.setAdapter(mAdapter);
					if(list_data.size()<count){
						index++;
					}
					if(mAdapter!=null)
						mAdapter.notifyDataSetChanged();
					list_data.size();
				}else{
					toast(orderList.error);
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivityForResult(intent, 102);
				}
			}else{
				toast();
			}
			// Cleared after every outcome so the scroll listener can request again.
			isRequesting = false;
			super.handleMessage(msg);
		}
	};
	private void requestData(){
		// Set before sending so that scroll events cannot start a second request until mHanlder
		// clears it.
		isRequesting = true;
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginkey", ShareperfenceUtil.getLoginKey(mContext));
		map.put("t", "");
		map.put("p", ""+index);
		map.put("ps", pageSize+"");
		DamaiHttpUtil2.getOrderList(map, mOrderListParser, mHanlder);
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}
	@Override
	public String setTitleText() {
		return "订单列表";
	}
	@Override
	public boolean isTitleVisible() {
		return true;
	}
	
	class OrderListAdapter extends BaseAdapter{
		/**
		 * Each status group is one semicolon-joined string checked with contains, so any substring
		 * matches. Groups are tried in the order FINISH, WAIT, FAIL, and an empty status matches
		 * FINISH.
		 */
		public final String ORDER_FINISH = "已付款,未成团;已发货;已打包,准备配送;电子票已生效;预订已生效;订单完成;已付款，客服已处理;已付款，项目未开票;客服已处理;已付款，客服处理中";
		public final String ORDER_WAIT = "等待自取;等待退款;等待付款;等待补款;部分付款，客服已处理;部分付款，客服处理中;未付款;客服处理中;未付款，项目未开票;部分付款，项目未开票";
		public final String ORDER_FAIL = "交易失败;交易取消;交易失败;已退款;未知状态";
		@Override
		public int getCount() {
			return list_data==null?0:list_data.size();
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
			HolderView holder = null;
			if(convertView==null){
				holder = new HolderView();
				convertView = mInflater.inflate(R.layout.order_list_item, null);
				
				holder.iv_project_image = (ImageView)convertView.findViewById(R.id.iv_img);
				holder.tv_project_name = (TextView)convertView.findViewById(R.id.tv_project_name);
				holder.tv_order_time = (TextView)convertView.findViewById(R.id.tv_order_time);
				holder.tv_order_code = (TextView)convertView.findViewById(R.id.tv_order_code);
				holder.tv_total_money = (TextView)convertView.findViewById(R.id.tv_total_money);
				holder.tv_ticket_num = (TextView)convertView.findViewById(R.id.tv_ticket_num);
				holder.tv_status = (TextView)convertView.findViewById(R.id.tv_order_status);
				convertView.setTag(holder);
			}else{
				holder = (HolderView)convertView.getTag();
			}
			Order order = list_data.get(position);
			
			holder.tv_status.setText(order.OrderStatus);
			if(this.ORDER_FINISH.contains(order.OrderStatus)){
				holder.tv_status.setTextColor(0xffc1049e);
			}else if(this.ORDER_WAIT.contains(order.OrderStatus)){
				holder.tv_status.setTextColor(0xff64be0e);
			}else if(this.ORDER_FAIL.contains(order.OrderStatus)){
				// Failed and unrecognised statuses share the light_white colour.
				holder.tv_status.setTextColor(getResources().getColor(R.color.light_white));
			}else{
				holder.tv_status.setTextColor(getResources().getColor(R.color.light_white));
			}
			// Only the order's first project is shown, so the order must hold at least one.
			OrderProject orderProject = order.p.get(0);
			
			holder.tv_order_code.setText("订单编号："+order.ServerOrderID);
			
			holder.tv_project_name.setText(orderProject.ProjectName);
			// The time is cut at its last colon, dropping the final field: 10:30:15 becomes 10:30.
			// A non-empty value is expected to contain a colon.
			if(!StringUtils.isNullOrEmpty(order.CreateTimeTempJson))
				holder.tv_order_time.setText("下单时间："+order.CreateTimeTempJson.substring(0, order.CreateTimeTempJson.lastIndexOf(":")));
			else
				holder.tv_order_time.setText("暂无时间");
			
			holder.tv_ticket_num.setText("票品数量："+order.Quantity+"张");
			holder.tv_total_money.setText("订单金额："+order.Amount+"元");
			
			// Project image URL sized 180 by 240, set as the view's tag for the checkImage loader.
			String urlCustom = ImageAddress.getCustomWidthAndHeightImageAddress(
					ImageAddress.getProjectIdImage(orderProject.ProjectID), 180, 240);
			holder.iv_project_image.setTag(urlCustom);
			MyApplication.getSelf().checkImage.doTask(holder.iv_project_image);
			
			return convertView;
		}
		
		class HolderView{
			ImageView iv_project_image;
			TextView tv_project_name;
			TextView tv_order_time;	//下单时间
			TextView tv_order_code;	//订单编号
			TextView tv_total_money;//订单金额
			TextView tv_ticket_num;	//票品数量
			TextView tv_status;		//订单状态
			LinearLayout ll_content;	//布局
			View bottom_view,v_bg;
		}
	}
	
}
