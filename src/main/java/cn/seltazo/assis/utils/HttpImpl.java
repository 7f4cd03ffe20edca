package cn.seltazo.assis.utils;

import cn.seltazo.assis.arentry.ArenTry;
import cn.seltazo.assis.basic.utils.AppInfo;

/**
 * Singleton. Both channel checks re-read AppInfo.gameChannel on every call and compare
 * case-sensitively, so "google" does not match "Google".
 */
public class HttpImpl {

    /**
     * 本地检查是不是模拟器，当前固定为 -1
     */
    private final int isOnEmulator = -1;

    /**
     * 是否显示提示填写用户信息
     */
    public boolean isShowHintUserInfo = false;

    private static class LazyHolder {
        private static final HttpImpl INSTANCE = new HttpImpl();
    }

    private HttpImpl() {
    }

    public static HttpImpl getInstance() {
        return LazyHolder.INSTANCE;
    }

    public boolean isAndroidChannel() {
        return "android".equals(AppInfo.gameChannel(ArenTry.getContext()));
    }

    public boolean isGoogleChannel() {
        return "Google".equals(AppInfo.gameChannel(ArenTry.getContext()));
    }

    public int isEmulator() {
        return isOnEmulator;
    }


}
