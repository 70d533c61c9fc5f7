/*
 * A second set of endpoint wrappers covering search, login and registration, password recovery,
 * the personal centre, delivery addresses, orders, followed artists, ticket checks, feedback,
 * comments, stage photos and the welcome image. Unlike DamaiHttpUtil, these methods take no
 * Context and no isShow flag. Each fixes one URL and calls the matching DamaiConnection.getData
 * overload with the caller's parameters and Handler, plus a BaseJsonParser for most of them.
 * checkTicketByQrCode, Feedback and getWelcomeUrl pass no parser, so how their responses are
 * interpreted rests with that overload and the Handler. The class keeps no state, so every call is
 * independent and nothing links one request to the next.
 */
package cn.ixtanix.net;

import android.os.Handler;

import cn.ixtanix.parser.BaseJsonParser;

import java.util.Map;

/**
 * 网络访问类
 */
public class DamaiHttpUtil2 implements DamaiDataAccessApi {
    /**
     * @param cpString
     * @param parmas
     * @return 使用纯的url请求的结果
     */
    public static String getString(String cpString, Map<String, String> parmas) {
        // Same as DamaiHttpUtil.getString: cpString is a full URL, and the response text comes
        // back as the return value instead of through a Handler.
        return DamaiConnection.getData(cpString, parmas);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   搜索接口 (项目列表)
     */
    public static void getSearchResult(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Shares the list page with DamaiHttpUtil.getCategoryList; the two calls differ only in
        // the parameters supplied and in the Context and isShow the other one forwards.
        String url = "http://mapi.ticketapp.example/ProjLst.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   登陆
     */
    public static void login(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Login, the third-party logins below and register all answer through the supplied parser
        // and Handler. Nothing here stores the result, so any key needed later, such as the login
        // key setPushToken reads from preferences, must be saved by the caller.
        String url = "http://mapi.ticketapp.example/user/Login.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   sina登陆
     */
    public static void loginBySina(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/user/sinaweibologin.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }


    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取支付宝授权签名
     */
    public static void getAliSign(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/user/alipay/getusertokenurl.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }


    public static void alipayLogin(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
    }

    public static void alipayWalletLogin(Map<String, String> parmas, BaseJsonParser jsonParser, Handler handler) {
        // Wallet login uses its own page, separate from the signature page getAliSign calls, and
        // the two requests are not chained here.
        String url = "http://mapi.ticketapp.example/user/alipay/walletlogin.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, handler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   注册
     */
    public static void register(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/reg.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   找回密码
     */
    public static void findPwdResultFlag(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Password recovery goes through the GetUserName page; resetPassword uses a different
        // page, and neither method calls the other.
        String url = "http://mapi.ticketapp.example/user/GetUserName.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取个人中心的数据
     */
    public static void getUserData(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/NMy.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取收藏列表
     */
    public static void getUserSubList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/GetUserSubList.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }


    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   取消收藏
     */
    public static void delUserSubList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Same removal page as DamaiHttpUtil.getDelClooectById; the remaining favourites are
        // listed only by calling getUserSubList again.
        String url = "http://mapi.ticketapp.example/DelUserSubProj.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取地址列表
     */
    public static void getAddressList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/peraddr.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   删除地址
     */
    public static void deleteAddress(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/PerAddrDel.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取地址地区
     */
    public static void getAddressArea(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // getAddressArea requests the PerAddrAdd page while addAddress sends to PerAddrAddsave, so
        // loading the address form data and saving it are two distinct requests.
        String url = "http://mapi.ticketapp.example/PerAddrAdd.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   添加/修改地址
     */
    public static void addAddress(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/PerAddrAddsave.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取订单列表
     */
    public static void getOrderList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/PerOrder.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   取消订单
     */
    public static void doCancelOrder(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Cancelling answers like any query, and the order list from getOrderList is not refreshed
        // by this call; an updated list needs another getOrderList request.
        String url = "http://mapi.ticketapp.example/CancelOrder.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获得订单详情
     */
    public static void getOrderDetail(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/OdInfoAll.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    // ////////////////Main相关//////////////////////////

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取城市列表
     */
    public static void getCityList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Same nationwide city page as DamaiHttpUtil.getCityListAll, without Context or isShow.
        String url = "http://mapi.ticketapp.example/NCityList.ASPX";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   根据经纬度获取城市cityid
     */
    public static void getCityID(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // The location lookup here uses gpscity, a different page from
        // DamaiHttpUtil.getCityIdByLatLng.
        String url = "http://mapi.ticketapp.example/gpscity.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    // ////////////////////////关注相关///////////////////////////

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取关注列表
     */
    public static void getArtist(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Listing, details, adding and removing followed artists each use their own page;
        // getHotArtist further down supplies the popular list.
        String url = "http://mapi.ticketapp.example/Artist/artistuser.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   获取关注详情
     */
    public static void getArtistDetail(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/Artist/info.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   删除关注歌手
     */
    public static void delArtist(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/Artist/artistdeluser.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   添加关注歌手
     */
    public static void addArtist(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/Artist/artistadduser.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   重置密码
     */
    public static void resetPassword(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/user/ReSetPass.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas  检查二维码
     * @param handler
     */
    public static void checkTicketByQrCode(Map<String, String> parmas, Handler handler) {
        // This is the only request sent outside the main API host: a separate validation host with
        // an explicit port. Because no parser is passed, how the reply is read rests with this
        // getData overload and the Handler.
        String url = "http://MobileValidate.ticketapp.example:888/Default.aspx";
        DamaiConnection.getData(url, parmas, handler);
    }

    /**
     * @param parmas
     * @param jsonParser
     * @param mHandler   验证订单数字串
     */
    public static void checkTicketByVerification(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Checks the digit string in parmas through the main API rather than the QR validation
        // host; the two checks are independent calls.
        String url = "http://mapi.ticketapp.example/CheckTicket.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * @param parmas
     * @param mHandler
     * 提交反馈结果
     */
    public static void Feedback(Map<String, String> parmas, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/AddFeedback.aspx";
        // Feedback uses the parser-less overload, so the Handler receives whatever that overload
        // produces.
        DamaiConnection.getData(url, parmas, mHandler);
    }

    /**
     * 获取热门关注
     * 
     * @param parmas
     * @param mHandler
     */
    public static void getHotArtist(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/Artist/HotArtist.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * 获取电子票
     * 
     * @param jsonParser
     * @param mHandler
     */
    public static void getETicket(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/Eticket.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * 获取演出评论
     *
     * @param jsonParser
     * @param mHandler
     */
    public static void getCommentList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/ProjComment.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * 获取剧照列表
     *
     * @param jsonParser
     * @param mHandler
     */
    public static void getJuzhaoList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/Proj/ProjPic.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * 提交评论
     *
     * @param jsonParser
     * @param mHandler
     */
    public static void submitComment(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        // Submitting a comment does not update getCommentList; the list only reflects the new
        // comment after it is fetched again.
        String url = "http://mapi.ticketapp.example/ProjCommentSend.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * 获取剧评列表
     *
     * @param jsonParser
     * @param mHandler
     */
    public static void getJuPingList(Map<String, String> parmas, BaseJsonParser jsonParser, Handler mHandler) {
        String url = "http://mapi.ticketapp.example/Proj/ProjReview.aspx";
        DamaiConnection.getData(url, parmas, jsonParser, mHandler);
    }

    /**
     * 获取欢迎页图片
     *
     * @param parmas
     * @param handler
     */
    public static void getWelcomeUrl(Map<String, String> parmas, Handler handler) {
        String url = "http://mapi.ticketapp.example/Other/WelcomePagePic.aspx";
        // The welcome image also uses the parser-less overload, like Feedback and
        // checkTicketByQrCode.
        DamaiConnection.getData(url, parmas, handler);
    }

}
