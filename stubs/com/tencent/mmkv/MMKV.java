// Stand-in for Tencent MMKV (com.tencent.mmkv): the real library needs its native libmmkv.so, which
// cannot load on a JVM. This keeps the same calls (initialize, mmkvWithID, encode, getString,
// getBoolean) over a small key-value store: one java.util.Properties file per id under
// <filesDir>/mmkv, written through on every encode.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {

    private static File rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                // An unreadable file starts an empty store; the next encode rewrites it.
                values.clear();
            }
        }
    }

    /** Sets the root directory (<filesDir>/mmkv) and returns its path. */
    public static String initialize(Context context) {
        synchronized (instances) {
            File dir = new File(context.getFilesDir(), "mmkv");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("MMKV: cannot create " + dir);
            }
            rootDir = dir;
            return dir.getAbsolutePath();
        }
    }

    /** The store with this id; the same instance for the same id. */
    public static MMKV mmkvWithID(String mmapID) {
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, fileName(mmapID)));
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, String value) {
        synchronized (values) {
            if (value == null) {
                values.remove(key);
            } else {
                values.setProperty(key, value);
            }
            return save();
        }
    }

    public boolean encode(String key, boolean value) {
        synchronized (values) {
            values.setProperty(key, Boolean.toString(value));
            return save();
        }
    }

    public String getString(String key, String defaultValue) {
        synchronized (values) {
            return values.getProperty(key, defaultValue);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (values) {
            String v = values.getProperty(key);
            return v == null ? defaultValue : Boolean.parseBoolean(v);
        }
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    /** Ids become file names: anything but ASCII letters, digits, '.', '-' and '_' is escaped. */
    private static String fileName(String id) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(id).toCharArray()) {
            if (Character.isLetterOrDigit(c) && c < 128 || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%04x", (int) c));
            }
        }
        return sb.append(".properties").toString();
    }
}
