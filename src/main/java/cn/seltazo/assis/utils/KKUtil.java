/*
 * Holds static helpers for a per-install user identifier, the current country derived from the app
 * locale, mainland-style mobile number checks, and a cached crash log. getUUID caches its result
 * in AuthInfo. It builds the identifier from the Android ID and serial, and falls back to a random
 * value persisted in SpUtils.
 */
package cn.seltazo.assis.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.seltazo.assis.arentry.ArenTry;
import cn.seltazo.assis.basic.buffered.ACache;
import cn.seltazo.assis.basic.data_clzz.AuthInfo;
import cn.seltazo.assis.basic.utils.MD5Util;
import cn.seltazo.assis.basic.utils.SpUtils;
import com.blankj.utilcode.util.LanguageUtils;
import cn.seltazo.assis.utils.country_code.CountryCodingV2;
import cn.seltazo.assis.utils.country_code.CountryUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KKUtil {

    /**
     * An Android ID value that getUUID treats as not device-specific and skips.
     */
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";
    /**
     * Matches exactly 11 digits: a 1, then 3 to 9, then nine more digits. For example,
     * "13812345678" passes, while "12812345678" and "1381234567" fail.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    public static final String CHAR_TYPE = "utf-8";
    public final static String UUID_FILE_NAME = "gameUUID.txt";
    public static final String CRASH_SAVE = "WuYiUtil_CrashSave";

    /**
     * 获取用户唯一标识
     */
    public static String getUUID(Context mContext) {
        String uuid;
        // Once AuthInfo holds a value, later calls return it without reading the device IDs again.
        if (TextUtils.isEmpty(AuthInfo.getUuid())) {
            String androidId;
            String serial;
            serial = android.os.Build.SERIAL;
            androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), "android_id");

            StringBuilder sbDeviceId = new StringBuilder();
            // Appends the Android ID first, then the serial. Each part is kept only if it is
            // non-empty and is not its placeholder value.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                sbDeviceId.append(androidId);
            }
            if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
                sbDeviceId.append(serial);
            }
            // Both parts were rejected, so the identifier comes from the stored random fallback.
            if (TextUtils.isEmpty(sbDeviceId.toString())) {
                uuid = generateUUID();
            } else {
                // The MD5 of the concatenation is stable for as long as both inputs stay the same.
                uuid = MD5Util.toMd5(sbDeviceId.toString());
            }
            AuthInfo.setUuid(uuid);
        } else {
            uuid = AuthInfo.getUuid();
        }
        return uuid;
    }

    private static String generateUUID() {
        // The key includes the game ID, so each game ID keeps its own fallback value.
        String key = UUID_FILE_NAME + "-" + ArenTry.getConfigurator().getGameId();
        // The first call generates and stores a hashed random UUID; later calls return the stored
        // one.
        if (TextUtils.isEmpty(SpUtils.getInstance().getCustomAppProfile(key))) {
            String uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            SpUtils.getInstance().addCustomAppProfile(key, uuid);
            return uuid;
        }
        return SpUtils.getInstance().getCustomAppProfile(key);
    }

    public static CountryCodingV2 createCurrentCountryCode() {
        Locale appContextLanguage = LanguageUtils.getAppContextLanguage();
        String countryCodeByLanguage = CountryUtils.getCountryCodeByLanguage(appContextLanguage);
        String displayLanguage = appContextLanguage.getDisplayCountry();
        String displayCountryEnglishName = appContextLanguage.getDisplayCountry(Locale.US);
        // Passes the language-derived code, the locale's country, its English and localized
        // display names, two empty strings and null.
        return new CountryCodingV2(countryCodeByLanguage, appContextLanguage.getCountry(),
                displayCountryEnglishName, displayLanguage, "", "", null);
    }

    public static boolean checkMobile(String content) {
        // The pattern is recompiled on every call. A null content makes matcher() throw
        // NullPointerException.
        Pattern p = Pattern.compile(CHECK_MOBILE);
        Matcher m = p.matcher(content);
        return m.matches();
    }

    public static void saveCrash(String log) {
        // There is one fixed cache key, so each save replaces the previous log.
        ACache.get().put(CRASH_SAVE, log);
    }

    public static String getCrashInfo() {
        return ACache.get().getAsString(CRASH_SAVE);
    }

}
