/*
 * Shows one order. onCreate reads the order id, finds the views and calls display, which opens the
 * progress dialog and posts the stored login key and order id through DamaiHttpUtil2 with
 * mOrderDetailParser and mHanlder. The parser keeps the parsed OrderDetail in t. mHanlder closes
 * the dialog, reads t, and either fills the views through refreshUI or shows the server's error
 * and starts LoginActivity with request code 102. onActivityResult closes that loop by calling
 * display again after a successful login, so the same parser and views serve every attempt.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtanix.model.OrderDetail;
import cn.ixtanix.model.OrderProject;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.UtilsLog;

import java.util.HashMap;

/**
 * One order, fetched by the "orderId" extra: number, time, amount, pay state, delivery, receiver
 * and its shows.
 */
public class OrderDetailActivity extends BaseActivity {
	private TextView tv_order_code, tv_order_time, tv_total_money, tv_pay_status, tv_delivery, tv_receiver;
	private LinearLayout ll_projects;
	private String orderId;

	/**
	 * Filled by the request that display starts and read back by mHanlder, so both sides share
	 * this one parser and its t.
	 */
	private CommonParser<OrderDetail> mOrderDetailParser;
	private OrderDetail orderDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		// initData must come first because display sends orderId. initView must run before display
		// so the views exist when the reply reaches refreshUI.
		initData();
		initView();
		display();
	}

	private void initData(){
		orderId = getIntent().getStringExtra("orderId");
		mOrderDetailParser = new CommonParser<OrderDetail>(OrderDetail.class);
	}
	private void initView(){
		tv_order_code = (TextView)findViewById(R.id.tv_order_code);
		tv_order_time = (TextView)findViewById(R.id.tv_order_time);
		tv_total_money = (TextView)findViewById(R.id.tv_total_money);
		tv_pay_status = (TextView)findViewById(R.id.tv_pay_status);
		tv_delivery = (TextView)findViewById(R.id.tv_delivery);
		tv_receiver = (TextView)findViewById(R.id.tv_receiver);
		ll_projects = (LinearLayout)findViewById(R.id.ll_projects);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from login (102): OK asks again, anything else closes this screen.
		if(requestCode==102&&resultCode==RESULT_OK)
			display();
		else if(requestCode==102){
			finish();
		}
	}

	private void display(){
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		// The key is read again on each call, so the request repeated after login carries the key
		// that login stored.
		map.put("loginkey", ShareperfenceUtil.getLoginKey(mContext));
		map.put("orderid", orderId);
		DamaiHttpUtil2.getOrderDetail(map, mOrderDetailParser, mHanlder);
	}

	/**
	 * This handler is created while the activity is built on the main thread, so it is bound to
	 * the main looper and handleMessage may touch views.
	 */
	private Handler mHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			// t is read whatever msg.what is. Only what 100 with a non-null t counts as an answer;
			// anything else falls through to toast() with no text.
			orderDetail = mOrderDetailParser.t;
			if(msg.what ==100&&orderDetail!=null){
				UtilsLog.i("msg", "orderDetail:"+orderDetail.ServerOrderID);
				// A false os shows the server error and opens login with request code 102.
				if(orderDetail.os){
					refreshUI();
				}else{
					toast(orderDetail.error);
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivityForResult(intent, 102);
				}
			}else{
				toast();
			}
			super.handleMessage(msg);
		}
	};

	private void refreshUI(){
		tv_order_code.setText("订单编号："+orderDetail.ServerOrderID);
		tv_order_time.setText("下单时间："+orderDetail.CreateTime);
		// The amount is shown as it arrives, followed by 元; for example, 280 gives 订单金额：280元.
		tv_total_money.setText("订单金额："+orderDetail.Amount+"元");
		// PayStatus is text: "1" paid, anything else not paid.
		tv_pay_status.setText("支付状态："+("1".equals(orderDetail.PayStatus)?"已支付":"未支付"));
		tv_delivery.setText("配送方式："+orderDetail.DeliveryMethod);
		// The receiver line is the name, two spaces and the phone. The full address is added only
		// when FullAdd is non-null, so a missing address leaves no trailing spaces and no word
		// null.
		tv_receiver.setText("收货人："+orderDetail.UserName+"  "+orderDetail.Mobilephone
				+(orderDetail.FullAdd==null?"":"  "+orderDetail.FullAdd));
		// The list is cleared first because refreshUI runs again after a login round trip, and
		// without this every show would be appended a second time.
		ll_projects.removeAllViews();
		// A null l leaves the show list empty instead of throwing.
		if(orderDetail.l!=null){
			for(OrderProject op:orderDetail.l){
				TextView tv = new TextView(mContext);
				tv.setTextSize(20);
				tv.setTextColor(0xffffffff);
				tv.setPadding(0, 10, 0, 10);
				// Each show gets one white 20sp row: its name, then time and venue, then unit
				// price times quantity, plus the seat only when SeatNum is non-null. For example,
				// price 180 and quantity 2 read 票价：180元 × 2张.
				tv.setText(op.ProjectName+"\n演出时间："+op.PlayTime+"  场馆："+op.VenueName
						+"\n票价："+op.SinglePrice+"元 × "+op.Quantity+"张"
						+(op.SeatNum==null?"":"  座位："+op.SeatNum));
				ll_projects.addView(tv);
			}
		}
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}
	@Override
	public String setTitleText() {
		return "订单详情";
	}
	@Override
	public boolean isTitleVisible() {
		return true;
	}
}
