/*
 * Holds request settings shared by the net package (encoding, schemes, the API host path and a
 * default page) and declares the two operations an implementer must supply: reading an InputStream
 * into a String and closing the connection. HTTP_HOST ends with a slash, so appending METHOD to
 * HTTP_URL gives the same page DamaiHttpUtil.getCityList calls.
 */
package cn.ixtanix.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * 网络请求配置文件
 */
public interface NetConstants {

    public static final String MD = "tickethttp";

    /**
     * 请求编码方式
     */
    public static final String ENCODING = "UTF-8";

    /**
     * Scheme
     */
    public static final String HTTP_SCHEME = "http";
    public static final String HTTP_SAFETY_SCHEME = "https";

    /**
     * 请求的HOST
     */
    public static final String HTTP_HOST = "mapi.ticketapp.example/hot201303/";
    /**
     * 请求的URL
     */
    public static final String HTTP_URL = HTTP_SCHEME + "://" + HTTP_HOST;

    /**
     * 请求方式
     */
    public static final boolean HTTP_METHOD = true;

    public static final String METHOD = "nindex.aspx";

    /**
     * 从InputStream中获取String
     * 
     * @param ins
     * @return
     * @throws java.io.IOException
     */
    public String getContentByString(InputStream ins) throws IOException;

    /**
     * 关闭连接
     */
    public void close();

}
