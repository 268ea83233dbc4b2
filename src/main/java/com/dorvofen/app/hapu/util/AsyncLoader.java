package com.dorvofen.app.hapu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.dorvofen.app.hapu.pub.SysConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class AsyncLoader {
    /**
     * Always ImageLoader.getInstance(), so every AsyncLoader shares one loader, one memory cache
     * and one disk cache.
     */
    private ImageLoader imageLoader;
    private Context context;
    /**
     * The only per-instance setting. Both displayImage overloads and both displayImageWithUri
     * overloads use it. displayImageWithFile passes no options, so the loader's configured
     * defaults apply there.
     */
    private DisplayImageOptions options = null;

    private int type = 0;
    private int netWorkType = 2;

    /**
     * Plain preset with no placeholder and no pre-processor, scaling with EXACTLY. Because views
     * are not reset before loading and no loading image is set, a recycled view keeps its old
     * bitmap until the new one arrives.
     */
    public AsyncLoader(final Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        imageLoader = ImageLoader.getInstance();

        // 不update defaultload
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Builds through the plain constructor and then replaces its options. defaultId serves as the
     * loading, empty-URI and failure image. The pre-processor returns the bitmap untouched, and
     * ImageScaleType.NONE decodes images without scaling.
     */
    public static AsyncLoader createImageLoader(final Context context,
                                                int defaultId) {
        final AsyncLoader loader = new AsyncLoader(context);
        loader.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultId)
                .showImageForEmptyUri(defaultId)
                .showImageOnFail(defaultId).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        return bmp;
                    }
                }).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.NONE).build();
        loader.imageLoader = ImageLoader.getInstance();

        // 不update defaultload
        loader.imageLoader.init(ImageLoaderConfiguration
                .createDefault(context));
        return loader;
    }

    /**
     * Rounds corners through Utils.getRoundCornerBitmap2, passing resize exactly as given. The
     * four-argument constructor instead converts it with ToolUtil.dip2px first.
     */
    public AsyncLoader(final Context context, final int defaultid,
                       final int resize) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultid).showImageForEmptyUri(defaultid)
                .showImageOnFail(defaultid).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        return Utils.getRoundCornerBitmap2(bmp, resize);
                    }
                }).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        imageLoader = ImageLoader.getInstance();

        // 不update defaultload
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * When isRound is true every decoded bitmap goes through Utils.getCircleBitmap3; otherwise it
     * passes through unchanged.
     */
    public AsyncLoader(final Context context, final int defId,
                       boolean isRound) {
        this.context = context;
        options = new DisplayImageOptions.Builder().showImageOnLoading(defId)
                .showImageForEmptyUri(defId).showImageOnFail(defId)
                        // 内部缓存
                .cacheInMemory(true)
                        // 外部
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        if (isRound) {
                            return Utils.getCircleBitmap3(bmp);
                        }
                        return bmp;
                    }
                }).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        imageLoader = ImageLoader.getInstance();

        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * The corner size is converted by ToolUtil.dip2px inside process, so the conversion runs for
     * each decoded bitmap. With fix11 the bitmap first passes through Utils.getDefaultBitmap
     * before rounding.
     */
    public AsyncLoader(final Context context, final int defId,
                       final int resize, boolean fix11) {
        this.context = context;
        options = new DisplayImageOptions.Builder().showImageOnLoading(defId)
                .showImageForEmptyUri(defId).showImageOnFail(defId)
                        // 内部缓存
                .cacheInMemory(true)
                        // 外部
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        int tmp = ToolUtil.dip2px(context, resize);
                        if (fix11) {
                            return Utils.getRoundCornerBitmap3(
                                    Utils.getDefaultBitmap(bmp), tmp);
                        } else {
                            return Utils.getRoundCornerBitmap3(bmp, tmp);
                        }
                    }
                }).resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        imageLoader = ImageLoader.getInstance();

        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * imageScaleType is set twice, and the builder keeps the last value, so images scale with
     * EXACTLY. ARGB_8888 keeps an alpha channel at twice the memory per pixel of RGB_565; there is
     * no placeholder.
     */
    public AsyncLoader(final Context context, boolean isSquare) {
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        imageLoader = ImageLoader.getInstance();

        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);

    /**
     * Null becomes an empty string, and anything not starting with "http" is treated as a
     * server-relative path. For example, "a/b.jpg" loads from SERVER_URL_SHOW_IMAGE + "a/b.jpg".
     * The attached listener does nothing in any callback.
     */
    public void displayImage(String url, ImageView imageview) {
        url = url == null ? "" : url;

        if (!url.startsWith("http")) {
            url = SysConstant.SERVER_URL_SHOW_IMAGE + url;
        }

        imageLoader.displayImage(url, new ImageViewAware(imageview, false),
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String str, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String str, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String str, View view,
                                                  Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String str, View view) {
                    }
                });
    }

    /**
     * 直接用url显示，不加前缀
     *
     * @param url
     * @param imageview
     */
    public void displayImageWithUri(String url, ImageView imageview) {
        // Unlike displayImage, the url reaches the loader untouched, so a null or local-scheme
        // string is passed through as is.
        imageLoader.displayImage(url, new ImageViewAware(imageview, false),
                options);
    }

    /**
     * 直接用url显示，不加前缀
     *
     * @param url
     * @param imageview
     */
    public void displayImageWithUri(String url, ImageView imageview,
                                    ImageLoadingListener listener) {
        imageLoader.displayImage(url, new ImageViewAware(imageview, false),
                options, listener);
    }

    /**
     * Adds a case the one-argument displayImage lacks. A value starting with "shanghai" gets
     * SERVER_URL_HTTP instead of the image prefix, so "shanghai/x.jpg" loads from SERVER_URL_HTTP
     * + "shanghai/x.jpg". This test must come before the "http" test, since such a value would
     * otherwise fall into the image-prefix branch.
     */
    public void displayImage(String url, ImageView imageview,
                             ImageLoadingListener listener) {
        url = url == null ? "" : url;
        if (url.startsWith("shanghai")) {
            url = SysConstant.SERVER_URL_HTTP + url;
        } else if (!url.startsWith("http")) {
            url = SysConstant.SERVER_URL_SHOW_IMAGE + url;
        }
        imageLoader.displayImage(url, new ImageViewAware(imageview, false),
                options, listener);
    }

    public void displayImageWithFile(String uri, ImageView imageview) {
        uri = uri == null ? "" : uri;
        Uri contentUrl = ToolUtil.getContentUri(context, uri);
        if (contentUrl == null) {
            imageLoader.displayImage("file://" + uri, imageview);
        } else {
            imageLoader.displayImage(contentUrl.toString(), imageview);
        }
    }

    public void displayImageWithFile(String uri, ImageView imageview,
                                     ImageLoadingListener loadingListener) {
        // A path containing the app's package name skips the content lookup and loads straight as
        // a file. This overload does not map null to an empty string, so a null uri reaches
        // getContentUri unchanged.
        if (uri != null && uri.contains("com.dorvofen.app.hapu")) {
            imageLoader.displayImage("file://" + uri, imageview,
                    loadingListener);
        } else {
            Uri contentUrl = ToolUtil.getContentUri(context, uri);
            if (contentUrl == null) {
                imageLoader.displayImage("file://" + uri, imageview,
                        loadingListener);
            } else {
                imageLoader.displayImage(contentUrl.toString(), imageview,
                        loadingListener);
            }
        }
    }

}
