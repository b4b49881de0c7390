/*
 * Sets up Universal Image Loader and shows URLs in image views, with one default drawable for the
 * loading, empty and failed states. The display methods and getCacheDir install the full
 * configuration when loaderConfig is still null, while initLoaderWith installs a lighter one and
 * then empties both caches. The shared fade listener animates each URL only the first time it
 * finishes loading, and loadingUrls records which URLs have done so.
 */
package com.altaro.boss.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.utils.Logger;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {
    private static final int cacheBytes;

    static {
        final int memClass = ((ActivityManager) App.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // One eighth of the app's memory class, in bytes: a memory class of 64 gives 64 × 1048576
        // / 8 = 8388608 bytes (8 MB).
        cacheBytes = 1024 * 1024 * memClass / 8;
    }

    private static ImageLoadingListener fadeListener = new ImageFadeListener(); // 渐显效果
    /**
     * URLs that have already faded in. Entries are only ever added, so each URL animates at most
     * once while the process lives.
     */
    static final List<String> loadingUrls = Collections
            .synchronizedList(new LinkedList<String>());
    private static ImageLoaderConfiguration loaderConfig = null;
    /**
     * Both caches are on, and EXIF orientation is applied when images are decoded.
     */
    private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.boss_default).showImageForEmptyUri(R.drawable.boss_default).showImageOnFail(R.drawable.boss_default)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    private static DisplayImageOptions fallbackOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.boss_default).showImageForEmptyUri(R.drawable.boss_default).showImageOnFail(R.drawable.boss_default)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    /**
     * Builds the loader configuration and initializes the image loader with it.
     */
    public static void initLoader() {
        // Uses three loader threads at priority 3. The disk cache is bounded both by size and by a
        // 50-file count, with files named by the MD5 of their URL, and only one size of each image
        // is kept in memory.
        loaderConfig = new ImageLoaderConfiguration.Builder(App.getInstance())
                .writeDebugLogs()
                .threadPriority(3)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(cacheBytes) // 内存缓存大小
                .diskCacheSize(200 * 1024 * 1024) // 磁盘缓存大小
                .diskCacheFileCount(50)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 加载顺序：后进先出
                .build();
        ImageLoader.getInstance().init(loaderConfig);
    }

    /**
     * Loads the image at the url into the view with the fade-in listener.
     */
    public static void displayImage(ImageView iv, String url) {
        try {
            if (loaderConfig == null) {
                initLoader();
            }
            ImageLoader.getInstance().displayImage(url, iv, displayOptions, fadeListener);
        } catch (Exception e) {
            Logger.log("setAsynImage", e.toString());
        }
    }

    /**
     * Loads the image at the url into the view with the given listener.
     */
    public static void displayImageWithListener(ImageView iv, String url, ImageLoadingListener fadeListener) {
        try {
            if (loaderConfig == null) {
                initLoader();
            }
            // The parameter shadows the static fadeListener, so the caller's listener replaces the
            // fade animation rather than adding to it.
            ImageLoader.getInstance().displayImage(url, iv, displayOptions,fadeListener);
        } catch (Exception e) {
            Logger.log("setAsynImage", e.toString());
        }
    }

    private static class ImageFadeListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                 Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The first completed load of a URI fades in over 500 ms; later displays of the
                // same URI, such as reloads from cache, show at once.
                boolean isFirstDisplay = !loadingUrls
                        .contains(imageUri);
                if (isFirstDisplay) {
                    FadeInBitmapDisplayer
                            .animate(imageView, 500);
                    loadingUrls.add(imageUri);
                }
            }
        }
    }

    /* 图片前缀 */
    public static String resolvePath(String uri) {
        return ApiConfig.getToken() + uri;
    }

    /**
     * Initializes the image loader if needed, then clears its caches.
     */
    public static void initLoaderWith(Context ctx) {
        if (loaderConfig == null) {
            // No thread count or cache sizes are given, so the library defaults apply. Once this
            // config is set, later display calls see a non-null loaderConfig and do not switch to
            // initLoader's config.
            loaderConfig = new ImageLoaderConfiguration.Builder(ctx)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO) // 加载顺序：后进先出
                    .build();
        }
        ImageLoader.getInstance().init(loaderConfig); // 初始化imageloader
        // Both caches are emptied on every call, even when a config already existed.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public static File getCacheDir() {
        if (loaderConfig == null) {
            // The loader must be initialized before its disk cache can be read.
            initLoader();
        }
        return ImageLoader.getInstance().getDiskCache().getDirectory();
    }

    public static Bitmap getCachedBitmap(String url) {
        // Blocks the calling thread until loading finishes, and returns null when it fails.
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(url);
        return bmp;
    }
}
