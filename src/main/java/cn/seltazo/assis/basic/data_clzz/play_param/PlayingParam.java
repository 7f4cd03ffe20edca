/*
 * Carries the parameters of a payment request and serializes them with Gson under the
 * @SerializedName keys. toMap turns those keys into a String map by round-tripping through that
 * JSON. The app name, type, desc and source values are fixed when the object is built, and desc
 * comes from JinContext's package name. A separate flag recording whether Google purchases are all
 * consumed lives in ACache: it is written on the disk-IO executor, read synchronously, and treated
 * as true when absent.
 */
package cn.seltazo.assis.basic.data_clzz.play_param;

import android.util.Log;

import androidx.arch.core.executor.ArchTaskExecutor;

import cn.seltazo.assis.basic.buffered.ACache;
import cn.seltazo.assis.basic.jin_context.JinContext;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PlayingParam implements Serializable {

    public static final String TAG = "PlayingParam";

    // 传递参数规范

    @SerializedName("changeid")
    private String mPayId = "";
    @SerializedName("order")
    private String mOrder = "";
    @SerializedName("pay")
    private String mPayType = "";
    @SerializedName("money")
    private String mMoney = "";
    @SerializedName("level")
    private String mLevel = "";
    @SerializedName("rolename")
    private String mRoleName = "";
    @SerializedName("role_id")
    private String mRoleId = "";

    @SerializedName("server")
    private String mServer = "";
    @SerializedName("info")
    private String mInfo = "";
    @SerializedName("ext")
    private String mExt = "";
    @SerializedName("uid")
    private String mUId = "";
    @SerializedName("token")
    private String mToken = "";
    @SerializedName("appname")
    private final String mAppName = AppUtils.getAppName();

    @SerializedName("type")
    private final String mType = "android";
    @SerializedName("desc")
    private final String mDesc = JinContext.getContext().getPackageName();
    @SerializedName("source")
    private final String mSource = "android";

    @SerializedName("onlyQueryHistory")
    private boolean mOnlyQueryHistory = false;

    public PlayingParam() {
    }

    /**
     * The argument order differs from the field order: info and ext come before server, so a call
     * passes (…, info, ext, server, uid, token, flag).
     */
    public PlayingParam(String changeid, String order, String paytype, String money, String level, String rolename, String role_id, String info, String ext, String server, String uid, String token, boolean onlyQueryHistory) {
        this.mPayId = changeid;
        this.mOrder = order;
        this.mPayType = paytype;
        this.mMoney = money;
        this.mLevel = level;
        this.mRoleName = rolename;
        this.mRoleId = role_id;
        this.mInfo = info;
        this.mExt = ext;
        this.mServer = server;
        this.mUId = uid;
        this.mToken = token;
        this.mOnlyQueryHistory = onlyQueryHistory;
    }

    public String getPayId() {
        // Most getters turn null into "", but getPayType, getExt, getUId and getToken return the
        // raw field, which a constructor argument can make null.
        return mPayId == null ? "" : mPayId;
    }

    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }

    /**
     * These return the literal directly rather than mSource or mType, which hold the same value.
     */
    public String getSource() {
        return "android";
    }

    public String getType() {
        return "android";
    }


    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public String getMoney() {
        return mMoney == null ? "" : mMoney;
    }

    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }

    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }

    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public String getInfo() {
        return mInfo == null ? "" : mInfo;
    }

    public String getExt() {
        return mExt;
    }

    public String getUId() {
        return mUId;
    }

    public String getToken() {
        return mToken;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String orderInfo() {
        return GsonUtils.toJson(this);
    }

    public Map<String, String> toMap() {
        return toMap(orderInfo());
    }

    /**
     * putAll runs only after the whole parse succeeds, so a failure yields an empty map rather
     * than a partial one.
     */
    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            map.putAll(GsonUtils.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public void setIsGooglePayedConsumed(boolean b) {
        // The write is asynchronous, so a read made straight after it may still see the previous
        // value; the flag is stored as "1" or "0".
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> ACache.get().put("isGooglePayedAllConsumed", b ? "1" : "0"));
    }

    public boolean isGooglePayedAllConsumed() {
        String isGooglePayedAllConsumedStr = ACache.get().getAsString("isGooglePayedAllConsumed");
        Log.d(TAG, "isGooglePayedAllConsumed: " + isGooglePayedAllConsumedStr);

        // A missing entry counts as "1" (all consumed), and any stored value other than "1" gives
        // false.
        if (isGooglePayedAllConsumedStr == null) {
            isGooglePayedAllConsumedStr = "1";
        }

        return isGooglePayedAllConsumedStr.equals("1");
    }


}
