/*
 * Builds a device identifier once and caches it in AuthInfo. If the Android ID and serial number
 * are usable, the identifier is the MD5 of the two joined together. Otherwise a random UUID is
 * hashed and saved in SpUtils under a key tied to the game ID, so later runs reuse it.
 */
package cn.seltazo.assis.basic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.seltazo.assis.basic.data_clzz.AuthInfo;
import cn.seltazo.assis.basic.jin_setting.JinSettings;

import java.util.UUID;

public class DeviceUtil {


    public static final String UUID_FILE_NAME = "gameUUID.txt";

    public static final String CHAR_TYPE = "utf-8";

    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";


    @SuppressLint("HardwareIds")
    public static String getUUID(Context context) {

        String uuid;

        // A cached value in AuthInfo skips all device lookups.
        if (TextUtils.isEmpty(AuthInfo.getUuid())) {

            String serialNumber = Build.SERIAL;
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            StringBuffer tmpDevice = new StringBuffer();

            // An Android ID equal to NORMAL_ANDROID_ID is left out, as is an empty one.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                tmpDevice.append(androidId);
            }

            if (!TextUtils.isEmpty(serialNumber) && !"unknown".equals(serialNumber)) {
                tmpDevice.append(serialNumber);
            }

            // If both parts were rejected, the builder is empty and the persisted random
            // identifier is used.
            if (TextUtils.isEmpty(tmpDevice.toString())) {
                uuid = generateUUID();
            } else {
                // When both parts pass, the hash covers the Android ID followed by the serial,
                // giving 32 hex characters.
                uuid = MD5Util.toMd5(tmpDevice.toString());
            }

            AuthInfo.setUuid(uuid);
        } else {
            uuid = AuthInfo.getUuid();
        }
        return uuid;
    }


    private static String generateUUID() {
        // The key joins the file-name constant, a dash and the game ID, so each game ID keeps its
        // own stored value.
        String key = UUID_FILE_NAME + "-" + JinSettings.getInstance().getGameId();
        // An absent entry reads as an empty string, which triggers creation.
        if (TextUtils.isEmpty(SpUtils.getInstance().getCustomAppProfile(key))) {

            UUID u = UUID.randomUUID();

            String uuid = MD5Util.toMd5(u.toString());

            SpUtils.getInstance().addCustomAppProfile(key, uuid);

            return uuid;
        } else {
            return SpUtils.getInstance().getCustomAppProfile(key);

        }
    }

}
