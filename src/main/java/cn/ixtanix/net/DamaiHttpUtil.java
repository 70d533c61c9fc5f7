/*
 * Maps each screen-level request of the ticket app to one fixed endpoint and hands it to
 * DamaiConnection.getData. The covered requests are city lists, home banners and adverts, category
 * filters and results, nearby venues, the calendar, project details, favourites, and the seat and
 * non-seat order steps. Every asynchronous method has the same shape: choose a URL, then forward
 * context, the caller's parameter map, the parser, the Handler and isShow unchanged. Which fields
 * are read from a response is therefore decided by the supplied BaseJsonParser, not by this class,
 * and no state is kept between calls. Three methods break the pattern: getString returns text
 * directly, setPushToken builds its own query from stored preferences and sends it on a background
 * thread, and encode is a standalone URL-encoding helper.
 */
package cn.ixtanix.net;

import android.content.Context;
import android.os.Handler;

import cn.ixtanix.parser.BaseJsonParser;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.UtilsLog;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络解析管理类
 */
public class DamaiHttpUtil implements DamaiDataAccessApi {
    /**
     * 获取城市列表
     */
    public static void getCityList(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler, boolean isShow) {
        // Same endpoint as getMainBanner, but written as a separate literal, so either can be
        // repointed without touching the other; what each yields depends only on the parameters
        // and parser the caller passes.
        String url = "http://mapi.ticketapp.example/hot201303/nindex.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取城市列表 （全国）
     */
    public static void getCityListAll(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // The nationwide list uses the same page that DamaiHttpUtil2.getCityList calls without a
        // Context or isShow flag.
        String url = "http://mapi.ticketapp.example/NCityList.ASPX";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取4个热门入口
     */
    public static void getHotRectListByCityId(int inType, Context context, Map<String, String> parmas, BaseJsonParser jsonParser,
            Handler mHandler, boolean isShow) {
        // The initial value doubles as the fallback: any inType outside 1–4, for example 0 or 5,
        // matches no case and still requests HotProj, exactly as inType 1 does.
        String url = "http://mapi.ticketapp.example/proj/HotProj.aspx";
        // inType only picks the page, for example 3 selects TopRock and 4 selects TopHot; parmas,
        // the parser and the Handler are passed on identically whatever the choice.
        switch (inType) {
            case 1:
                url = "http://mapi.ticketapp.example/proj/HotProj.aspx";
                break;
            case 2:
                url = "http://mapi.ticketapp.example/proj/TopDarma.aspx";
                break;
            case 3:
                url = "http://mapi.ticketapp.example/proj/TopRock.aspx";
                break;
            case 4:
                url = "http://mapi.ticketapp.example/proj/TopHot.aspx";
                break;
            default:
                break;
        }

        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取Main,新人页面的Banner JSON
     */
    public static void getMainBanner(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // Identical endpoint to getCityList, so banner data is whatever that page returns for the
        // given parameters and parser.
        String url = "http://mapi.ticketapp.example/hot201303/nindex.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取MAIN广告信息
     */
    public static void getMainAdvise(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/hot201303/getAdvert.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取Main,新人页面的Banner JSON
     */
    public static void getNewBanner(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // Despite the Javadoc it shares with getMainBanner, this method calls the Pane page, not
        // the page getMainBanner uses.
        String url = "http://mapi.ticketapp.example/Proj/Pane.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    ///////////////////////分类页相关

    /**
     * 获取分类搜索条件
     */
    public static void getCategoryType(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/NProjFilter.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取分类搜索结果
     */
    public static void getCategoryList(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // Category results come from the same list page as DamaiHttpUtil2.getSearchResult; the two
        // calls differ only in the parameters and in the Context and isShow passed here.
        String url = "http://mapi.ticketapp.example/ProjLst.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    //////////////////////活动页相关

    /**
     * 获取活动分类内容
     */
    public static void getActivityList(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/hot201303/ActivityProject1.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    ///////////////////////附近场馆页相关

    /**
     * 获取附近场馆列表
     */
    public static void getNearVenue(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/Venue/nearvenue.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取CityId
     */
    public static void getCityIdByLatLng(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // Resolves the city through getCityByXY, a different page from the one
        // DamaiHttpUtil2.getCityID uses, so the two lookups can disagree if the pages do.
        String url = "http://mapi.ticketapp.example/Venue/getCityByXY.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    //////////////////////日历页相关

    /**
     * 日历列表
     */
    public static void getCalendarList(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/proj/Calendar.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /////////////////////////详情页相关

    /**
     * 获取项目数据
     */
    public static void getProjectById(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/nProj.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler
     * @param isShow     获取项目数据
     */
    public static void getProjectMoreById(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/proj/ProjExpInfo.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler
     * @param isShow     项目收藏
     */
    public static void getAddClooectById(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // Adding and removing a favourite hit separate pages; the removal page used by
        // getDelClooectById is also reached from DamaiHttpUtil2.delUserSubList.
        String url = "http://mapi.ticketapp.example/UserSubProjAdd.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 项目取消收藏
     */
    public static void getDelClooectById(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/DelUserSubProj.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler
     * @param isShow     获取Web项目描述数据
     */
    public static void getProjectWebDescById(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // The web description is a separate page from the project data of getProjectById and the
        // extra info of getProjectMoreById, so each needs its own call.
        String url = "http://mapi.ticketapp.example/NProjdesc.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler
     * @param isShow     获取剧院相关数据
     */
    public static void getProjectVenueDetailById(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/Ven.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * 获取问与答列表
     */
    public static void getProjectQuestionById(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/Answer/Answer.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler
     * @param isShow     获得订单确认的数据 非座位（新）
     */
    public static void getOrderConfirmByPriceAndSumNew(Context context, Map<String, String> parmas, BaseJsonParser jsonParser,
            Handler mHandler, boolean isShow) {
        // Nothing here chains the order steps together. Each confirmation, pricing and creation
        // call is independent, so any ids a later step needs must be copied by the caller from an
        // earlier response into parmas.
        String url = "http://mapi.ticketapp.example/Order/BuyNow.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }


    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler
     * @param isShow     获得订单确认的数据 非座位
     */
    public static void getOrderConfirmByPriceAndSum(Context context, Map<String, String> parmas, BaseJsonParser jsonParser,
            Handler mHandler, boolean isShow) {
        String url = "http://mapi.ticketapp.example/NGetProjInfoAndDeliveryByBuyNow1.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }


    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler
     * @param isShow     获得订单确认数据通过地址ID
     */
    public static void getOrderConfirmByDeliverId(Context context, Map<String, String> parmas, BaseJsonParser jsonParser,
            Handler mHandler, boolean isShow) {
        String url = "http://mapi.ticketapp.example/NGetDeliveryAddress.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }


    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   获得订单确认数据
     */
    public static void getOrderConfirmByPKId(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/NGetTotalPriceAndPayMethodByBuyNow1.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   创建非座位订单
     */
    public static void getCreatOrder(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/NOdCfmByBuyNow.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }


    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   获得订单详情通过order
     */
    public static void getOrderInfoByOrderId(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/PayOrderInfo.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取E支付结果
     */
    public static void payEResult(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/DamaipayOrder1.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   获得订单确认的数据 （新版）（座位）
     */
    public static void getOrderConfirmBySeatNew(Context context, Map<String, String> parmas, BaseJsonParser jsonParser,
            Handler mHandler, boolean isShow) {
        // Seat orders have their own set of pages (BuySeat, the OLSeat confirm and price pages,
        // and NOdCfmByOLSeat), parallel to the non-seat methods above.
        String url = "http://mapi.ticketapp.example/Order/BuySeat.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }


    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   获得订单确认的数据 （座位）
     */
    public static void getOrderConfirmBySeat(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/NGetProjInfoAndDeliveryByOLSeat1.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   使用套餐id获得座位订单确认数据
     */
    public static void getOrderConfirmSeatByPKId(Context context, Map<String, String> parmas, BaseJsonParser jsonParser,
            Handler mHandler, boolean isShow) {
        String url = "http://mapi.ticketapp.example/NGetTotalPriceAndPayMethodByOLSeat1.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }


    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   创建座位订单
     */
    public static void getCreatOrderSeat(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        String url = "http://mapi.ticketapp.example/NOdCfmByOLSeat.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }

    /**
     * @param cpString
     * @param parmas
     * @return 使用纯url请求的结果
     */
    public static String getString(String cpString, Map<String, String> parmas) {
        // Synchronous counterpart to the methods above: cpString is the complete URL rather than a
        // fixed page, and the response text is returned instead of going through a parser and
        // Handler. DamaiHttpUtil2.getString does the same.
        return DamaiConnection.getData(cpString, parmas);
    }

    public static void setPushToken(final Context context) {
        // All three values are read from shared preferences on the caller's thread before the
        // worker starts, so the request carries them as they were at call time.
        String loginkey = ShareperfenceUtil.getLoginKey(context);
        String cityid = ShareperfenceUtil.getCityId(context);
        String token = ShareperfenceUtil.getBaiduToken(context);
        // The from value is fixed at 4 and the three stored values are joined into the query as
        // read; url is final so the anonymous Runnable below can capture it.
        final String url = "http://mapi.ticketapp.example/message/settoken.aspx?token=" + token + "&from=4&loginkey=" + loginkey
                + "&cityid=" + cityid;

        // token and loginkey are kept out of the log
        UtilsLog.d("url", "settoken.aspx?from=4&cityid=" + cityid);
        // Each call starts a new unnamed thread, keeping the request off the caller's thread. No
        // Handler or callback is involved, so the caller learns nothing about success or failure,
        // and repeated calls start independent threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DamaiConnection.getHttpData(url);
            }
        }).start();
    }


    /**
     * @param context
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取支付宝钱包授权签名
     */
    public static void getAliSign(Context context, Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler,
            boolean isShow) {
        // Same signature page as DamaiHttpUtil2.getAliSign; this variant additionally forwards
        // Context and isShow.
        String url = "http://mapi.ticketapp.example/user/alipay/getusertokenurl.aspx";
        DamaiConnection.getData(context, url, parmas, jsonParser, mHandler, isShow);
    }


    /**
     * Percent-encodes url as UTF-8 for use as a query value; for example "a b&c" becomes
     * "a+b%26c".
     */
    public static String encode(String url) {
        // Starts empty so that an exception inside the try still leaves a non-null result to
        // return.
        String s = "";
        // Every Exception is swallowed, including the NullPointerException a null argument raises,
        // so callers get an empty string rather than an error and cannot tell a failure from an
        // empty input.
        try {
            s = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {

        }

        return s;
    }
}
