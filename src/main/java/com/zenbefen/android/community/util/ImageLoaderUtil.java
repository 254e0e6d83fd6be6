package com.zenbefen.android.community.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenbefen.android.community.base.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads pictures (an http url, a local file or a drawable) into ImageViews. The placeholder shows
 * at once; the picture is fetched and decoded on a worker thread, scaled down to about the wanted
 * size, and set on the main thread unless the view has been given another picture meanwhile.
 */
public class ImageLoaderUtil {
    public static int loading_50 = R.drawable.default_logo_50;
    public static int loading_400 = R.drawable.imageloader_loading_400;

    /** Map keys of loadingImg(Context, ImageView, HashMap, LoadingImageListener). */
    public static String IMAGE_URL = "image_url";
    /** The placeholder drawable id (Integer). */
    public static String PLACE_HOLDER = "please_holder";
    /** "width,height" of the picture on the server. */
    public static String ORIGINAL_WIDTH_HEIGHT = "original_width_height";
    /** "width,height" in pixels the picture is shown at; the decoded bitmap is scaled to about it. */
    public static String WIDTH_HEIGHT = "width_height";

    /**
     * At most three pictures are fetched and decoded at once; further loads wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Views and REQUESTS are only touched on the main thread, so results are posted through this
     * handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The picture each view should show now; touched on the main thread only. */
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();
    /**
     * The limit is 8 MiB of bitmap bytes (see sizeOf), not a number of entries. The least recently
     * used bitmaps are dropped first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // At 4 bytes a pixel, a 1080x1920 bitmap takes 8,294,400 bytes, which is nearly the
            // whole cache.
            return value.getByteCount();
        }
    };

    /**
     * Both callbacks come from deliver, or from load when the source is empty. On a cache hit or
     * an empty source they run at once on the caller's thread, otherwise on the main thread.
     */
    public interface LoadingImageListener {
        /** resource is the decoded Bitmap. */
        <T> void onResourceReady(T resource);

        void onLoadFailed();
    }

    /**
     * A width and height of 0 make load use the screen size.
     */
    public static void loadingImg(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, imageView, placeholder, 0, 0, null);
    }

    public static void loadingImg(Context context, File file, ImageView imageView, int placeholder) {
        // A file path has no http prefix, so readBytes reads it from disk.
        load(context, file.getAbsolutePath(), imageView, placeholder, 0, 0, null);
    }

    /** A drawable of the app: shown at once, so the placeholder is not needed. */
    public static void loadingImg(Context context, int resId, ImageView imageView, int placeholder) {
        // Removing the entry makes deliver skip any pending load for this view, so that load
        // cannot replace this drawable.
        REQUESTS.remove(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * Keys: IMAGE_URL (url), PLACE_HOLDER (drawable id, default loading_50), WIDTH_HEIGHT (shown
     * size "w,h"). ORIGINAL_WIDTH_HEIGHT is not needed: the size is read from the picture itself.
     */
    public static void loadingImg(Context context, ImageView imageView, HashMap<String, Object> options,
                                  LoadingImageListener listener) {
        Object holder = options.get(PLACE_HOLDER);
        // A missing placeholder, or one that is not an Integer, falls back to loading_50.
        int placeholder = holder instanceof Integer ? (Integer) holder : loading_50;
        // A missing or malformed size gives 0,0, which load replaces with the screen size.
        int[] size = parseSize((String) options.get(WIDTH_HEIGHT));
        load(context, (String) options.get(IMAGE_URL), imageView, placeholder, size[0], size[1], listener);
    }

    /** Fetches the picture for the listener only, without a view. */
    public static void loadingImg(Context context, String url, LoadingImageListener listener) {
        // Without a view there is no placeholder, and the picture is decoded to about the screen
        // size.
        load(context, url, null, 0, 0, 0, listener);
    }

    private static void load(Context context, final String source, final ImageView imageView, int placeholder,
                             int width, int height, final LoadingImageListener listener) {
        if (imageView != null) {
            // The entry is recorded first, even for an empty source. Any older pending load for
            // this view then fails the check in deliver and cannot replace the placeholder.
            REQUESTS.put(imageView, source);
            // A placeholder of 0 leaves whatever the view shows now.
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
        }
        // An empty source fails at once, and the placeholder stays.
        if (TextUtils.isEmpty(source)) {
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }
        // A size of 0 or less means the full screen in that dimension.
        final int reqWidth = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
        final int reqHeight = height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
        // The size is part of the key, so one source shown at two sizes is cached twice, e.g.
        // "a.jpg@540x960" and "a.jpg@1080x1920".
        final String key = source + "@" + reqWidth + "x" + reqHeight;
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            // A cache hit is delivered synchronously on the calling thread, without a worker or a
            // post.
            deliver(source, imageView, cached, listener);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // An IOException is logged and leaves bitmap null. Data that cannot be decoded
                    // also gives null.
                    bitmap = decode(readBytes(source), reqWidth, reqHeight);
                } catch (IOException e) {
                    LogUtil.e("image " + source + ": " + e.getMessage());
                }
                if (bitmap != null) {
                    // Only successes are cached, so a failed source is fetched again on its next
                    // request.
                    CACHE.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(source, imageView, result, listener);
                    }
                });
            }
        });
    }

    /** On the main thread: a failed load leaves the placeholder. */
    private static void deliver(String source, ImageView imageView, Bitmap bitmap, LoadingImageListener listener) {
        // The bitmap is set only while the view still wants this source. A later load or a
        // drawable resource has changed or removed the entry.
        if (imageView != null && bitmap != null && source.equals(REQUESTS.get(imageView))) {
            REQUESTS.remove(imageView);
            imageView.setImageBitmap(bitmap);
        }
        // The listener hears the result even when the view was taken over by another picture.
        if (listener != null) {
            if (bitmap != null) {
                listener.onResourceReady(bitmap);
            } else {
                listener.onLoadFailed();
            }
        }
    }

    private static byte[] readBytes(String source) throws IOException {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            Response response = OkHttpUtils.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(source).build()).execute();
            try {
                // A non-2xx status becomes an IOException, which load logs as a failure.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                return response.body().bytes();
            } finally {
                // The response is closed on every path to release its connection.
                response.close();
            }
        }
        InputStream in = new FileInputStream(source);
        try {
            // The buffer is sized from the file length. The loop is needed because read may return
            // fewer bytes than asked.
            byte[] data = new byte[(int) new File(source).length()];
            int off = 0;
            int len;
            // The loop stops when the buffer is full or the stream ends.
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return data;
        } finally {
            in.close();
        }
    }

    /** Decodes with the largest power-of-two reduction that keeps the picture at least the wanted size. */
    private static Bitmap decode(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // For example, a 4000x3000 picture wanted at 1000x700 stops at sample 4 (1000x750),
        // because sample 8 would give 500 wide, which is under 1000.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The sample is always a power of two, which the decoder uses as given.
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int[] parseSize(String size) {
        int[] result = new int[2];
        // Without a comma, both values stay 0.
        if (!TextUtils.isEmpty(size) && size.contains(",")) {
            String[] parts = size.split(",");
            result[0] = ConvertUtils.toInt(parts[0], 0);
            result[1] = ConvertUtils.toInt(parts[1], 0);
        }
        return result;
    }
}
