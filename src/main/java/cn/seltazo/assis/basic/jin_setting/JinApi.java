/*
 * Holds the URL path segments of the server API and its web pages as constants. The three methods
 * join a page path with JinSettings' urlWrapper and add the current game id as the game query
 * parameter. The remaining constants are bare paths that other code combines with a base URL.
 * Several of them share values or prefixes, so a path cannot be traced back to a single constant.
 */
package cn.seltazo.assis.basic.jin_setting;

public class JinApi {

    public static final String register = "/register";//注册
    public static final String error = "/error";

    public static final String WEBSITE = "/website";// 官方网址子路径

    /**
     * The path is wrapped first and the query is appended after it. For example, with game id 12
     * the result ends in "/service.html?game=12", which assumes urlWrapper returns a URL without
     * its own query string.
     */
    public static String serviceIdeal() {
        return JinSettings.getInstance().urlWrapper(SERVICE) + "?game=" + JinSettings.getInstance().getGameId();
    }

    public static String policyIdeal() {
        return JinSettings.getInstance().urlWrapper(POLICY) + "?game=" + JinSettings.getInstance().getGameId();
    }

    public static String registerProtocol() {
        return JinSettings.getInstance().urlWrapper(REGISTER_PROTOCOL) + "?game=" + JinSettings.getInstance().getGameId();
    }

    public static final String API = "/api";
    public static final String API_NEW = "/apiNew";
    public static final String QUESTION_LIST = "/serviceQuestionList";//官网，首页-常见问题获取
    public static final String SERVICE_QUESTION_SEARCH = "/serviceQuestionSearch";//官网，搜索
    public static final String SERVICE_QUESTION_INFO = "/serviceQuestionInfo";//官网，问题详情信息
    public static final String SERVICE_QUESTION_INFO_OPERATE = "/serviceQuestionInfoOperate";//官网，问题点赞点踩
    public static final String SERVICE_WORK_ORDER_ADD = "/serviceWorkOrderAdd";//官网，提交工单创建
    public static final String SERVICE_WORK_ORDER_LIST = "/serviceWorkOrderList";//官网，工单列表
    public static final String SERVICE_WORK_ORDER_CHAT_ADD = "/serviceWorkOrderChatAdd";//官网，工单编辑
    public static final String SERVICE_WORK_ORDER_CHAT_LIST = "/serviceWorkOrderChatListNext";//官网，工单对话历史
    public static final String SERVICE_WORK_ORDER_CHAT_LIST_HISTORY = "/serviceWorkOrderChatListPre";//官网，工单对话历史预读取
    public static final String SERVICE_WORK_ORDER_CHAT_INFO = "/serviceWorkOrderChatInfo";//官网，工单对话单条详情数据
    public static final String SERVICE_WORK_ORDER_CHAT_STATE = "/serviceWorkOrderChatState";//官网，未读标记已读
    public static final String PAY_ORDER = "/pay/order";//创建支付订单

    public static final String USER_DELETE = "/userDelete";

    /**
     * These three html pages are the paths used by serviceIdeal, policyIdeal and registerProtocol.
     */
    public static final String SERVICE = "/service.html";//服务条约
    public static final String POLICY = "/policy.html";
    public static final String REGISTER_PROTOCOL = "/registerProtocol.html";
    public static final String TOURIST = "/tourist";//游客
    public static final String config = "/config";//配置
    public static final String ACCESS = "/access";//登录验证
    public static final String LOGIN = "/login";//登录

    public static final String USER_MAIN_CENTER = "/userMainCenter";

    public static final String LOGIN_THIRD = "/loginthird";//第三方登录
    public static final String SERVICE_LIST = "/serviceMainList";

    public static final String SMS = "/sms";//短信
    public static final String BIND = "/bind";//短信 绑定
    public static final String EDIT_PWD = "/editPwd";//修改密码
    public static final String ROLE = "/role";
    public static final String CARD = "/card";
    public static final String GIFT = "/gift";//礼包
    public static final String RESETS = "/resets";
    /**
     * The three callback paths differ only in their first segment: callback, callbacks or
     * callbacknew.
     */
    public static final String callback_v1 = "/callback/gopay/type/orders.html";//游戏v1支付 回调
    public static final String callback_v2 = "/callbacks/gopay/type/orders.html";//游戏v2支付 回调
    public static final String callback_new = "/callbacknew/gopay/type/orders.html";//支付 回调

    public static final String TOKEN = "/token";
    public static final String PAYMENTS = "/payments";
    public static final String AUTHORIZE = "/authorize";//授权
    public static final String AUTH = "/auth";

    // 账户管理
    public static final String ACCOUNT_LIST = "/accountList";//账号列表
    public static final String EDIT_ACCOUNT = "/editAccount";//账号编辑
    public static final String TRANSFER_PAY_LIST = "/transferPayList";
    public static final String MENU_READ = "/menuRed";//官网红点
    public static final String PACKAGE_GAME_BANNER = "/packageGameBanner";
    public static final String SYSTEM_MESSAGE_LIST = "/systemMessageList";
    public static final String IMAGES_UPLOAD = "/imagesUpload";
    public static final String GIFT_PACKAGE = "/package";
    /**
     * CONVERSION already ends in "?", so callers append query pairs directly. CONVERSION_HTML is
     * the page form of the same segment.
     */
    public static final String CONVERSION = "/conversion?";
    public static final String CONVERSION_HTML = "/conversion.html";
    public static final String ACCOUNT_THIRD = "/accountThird";// 第三方登录账号获取
    public static final String EVALUATE_INDEX = "/evaluate/index";// 评论
    public static final String EVALUATE_INDEX_HTML = "/evaluate/index.html";// 评论
    public static final String EDIT_PWD_INFO = "/editPwdInfo";// 修改密码提示
    public static final String MOBILE = "/mobile";


    /**
     * MOBILE_BIND has the same value as BIND, and PAYING_TO_ORDER's "/pay" is also the prefix of
     * PAY_ORDER.
     */
    public static final String MOBILE_BIND = "/bind";
    public static final String PAYING_TO_ORDER = "/pay";
    public static final String PAY_MAIN = "/payMain";//获取支付方式
    public static final String PAY_RATE = "/payRate";//汇率表
    public static final String PAY_ADD = "/payAddNew";//付款操作
}
