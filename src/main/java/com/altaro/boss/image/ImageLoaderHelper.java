package com.altaro.boss.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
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
        // Example: a memory class of 64 gives 1024*1024*64/8 = 8 MB.
        final int memClass = ((ActivityManager) App.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        cacheBytes = 1024 * 1024 * memClass / 8;
    }

    private static com.b.a.b.f.a_2 fadeListener = new ImageFadeListener(); // 渐显效果
    /**
     * Holds every URL already faded in. Nothing here removes entries, so each URL fades only once
     * per process.
     */
    static final List<String> loadingUrls = Collections
            .synchronizedList(new LinkedList<String>());
    private static e_2 loaderConfig = null;
    private static c_2 displayOptions = new c_2.a_2()
            .a(R.drawable.boss_default).b(R.drawable.boss_default).c(R.drawable.boss_default)
            .a(true).b(true).c(true).a();
    private static c_2 fallbackOptions = new c_2.a_2()
            .a(R.drawable.boss_default).b(R.drawable.boss_default).c(R.drawable.boss_default)
            .a(true).b(true).c(true).a();

    /**
     * Builds the loader configuration and initializes the image loader with it.
     */
    public static void initLoader() {
        loaderConfig = new e_2.a_2(App.getInstance())
                .b()
                .b(3)
                .a(3)
                .a()
                .c(cacheBytes) // 内存缓存大小
                .d(200 * 1024 * 1024) // 磁盘缓存大小
                .e(50)
                .a(new com.b.a.a.a.b.c())
                .a(g.LIFO) // 加载顺序：后进先出
                .c();
        d_2.a().a(loaderConfig);
    }

    /**
     * Loads the image at the url into the view with the fade-in listener.
     */
    public static void displayImage(ImageView iv, String url) {
        try {
            if (loaderConfig == null) {
                initLoader();
            }
            d_2.a().a(url, iv, displayOptions, fadeListener);
        } catch (Exception e) {
            Logger.log("setAsynImage", e.toString());
        }
    }

    /**
     * Loads the image at the url into the view with the given listener.
     */
    public static void displayImageWithListener(ImageView iv, String url, com.b.a.b.f.a_2 fadeListener) {
        try {
            if (loaderConfig == null) {
                initLoader();
            }
            d_2.a().a(url, iv, displayOptions,fadeListener);
        } catch (Exception e) {
            Logger.log("setAsynImage", e.toString());
        }
    }

    private static class ImageFadeListener extends com.b.a.b.f.c {
        @Override
        public void a(String imageUri, View view,
                                 Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean isFirstDisplay = !loadingUrls
                        .contains(imageUri);
                // A URL shown again appears without the 500 step.
                if (isFirstDisplay) {
                    com.b.a.b.c.b_2
                            .a(imageView, 500);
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
            loaderConfig = new e_2.a_2(ctx)
                    .b(3)
                    .a()
                    .a(new com.b.a.a.a.b.c())
                    .a(g.LIFO) // 加载顺序：后进先出
                    .c();
        }
        d_2.a().a(loaderConfig); // 初始化imageloader
        d_2.a().b();
        d_2.a().d();
    }

    public static File getCacheDir() {
        if (loaderConfig == null) {
            initLoader();
        }
        return d_2.a().c().a();
    }

    /**
     * Unlike the other accessors, this does not initialize the loader first.
     */
    public static Bitmap getCachedBitmap(String url) {
        Bitmap bmp = d_2.a().a(url);
        return bmp;
    }
}
