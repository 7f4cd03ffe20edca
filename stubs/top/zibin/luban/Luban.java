// Stand-in for Luban (top.zibin.luban), the image compressor:
// Luban.with(ctx).load(path).ignoreBy(kb).setTargetDir(dir).setFocusAlpha(b).filter{..}
// .setCompressListener(l).launch(). Images larger than ignoreBy KB are decoded with
// BitmapFactory sampling (long side brought under MAX_SIDE, EXIF rotation applied) and written as
// JPEG (PNG when focusAlpha keeps an alpha channel) into the target directory; smaller ones, those
// the filter refuses and those compression would not make smaller come back as they are. The work
// runs off the main thread and the listener is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Luban {

    /** The long side of a compressed image is brought down to at most this many pixels. */
    private static final int MAX_SIDE = 1920;
    private static final int JPEG_QUALITY = 75;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Luban");
        t.setDaemon(true);
        return t;
    });

    private final List<String> paths;
    private final int ignoreByKb;
    private final String targetDir;
    private final boolean focusAlpha;
    private final CompressionPredicate predicate;
    private final OnCompressListener listener;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Luban(Builder builder) {
        this.context = builder.context;
        this.paths = new ArrayList<>(builder.paths);
        this.ignoreByKb = builder.ignoreByKb;
        this.targetDir = builder.targetDir;
        this.focusAlpha = builder.focusAlpha;
        this.predicate = builder.predicate;
        this.listener = builder.listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private void launch() {
        for (final String path : paths) {
            EXECUTOR.execute(() -> {
                post(() -> {
                    if (listener != null) listener.onStart();
                });
                try {
                    final File result = compress(path);
                    post(() -> {
                        if (listener != null) listener.onSuccess(result);
                    });
                } catch (final Throwable e) {
                    post(() -> {
                        if (listener != null) listener.onError(e);
                    });
                }
            });
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private File compress(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("empty image path");
        }
        File source = new File(path);
        if (!source.isFile()) {
            throw new IOException("no image at " + path);
        }
        if (predicate != null && !predicate.apply(path)) {
            return source;
        }
        if (source.length() <= ignoreByKb * 1024L) {
            return source;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a decodable image: " + path);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // Largest power of two that still leaves the long side at least MAX_SIDE.
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + path);
        }
        bitmap = scaleAndRotate(bitmap, path);

        boolean keepAlpha = focusAlpha && bitmap.hasAlpha();
        File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000)
                + (keepAlpha ? ".png" : ".jpg"));
        try (OutputStream os = new FileOutputStream(out)) {
            boolean ok = bitmap.compress(keepAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    JPEG_QUALITY, os);
            if (!ok) {
                throw new IOException("could not encode " + path);
            }
        } finally {
            bitmap.recycle();
        }
        // A result that did not get smaller is dropped in favour of the original.
        if (out.length() == 0 || out.length() >= source.length()) {
            //noinspection ResultOfMethodCallIgnored
            out.delete();
            return source;
        }
        return out;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static ExifInterface exif(String path) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = new FileInputStream(path)) {
                return new ExifInterface(in);
            }
        }
        return new ExifInterface(path);
    }

    /** Brings the long side under MAX_SIDE and turns the picture upright by its EXIF orientation. */
    private static Bitmap scaleAndRotate(Bitmap bitmap, String path) {
        int degrees = 0;
        try {
            int orientation = exif(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException ignored) {
            // No readable EXIF: keep the picture as decoded.
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scale = longSide > MAX_SIDE ? (float) MAX_SIDE / longSide : 1f;
        if (degrees == 0 && scale == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private boolean focusAlpha;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Files of at most this many KB are not compressed. */
        public Builder ignoreBy(int size) {
            this.ignoreByKb = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /** True keeps the alpha channel of images that have one (written as PNG). */
        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses every loaded image off the main thread; one listener call per image. */
        public void launch() {
            new Luban(this).launch();
        }
    }
}
