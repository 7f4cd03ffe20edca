package device.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Alternate device identifier for DeviceInfo: an id made once per installation and kept in the
 * app's preferences, so it stays the same across restarts. It reads storage, so callers run it
 * off the main thread.
 */
public final class IdProvider {

    private static final String PREFS = "device.info.id";
    private static final String KEY_ID = "alternate_id";

    private IdProvider() {
    }

    public static IdInfo getIdInfo(Context context) {
        synchronized (IdProvider.class) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_ID, null);
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
                sp.edit().putString(KEY_ID, id).commit();
            }
            return new IdInfo(id);
        }
    }

    public static final class IdInfo {
        private final String id;

        IdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
