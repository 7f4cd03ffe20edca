package cn.seltazo.assis.basic.buffered;

import android.content.Context;

import cn.seltazo.assis.basic.jin_context.JinContext;
import cn.seltazo.assis.basic.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small string cache kept as files under the app cache directory ("ACache"), one file per key
 * (named by the key's MD5). Values survive restarts until clear() or the system empties the
 * cache directory.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    private static ACache sInstance;

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static synchronized ACache get() {
        if (sInstance == null) {
            Context context = JinContext.getContext();
            sInstance = new ACache(new File(context.getCacheDir(), DIR_NAME));
        }
        return sInstance;
    }

    private File fileOf(String key) {
        return new File(mCacheDir, MD5Util.toMd5(key));
    }

    /**
     * Stores value under key, replacing any earlier value; a null value removes the key.
     */
    public synchronized void put(String key, String value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * The stored value, or null when nothing is stored under key.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes every stored value.
     */
    public synchronized void clear() {
        File[] files = mCacheDir.listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Bytes used by the stored values.
     */
    public synchronized long cacheSize() {
        long size = 0;
        File[] files = mCacheDir.listFiles();
        if (files == null) return 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }
}
