/*
 * Gives one shared MMKV-backed key-value store, opened under the game key from JinSettings, with
 * string and boolean getters and setters.
 */
package cn.seltazo.assis.basic.utils;

import cn.seltazo.assis.basic.jin_setting.JinSettings;

import com.tencent.mmkv.MMKV;

/**
 * 封装 sp 操作
 */

public final class SpUtils {

    public static SpUtils getInstance() {
        // The holder class builds the instance on the first call, so JinSettings must already hold
        // the game key and MMKV must be ready by then.
        return JPlayPreferenceHolder.mInstance;
    }


    private final MMKV mmkv;

    public SpUtils() {
        mmkv = MMKV.mmkvWithID(JinSettings.getInstance().getGameKey());
    }

    public void addCustomAppProfile(String key, String value) {
        mmkv.encode(key, value);
    }


    public String getCustomAppProfile(String key) {
        // A missing key returns an empty string, which callers test with isEmpty.
        return mmkv.getString(key, "");
    }

    public boolean getAppFlag(String key, boolean defaultFlag) {
        return mmkv.getBoolean(key, defaultFlag);
    }

    public void setAppFlag(String key, boolean value) {
        mmkv.encode(key, value);
    }

    private static class JPlayPreferenceHolder {
        private static final SpUtils mInstance = new SpUtils();
    }
}
