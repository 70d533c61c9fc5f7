/*
 * Holds the API endpoint addresses and the shared helpers for HTTP, caching and dialogs.
 * Geturl(Context, String) first asks readcache for a private file keyed by the MD5 of the address.
 * On a miss it fetches the page and stores the body through writecache. The one-argument Geturl
 * skips the cache but appends the source id. The Context variants show an error dialog that closes
 * the activity on failure, while the others return null; every dialog helper swallows its own
 * errors.
 */
package cn.ixtanix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixtanix.net.DamaiConnection;
import cn.ixtanix.tv.test.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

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
	/**
	 * Every address below is concatenated from IP and GUID when the class initialises, so
	 * assigning IP or GUID later does not change them.
	 */
	public static String IP = "http://mapi.ticketapp.example";
	public static String GUID = "10188";

	public static String url_advise=IP+"/AddFeedback.aspx";//响应用户反馈
	public static String url_opennum=IP+"/OpenNum.aspx"; //打开次数统计
	public static String queryUrl= "http://203.0.113.185:888/Default.aspx";
	public static String url_main=IP+"/index.aspx?";//首页
	public static String url_cityList=IP+"/citylist.aspx"+"?source="+GUID;//城市列表 
	public static String url_category=IP+"/projcat.aspx?cityid=";//分类列表
	public static String url_category_project=IP+"/ProjLst.aspx?cityid=";//分类下项目列表
	public static String url_venue=IP+"/VenList.aspx?";//场馆列表
	public static String url_search=IP+"/search.aspx?";//搜索列表
	public static String url_LogIn=IP +"/login.aspx";//登陆
	public static String url_register=IP+"/reg.aspx?account=";//注册
	public static String url_project_detail=IP +"/Proj.aspx?id=";//项目详情
	public static String url_project_content = IP + "/Projdesc.aspx?id="; // 项目描述
	public static String url_address_info=IP+"/peraddr.aspx?loginkey=";//获取地址信息
	public static String url_address_del=IP+"/PerAddrDel.aspx?loginkey=";//删除收货地址
	public static String url_project_comm=IP+"/ProjComment.aspx?id=";//项目评论列表
	public static String url_order_list=IP+"/PerOrder.aspx?loginkey=";//订单列表
	public static String url_order_cancelOrder=IP+"/CancelOrder.aspx?id=";//取消订单
	public static String url_digit_account=IP+"/per.aspx?UserCode=";//数字账户
	public static String url_img = IP + "/pic.aspx?url="+"http://pimg.ticketapp.example";//图片请求
	public static String url_address_china=IP+"/PerAddrAdd.aspx?loginkey=";//返回中国地址信息
	public static String url_address_save_change=IP+"/PerAddrAddsave.aspx?loginkey=";//保存修改地址信息
	public static String url_venue_projectList=IP+"/ProjLst.aspx?";//场馆项目列表
	public static String url_create_order=IP+"/odcfm.aspx?UserCode=";//创建订单
	public static String url_order_confirm=IP+"/projbuy.aspx?UserCode=";//订单确认
	
	public static String url_order_detail_1=IP+"/OdInfo.aspx?id=";//订单详情
	public static String url_order_detail=IP+"/OdInfoAll.aspx?";
	
	public static String url_pinCode=IP+"/Eticket.aspx?UserCode=";//pincode
	public static String url_epay=IP+"/DamaipayOrder.aspx?UserCode=";//手机支付
	public static String url_aliPay=IP+"/AlipayOrder.aspx?UserCode=";//支付宝支付
	
	public static String url_position = IP + "/Ven.aspx?id=";//场馆
	
	/**
	 * This address has no ".aspx", so Geturl(String) passes it through without adding a source
	 * parameter.
	 */
	public static String url_getAppVersion= IP+"/staticfile/version/" +GUID + "/version.htm";
	
	/**
	 * Base of the resizing endpoint that ImageAdapter wraps image addresses in.
	 */
	public static final String IMAGE_CUSTOM = IP + "/pic.aspx";
	public static String url_downApk=IP+"/staticfile/version/"+GUID+"/ticketapp.apk";
	
	public static String url_sinaLogin="http://open.ticketapp.example/XAuth/SinaWeiBoLogin.aspx?";//微博登陆地址
	
	
		
	/**
	 * Replaces each English weekday name anywhere in the text, so "Friday 19:30" becomes "星期五
	 * 19:30"; a null argument throws.
	 */
	public static String converWeeks(String str){
		
		//先在一串字符里进行转换
		return str.replace("Monday", "星期一")
				.replace("Tuesday", "星期二")
				.replace("Wednesday", "星期三")
				.replace("Thursday", "星期四")
				.replace("Friday", "星期五")
				.replace("Saturday", "星期六")
				.replace("Sunday", "星期日");
	}
	/**
	 * A cached body younger than an hour is returned without any network use. Otherwise only a 200
	 * reply is returned and written to the cache; other statuses return null silently, and an
	 * exception shows alerterror and returns null. No source parameter is added here.
	 */
	public static String Geturl(final Context c, final String url)
	{
		String strResult = readcache(url, c);
		if (strResult!=null) return strResult;
		
		try 
		{
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{			
				strResult = EntityUtils.toString(httpResponse.getEntity());
				writecache(url,strResult,c);
			}
			httpclient.getConnectionManager().shutdown();

		} 
		catch (Exception e) 
		{
			alerterror(c);
		}
		return strResult;
	}
	
	/**
	 * 直接取接口数据访问网络
	 * @param url  接口地址
	 * @return  返回网络请求的结果
	 */
	public static String Geturl(String url) {
		// Adds the source id: "...projcat.aspx?cityid=5" becomes "...?cityid=5&source=10188",
		// "AddFeedback.aspx" gets "?source=10188", and other addresses stay unchanged.
		String urlTest = "";
		
		if (url.contains(".aspx?")) {
			urlTest = url + "&source=" + GUID;
		} else if (url.contains(".aspx")) {
			urlTest = url + "?source=" + GUID;
		} else {
			urlTest = url;
		}
		
		// Starts empty, so a non-200 reply returns "" while an exception returns null.
		String strResult = "";
		try {
			HttpGet httpRequest = new HttpGet(urlTest);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			strResult = null;
		}	
		return strResult;
	}
	
	
	/**
	 * Sends the pairs as a UTF-8 form body, with no cache and no source id; a non-200 reply
	 * returns null, and an exception also shows alerterror.
	 */
	public static String Posturl(Context c,String url,List<BasicNameValuePair> param)
		{
		String strResult = null;
		if (null!=strResult) return strResult;
		
		try 
		{
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8") );
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{			
				strResult = EntityUtils.toString(httpResponse.getEntity());
				
			}
			httpclient.getConnectionManager().shutdown();
			
		} 
		catch (Exception e) 
		{
			alerterror(c);
			
		}
		return strResult; 
	}
	
	/**
	 * Joins the response lines with no separator, so line breaks are lost. On any error it prints
	 * the message and returns null; the finally block still closes the reader.
	 */
	public static String download(final String urlStr)
  	{
		StringBuffer sb = new StringBuffer();
		String line = "";
		BufferedReader buffer =null;
		    try 
		    {
		        URL url = new URL(urlStr);
		        HttpURLConnection urlConn = (HttpURLConnection) url
		                .openConnection();
		        InputStream is = urlConn.getInputStream();
		        InputStreamReader isr = new InputStreamReader(is);
		        buffer= new BufferedReader(isr);
		        while ((line = buffer.readLine()) != null) {
		            sb.append(line);
		        }
		    } 
		    catch (Exception e) 
		    {
		        System.out.println("e="+e.getMessage());
		        return null;
		    }
		    finally
		    {
		    	if (buffer!=null) 
		    	try 
		    	{
					buffer.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
		    }
		    return sb.toString();
		   
	  }
	
	/**
	 * Unlike the Context overload, a non-200 reply returns "", an exception returns null, and no
	 * dialog is shown.
	 */
	public static String Posturl(String url,List<BasicNameValuePair> param) {
		
		String strResult = "";
		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			System.out.println("=====Posturl");
			strResult = null;
		}
		return strResult;
	}
		
		
	/**
	 * The file name is the MD5 of the address in app-private storage, overwritten on each call;
	 * errors are only printed.
	 */
	public static void writecache(String url,String str,Context c)
	{
		FileOutputStream fos=null;
		try 
		{
			String key=DamaiConnection.getMD5(url);
			fos=c.openFileOutput(key, Context.MODE_PRIVATE);
			fos.write(str.getBytes("UTF-8"));
			fos.flush();
			fos.close(); 
		}
		catch (Exception e) 
		{
			System.out.println("=====writecache");
		}
	}
	
	/**
	 * Returns null for a missing file, a stale file or a read error, and every Geturl caller
	 * treats that null as a miss and fetches again.
	 */
	public static String readcache(String url,Context c)
	{
		String str=null;
		try
		{
			String key = DamaiConnection.getMD5(url);
			String filename=c.getFilesDir()+File.separator+key;
			File f = new File(filename);
			if (!f.exists())
			{
				return str;
			}
			Date filedate = new Date(f.lastModified());
			Date nowhour=new Date();
			Long age = nowhour.getTime()-filedate.getTime();
			// day counts whole days and hour counts the remaining whole hours, so any file an hour
			// old or older is stale: 59 minutes gives 0 and 0 and is used, 61 minutes gives hour 1
			// and is refetched.
			long day=age/(24*60*60*1000);
			long hour=(age/(60*60*1000)-day*24);
			if (day>=1 || hour>=1)
			{
				return str;
			}
			FileReader fr = null;
			fr=new FileReader(filename);
			BufferedReader br = new BufferedReader(fr);
			try
			{
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[1024];
				int len;
				// Reads in 1024-char chunks; str is set only after the whole file is read, so a
				// failure part-way still returns null.
				while ((len = br.read(buf)) != -1)
				{
					sb.append(buf, 0, len);
				}
				str = sb.toString();
			}
			finally
			{
				br.close();
			}
		}
		catch (Exception e) {
			System.out.println("readcache err");
		}
		return str; 
	}

	/**
	 * OK only dismisses the dialog; a failure to show it is printed.
	 */
	public static void alert(final String Message,final Context context) 
	{
		try 
		{
			new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(Message)
					.setPositiveButton(R.string.ok, null).show();
		} catch (Exception e) {
			System.out.println("alert err");
		}
	}
	
	/**
	 * OK finishes the activity and then kills the whole process; null is returned if building or
	 * showing the dialog fails.
	 */
	public static AlertDialog  alertDialog(final Activity context,String title,String message){
		AlertDialog dialog=null;
		try {
			dialog=new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("按OK键退出", new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					 })
			.show();			
		} catch (Exception e) {
			
		}
		return dialog;
	}

	/**
	 * The shared failure dialog for the Context variants of Geturl and Posturl; pressing OK casts
	 * the context to Activity and finishes it.
	 */
	public static void alerterror(final Context context) 
	{
		try 
		{
			new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.err)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity)context).finish();
						}
					 }).show();
		} catch (Exception e) {
			System.out.println("====alerterror");
		}
	}

	/**
	 * The dialog is shown at once; cancelling it, for example with the back key, finishes the
	 * activity and ignores any error from doing so.
	 */
	public static ProgressDialog getpd(final Context context,final String title,final String body) {
		ProgressDialog mydialog=null;
		try {
			mydialog=new ProgressDialog(context);
			mydialog.setTitle(title);
			mydialog.setMessage(body);     
			mydialog.setOnCancelListener(new DialogInterface.OnCancelListener(){  
				  @Override  
				   public void onCancel(DialogInterface dialog) {  
				    try {  
				    	  ((Activity)context).finish();  
				          } catch (Exception e) {  
				               } 
				          }  
				     });  
			if (mydialog!=null) mydialog.show();	
		} catch (Exception e) {
			System.out.println("getpd err"+e);
		}		
		 return mydialog; 
	}
	
	// 判断网络是否可用
	public static boolean isNetAvailable(Activity context) {
		// True only when an active network exists that is connected and in CONNECTED state.
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		getConnectedType(context);
		return (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED);
	}
	
	/**
	 * 	1:wifi
	 *	0：wap-net
	 *	-1:net disabled
	 * @param context
	 * @return net connection type
	 */
	public static int getConnectedType(Context context) {
		// Returns the active network's NetworkInfo.getType() value, or -1 for a null context, no
		// active network or one that is not available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

}
