/*
 * Collects the fields of a payment order and turns them into a PlayingParam that is handed to the
 * payment screen. Text fields start empty, ext starts as "$", and the user id and token are read
 * from AuthInfo when the builder is created. Each setter returns the builder so calls can be
 * chained, and startPaying is the final call. If the user is logged out it starts login instead;
 * otherwise checkInfo must report no empty required field before PaymentActivityJin is opened.
 */
package cn.seltazo.assis.apayment.proxy;

import android.app.Activity;

import cn.seltazo.assis.R;
import cn.seltazo.assis.apayment.PaymentActivityJin;
import cn.seltazo.assis.arentry.ArenTry;
import cn.seltazo.assis.basic.data_clzz.AuthInfo;
import cn.seltazo.assis.basic.data_clzz.play_param.PlayingParam;
import cn.seltazo.assis.basic.utils.ToastView;
import com.blankj.utilcode.util.LogUtils;

public class PaymentParamBuilder {
    private String mPayId;
    private String mOrder;
    private String mPayType;
    private String mMoney;
    private String mLevel;
    private String mRoleName;
    private String mRoleId;
    private String mServer;
    private String mInfo;
    private String mExt;
    private String mUId;
    private String mToken;
    /**
     * When true, checkInfo skips every required-field check, so a history-only request can be sent
     * with all order fields empty.
     */
    private boolean mOnlyQueryHistory;

    public PaymentParamBuilder() {
        mPayId = "";
        mOrder = "";
        mPayType = "";
        mMoney = "";
        mLevel = "";
        mRoleName = "";
        mRoleId = "";
        mServer = "";
        mInfo = "";
        // Unlike the other text fields, ext has a non-empty default and checkInfo never checks it.
        mExt = "$";
        // The id and token are read once here, so a login that happens after construction is not
        // seen unless uId and token are called.
        mUId = AuthInfo.getUserid();
        mToken = AuthInfo.getToken();
        mOnlyQueryHistory = false;
    }

    /**
     * Builds a new PlayingParam from the current fields on each call. The arguments are
     * positional, with info and ext passed before server, so this order must match the
     * PlayingParam constructor.
     */
    private PlayingParam create() {
        return new PlayingParam(
                mPayId,
                mOrder,
                mPayType,
                mMoney,
                mLevel,
                mRoleName,
                mRoleId,
                mInfo,
                mExt,
                mServer,
                mUId,
                mToken,
                mOnlyQueryHistory
        );
    }

    public PaymentParamBuilder uId(String uId) {
        this.mUId = uId;
        return this;
    }

    public PaymentParamBuilder token(String token) {
        this.mToken = token;
        return this;
    }

    public PaymentParamBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    public PaymentParamBuilder order(String order) {
        this.mOrder = order;
        return this;
    }

    public PaymentParamBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        this.mOnlyQueryHistory = onlyQueryHistory;
        return this;
    }

    public PaymentParamBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    public PaymentParamBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    public PaymentParamBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    public PaymentParamBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    public PaymentParamBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    public PaymentParamBuilder server(String server) {
        this.mServer = server;
        return this;
    }

    public PaymentParamBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    public PaymentParamBuilder ext(String ext) {
        this.mExt = ext;
        return this;
    }

    public String startPaying(Activity activity) {
        if (ArenTry.userEvent().isLogOut()) {
            // 登录
            ArenTry.userEvent().onLogin(activity, ArenTry.onPaying().getIPayListener());
            // Returns an empty string although no payment screen was opened, so callers cannot
            // tell this case from a successful launch by the return value.
            return "";
        } else {
            // 已经登录
            String msg = checkInfo();
            // A non-empty message means at least one required field is empty.
            if (msg.length() > 0) {
                ToastView.toastHint(activity, ArenTry.getContext().getString(R.string.the_oder_info_not_in_all));// "订单信息不全"
                return msg;
            } else {

                PaymentActivityJin.entry(activity, create());
                return "";
            }
        }
    }

    /**
     * Each check overwrites msg, so only the last empty field in this order is reported. For
     * example, with PayId and Server both empty the result is "what is the Server". payType and
     * ext are not checked.
     */
    private String checkInfo() {
        PlayingParam oParam = create();
        String msg = "";
        if (oParam.isOnlyQueryHistory()) {
            return msg;
        }
        if (oParam.getPayId().isEmpty()) msg = "what is the PayId";
        if (oParam.getOrder().isEmpty()) msg = "what is the Order";
        if (oParam.getMoney().isEmpty()) msg = "what is the Money";
        if (oParam.getLevel().isEmpty()) msg = "what is the Level";
        if (oParam.getRoleName().isEmpty()) msg = "what is the RoleName";
        if (oParam.getRoleId().isEmpty()) msg = "what is the RoleId";
        if (oParam.getInfo().isEmpty()) msg = "what is the Info";
        if (oParam.getServer().isEmpty()) msg = "what is the Server";
        LogUtils.d(msg);
        return msg;
    }
}
