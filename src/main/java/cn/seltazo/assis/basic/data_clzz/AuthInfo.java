/*
 * Stores the logged-in user and a list of previously used accounts as JSON in the app's custom
 * preferences (SpUtils), with AuthInfoHolder as the in-memory lookup that is checked first.
 * saveLogInUser writes the user to the holder and to preferences, and merges a non-null user into
 * the account list through setAccount. isLoginOut reloads the saved user into the holder when the
 * holder is empty, and the username, token and userid getters call it first, so they still work
 * after the process restarts. exitLogin clears the saved user by saving null.
 */
package cn.seltazo.assis.basic.data_clzz;

import android.util.Log;

import cn.seltazo.assis.basic.utils.SpUtils;
import com.blankj.utilcode.util.GsonUtils;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

public class AuthInfo {

    private static final String UUID = "uuid";
    private static final String ACCOUNT = "account";
    private static final String LOG_IN_USER = "AuthUser";
    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";
    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;
    private static final String TAG = "AuthInfo";

    public static void setUuid(String uuid) {
        // A null uuid is ignored, so any value stored earlier stays in place.
        if (uuid == null) return;
        SpUtils.getInstance().addCustomAppProfile(UUID, uuid);
    }

    public static String getUuid() {
        return SpUtils.getInstance().getCustomAppProfile(UUID);
    }

    public static String getUsername() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser authUser = AuthInfoHolder.getInstance().getLogInUser();
        if (authUser == null) {
            return "";
        }
        return authUser.getUser();
    }

    public static String getToken() {
        // isLoginOut runs first because it reloads the persisted user into the holder when memory
        // is empty.
        if (isLoginOut()) {
            return "";
        }
        AuthUser authUser = AuthInfoHolder.getInstance().getLogInUser();
        if (authUser == null) {
            return "";
        }
        return authUser.getToken();
    }

    public static String getUserid() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser authInfo = AuthInfoHolder.getInstance().getLogInUser();
        if (authInfo == null) {
            return "";
        }
        return authInfo.getUserid();
    }

    public static void exitLogin() {

        saveLogInUser(null);
    }

    /**
     * Matching uses toString() of the user after its last-login time has been stamped, so whatever
     * toString covers decides whether two entries count as the same account.
     */
    private static void setAccount(AuthUser user) {
        if (user == null) return;

        List<AuthUser> lastList = new ArrayList<>(getAccountList());

        user.setLastLogInTime(System.currentTimeMillis());
        int lastIndex = -1;
        for (int i = 0; i < lastList.size(); i++) {
            if (lastList.get(i).toString().equals(user.toString())) {
                lastIndex = i;
                break;
            }
        }
        // A match is replaced in place and anything else is appended. For example, with stored [A,
        // B], saving B again keeps two entries, while saving a new C gives three. The list then
        // goes through AuthUser.order before it is written.
        if (lastIndex >= 0) {
            lastList.set(lastIndex, user);
        } else {
            lastList.add(user);
        }

        Log.d(TAG, "setAccount: " + lastList.size());
        SpUtils.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(lastList)));
    }

    /**
     * Replaces the whole stored list. The copy keeps the caller's list out of AuthUser.order, and
     * a null list throws NullPointerException from the ArrayList constructor.
     */
    public static void setAccounts(List<AuthUser> list) {
        List<AuthUser> lastList = new ArrayList<>(list);
        SpUtils.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(lastList)));
    }

    /**
     * 返回本地缓存的账号记录集合
     */
    public static List<AuthUser> getAccountList() {
        // Returns a new mutable list that is empty when nothing is stored, the JSON is null, or
        // parsing fails; the exception is printed and swallowed.
        List<AuthUser> result = new ArrayList<>();
        String strList = SpUtils.getInstance().getCustomAppProfile(ACCOUNT);
        try {
            // TypeBuilder builds the List<AuthUser> type so that Gson creates AuthUser elements
            // rather than generic maps.
            List<AuthUser> list = GsonUtils.fromJson(strList, TypeBuilder.newInstance(List.class).beginSubType(AuthUser.class).endSubType().build());
            if (list != null) {
                result.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登录账号缓存一份
     *
     * @param logInUser
     */
    public static void saveLogInUser(AuthUser logInUser) {
        AuthInfoHolder.getInstance().setLogInUser(logInUser);

        // Branches on what the holder reports after the set, not on the argument. A cleared user
        // is stored as an empty string, which isLoginOut later tries to parse.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            SpUtils.getInstance().addCustomAppProfile(LOG_IN_USER, "");

        } else {
            if (logInUser != null) {
                setAccount(logInUser);
            }
            SpUtils.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(logInUser));
        }
    }

    public static AuthUser getLogInUser() {
        return AuthInfoHolder.getInstance().getLogInUser();
    }

    /**
     * 判断是否登录退出
     */
    public static boolean isLoginOut() {
        // Preferences are read only when the holder is empty. A parse failure is printed and
        // leaves the holder empty, so the result is true.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            String strUser = SpUtils.getInstance().getCustomAppProfile(LOG_IN_USER);
            try {
                AuthInfoHolder.getInstance().setLogInUser(GsonUtils.fromJson(strUser, AuthUser.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return AuthInfoHolder.getInstance().getLogInUser() == null;
    }
}
