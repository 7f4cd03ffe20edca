/*
 * Gathers app and device identifiers once per process. The constructor reads the app name, package
 * and version, requests the OAID asynchronously, reads a DRM device id, and starts a thread that
 * fetches an alternate id. getDeviceId then chooses a stable id from these sources in a fixed
 * order and saves it in SharedPreferences. The OAID and alternate id arrive later, so an early
 * getDeviceId call may not see them. Other helpers open URLs, list launcher packages and check for
 * su binaries.
 */
package device.info;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaDrm;
import android.net.Uri;
import android.provider.Settings;

import com.nirvana.android.ActivityManager;

import device.info.oaid.OaidCallback;
import device.info.oaid.OaidHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {
    public String appName = "";
    public String packageName = "";
    public int versionCode = 0;
    public String versionText = "";

    /**
     * Starts as "unknown", which isEmptyOrPlaceholder rejects. The OAID callback replaces it, and
     * it is set to "" when OAID is not supported.
     */
    public String oaid = "unknown";
    public String drmId = "";
    // 保存上一次成功获取的设备id
    private String deviceId = "";

    /**
     * Written by the constructor's background thread. It stays "" while that thread is still
     * running or if its lookup threw.
     */
    public String alternateId = "";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile DeviceInfo instance;

    private DeviceInfo() {
        initOaid(ActivityManager.getContext());
        drmId = getDrmId();

        appName = getAppName(ActivityManager.getContext());
        packageName = getPackageName(ActivityManager.getContext());
        getVersionName(ActivityManager.getContext());
        versionCode = getVersionCode(ActivityManager.getContext());
        versionText = getVersionText(ActivityManager.getContext());

        // The alternate id lookup runs off the caller's thread. Any exception is swallowed, which
        // leaves alternateId empty.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IdProvider.IdInfo idInfo = IdProvider.getIdInfo(ActivityManager.getContext());
                    alternateId = idInfo.getId();
                } catch (Exception unused) {
                }
            }
        });
        thread.start();
    }

    public static DeviceInfo getInstance() {
        // The first check skips locking once the instance exists. The second check, made under the
        // class lock, stops two threads from both constructing it.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    private String getPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            SdkLog.error("YYSystem", "GetBundleId Exception");
            SdkLog.trace("YYSystem", "Exception Track: " + e);
        }
        // Turns a missing name into "" so that callers never receive null.
        if (packageName == null) {
            packageName = "";
        }
        return packageName;
    }

    private void initOaid(final Context context) {
        boolean supported = OaidHelper.isSupported(context);
        SdkLog.debug("YYSystem", OaidHelper.getStatusInfo() + "\nsupportOAID: " + supported);
        // An unsupported device gets "" at once. Otherwise oaid keeps "unknown" until the callback
        // fires, and it keeps that value if the error callback runs instead.
        if (!supported) {
            this.oaid = "";
            return;
        }
        try {
            OaidHelper.requestOaid(context, new OaidCallback() {
                @Override
                public void onOaidReceived(String oaid) {
                    DeviceInfo.this.oaid = oaid;
                    SdkLog.info("YYSystem", "OAID====>" + DeviceInfo.this.oaid);
                }

                @Override
                public void onOaidError(Exception exc) {
                    SdkLog.error("YYSystem", "onOAIDGetError====>" + exc);
                }
            });
        } catch (Exception e) {
            SdkLog.error("YYSystem", "GetOaid Exception");
            SdkLog.trace("YYSystem", "Exception Track: " + e);
        }
    }

    public static String getDrmId() {
        String id = "";
        MediaDrm mediaDrm = null;
        try {
            // Widevine UUID
            mediaDrm = new MediaDrm(new UUID(-1301668207276963122L, -6645017420763422227L));
            // A null result means there is no id, and the method returns "".
            byte[] propertyByteArray = mediaDrm.getPropertyByteArray("deviceUniqueId");
            if (propertyByteArray == null) {
                return id;
            }
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits; for example, the bytes 0x0a and 0xff
            // give "0aff".
            for (byte b : propertyByteArray) {
                sb.append(String.format("%02x", b));
            }
            id = sb.toString();
            return id;
        } catch (Exception | Error unused) {
            return id;
        } finally {
            if (mediaDrm != null) {
                mediaDrm.release();
            }
        }
    }

    /**
     * Returns false when startActivity throws, for example because no activity handles the URL.
     */
    public static Boolean openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Treats null, blank text, the literal strings "unknown" and "null", and one fixed zero string
     * as having no value.
     */
    static boolean isEmptyOrPlaceholder(String str) {
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        if (str.equals("unknown") || str.equals("null")) {
            return true;
        }
        return str.equals("00000000000000");
    }

    /**
     * Counts distinct characters and stops once more than threshold have been seen. For example,
     * with threshold 2, "aaab" has 2 distinct characters and fails, while "abc" has 3 and passes.
     * Placeholder values fail at once.
     */
    private boolean hasEnoughVariety(String str, int threshold) {
        if (isEmptyOrPlaceholder(str)) {
            return false;
        }
        Map<Character, Integer> map = new HashMap<>();
        for (int i = 0; i < str.length() && map.size() <= threshold; i++) {
            char charAt = str.charAt(i);
            if (map.get(charAt) != null) {
                map.put(charAt, map.get(charAt) + 1);
            } else {
                map.put(charAt, 1);
            }
        }
        return map.size() > threshold;
    }

    private String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (Exception e) {
            SdkLog.error("YYSystem", "GetAppVersionName Exception");
            SdkLog.trace("YYSystem", "Exception Track: " + e);
        }
        // Falls back to "unknown" when the lookup throws or returns null.
        if (versionName == null) {
            versionName = "unknown";
        }
        return versionName;
    }

    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (Exception e) {
            SdkLog.error("YYSystem", "GetAppVersionCode Exception");
            SdkLog.trace("YYSystem", "Exception Track: " + e);
        }
        // Returns 0 when the package lookup fails.
        return versionCode;
    }

    public String getAppName(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            SdkLog.error("YYSystem", "GetAppName Exception");
            SdkLog.trace("YYSystem", "Exception Track: " + e);
            return "";
        }
    }

    /**
     * Resolves the id in this order: the in-memory value, the cached "device_id" preference, the
     * fallback values, the OAID, the alternate id, a UUID derived from the Android ID, the DRM id,
     * and finally a random UUID. The result is written back, so later calls and app restarts reuse
     * it.
     */
    public String getDeviceId(Context context) {
        if (!isEmptyOrPlaceholder(deviceId)) {
            return deviceId;
        }
        // 读取缓存
        SharedPreferences sp = context.getSharedPreferences("device.xml", Context.MODE_PRIVATE);
        // A cached value that is a placeholder is ignored, and the chain below runs again.
        String deviceId = sp.getString("device_id", null);

        if (!isEmptyOrPlaceholder(deviceId)) {
            this.deviceId = deviceId;
            return deviceId;
        }

        // As shown, getFallbackValue returns "unknown" for every index, which counts as a
        // placeholder, so the chain moves on to the OAID.
        String id = getFallbackValue(context, 0);
        String fallbackId = getFallbackValue(context, 1);

        if (isEmptyOrPlaceholder(id)) {
            if (!isEmptyOrPlaceholder(fallbackId)) {
                id = fallbackId;
            } else if (hasEnoughVariety(oaid, 2)) {
                id = oaid;
            } else if (!isEmptyOrPlaceholder(this.alternateId)) {
                id = this.alternateId;
            }
        }

        // Stored even when it is still a placeholder. The branch below replaces it before the
        // preference write.
        this.deviceId = id;

        if (isEmptyOrPlaceholder(id)) {
            String androidId = getAndroidId(context);
            // One specific Android ID value is excluded, and so are low-variety ones. A usable ID
            // is hashed into a name-based UUID, so the same Android ID always gives the same id.
            if (!"9774d56d682e549c".equals(androidId) && hasEnoughVariety(androidId, 2)) {
                try {
                    id = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                    this.deviceId = id;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (isEmptyOrPlaceholder(id)) {
                if (!isEmptyOrPlaceholder(this.drmId)) {
                    id = this.drmId;
                    this.deviceId = id;
                } else {
                    // The last resort is a random UUID, which stays stable only through the saved
                    // preference.
                    id = UUID.randomUUID().toString();
                    this.deviceId = id;
                }
            }
        }

        // 保存缓存
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device_id", this.deviceId);
        // commit writes synchronously on the caller's thread, so the id is on disk before the
        // method returns.
        editor.commit();

        // At this point id and this.deviceId hold the same value.
        return id;
    }

    public String getVersionText(Context context) {
        // For example, version name "1.2" and code 12 give "1.2(12)". Each call queries the
        // package manager twice.
        return String.format(Locale.getDefault(), "%s(%d)", getVersionName(context), getVersionCode(context));
    }

    public String getDefaultValue(Context context) {
        return "unknown";
    }

    public String getFallbackValue(Context context, int index) {
        return "unknown";
    }

    /**
     * Appends the package of each launcher activity to the caller's list and returns the list's
     * total size, including entries already there. For example, 2 existing entries plus 5
     * activities gives 7. A package with several launcher activities appears several times.
     * Returns -1 for a null list, a null package manager or a failed query.
     */
    public int getLauncherPackages(Context context, List<String> list) {
        int i = 0;
        PackageManager packageManager = context.getPackageManager();
        String error;
        if (packageManager != null) {
            if (list == null) {
                return -1;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            error = "get ResolveInfo is null";
            try {
                List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
                while (true) {
                    int index = i;
                    if (index >= queryIntentActivities.size()) {
                        break;
                    }
                    list.add(queryIntentActivities.get(index).activityInfo.packageName);
                    i = index + 1;
                }
                SdkLog.info("YYSystem", "list size:" + list.size());
                return list.size();
            } catch (Exception unused) {
            }
        } else {
            error = "get PackageManager is null";
        }
        SdkLog.error("YYSystem", error);
        return -1;
    }

    /**
     * Returns "unknown" only when the lookup throws; otherwise the value from Settings is returned
     * as is.
     */
    public String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception unused) {
            return "unknown";
        }
    }


    private static final String[] suBinaryPaths = new String[]{
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"
    };

    /**
     * Stops at the first listed path that exists and returns false when none of them exist.
     */
    public boolean hasSuBinary() {
        boolean result = false;
        for (String suPath : suBinaryPaths) {
            if (new File(suPath).exists()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
