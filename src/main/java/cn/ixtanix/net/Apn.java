/*
 * init stores the app's versionName in the static version. It must run before version is read. If
 * the lookup throws, version keeps its earlier value, which is null before any successful call.
 */
package cn.ixtanix.net;

import cn.ixtanix.tv.test.MyApplication;

/**
 * 客户端版本信息
 */
public class Apn {
    /**
     * 当前版本号（versionName）
     */
    public static String version;

    /**
     * 读取当前版本号
     */
    public static void init() {
        try {
            MyApplication app = MyApplication.getSelf();
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
