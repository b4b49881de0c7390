/*
 * Configures a Fresco image pipeline and loads images through it. The memory cache is capped at a
 * quarter of the heap, small images are cached on disk in the app cache directory and other images
 * on external storage. Each public entry point builds the config and initializes Fresco when
 * pipelineConfig is null, so callers need no setup order. The two setImage methods load a URI into
 * a drawee view only when it differs from the URI recorded in the view's tag, and clearCache
 * resets the config so the next call rebuilds it.
 */
package com.altaro.boss.image;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.utils.Logger;

public class FrescoHelper {

    private static final int maxMemory;
    public static final int memoryCacheSize;
    private static ImagePipelineConfig pipelineConfig;

    static {
        maxMemory = (int) Runtime.getRuntime().maxMemory();
        // A quarter of the maximum heap: for example, a 256 MB heap gives 64 MB. buildConfig
        // recomputes the same figure for its memory cache.
        memoryCacheSize = maxMemory / 4;
    }

    public static void init() {
        // The config is built only once, but Fresco.initialize runs on every call to init.
        if (pipelineConfig == null) {
            pipelineConfig = buildConfig(App.getInstance());
        }
        Fresco.initialize(App.getInstance(), pipelineConfig);
    }

    @SuppressWarnings("deprecation")
    private static ImagePipelineConfig buildConfig(Context context) {
        int maxHeapSize = (int) Runtime.getRuntime().maxMemory();
        final int maxMemoryCacheSize = maxHeapSize / 4;
        final int maxBitmapSize = Integer.MAX_VALUE;

        // Only the first and third arguments, each a quarter of the heap, limit bytes; the other
        // limits are Integer.MAX_VALUE, so they never take effect.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                maxMemoryCacheSize,
                maxBitmapSize,
                maxMemoryCacheSize,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);

        // The supplier returns the same fixed instance each time, so the limits do not change
        // while the app runs.
        Supplier<MemoryCacheParams> memoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return memoryCacheParams;
            }
        };

        // Capped at 20 MB, dropping to 10 MB and then 5 MB as free disk space runs low.
        DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(
                App.getInstance())
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName("imagepipeline_small_cache")
                .setMaxCacheSize(20 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * ByteConstants.MB)
                .build();
        // The main cache sits at the root of external storage and is capped at 50 MB, then 30 MB
        // and 10 MB under low and very low disk space.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(
                App.getInstance())
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
                .setBaseDirectoryName("imagepipeline_default_cache")
                .setMaxCacheSize(50 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(30 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .build();

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(
                context)
                .setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskSmallCacheConfig)
                .build();
        return config;
    }

    /* 图片前缀 */
    public static String resolvePath(String uri) {
        // The token is prepended with no separator, so uri must already begin with whatever the
        // joined path needs.
        return ApiConfig.getToken() + uri;
    }

    public static void setImage(SimpleDraweeView img, String uri) {
        try {
            if (pipelineConfig == null) {
                init();
            }
            if (needsReload(img, uri)) {
                // The URI is recorded before loading, so a later call with the same URI, such as
                // when a list row is rebound, skips rebuilding the controller.
                img.setTag(R.id.uriPath, uri);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequest.fromUri(Uri.parse(uri)))
                        .build();
                GenericDraweeHierarchy hierarchy = img.getHierarchy();
                hierarchy.setPlaceholderImage(App.getInstance().getResources().getDrawable(R.drawable.boss_default), ScalingUtils.ScaleType.FIT_CENTER);
                hierarchy.setFailureImage(App.getInstance().getResources().getDrawable(R.drawable.boss_default), ScalingUtils.ScaleType.FIT_CENTER);
                img.setHierarchy(hierarchy);
                img.setController(controller);
            }
        } catch (Exception e) {
            // Any exception, such as one from a URI that can't be parsed, is logged and not
            // rethrown.
            Logger.log("setAsynImage", e.toString());
        }
    }

    public static void setImageWithListener(SimpleDraweeView img, String uri, BaseControllerListener<ImageInfo> listener) {
        try {
            if (pipelineConfig == null) {
                init();
            }
            if (needsReload(img, uri)) {
                img.setTag(R.id.uriPath, uri);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setImageRequest(ImageRequest.fromUri(Uri.parse(uri)))
                        .build();
                GenericDraweeHierarchy hierarchy = img.getHierarchy();
                hierarchy.setPlaceholderImage(App.getInstance().getResources().getDrawable(R.drawable.boss_default), ScalingUtils.ScaleType.FIT_CENTER);
                hierarchy.setFailureImage(App.getInstance().getResources().getDrawable(R.drawable.boss_default), ScalingUtils.ScaleType.FIT_CENTER);
                img.setHierarchy(hierarchy);
                img.setController(controller);
            }
        } catch (Exception e) {
            Logger.log("setAsynImage", e.toString());
        }
    }

    public static boolean needsReload(SimpleDraweeView img, String uri) {
        // Compares as strings. An unset tag becomes "null", so the first real URI loads, while an
        // empty URI or an empty-string tag always gives false. For example, tag "a.jpg" with uri
        // "a.jpg" gives false, and with uri "b.jpg" gives true.
        return !TextUtils.isEmpty(uri) && !TextUtils.isEmpty("" + img.getTag(R.id.uriPath)) && !("" + img.getTag(R.id.uriPath)).equals(uri);
    }

    public static void clearCache(Context context) {
        if (pipelineConfig == null) {
            // Fresco must be initialized before getImagePipeline is called.
            init();
        }
        Fresco.getImagePipeline().clearCaches();
        // Clearing the field makes the next image or size call rebuild the config and initialize
        // Fresco again.
        pipelineConfig = null;
    }

    public static long getCacheSize(Context context) {
        if (pipelineConfig == null) {
            init();
        }
        // Bytes currently held by the two disk caches; the memory cache is not counted.
        return Fresco.getImagePipelineFactory().getMainFileCache().getSize() + Fresco.getImagePipelineFactory().getSmallImageFileCache().getSize();
    }
}
