/*
 * Adapts the game's ChannelAgent calls to the ArenTry SDK: login, logout, payment and role reports
 * each become SDK calls run on the current activity's UI thread, and results go back to the game
 * through the trigger*Event methods. Payment depends on shared state, because reserveCallback
 * fills dollarMap from a "dollar_json" message and pay later looks up the integer price there to
 * build the SDK product id and amount. onCreate registers the SDK's own exit hook, so a logout
 * started inside the SDK also reaches the game. Parse failures are printed and swallowed, so bad
 * input produces no event rather than an error.
 */
package com.rensarix.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.seltazo.assis.apayment.proxy.PaymentListener;
import cn.seltazo.assis.arentry.ArenTry;
import cn.seltazo.assis.auth.proxy.AuthCallback;
import cn.seltazo.assis.auth.proxy.AuthExit;

import com.nirvana.android.ActivityManager;
import com.nirvana.channel.ChannelAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends ChannelAgent {
    private static Boolean is_debug = false;
    private                boolean isLogin         = false;
    private                JSONObject loginData    = null;
    private                String dollar;
    private                String productid;
    /**
     * Maps an integer price, held as a string key such as "6", to the decimal amount string sent
     * to the SDK. Only reserveCallback writes it and only pay reads it.
     */
    private                HashMap<String, String> dollarMap = new HashMap<String, String>();


    private void logs(String s) {
        Log.i("sdk", s);
    }

    @Override
    public void initialize() {
        // Reports success at once; no SDK call is made here.
        triggerInitializedEvent(true);
    }

    @Override
    public void login(String s) {

        ActivityManager.getActivity().runOnUiThread(() -> {
            // A non-empty cached user string reuses the SDK session without showing the login UI;
            // otherwise onLogin opens the login UI and answers through the callback.
            String userInfoStr = ArenTry.userEvent().loginUserInfoStr();
            Log.i("===loginuser", String.valueOf(userInfoStr));
            if (userInfoStr != null && !TextUtils.isEmpty(userInfoStr)) {
                try {
                    JSONObject loginJson = new JSONObject();
                    // Only four fields of the nested "info" object are passed on. A missing "info"
                    // or field throws, the catch prints it, and no login event fires.
                    JSONObject infoJson = new JSONObject(userInfoStr);
                    JSONObject info = infoJson.getJSONObject("info");
                    loginJson.put("userid", info.get("userid"));
                    loginJson.put("time", info.get("time"));
                    loginJson.put("sign", info.get("sign"));
                    loginJson.put("msg", info.get("msg"));

                    triggerLoginEvent(loginJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ArenTry.userEvent().onLogin(ActivityManager.getActivity(), new AuthCallback() {
                    @Override
                    public void onLoginSuccess(String s) {
                        try {
                            Log.i("===login", s);
                            JSONObject loginJson = new JSONObject();
                            JSONObject infoJson = new JSONObject(s);
                            JSONObject info = infoJson.getJSONObject("info");
                            loginJson.put("userid", info.get("userid"));
                            loginJson.put("time", info.get("time"));
                            loginJson.put("sign", info.get("sign"));
                            loginJson.put("msg", info.get("msg"));

                            triggerLoginEvent(loginJson.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void logout(String s) {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK session is closed first, and then the game is told of the logout.
                ArenTry.userEvent().onExitLogin(ActivityManager.getActivity());
                triggerLogoutEvent();
            }
        });
    }

    @Override
    public void pay(String s, String orderId, String productId, double price) {
        try {
            Log.i("productID", "productID=====================" + productId);
            JSONObject payJson = new JSONObject(s);
            String ProductDesc = payJson.getString("ProductDesc");
            String ZoneID = payJson.getString("ZoneID");
            String RoleLevel = payJson.getString("RoleLevel");
            String RoleName = payJson.getString("RoleName");
            String ZoneName = payJson.getString("ZoneName");
            String ProductName = payJson.getString("ProductName");
            String GuildName = payJson.getString("GuildName");
            String RoleID = payJson.getString("RoleID");
            int CreateTime = payJson.getInt("CreateTime");
            String VIP = payJson.getString("VIP");
            String UserID = payJson.getString("UserID");
            int Ratio = payJson.getInt("Ratio");
            int Diamond = payJson.getInt("Diamond");

            // The cast truncates, so 6.99 becomes 6 and looks up key "6"; reserveCallback must
            // already have stored that key.
            int priceint = (int) price;
            Log.i ("=========pay", priceint+ "");

            if (dollarMap!=null) {
                dollar = dollarMap.get(String.valueOf(priceint));
            }
            // dollar must hold a plain decimal string such as "0.99". A null or non-numeric value
            // makes the constructor throw into the outer catch, and no payment starts.
            BigDecimal b = new BigDecimal(dollar);

            // Rounds half up to two places, so "0.985" gives 0.99.
            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Locale.CHINA keeps '.' as the decimal separator so the replace below always finds
            // it. Example: dollarMap maps "6" to "0.99", giving amountStr "0.99" and productid
            // "com.quasaria.fnthksyzxj.099".
            final String amountStr = String.format(Locale.CHINA, "%.2f", f1);
            productid = "com.quasaria.fnthksyzxj." + amountStr.replace(".","");
            Log.i ("=======", productid+ "======"+price);
            // The order id is split on '|' and the third part from the end is the flag, so
            // "a|b|1|x|y" gives "1". An id with fewer than three parts throws into the outer
            // catch.
            final String[] orderParts = orderId.split("\\|");
            String giftPackFlag = orderParts[orderParts.length-3];
            // A non-zero flag in the order id selects the gift-pack product
            if (!"0".equals(giftPackFlag)) {
                // Gift-pack ids use the integer price, not the mapped amount, e.g. 30 gives
                // "com.quasaria.fnthksyzxj_lb.30".
                productid = "com.quasaria.fnthksyzxj_lb." + priceint;
            }
            ActivityManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds the SDK payment request from the parsed role fields and starts it.
                    // The success and error callbacks are empty, so no payment result reaches the
                    // game from here.
                    ArenTry.onPaying().onPlayingParam(new PaymentListener() {
                                @Override
                                public void success() {
                                    //充值成功逻辑处理，也可以不写
                                }

                                @Override
                                public void error() {
                                    // 充值失败处理或者取消充值的逻辑回调
                                }
                            })
                            .payId(productid)
                            .info(ProductDesc)
                            .money(amountStr)
                            .level(RoleLevel)
                            .roleName(RoleName)
                            .roleId(RoleID)
                            .order(orderId)
                            .server(ZoneID)
                            .startPaying(ActivityManager.getActivity()); //请求添加订单并启动计费流程
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onExit() {
        // Forwards the exit straight to the game with no SDK call.
        triggerExitEvent();
    }

    @Override
    public void reportCreateRole(String s) {
        submitExtraData("1", s);
    }

    @Override
    public void reportLoginRole(String s) {
        submitExtraData("2", s);
    }

    @Override
    public void reportLevelUp(String userInfo) {
        submitExtraData("3", userInfo);
    }

    /**
     * Sends role data to the SDK with a state code: "1" for role creation, "2" for role login and
     * "3" for level up, as passed by the three report methods. Every listed key must be present,
     * or getString/getInt throws, nothing is uploaded, and only the log line after the catch runs.
     */
    private void submitExtraData(String type, String userInfo) {
        try {
            JSONObject userJson = new JSONObject(userInfo);
            String RoleID = userJson.getString("RoleID");
            String RoleLevel = userJson.getString("RoleLevel");
            String RoleName = userJson.getString("RoleName");
            String ZoneID = userJson.getString("ZoneID");
            String ZoneName = userJson.getString("ZoneName");
            String VIP = userJson.getString("VIP");
            int CreateTime = userJson.getInt("CreateTime");
            String GuildName = userJson.getString("GuildName");
            String UserID = userJson.getString("UserID");
            int Diamond = userJson.getInt("Diamond");
            String roleCapability = userJson.getString("roleCapability");

            ActivityManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArenTry.onGameRole().onUpLoadRole()
                            .setLevel(RoleLevel)               //“角色等级”
                            .setGid(RoleID)                    //游戏角色id
                            .setName(RoleName)                 //游戏角色名
                            .setServer(ZoneID)                   //服务器id
                            .setArea(ZoneName)               //服务器区域
                            .setState(type)                   //角色状态
                            .submitting(ActivityManager.getActivity());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        logs("type : " + type + " userInfo : " + userInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the SDK's exit hook, so a logout raised inside the SDK also reaches the game
        // as a logout event.
        ArenTry.userEvent().setUserLoginExit(new AuthExit() {
            @Override
            public void onLoginExit() {
                triggerLogoutEvent();
            }
        });
    }

    /**
     * This override and the lifecycle overrides after it only forward to ChannelAgent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void reserveCallback(String json) {
        super.reserveCallback(json);
        Log.i("========", json);
        try {
            JSONObject valueJson = new JSONObject(json);
            String yType = valueJson.getString("y_type");
            // Only "dollar_json" messages are used. Their "data" string is parsed as a JSON
            // object, and each key and value is copied into dollarMap, for example {"6":"0.99"}. A
            // repeated key replaces the old amount, and other types are ignored after the base
            // call.
            if (yType.equals("dollar_json")) {
                String data  = valueJson.getString("data");
                JSONObject jsonObject = new JSONObject(data);
                Iterator<String> iterator = jsonObject.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    dollarMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
