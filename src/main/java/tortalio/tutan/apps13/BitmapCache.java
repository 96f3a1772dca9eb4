/*
 * Keeps one LRU cache of decoded asset images for the running application, keyed by asset path and
 * weighed in kilobytes. A hit in loadDrawable returns the drawable at once. A miss queues a decode
 * on one background thread, then posts the result to the main thread, where it is cached and
 * handed to the caller's ImageLoadCallback.
 */
package tortalio.tutan.apps13;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's one cache of decoded image assets. Assets are decoded off the main thread.
 */
public class BitmapCache {

    private static BitmapCache instance;

    private final Context context;
    /**
     * The cache insert and the callback both run on the main looper through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, BitmapDrawable> drawables;
    /**
     * One daemon thread runs the decodes one at a time, in the order they were queued, and does
     * not keep the process alive.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BitmapCache");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BitmapCache(Context context) {
        this.context = context;
        // An eighth of the heap, counted in kilobytes.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // With a 256 MB heap, the limit is 268435456 / 1024 / 8 = 32768 KB.
        drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                // Each entry weighs its bitmap's bytes in whole kilobytes, with a minimum of 1.
                // For example, a 100 by 100 bitmap at 4 bytes a pixel is 40000 bytes, which counts
                // as 39.
                return Math.max(1, drawable.getBitmap().getByteCount() / 1024);
            }
        };
    }

    /**
     * @return the cache of the running application
     */
    public static synchronized BitmapCache getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context, such as one from a newly started application, replaces
        // the instance and drops every cached image.
        if (instance == null || instance.context != application) {
            instance = new BitmapCache(application);
        }
        return instance;
    }

    /**
     * @return the cached drawable of the asset, or null after starting to decode it; the decoded
     * drawable is then handed to the callback on the main thread
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = drawables.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Each miss queues its own decode. Two misses for one path before the first decode
        // finishes decode it twice, and the later put replaces the earlier entry.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                // A missing or undecodable asset is not cached and the callback is never called,
                // so the next load tries the decode again.
                if (drawable == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        drawables.put(assetPath, drawable);
                        callback.onImageLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        Resources resources = context.getResources();
        try {
            InputStream stream = resources.getAssets().open(assetPath);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // decodeStream gives null for data it cannot decode, which is returned here as
                // null.
                return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
            } finally {
                // An IOException from close is caught below too, so that load also yields null.
                stream.close();
            }
        } catch (IOException exception) {
            return null;
        }
    }
}
