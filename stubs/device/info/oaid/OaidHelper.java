// Stand-in for the OAID SDK's helper (device.info.oaid): the vendor "open anonymous device id"
// service does not exist here, so it reports OAID as unsupported and never produces an id.
package device.info.oaid;

import android.content.Context;

public final class OaidHelper {

    private static final String STATUS = "OAID stand-in: no vendor OAID service on this device";

    private OaidHelper() {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getStatusInfo() {
        return STATUS;
    }

    /** Always answers onOaidError, since no OAID service exists. */
    public static void requestOaid(Context context, OaidCallback callback) {
        if (callback != null) {
            callback.onOaidError(new UnsupportedOperationException(STATUS));
        }
    }
}
