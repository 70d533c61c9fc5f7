/*
 * Shows a ticket order for confirmation and places it. display() reads priceId and ticketSum from
 * the launching intent and asks the server for a confirmation, sending the current delivery method
 * id and address id. mHandler passes a successful reply to refreshUI, which fills in project
 * details, seat rows, amounts, the address, and the delivery and payment choices; changeDelivery
 * then swaps in the input layout for the chosen delivery method. Picking another delivery method
 * runs display() again, so the amounts shown come from a new reply. On submit, createOrder checks
 * the fields that method needs and posts the order, and createOrderhandler routes to a payment
 * screen by payMethodId.
 */
package cn.ixtanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.Address;
import cn.ixtanix.model.AddressList;
import cn.ixtanix.model.OrderConfirmAddress;
import cn.ixtanix.model.OrderConfirmResult;
import cn.ixtanix.model.OrderCreateResult;
import cn.ixtanix.model.PayMethod;
import cn.ixtanix.net.DamaiHttpUtil;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ScreenInfo;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class OrderConfirmActivity extends BaseActivity {

	private ImageView iv_img;
	private TextView tv_project_name, tv_project_venue, tv_project_time, tv_ticket_num;
	private LinearLayout ll_seat;
	private RelativeLayout rl_delivery_type;
	private TextView tv_delivery_type;
	private RelativeLayout rl_pay_type;
	private TextView tv_pay_type;
	private LinearLayout ll_ticket_kuaidi_money;
	private TextView tv_ticket_money, tv_delivery_money, tv_total_money;
	private LinearLayout ll_ticket_ziqu_money;
	private TextView tv_money;
	private Button btn_submit;

	// Each CommonParser keeps its last parsed result in its t field, and the matching Handler
	// reads it from there once the request finishes.
	private CommonParser<OrderConfirmResult> orderConfirmBuyNowParser;
	// Stays null until a confirmation reply has been parsed, which is why createOrder checks it
	// before using it.
	private OrderConfirmResult orderConfirmResult;
	CheckImage checkImage;
	private CommonParser<OrderCreateResult> createOrderParser;
	private OrderCreateResult orderCreateResult;
	// Both values are read from the intent again on every display() call. A priceId of -1 or a
	// ticketSum of 0 counts as missing.
	private long priceId;
	private int ticketSum;

	LinearLayout ll_content;
	TextView tv_tip;
	RelativeLayout rl_kuaidi;
	TextView tv_username;
	TextView tv_address;

	EditText et_username_ziqu;
	EditText et_phone_ziqu;
	EditText et_username_dianzipiao;
	EditText et_phone_dianzipiao;
	EditText et_username_id;
	EditText et_phone_id;
	EditText et_id_no;

	// Four alternative bodies, each inflated once in initView; changeDelivery puts exactly one of
	// them into ll_content at a time.
	View kuaidi_layout;
	View ziqu_layout;
	View dianzipiao_layout;
	View shenfenzheng_layout;

	/**
	 * 配送方式
	 */
	private String[] delivery_arr = null;
	// Indexes both orderConfirmResult.deliveryMethod and delivery_arr, which refreshUI builds in
	// the same order.
	private int deliveryIndex = 0;

	/**
	 * 支付方式
	 */
	private String[] pay_arr = null;
	// refreshUI resets it to 0; showMyDialog uses it to decide which payment entry gets focus.
	private int pay_Index = 0;

	/**
	 * 配送标识：快递 1， 到店自取 4，电子票 10，身份证取票 9
	 * */
	private int currentDeliverType = 0;
	// Address id sent with both the confirmation and the order request; refreshUI sets it to 0
	// when the reply lists no address.
	private long pkid = 0;
	// Source of the name and phone prefilled into the pickup, e-ticket and ID-card layouts.
	private Address mAddress = null;

	/** 1 货到付款,2 支付宝,3 手机wap,4 E支付 */
	private int payMethodId = 0; // 支付方式

	private boolean chooseFapiaoFlag = false;
	// Set only by createOrder's checks for the selected delivery method. A courier order leaves
	// them as they were from an earlier attempt, or null.
	private String userName;
	private String cellPhone;
	private String validateCode;
	private String idCard;

	// Receives the create-order reply. Only what == 100 together with os counts as success.
	// Anything else shows the server's error text, or the network error when there is no reply.
	private Handler createOrderhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopProgressDialog();
			// Reads the parser result whatever msg.what is; createOrderSuccess then relies on this
			// field being set.
			orderCreateResult = createOrderParser.t;
			if ((100 == msg.what) && orderCreateResult != null && orderCreateResult.os) {
				toast("下单成功");
				createOrderSuccess();
			} else if (orderCreateResult != null) {
				toast(orderCreateResult.error);
			} else {
				toast();
			}
		}
	};

	// Routes by payMethodId. With 2 it passes PayParm to AliPayActivity, with 4 the order id to
	// EPayActivity, and with 3 PayParm as a URL to WapPayActivity; all three use FINISH_REQUEST so
	// that onActivityResult closes this screen when they return. With 1 it shows a notice, and any
	// other id closes this screen and opens the order list.
	public void createOrderSuccess() {

		if (payMethodId == 2) {
			Intent intent = new Intent(mContext, AliPayActivity.class);
			intent.putExtra("alipay_param", orderCreateResult.PayParm);
			startActivityForResult(intent, FINISH_REQUEST);

		} else if (payMethodId == 4) {
			Intent intent = new Intent(mContext, EPayActivity.class);
			intent.putExtra("orderId", orderCreateResult.orderid);
			startActivityForResult(intent, FINISH_REQUEST);
		} else if (payMethodId == 3) {

			Intent it = new Intent(mContext, WapPayActivity.class);
			it.putExtra("wappay_url", orderCreateResult.PayParm);
			startActivityForResult(it, FINISH_REQUEST);

		} else if (payMethodId == 1) {
			long orderid = orderCreateResult.orderid;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("温馨提示");
			builder.setMessage("选择“货到付款”的订单，以工作人员电话最终确认为准");
			// This is the notice's only button. It opens the order list, returns FINISH_ACTIVITY
			// to the caller and closes this screen.
			builder.setNegativeButton("查看订单", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mContext, OrderListActivity.class);
					startActivity(intent);
					setResult(FINISH_ACTIVITY);
					finish();
				}
			});

			builder.show();
		} else {
			// The result is set before finish() so the caller receives FINISH_ACTIVITY, and the
			// order list still opens afterwards.
			setResult(FINISH_ACTIVITY);
			finish();
			Intent intent = new Intent(mContext, OrderListActivity.class);
			startActivity(intent);
		}
	}

	// Handles the confirmation reply. When os is true the screen is rebuilt; when os is false the
	// server's error is shown and the screen closes, because there is nothing to confirm. With no
	// reply a generic toast appears and the screen stays open.
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			stopProgressDialog();
			orderConfirmResult = orderConfirmBuyNowParser.t;
			if (100 == msg.what && orderConfirmResult != null) {
				if (orderConfirmResult.os) {
					refreshUI();
				} else {
					toast(orderConfirmResult.error);
					finish();
				}
			} else {
				toast();
			}
		};
	};

	/**
	 * 获取地址列表
	 */
	private CommonParser<AddressList> mAddressListParser;
	// Handles the address list reply. When os is false the login screen opens with request code
	// 101, and onActivityResult fetches the list again if that login returns RESULT_OK.
	private Handler mAddressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			AddressList addressList = mAddressListParser.t;
			if ((100 == msg.what) && (null != addressList)) {
				if (addressList.os) {
					showAddressDialogf(addressList.ad);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivityForResult(intent, 101);
				}
			} else {
				toast();
			}
			super.handleMessage(msg);
		}
	};

	// Delivery method ids as the server sends them in delivMethodId; changeDelivery and
	// createOrder switch on these same values.
	public static final int DELIVER_TYPE_DELIVER = 1;
	public static final int DELIVER_TYPE_DOOR = 4;
	public static final int DELIVER_TYPE_ELECTRONIC = 10;
	public static final int DELIVER_TYPE_CARD = 9;
	// Request codes for onActivityResult. They differ from 101 and FINISH_REQUEST, so each return
	// can be told apart.
	public static final int REQUEST_CODE_ADDADDRESS = 4097;
	public static final int REQUEST_CODE_CHOOSEADDRESS = 4098;
	public static final int REQUEST_CODE_LOGIN = 4099;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before display(), because display() hands the parsers to the request.
		// initView must run before registerListener, which attaches listeners to the views it
		// finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm_activity);
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		checkImage = MyApplication.getSelf().checkImage;
		orderConfirmBuyNowParser = new CommonParser<OrderConfirmResult>(OrderConfirmResult.class);
		createOrderParser = new CommonParser<OrderCreateResult>(OrderCreateResult.class);
		mAddressListParser = new CommonParser<AddressList>(AddressList.class);
	}

	private void initView() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		tv_project_venue = (TextView) findViewById(R.id.tv_project_venue);
		tv_project_time = (TextView) findViewById(R.id.tv_project_time);
		tv_ticket_num = (TextView) findViewById(R.id.tv_ticket_num);
		ll_seat = (LinearLayout) findViewById(R.id.ll_seat);
		rl_delivery_type = (RelativeLayout) findViewById(R.id.rl_delivery_type);
		tv_delivery_type = (TextView) findViewById(R.id.tv_delivery_type);
		rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		ll_ticket_kuaidi_money = (LinearLayout) findViewById(R.id.ll_ticket_kuaidi_money);
		tv_ticket_money = (TextView) findViewById(R.id.tv_ticket_money);
		tv_delivery_money = (TextView) findViewById(R.id.tv_delivery_money);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		ll_ticket_ziqu_money = (LinearLayout) findViewById(R.id.ll_ticket_ziqu_money);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		// An extra ID-number section on the main layout. changeDelivery shows it only for methods
		// flagged isVcard that are not method 9, which has its own ID field.
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		et_id_no_normal = (EditText) findViewById(R.id.et_id_no_normal);

		/**
		 * 以下是四个三栏View的初始化
		 */
		kuaidi_layout = getLayoutInflater().inflate(R.layout.kuaidi_layout, null);
		// These views belong to the courier layout, so they exist and can be updated even while
		// that layout is not attached to ll_content.
		rl_kuaidi = (RelativeLayout) kuaidi_layout.findViewById(R.id.rl_kuaidi);
		tv_username = (TextView) kuaidi_layout.findViewById(R.id.tv_username);
		tv_address = (TextView) kuaidi_layout.findViewById(R.id.tv_address);

		ziqu_layout = getLayoutInflater().inflate(R.layout.ziqu_layout, null);
		et_username_ziqu = (EditText) ziqu_layout.findViewById(R.id.et_username_ziqu);
		et_phone_ziqu = (EditText) ziqu_layout.findViewById(R.id.et_phone_ziqu);

		dianzipiao_layout = getLayoutInflater().inflate(R.layout.dianzipiao_layout, null);
		et_username_dianzipiao = (EditText) dianzipiao_layout.findViewById(R.id.et_username_dianzipiao);
		et_phone_dianzipiao = (EditText) dianzipiao_layout.findViewById(R.id.et_phone_dianzipiao);

		shenfenzheng_layout = getLayoutInflater().inflate(R.layout.shenfenzheng_layout, null);
		et_username_id = (EditText) shenfenzheng_layout.findViewById(R.id.et_username_id);
		et_phone_id = (EditText) shenfenzheng_layout.findViewById(R.id.et_phone_id);
		et_id_no = (EditText) shenfenzheng_layout.findViewById(R.id.et_id_no);

		ll_pay_method = (LinearLayout) findViewById(R.id.ll_pay_method);
		// The payment row is made visible unconditionally here; refreshUI only changes its text.
		ll_pay_method.setVisibility(View.VISIBLE);

	}

	private void registerListener() {
		rl_delivery_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the first reply delivery_arr is null, so the dialog opens empty and the
				// callback never runs. A choice stores its index and id and then calls display()
				// to request the confirmation again, so amounts and layouts are rebuilt from the
				// new reply.
				showMyDialog(delivery_arr, deliveryIndex, new Callback() {

					@Override
					public void execute(int which) {
						deliveryIndex = which;
						currentDeliverType = orderConfirmResult.deliveryMethod.get(which).delivMethodId;
						display();
					}
				});
			}
		});

		rl_kuaidi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address dialog opens only after the list arrives in mAddressHandler.
				requestAddressData();
			}
		});

		rl_pay_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changing the payment method only updates the label and payMethodId; no new
				// confirmation is requested.
				showMyDialog(pay_arr, pay_Index, new Callback() {

					@Override
					public void execute(int which) {
						tv_pay_type.setText(orderConfirmResult.payMethods.get(which).name);
						payMethodId = orderConfirmResult.payMethods.get(which).payId;
					}
				});
			}
		});

		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createOrder();
			}
		});
	}

	private LinearLayout ll_card;
	private LinearLayout ll_pay_method;
	private EditText et_id_no_normal;

	// Places entries in a FrameLayout by top margin: entry i starts at i * (height - gap), so
	// neighbouring entries overlap by gap. With density 2, gap is 10 and height 102, so entry 2
	// starts at 2*102 - 2*10 = 184 px. The tag stores the index as a string, and the click handler
	// parses it back for the callback. A null array shows an empty dialog.
	private void showMyDialog(String[] arr, int index, final Callback call) {
		final Dialog d = new Dialog(mContext, R.style.myDialogTheme);
		View content = mInflater.inflate(R.layout.select_content_frame, null);
		FrameLayout fl_d_content = (FrameLayout) content.findViewById(R.id.fl_d_content);
		TextView tv_tip = (TextView) content.findViewById(R.id.tv_tip);
		if (null != arr) {
			float density = ScreenInfo.getScreenInfo((Activity) mContext).density;
			int gap = (int) (5 * density);
			int height = (int) (51 * density);
			for (int i = 0; i < arr.length; i++) {
				View v = mInflater.inflate(R.layout.dialog_item, null);

				// An index of -1 focuses the first entry; otherwise the entry at index is focused,
				// and an index outside the array focuses none.
				if (index == -1 && i == 0) {// 将第一个选项给焦点
					v.requestFocus();
				} else if (i == index) {
					v.requestFocus();
				}
				TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int) (10 * density);
				params.topMargin = (int) (0 * density);
				params.rightMargin = (int) (10 * density);
				if (i != 0) {
					params.topMargin = (height * i) - (gap * i);
				}

				tv_text.setText("" + arr[i]);
				v.setTag(i + "");
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						int which = Integer.parseInt(v.getTag().toString());
						if (call != null)
							call.execute(which);
						d.dismiss();
					}
				});
				fl_d_content.addView(v, params);
			}
		}
		// The tip view doubles as the add-address action in showAddressDialogf, so plain choice
		// lists hide it.
		tv_tip.setVisibility(View.GONE);
		d.show();
		// The content is set after show(), so the dialog is built with this view rather than an
		// empty window.
		d.setContentView(content);
	}

	private void display() {
		// Without valid extras the screen shows an error and closes. Without a login key it opens
		// the login screen, and onActivityResult calls display() again when that returns
		// RESULT_OK. The first request sends DelivMethodId 0 and DeliveryAddressId 0, since
		// nothing has been chosen yet.
		priceId = getIntent().getLongExtra("priceId", -1);
		ticketSum = getIntent().getIntExtra("ticketSum", 0);
		if (priceId != -1 && ticketSum != 0) {
			String loginKey = ShareperfenceUtil.getLoginKey(this);
			if (StringUtils.isNullOrEmpty(loginKey)) {
				toast("请登录后操作");
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				startProgressDialog();
				HashMap<String, String> parmas = new HashMap<String, String>();
				parmas.put("priceid", priceId + "");
				parmas.put("sum", ticketSum + "");
				parmas.put("loginkey", loginKey);
				parmas.put("DelivMethodId", currentDeliverType + "");
				parmas.put("DeliveryAddressId", pkid + "");
				DamaiHttpUtil.getOrderConfirmByPriceAndSumNew(mContext, parmas, orderConfirmBuyNowParser, mHandler, false);
			}
		} else {
			toast("参数错误!");
			finish();
		}
	}

	/**
	 * 订座的Item
	 * */
	private View getSeatView(int i) {
		// Builds one seat cell with the 1-based seat number i; every cell shows the same
		// projectType and sellPrice taken from the reply.
		View v1 = getLayoutInflater().inflate(R.layout.seat_item, null);
		TextView tv_index_0 = (TextView) v1.findViewById(R.id.tv_order_index);
		TextView tv_name_0 = (TextView) v1.findViewById(R.id.tv_seat_name);
		TextView tv_price_0 = (TextView) v1.findViewById(R.id.tv_seat_price);

		tv_index_0.setText("" + i);
		tv_name_0.setText(orderConfirmResult.projectType);
		tv_price_0.setText(orderConfirmResult.sellPrice);
		return v1;
	}

	private void refreshUI() {
		// Rebuilds the whole screen from orderConfirmResult and is called again after every
		// successful confirmation reply, so each section clears or overwrites what a previous pass
		// set.
		tv_project_name.setText(orderConfirmResult.projectName);
		tv_project_time.setText("  " + orderConfirmResult.startTime);
		tv_project_venue.setText("  " + orderConfirmResult.venueName);
		tv_ticket_num.setText(orderConfirmResult.sum + "");

		// iv_img
		String imageUrl = ImageAddress.getProjectIdImage(orderConfirmResult.projectId);
		// The image URL is resized to 300 by 420 and put on the view's tag, which is where
		// checkImage.doTask reads it from.
		imageUrl = ImageAddress.getCustomWidthAndHeightImageAddress(imageUrl, 300, 420);
		iv_img.setTag(imageUrl);
		checkImage.doTask(iv_img);

		// ll_seat
		ll_seat.removeAllViews();

		// Seats are laid out two per row, so the number of rows is sum/2 rounded up. For sum 5
		// that gives count 3 and rows (1,2), (3,4) and (5, empty LinearLayout); the empty
		// placeholder keeps the last row's shape.
		int tickSum = orderConfirmResult.sum;

		int count = 0;

		if (tickSum % 2 == 0) {
			count = tickSum / 2;
		} else {
			count = (tickSum / 2) + 1;
		}

		// 每行两个座位
		for (int i = 0; i < count; i++) {
			LinearLayout lin0 = new LinearLayout(mContext);
			View v1 = getSeatView(2 * i + 1);
			View v2;
			if (2 * i + 2 <= tickSum) {
				v2 = getSeatView(2 * i + 2);
			} else {
				v2 = new LinearLayout(mContext);
			}

			LinearLayout lin = new LinearLayout(mContext);
			lin.setOrientation(LinearLayout.HORIZONTAL);

			lin.addView(v1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The second cell gets a 60 dp left margin, converted to pixels with the display
			// density.
			params.leftMargin = (int) (60 * getResources().getDisplayMetrics().density);
			lin.addView(v2, params);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.topMargin = (int) (10 * getResources().getDisplayMetrics().density);

			ll_seat.addView(lin, params2);

		}

		// The first address in the reply becomes the default. It is copied into an Address,
		// mapping the reply's Regoin field to Region, so that mAddress has the same type the
		// address dialog uses. Both branches attach the courier layout, which changeDelivery later
		// replaces if another method is chosen.
		if (orderConfirmResult.adds != null && orderConfirmResult.adds.size() > 0) {
			OrderConfirmAddress add = orderConfirmResult.adds.get(0);
			mAddress = new Address();
			mAddress.PKID = add.PKID;
			mAddress.UserName = add.UserName;
			mAddress.Phone = add.Phone;
			mAddress.Province = add.Province;
			mAddress.City = add.City;
			mAddress.Region = add.Regoin;
			mAddress.Address = add.Address;

			pkid = add.PKID;
			tv_address.setText(add.Province + add.City + add.Regoin + add.Address);
			tv_username.setText(add.UserName);
			ll_content.removeAllViews();
			ll_content.addView(kuaidi_layout);
			tv_address.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
		} else {

			// A pkid of 0 is sent on later requests as "no address".
			pkid = 0;
			tv_address.setVisibility(View.GONE);
			tv_username.setText("请添加地址");
			ll_content.removeAllViews();
			ll_content.addView(kuaidi_layout);
			tv_tip.setVisibility(View.GONE);
		}

		// Entries with payId 2 are dropped, and the first remaining entry becomes the default. For
		// payIds [2, 1, 4] the list becomes [1, 4] and payMethodId becomes 1.
		if (orderConfirmResult.payMethods != null && orderConfirmResult.payMethods.size() > 0) {

			ArrayList<PayMethod> l = new ArrayList<PayMethod>();
			for (PayMethod pay : orderConfirmResult.payMethods) {
				if (pay.payId == 2) {
					l.add(pay);
				}
			}

			orderConfirmResult.payMethods.removeAll(l);

			if (orderConfirmResult.payMethods.size() > 0) {
				tv_pay_type.setText(orderConfirmResult.payMethods.get(0).name);
				payMethodId = orderConfirmResult.payMethods.get(0).payId;
				pay_Index = 0;

				pay_arr = new String[orderConfirmResult.payMethods.size()];
				for (int i = 0; i < pay_arr.length; i++) {
					pay_arr[i] = orderConfirmResult.payMethods.get(i).name;
				}

			} else {
				// With no usable methods, payMethodId and pay_arr keep their earlier values, which
				// are 0 and null on the first pass.
				tv_pay_type.setText("暂无支付方式");
				tv_pay_type.setClickable(false);
			}
		} else {
			tv_pay_type.setText("暂无支付方式");
			tv_pay_type.setClickable(false);
		}

		// ll_ticket_kuaidi_money
		if (orderConfirmResult.message != null) {
			String m = orderConfirmResult.message;
			String[] money;
			m = m.replaceAll("应付款:", "");
			m = m.replaceAll("\\+", "");
			m = m.replaceAll("\\(运费\\)\\=", "");
			money = m.split("元");

			tv_ticket_money.setText(money[0] + "元");

			if (money.length > 1) {
				tv_delivery_money.setText(money[1] + "元");
			} else {
				tv_delivery_money.setText("0元");
			}

			if (money.length > 2) {
				tv_total_money.setText(money[2] + "元");
			} else {
				tv_total_money.setText(money[0] + "元");
			}
			ll_ticket_kuaidi_money.setVisibility(View.VISIBLE);
			ll_ticket_ziqu_money.setVisibility(View.GONE);

		}

		// rl_delivery_type
		delivery_arr = new String[orderConfirmResult.deliveryMethod.size()];
		// Names are copied in server order, so an index chosen in the dialog is also an index into
		// deliveryMethod.
		for (int i = 0; i < delivery_arr.length; i++) {
			delivery_arr[i] = orderConfirmResult.deliveryMethod.get(i).name;
		}

		if (orderConfirmResult.deliveryMethod.size() > 0) {
			// Looks for the entry whose id equals currentDeliverType. If none matches,
			// deliveryIndex keeps its earlier value and is kept only if it lies inside the list.
			for (int i = 0; i < orderConfirmResult.deliveryMethod.size(); i++) {
				if (currentDeliverType == orderConfirmResult.deliveryMethod.get(i).delivMethodId) {
					deliveryIndex = i;
					break;
				}
			}

			// Any index at or below 0, or past the end, falls back to the first method; on the
			// first pass the id 0 matches nothing, so the first method is chosen.
			if (deliveryIndex <= 0 || deliveryIndex >= orderConfirmResult.deliveryMethod.size()) {
				deliveryIndex = 0;
			}

			tv_delivery_type.setText(delivery_arr[deliveryIndex]);

			tv_tip.setText(orderConfirmResult.deliveryMethod.get(deliveryIndex).message);
			if (StringUtils.isNullOrEmpty(orderConfirmResult.deliveryMethod.get(deliveryIndex).message)) {
				tv_tip.setVisibility(View.GONE);
			} else {
				tv_tip.setVisibility(View.VISIBLE);
			}

			// Stores the id of the chosen entry, so the next display() and createOrder send a
			// method the server actually offered.
			currentDeliverType = orderConfirmResult.deliveryMethod.get(deliveryIndex).delivMethodId;

		}
		// isVcard is read only when the list is non-empty, so an empty list passes false.
		changeDelivery(currentDeliverType, orderConfirmResult.deliveryMethod.size() > 0 && orderConfirmResult.deliveryMethod.get(deliveryIndex).isVcard);
	}

	private void changeDelivery(int deliveryId, boolean isCard) {
		// Methods flagged isVcard need an ID number. Method 9 already has its own ID field, so the
		// shared section stays hidden for it.
		if (isCard && deliveryId != DELIVER_TYPE_CARD) {
			ll_card.setVisibility(View.VISIBLE);
		} else {
			ll_card.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Ids 1 to 3 use the courier layout, 4 pickup, 5 to 8 and 10 the e-ticket layout, and 9
		// the ID-card layout. Any other id leaves ll_content unchanged and only updates ll_card.
		switch (deliveryId) {
		// 1 快递 4 自取 9 身份证取票 10 电子票

		case DELIVER_TYPE_DELIVER:
		case 2:
		case 3:
			ll_content.removeAllViews();
			ll_content.addView(kuaidi_layout, param);

			// Without an amount message the price lines stay as they are, as in refreshUI.
			if (orderConfirmResult.message != null) {
				String m = orderConfirmResult.message;
				String[] money;
				m = m.replaceAll("应付款:", "");
				m = m.replaceAll("\\+", "");
				m = m.replaceAll("\\(运费\\)\\=", "");
				money = m.split("元");

				tv_ticket_money.setText(money[0] + "元");

				if (money.length > 1) {
					tv_delivery_money.setText(money[1] + "元");
				} else {
					tv_delivery_money.setText("0元");
				}

				if (money.length > 2) {
					tv_total_money.setText(money[2] + "元");
				} else {
					tv_total_money.setText(money[0] + "元");
				}
			}
			ll_ticket_kuaidi_money.setVisibility(View.VISIBLE);
			ll_ticket_ziqu_money.setVisibility(View.GONE);
			// For D-pad focus, when the ID section is visible, moving down from the address row
			// and up from the payment row both go through the ID field.
			if (ll_card.getVisibility() == View.VISIBLE) {
				rl_kuaidi.setNextFocusDownId(et_id_no_normal.getId());
				rl_pay_type.setNextFocusUpId(et_id_no_normal.getId());
			}
			break;
		case DELIVER_TYPE_DOOR:
			ll_content.removeAllViews();
			ll_content.addView(ziqu_layout, param);
			if (mAddress != null) {
				et_username_ziqu.setText(mAddress.UserName);
				et_phone_ziqu.setText(mAddress.Phone);
			}

			if (orderConfirmResult.message != null) {
				// Pickup shows only the ticket part of the amount; the freight and total parts are
				// ignored.
				String[] money1 = orderConfirmResult.message.replaceAll("应付款:", "").replaceAll("\\+", "").replaceAll("\\(运费\\)\\=", "").split("元");
				tv_money.setText(money1[0] + "元");
			}

			ll_ticket_kuaidi_money.setVisibility(View.GONE);
			ll_ticket_ziqu_money.setVisibility(View.VISIBLE);
			if (ll_card.getVisibility() == View.VISIBLE) {
				rl_kuaidi.setNextFocusDownId(et_id_no_normal.getId());
				rl_pay_type.setNextFocusUpId(et_id_no_normal.getId());
			} else {
				// Without the ID section, focus moves directly between the address row and the
				// payment row.
				rl_kuaidi.setNextFocusDownId(rl_pay_type.getId());
				rl_pay_type.setNextFocusUpId(rl_kuaidi.getId());
			}
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case DELIVER_TYPE_ELECTRONIC:
			ll_content.removeAllViews();
			ll_content.addView(dianzipiao_layout, param);
			if (mAddress != null) {
				et_username_dianzipiao.setText(mAddress.UserName);
				et_phone_dianzipiao.setText(mAddress.Phone);
			}

			if (orderConfirmResult.message != null) {
				String[] money2 = orderConfirmResult.message.replaceAll("应付款:", "").replaceAll("\\+", "").replaceAll("\\(运费\\)\\=", "").split("元");
				tv_money.setText(money2[0] + "元");
			}

			ll_ticket_kuaidi_money.setVisibility(View.GONE);
			ll_ticket_ziqu_money.setVisibility(View.VISIBLE);
			break;

		case DELIVER_TYPE_CARD:
			ll_content.removeAllViews();
			ll_content.addView(shenfenzheng_layout, param);
			if (mAddress != null) {
				et_username_id.setText(mAddress.UserName);
				et_phone_id.setText(mAddress.Phone);
			}

			if (orderConfirmResult.message != null) {
				String[] money3 = orderConfirmResult.message.replaceAll("应付款:", "").replaceAll("\\+", "").replaceAll("\\(运费\\)\\=", "").split("元");
				tv_money.setText(money3[0] + "元");
			}

			ll_ticket_kuaidi_money.setVisibility(View.GONE);
			ll_ticket_ziqu_money.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void createOrder() {
		// Without a login key the screen closes instead of opening the login screen as display()
		// does.
		String loginKey = ShareperfenceUtil.getLoginKey(this);
		if (StringUtils.isNullOrEmpty(loginKey)) {
			toast("请登录后操作");
			finish();
		} else if (orderConfirmResult == null) {
			// The confirmation never came, so there is nothing to order yet.
			toast();
		} else {
			// With no delivery method listed, the id stays the one display() sent.
			if (orderConfirmResult.deliveryMethod.size() > 0)
				currentDeliverType = orderConfirmResult.deliveryMethod.get(deliveryIndex).delivMethodId;

			// Courier orders check no text fields; the address is sent only as pkid, which may be
			// 0 when no address was chosen.
			if (currentDeliverType == DELIVER_TYPE_DELIVER) {
			} else if (currentDeliverType == DELIVER_TYPE_DOOR) {
				String u = et_username_ziqu.getText().toString();
				if (StringUtils.isNullOrEmpty(u)) {
					toast("请填写姓名！");
					return;
				}
				userName = u;
				String p = et_phone_ziqu.getText().toString();
				if (StringUtils.isNullOrEmpty(p)) {
					toast("请填写电话号码！");
					return;
				}
				cellPhone = p;
			} else if (currentDeliverType == DELIVER_TYPE_ELECTRONIC || (currentDeliverType >= 5 && currentDeliverType <= 8)) {
				String u = et_username_dianzipiao.getText().toString();
				if (StringUtils.isNullOrEmpty(u)) {
					toast("请填写姓名！");
					return;
				}
				userName = u;
				String p = et_phone_dianzipiao.getText().toString();
				if (StringUtils.isNullOrEmpty(p)) {
					toast("请填写电话号码！");
					return;
				}
				cellPhone = p;
			} else if (currentDeliverType == DELIVER_TYPE_CARD) {
				String u = et_username_id.getText().toString();
				if (StringUtils.isNullOrEmpty(u)) {
					toast("请填写姓名！");
					return;
				}
				userName = u;
				String p = et_phone_id.getText().toString();
				if (StringUtils.isNullOrEmpty(p)) {
					toast("请填写电话号码！");
					return;
				}
				cellPhone = p;

				String id = et_id_no.getText().toString();
				if (StringUtils.isNullOrEmpty(id)) {
					toast("请填写身份证号码！");
					return;
				}
				idCard = id;

			}

			// The shared ID section is checked after the method's own fields, and its value
			// overwrites any idCard set above.
			if (ll_card.getVisibility() == View.VISIBLE) {
				String id = et_id_no_normal.getText().toString();
				if (StringUtils.isNullOrEmpty(id)) {
					toast("请填写身份证号码！");
					return;
				}
				idCard = id;
			}

			startProgressDialog();
			HashMap<String, String> parmas = new HashMap<String, String>();
			// The same delivery id is sent under both DelivMethodId and delivmeth.
			parmas.put("DelivMethodId", currentDeliverType + "");
			parmas.put("priceId", priceId + "");
			parmas.put("prosum", ticketSum + "");
			parmas.put("loginkey", loginKey);
			parmas.put("delivmeth", currentDeliverType + "");
			parmas.put("addrPkid", pkid + "");
			parmas.put("payid", payMethodId + "");
			parmas.put("username", userName);
			parmas.put("phone", cellPhone);
			parmas.put("cardv", idCard);
			parmas.put("ValidateCode", validateCode);

			String accesstoken = ShareperfenceUtil.getAlipayAccesstoken(mContext);
			// The external token is added only when a non-empty one is stored.
			if (!TextUtils.isEmpty(accesstoken)) {
				parmas.put("extern_token", accesstoken);
			}
			DamaiHttpUtil.getCreatOrder(mContext, parmas, createOrderParser, createOrderhandler, false);
		}

	}

	// Uses the same overlapping layout as showMyDialog, with a gap of 10 and a height of 87
	// density units. The entry whose PKID equals pkid gets focus, and each entry carries its
	// Address as the tag. Choosing one updates mAddress, pkid and the courier labels but does not
	// request a new confirmation.
	private void showAddressDialogf(List<cn.ixtanix.model.Address> ad) {
		final Dialog d = new Dialog(mContext, R.style.myDialogTheme);
		View content = mInflater.inflate(R.layout.select_content_frame, null);
		FrameLayout fl_d_content = (FrameLayout) content.findViewById(R.id.fl_d_content);
		TextView tv_tip = (TextView) content.findViewById(R.id.tv_tip);
		if (null != ad) {
			float density = ScreenInfo.getScreenInfo((Activity) mContext).density;
			int gap = (int) (10 * density);
			int height = (int) (87 * density);
			for (int i = 0; i < ad.size(); i++) {
				View v = mInflater.inflate(R.layout.address_item, null);
				TextView tv_username0 = (TextView) v.findViewById(R.id.tv_username);
				TextView tv_address0 = (TextView) v.findViewById(R.id.tv_address);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int) (10 * density);
				params.topMargin = (int) (0 * density);
				params.rightMargin = (int) (10 * density);
				if (i != 0) {
					params.topMargin = (height * i) - (gap * i);
				}

				View back = new View(mContext);
				back.setBackgroundColor(mContext.getResources().getColor(R.color.red));

				Address a = ad.get(i);
				if (pkid == a.PKID) {

					v.requestFocus();
				}
				tv_address0.setText(a.Province + a.City + a.Region + a.Address);
				tv_username0.setText(a.UserName);
				v.setTag(a);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mAddress = (Address) v.getTag();
						pkid = mAddress.PKID;
						tv_address.setText(mAddress.Province + mAddress.City + mAddress.Region + mAddress.Address);
						tv_address.setVisibility(View.VISIBLE);
						tv_username.setText(mAddress.UserName);
						d.dismiss();
					}
				});
				fl_d_content.addView(v, params);
				ad.size();
			}
		}
		// The tip view is the add-address action; it closes the dialog first, and the list is
		// fetched again when AddAddressActivity returns.
		tv_tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				UtilsLog.i("msg", "ddddd  init dialog!");
				Intent intent = new Intent();
				intent.setClass(mContext, AddAddressActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADDADDRESS);
			}
		});
		d.show();
		d.setContentView(content);
	}

	private void requestAddressData() {
		// 获取地址列表
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		// The login key is read at request time, so a login completed in between is picked up.
		map.put("loginkey", ShareperfenceUtil.getLoginKey(mContext));
		DamaiHttpUtil2.getAddressList(map, mAddressListParser, mAddressHandler);
	}

	// Returning from login with any result other than RESULT_OK closes this screen, RESULT_OK asks
	// for the confirmation again. Any return from a payment screen (2000) closes it with RESULT_OK,
	// whatever the payment result. A new address, or a login the address list asked for (101),
	// fetches the list again.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOGIN) {

			if (resultCode != RESULT_OK) {
				finish();
			} else {
				display();
			}
		} else if (FINISH_REQUEST == requestCode) {
			setResult(RESULT_OK);
			finish();
		} else if (REQUEST_CODE_ADDADDRESS == requestCode || (101 == requestCode && resultCode == RESULT_OK)) {
			requestAddressData();
		}
	}

	// Receives the index of the entry chosen in showMyDialog.
	private interface Callback {
		void execute(int which);
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
	}

	@Override
	public String setTitleText() {
		return "订单确认";
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}
}
