/*
 * Sends form-encoded POST requests and plain GETs over HttpURLConnection and turns the reply body
 * into a String using ENCODING. The getData variants that take a Handler start a worker thread
 * through request. That thread calls the synchronous getData(url, params), runs the parser on the
 * body if one was given, and sends the handler a message whose what is 100, 101 or 102. Each
 * synchronous call makes its own instance, and its connection field lives only from open to close,
 * so no instance is shared between requests.
 */
package cn.ixtanix.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ixtanix.parser.BaseJsonParser;
import cn.ixtanix.utils.Source;
import cn.ixtanix.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 网络连接：参数以UTF-8表单POST提交，结果交给解析器后通知Handler
 */
public class DamaiConnection implements NetConstants {

    /**
     * 来源id
     */
    public static final String SOURCE_ID = Source.SOURCE_ID;

    /** 请求并解析成功 */
    private static final int SUCCESS = 100;
    /** 网络错误 */
    private static final int NET_ERROR = 101;
    /** 解析失败 */
    private static final int PARSE_ERROR = 102;

    /**
     * Applied separately to connecting and to reading, so one request can take up to about twice
     * this long.
     */
    private static final int TIMEOUT = 20 * 1000;

    /**
     * Set by open and cleared by close; the null check in close lets close run even when open
     * never succeeded.
     */
    private HttpURLConnection connection;

    /**
     * 字符串的MD5（32位小写十六进制）
     */
    public static String getMD5(String s) {
        try {
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
            // b & 0xff makes a byte of -1 print as ff rather than with a sign.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(ENCODING));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure of the digest or the encoding is rethrown unchecked as
            // DamaiNetException, so callers get no null.
            throw new DamaiNetException(e);
        }
    }

    /**
     * 异步请求，isShow为true且context是Activity时显示进度框，完成后关闭
     */
    public static void getData(Context context, String url, Map<String, String> params, BaseJsonParser parser, Handler handler,
            boolean isShow) {
        MyProgressDialog dialog = null;
        // The dialog is shown only on the main thread and for an Activity that is not finishing.
        // If showing it throws, dialog is reset to null and the request still goes ahead without
        // it.
        if (isShow && context instanceof Activity && !((Activity) context).isFinishing()
                && Looper.myLooper() == Looper.getMainLooper()) {
            try {
                dialog = MyProgressDialog.createDialog(context);
                dialog.show();
            } catch (Exception e) {
                dialog = null;
            }
        }
        request(url, params, parser, handler, dialog);
    }

    /**
     * 异步请求并解析，结果通过handler通知：100成功，101网络错误，102解析失败
     */
    public static void getData(String url, Map<String, String> params, BaseJsonParser parser, Handler handler) {
        request(url, params, parser, handler, null);
    }

    /**
     * 异步请求，100时obj为返回内容，101为网络错误
     */
    public static void getData(String url, Map<String, String> params, Handler handler) {
        request(url, params, null, handler, null);
    }

    /**
     * 同步POST请求，失败返回null
     */
    public static String getData(String url, Map<String, String> params) {
        DamaiConnection conn = new DamaiConnection();
        try {
            return conn.post(url, params);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            conn.close();
        }
    }

    /**
     * 同步GET请求，失败返回null
     */
    public static String getHttpData(String url) {
        DamaiConnection conn = new DamaiConnection();
        try {
            conn.open(url);
            return conn.read();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            conn.close();
        }
    }

    private static void request(final String url, final Map<String, String> params, final BaseJsonParser parser,
            final Handler handler, final MyProgressDialog dialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any IOException, including a non-200 status, makes this null, which is reported
                // as what 101.
                String body = getData(url, params);
                Message msg = handler.obtainMessage();
                if (body == null) {
                    msg.what = NET_ERROR;
                } else if (parser == null) {
                    msg.what = SUCCESS;
                    msg.obj = body;
                } else {
                    // The parser keeps its own result; the message only says whether parser
                    // returned 1 (what 100) or anything else (what 102), and obj stays empty.
                    msg.what = parser.parser(body) == 1 ? SUCCESS : PARSE_ERROR;
                }
                if (dialog != null) {
                    // The dismissal is posted to the main looper before the result message is
                    // sent, so a handler on the main looper sees the dialog already closed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Dismissal errors are ignored, for example when the activity has
                                // gone away in the meantime.
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                // Sent from the worker thread; the handler's own looper decides where
                // handleMessage runs.
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void open(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
    }

    private String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty string, so {a: "1", b: null} gives a=1&b=, in
                // the map's iteration order. A null map sends an empty body but is still a POST.
                form.append(URLEncoder.encode(e.getKey(), ENCODING)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), ENCODING));
            }
        }
        byte[] data = form.toString().getBytes(ENCODING);
        // The body is built before the connection opens, so an encoding failure never leaves a
        // connection open.
        open(url);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
        OutputStream out = connection.getOutputStream();
        out.write(data);
        out.close();
        return read();
    }

    private String read() throws IOException {
        // Any status other than 200 is turned into an IOException such as "HTTP 404", which the
        // synchronous getData variants turn into null.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        try {
            return getContentByString(in);
        } finally {
            // The stream is closed even when reading fails; the connection itself is released by
            // the caller through close.
            in.close();
        }
    }

    @Override
    public String getContentByString(InputStream ins) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // The reply is read fully into memory in 4096-byte chunks and decoded once at the end, so
        // multi-byte characters split across chunks still decode correctly.
        while ((len = ins.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString(ENCODING);
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
