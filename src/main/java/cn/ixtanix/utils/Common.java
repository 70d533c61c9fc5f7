/*
 * Holds the server endpoints and small helpers for HTTP requests, dialogs and network checks. The
 * endpoint strings are built from IP and GUID once, when the class is initialised, so changing IP
 * later leaves them unchanged. The request helpers block the calling thread. They report failure
 * through their return values instead of exceptions: an empty string for a non-OK status and null
 * when the request throws, except where noted.
 */
package cn.ixtanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Common {
	public static String IP = "http://192.168.10.198:8081";  // 调试地址
	/**
	 * Sent as the source parameter by Geturl and also placed in the version and download paths.
	 */
	public static String GUID = "64198796";
	public static String url_advise = IP + "/AddFeedback.aspx";
	public static String url_opennum = IP + "/OpenNum.aspx";
	public static String queryUrl = "http://203.0.113.185:888/Default.aspx";	
	public static String url_main = IP + "/index.aspx?";//首页	
	public static String url_cityList = IP + "/citylist.aspx"+"?source="+ GUID;//城市列表
	/**
	 * Endpoints ending in = expect the caller to append the identifier value directly.
	 */
	public static String url_category = IP + "/projcat.aspx?cityid=";//分类
	public static String url_category_project = IP + "/ProjLst.aspx?cityid=";//分类下的项目列表
	public static String url_venue = IP + "/VenList.aspx?"; // 场馆列表		
	public static String url_search = IP + "/search.aspx?";//搜索
	public static String url_LogIn = IP + "/login.aspx";  // 登陆
	public static String url_register = IP + "/reg.aspx?account=";  // 注册
	public static String url_project_detail = IP + "/Proj.aspx?id=";  // 项目详情
	public static String url_project_content = IP + "/Projdesc.aspx?id=";  // 项目内容
	public static String url_address_info = IP + "/peraddr.aspx?loginkey=";  // 常用地址
	public static String url_address_del = IP + "/PerAddrDel.aspx?loginkey=";  // 常用地址删除
	public static String url_project_comm = IP + "/ProjComment.aspx?id=";  // 项目评论

	public static String url_order_list = IP + "/PerOrder.aspx?loginkey=";  // 订单列表
	public static String url_order_cancelOrder = IP + "/CancelOrder.aspx?id=";  // 取消订单
	public static String url_digit_account = IP + "/per.aspx?UserCode=";  // 账户虚拟币
	public static String url_img = IP + "/pic.aspx?url=http://pimg.ticketing.example";  // 图片
	public static String url_address_china = IP + "/PerAddrAdd.aspx?loginkey=";  // 中国地址
	public static String url_address_save_change = IP + "/PerAddrAddsave.aspx?loginkey=";  // 地址保存与修改
	public static String url_venue_projectList = IP + "/ProjLst.aspx?";  // 场馆内的项目列表
	public static String url_create_order = IP + "/odcfm.aspx?UserCode=";//订单确认页面   
	public static String url_order_confirm = IP+"/projbuy.aspx?UserCode=";//提交订单之前 提交项目信息	
	public static String url_order_detail_1 = IP+"/OdInfo.aspx?id=";//订单详情 1 
	public static String url_order_detail = IP+"/OdInfoAll.aspx?";//订单详情 2  
	public static String url_pinCode = IP + "/Eticket.aspx?UserCode=";  // PIN码地址
	public static String url_epay = IP + "/DamaipayOrder.aspx?UserCode=";	//e付地址 
	public static String url_aliPay = IP + "/AlipayOrder.aspx?UserCode=";	//支付宝支付地址 
	public static String url_position = IP + "/Ven.aspx?id="; //地图商家位置  
	public static String url_getAppVersion = IP+"/staticfile/version/"+GUID+"/version.htm"; //获取应用的服务版本号
	/** 商品图片 */
	public static final String IMAGE_CUSTOM = IP + "/pic.aspx";
	public static String url_downApk  = IP+"/staticfile/version/"+GUID+"/ticketing.apk";// 更新App
	public static String url_sinaLogin = "http://open.ticketing.example/XAuth/SinaWeiBoLogin.aspx?";//新浪微博登录
	/**
	 * 将英文星期转化成中文
	 * @param str
	 * @return
	 */
	public  static  String converWeeks(String str){
		// Matching is case-sensitive and works anywhere in the text, so lowercase names stay in
		// English. A null argument throws NullPointerException.
		return str.replace("Monday", "星期一")
				.replace("Tuesday", "星期二")
				.replace("Wednesday", "星期三")
				.replace("Thursday", "星期四")
				.replace("Friday", "星期五")
				.replace("Saturday", "星期六")
				.replace("Sunday", "星期日");
	}

	/**
	 * Fetches a URL with GET and returns the body text for status 200. Other statuses give an
	 * empty string, and null is returned if building or running the request throws.
	 */
	public static String Geturl(String url) {
		// Adds the source parameter with & when the URL already has a query after .aspx, and with
		// ? when it stops at .aspx. For example, /OpenNum.aspx becomes /OpenNum.aspx?source=
		// followed by GUID. URLs without .aspx are sent unchanged.
		if(url.contains(".aspx?")){
			url += "&source="+GUID;
		}else if(url.contains(".aspx")){
			url += "?source="+GUID;
		}
		String result = "";
		try{
			HttpGet httpRequest = new HttpGet(url);
			// A new client is made for each call, and its connection manager is shut down after
			// the body is read.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				//取得返回的字符串
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			httpclient.getConnectionManager().shutdown();
		}catch(Exception e){
			result = null;
		}
		return result;
	}

	/**
	 * Sends the pairs as a UTF-8 form POST and returns the body for status 200. Any other status
	 * and any exception both give null, so callers cannot tell them apart.
	 */
	public static String Posturl(Context context,String url, List<BasicNameValuePair> list) {
		String result = null;
		if(result==null){
			try{
				HttpPost httpPost = new HttpPost(url);
				HttpEntity httpEntity = new UrlEncodedFormEntity(list, "UTF-8");
				httpPost.setEntity(httpEntity);
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());

				}
				defaultHttpClient.getConnectionManager().shutdown();
			}catch(Exception e){
			}
		}
		return result;
	}

	/**
	 * Reads a URL with HttpURLConnection and joins every line of the response into one string.
	 * Line breaks are dropped, so "a\nb" comes back as "ab". Returns null on any exception.
	 */
	public static String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 创建一个url对象
			URL url = new URL(urlStr);
			// 创建一个Http连接  
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 使用IO流读取数据  
			InputStream is = urlConn.getInputStream();
			// With no charset given, the reader decodes with the platform default.
			InputStreamReader isr = new InputStreamReader(is);
			buffer = new BufferedReader(isr);

			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			System.out.println("e=" + e.getMessage());
			return null;
		} finally {
			// Closing the reader also closes the stream beneath it; this runs on success and
			// failure alike.
			if (buffer != null)
				try {
					buffer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return sb.toString();
	}

	/**
	 * Same form POST as the overload above, but a non-200 status gives an empty string and only an
	 * exception gives null.
	 */
	public static String Posturl(String url, List<BasicNameValuePair> list){
		String result = "";
		try{
			HttpPost httpRequest = new HttpPost(url);
			HttpEntity httpEntity = new UrlEncodedFormEntity(list, "UTF-8");
			httpRequest.setEntity(httpEntity);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				//取得返回的字符串
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			httpclient.getConnectionManager().shutdown();
		}catch(Exception e){
			System.out.println("=====Posturl");
			result = null;
		}
		return result;
	}

	/**
	 * Shows an alert whose only button finishes the activity and then kills the whole process.
	 * Returns the dialog, or null if building or showing it threw.
	 */
	public static AlertDialog alertDialog(final Activity context,String title,String message) {
		AlertDialog d = null;
		try {
			d = new AlertDialog.Builder( context)
			.setTitle(title)
			.setMessage(message)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("按OK键退出",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					context.finish();
					//结束当前进程
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
					)
					.show();
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Creates and shows a progress dialog. Cancelling it, for example with the back key, finishes
	 * the context when that context is an Activity; for any other context the cast fails silently.
	 */
	public static ProgressDialog getpd(final Context context,String title,String body) {
		ProgressDialog p = null;
		try {
			p = new ProgressDialog(context);
			p.setTitle(title);
			p.setMessage(body);
			p.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					try{
						((Activity)context).finish();
					}catch(Exception e){}
				}
			});		
			if(p!=null)
				p.show();
		} catch (Exception e) {
			System.out.println("getpd err"+e);
		} finally {
			// Returning from finally hands back the dialog even when show threw, and gives null
			// only when the constructor itself failed.
			return p;
		}
	}
	/**
	 * 检查网络是否已连接
	 */
	public static boolean isNetAvailable(Activity activity) {
		// Returns true only when an active network exists that is both connected and in the
		// CONNECTED state. With no active network info it returns false.
		ConnectivityManager mConnectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		getConnectedType(activity);
		return (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED );
	}


	/**
	 * 获取网络链接类型
	 * 
	 * @param context
	 * @return  0 2G、3G连接
	 *          1 Wifi连接
	 *          -1 网络未连接
	 */
	public static int getConnectedType(Context context) {
		// Returns the ConnectivityManager type constant of the active network when it is
		// available: 0 for mobile and 1 for Wi-Fi. A null context or no usable network gives -1,
		// and other network types come back as their own constants.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {				
				return   mNetworkInfo.getType(); 
			}
		}
		return -1;
	}


}
