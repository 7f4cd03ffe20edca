/*
 * Holds a game role's name, server id and name, level, id and report type, and posts them to the
 * /role endpoint. Setters return the bean so calls can be chained, and createRole, logIn and
 * upLoad set the type to one of the three constants. submitting sends a logged-out user to login
 * and stops. Otherwise it turns the bean into a map through Gson, copies the role fields into
 * GamePartDelegate and posts the map. On a raw response it fires a role-created analytics event
 * for type 1, or a level event for any other type.
 */
package cn.seltazo.assis.bchart;

import android.app.Activity;
import android.util.Log;

import cn.seltazo.assis.arentry.ArenTry;
import cn.seltazo.assis.basic.data_clzz.AuthInfo;
import cn.seltazo.assis.basic.data_clzz.AuthUser;
import cn.seltazo.assis.basic.http_helper.HttpHelper;
import cn.seltazo.assis.basic.http_helper.JavaResultHandlerImp;
import com.blankj.utilcode.util.GsonUtils;
import cn.seltazo.assis.utils.AnalyticsEventUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 上传角色
 */
public class UpLoadPartBean {

    private static final String TAG = "UpLoadPartBean";

    /**
     * Codes written to state; the role-created analytics event fires only when state equals
     * createRole, and every other value counts as a level report.
     */
    public static final String createRole = "1";//创建角色
    public static final String login = "2";//登录
    public static final String upLoad = "3";//提升等级
    /**
     * The SerializedName keys become the request parameter names, since submitting builds its map
     * from Gson's form of these fields.
     */
    @SerializedName("name")
    private String name = "";//角色名称
    @SerializedName("server")
    private String server = "";//区服id
    @SerializedName("level")
    private String level = "";//等级
    @SerializedName("gid")
    private String gid = "";//角色id，不能存在符号（如#，$，-，_，.等）
    @SerializedName("area")
    private String area = "";//区服名称
    @SerializedName("state")
    private String state = "";//上传类型。 1代表创建角色、2代表登录、3代表提升等级


    public String getName() {
        return this.name;
    }

    public UpLoadPartBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getServer() {
        return server == null ? ""  : server;
    }

    public UpLoadPartBean setServer(String server) {
        this.server = server;
        return this;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    public UpLoadPartBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getGid() {
        return gid == null ? "" : gid;
    }

    public UpLoadPartBean setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public String getArea() {
        return area == null ? "" : area;
    }

    public UpLoadPartBean setArea(String area) {
        this.area = area;
        return this;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public UpLoadPartBean setState(String state) {
        this.state = state;
        return this;
    }

    public UpLoadPartBean createRole() {
        this.state = createRole;
        return this;
    }

    public UpLoadPartBean logIn() {
        this.state = login;
        return this;
    }

    public UpLoadPartBean upLoad() {
        this.state = upLoad;
        return this;
    }

    /**
     * Falls back to an empty string both when nobody is logged in and when the user has a null id.
     */
    private String userId() {
        AuthUser logInUser = AuthInfo.getLogInUser();
        String userId = logInUser == null ? "" : logInUser.getUserid();
        return userId != null ? userId : "";
    }

    /**
     * Gives an empty string when nobody is logged in, but passes a null token through as it is.
     */
    private String userToken() {
        AuthUser logInUser = AuthInfo.getLogInUser();
        String token = logInUser == null ? "" : logInUser.getToken();
        return token;
    }

    public void submitting(Activity activity) {
        // A logged-out user is sent to the login screen and nothing is uploaded by this call.
        if (ArenTry.userEvent().isLogOut()) {
            ArenTry.userEvent().onLogin(activity, null);
            return;
        }
        // Gson skips static fields by default, so TAG and the state constants stay out and the map
        // holds only the six annotated fields under their serialized keys.
        Map<String, Object> map = GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);

        // Role fields are stored in GamePartDelegate before the request starts, so they are kept
        // even if the post fails; area is passed as the server name and server as the server id.
        GamePartDelegate.getInstance().roleInfoGid(this.gid);
        GamePartDelegate.getInstance().roleInfoRoleName(this.name);
        GamePartDelegate.getInstance().roleInfoLevel(this.level);
        GamePartDelegate.getInstance().roleInfoServer(this.area);
        GamePartDelegate.getInstance().roleInfoServerId(this.server);

        HttpHelper
                .newInstance()
                .url("/role")
                .addParam(map)
                .postString(null, true, new JavaResultHandlerImp<String>() {
                    @Override
                    public void onResultRaw(String response) {
                        super.onResultRaw(response);
                        Log.d(TAG, "onResultRaw: ");
                        // state is read when the response arrives, so changing the bean between
                        // posting and the response decides which event fires.
                        if (createRole.equals(state)) {
                            AnalyticsEventUtil.getInstance().createRoleEvent();//角色创建
                        } else {
                            try {
                                // The level must parse as an integer; an empty level, such as the
                                // "" that getLevel gives for null, throws NumberFormatException
                                // and no level event is sent.
                                AnalyticsEventUtil.getInstance().roleEvent(Integer.parseInt(getLevel()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failure(cn.seltazo.assis.basic.http_helper.Error e) {
                        super.failure(e);
                        Log.d(TAG, "onError: " + e.getMsg());
                    }
                });
    }


}
