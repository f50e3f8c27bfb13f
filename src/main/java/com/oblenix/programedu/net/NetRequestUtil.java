/*
 * Wraps a single Volley request queue and a Universal Image Loader setup. Each request method
 * builds a StringRequest tagged with its URL and reports back by sending a Message to the given
 * Handler: arg1 is 1 with the body in obj on success, and 0 with obj null on error. Image methods
 * display into an ImageView through Universal Image Loader, or through a Volley ImageLoader for
 * uncached loads. The instance and its queue are created once, from the first context passed to
 * instance().
 */
package com.oblenix.programedu.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.oblenix.programedu.R;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 基础网络请求类
 */

public class NetRequestUtil {

    /**
     * Created in the constructor. Every request method and addRequest put requests here, and
     * cancelRequest cancels them by tag.
     */
    private RequestQueue rq;
    private ImageLoader imageLoader;
    private com.android.volley.toolbox.ImageLoader noCacheLoader;
    /**
     * Built on the first loadImage call and reused afterwards; headOptions works the same way for
     * loadHeadImage.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions headOptions;
    private static NetRequestUtil item;
    /**
     * All four default and error image constants point to the same drawable.
     */
    public static final int DEF_HEAD_IMG = R.drawable.morentouxiang;
    public static final int DEF_IMG = R.drawable.morentouxiang;
    public static final int ERR_HEAD_IMG = R.drawable.morentouxiang;
    public static final int ERR_IMG = R.drawable.morentouxiang;

    /**
     * 不指定参数，也不对头部进行处理的param get请求
     */
    public synchronized void requestJsonString(String url,
                                               final Handler handler) {
        // GET to the url exactly as given, with no parameters added.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Without a handler the body is only logged.
                        if (handler != null) {
                            Message message = new Message();
                            message.arg1 = 1;
                            message.obj = response;
                            handler.sendMessage(message);
                        } else {
                            Log.d("return", response);
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // The error message carries arg1 0 and a null obj, which BaseNetHandler reads as a
                // failure.
                Message message = new Message();
                message.arg1 = 0;// 标识获取数据失败
                handler.sendMessage(message);
            }
        });
        request.setTag(url);
        rq.add(request);
    }

    /**
     * 带参数的post请求
     */
    public synchronized void requestJsonString(String url,
                                               final Map<String, String> params, final Handler handler) {
        // POST whose body comes from getParams below, so the map is sent as form fields.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("hxl", "请求成功:" + response);
                        // A null body or a missing handler sends no message.
                        if (response != null && handler != null) {
                            if (handler != null) {
                                Message message = new Message();
                                message.arg1 = 1;
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e("hxl", "请求失败了" + error.getMessage());
                // On error the handler gets arg1 0 and obj null; Message.obtain reuses a pooled
                // message.
                Message message = Message.obtain();
                message.arg1 = 0;// 标识获取数据失败
                message.obj = null;
                handler.sendMessage(message);
            }
        }) {
            protected Map<String, String> getParams() {
                return params;
            }

        };
        request.setTag(url);
        rq.add(request);
    }

    /**
     * 带参数的get请求
     */
    public synchronized void requestGetJsonString(String url,
                                                  final Map<String, String> params, final Handler handler) {
        // Each entry is appended as an encoded query parameter; e.g. url "/list" with {page: "2"}
        // becomes "/list?page=2". params must not be null, because its entries are iterated.
        Uri.Builder builder = Uri.parse(url).buildUpon(); // GET 请求的参数拼在地址上
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        // The request and its tag use the expanded URL, so cancelling it needs the full URL with
        // its query.
        url = builder.build().toString();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("hxl", "请求成功了");
                        if (response != null && handler != null) {
                            if (handler != null) {
                                Message message = new Message();
                                message.arg1 = 1;
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        } else {
                            Log.d("hxl", "response -> " + response);
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e("hxl", "请求失败了");
                Message message = Message.obtain();
                message.arg1 = 0;// 标识获取数据失败
                message.obj = null;
                handler.sendMessage(message);
            }
        }) {
            protected Map<String, String> getParams() {
                return params;
            }

        };
        request.setTag(url);
        rq.add(request);
    }

    /**
     * 带参数的post请求，arg2标识具体的网络请求
     */
    public synchronized void requestJsonString(String url,
                                               final Map<String, String> params, final int setArg2, final Handler handler) {
        // Same as the POST above, but every message, success or error, also carries setArg2 in
        // arg2, so one handler can tell several requests apart.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && handler != null) {
                            if (handler != null) {
                                Message message = new Message();
                                message.arg1 = 1;
                                message.arg2 = setArg2;//标识具体的网络请求
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        } else {
                            Log.d("lf", "response -> " + response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = Message.obtain();
                message.arg1 = 0;// 标识获取数据失败
                message.arg2 = setArg2;//标识具体的网络请求
                handler.sendMessage(message);
            }
        }) {
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(url);
        rq.add(request);
    }

    public synchronized void requestJsonObjectString(String url,
                                                     final Map<String, String> params, final Type clazz, final Handler handler) {
        // POST with form parameters that reports back like requestJsonString: arg1 1 with the raw
        // body, or arg1 0 on error.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && handler != null) {

                            if (handler != null) {
                                Message message = new Message();
                                message.arg1 = 1;
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {

                Message message = Message.obtain();
                message.arg1 = 0;// 标识获取数据失败
                handler.sendMessage(message);
            }
        }) {
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(url);
        rq.add(request);
    }

    /**
     * 读取图片，带内存和磁盘缓存
     */
    public synchronized void loadImage(String url, ImageView iv, int imgDef, int imgErr) {
        // Options are created on the first call from that call's imgDef and imgErr, then reused
        // for all later calls.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(imgDef) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(imgErr) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(imgErr) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片缩放方式
                    .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(20)) // 圆角，弧度为20
                    .displayer(new FadeInBitmapDisplayer(100)) // 图片加载好后渐入的动画时间
                    .build(); // 构建完成

        }
        // Universal Image Loader fetches the image, caches it in memory and on disc, and sets it
        // on the view.
        imageLoader.displayImage(url, iv, options);
    }

    public synchronized void loadHeadImage(String url, ImageView iv, int imgDef, int imgErr) {
        if (headOptions == null) {
            headOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(imgDef) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(imgErr) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(imgErr) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片缩放方式
                    .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(20)) // 圆角，弧度为20
                    .displayer(new FadeInBitmapDisplayer(100)) // 图片加载好后渐入的动画时间
                    .build(); // 构建完成

        }
        imageLoader.displayImage(url, iv, headOptions);
    }

    /**
     * 图片加载，相对路径补全为图片服务器地址
     */
    public synchronized void loadImage(String url, ImageView iv) {
        // A null or empty url loads nothing and leaves the view as it is. A path not starting with
        // "http" gets the image server base prefixed; "https" URLs pass unchanged because they
        // also start with "http".
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://img.example/" + url;
            }
            loadImage(url, iv, DEF_IMG, ERR_IMG);
        }
    }

    /**
     * 头像加载，相对路径补全为图片服务器地址
     */
    public synchronized void loadHeadImage(String url, ImageView iv) {
        // Same rule as loadImage, but with the head options and the head placeholder images.
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://img.example/" + url;
            }
            loadHeadImage(url, iv, DEF_HEAD_IMG, ERR_HEAD_IMG);
        }
    }

    /**
     * 读取图片不带内存缓存
     */
    public synchronized void loadNoCacheImage(String url, ImageView iv, int imgDef, int imgErr) {

        // Volley's listener shows imgDef while loading and imgErr on failure.
        com.android.volley.toolbox.ImageLoader.ImageListener imageListener = com.android.volley.toolbox.ImageLoader.getImageListener(iv, imgDef, imgErr);
        // The lookup misses the cache on every call, so the image is downloaded again each time.
        noCacheLoader.get(url, imageListener);
    }

    /**
     * Adds a request built elsewhere to the shared queue.
     */
    public void addRequest(Request<?> rq) {
        this.rq.add(rq);
    }

    /**
     * Requests from this class are tagged with their URL, so passing a URL cancels all queued
     * requests for it.
     */
    public void cancelRequest(Object tag) {
        this.rq.cancelAll(tag);
    }


    private NetRequestUtil(Context con) {
        // One queue for the whole app, since the constructor runs only once.
        rq = Volley.newRequestQueue(con);
        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, evicts images by use
        // frequency, and keeps only one size of each image. The disc cache is limited to 50 MiB
        // and 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                con)
                .memoryCacheExtraOptions(480, 800)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(5)
                // 线程池内加载的数量
                .threadPriority(3)
                // 降低线程的优先级保证UI线程不受太大影响
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        // 将保存的时候的URI名称用MD5
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                        // 加载图片的顺序 (LIFO) 后进先出，与它对应的是 (FIFO)
                .discCacheFileCount(100)
                        // 缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                        // 默认显示的图像的选项
                .imageDownloader(
                        new BaseImageDownloader(con, 5 * 1000, 30 * 1000))
                        // connectTimeout (5 s),
                        // 设置连接属性 readTimeout (30 s)
                .build(); // 创建Config
        // init configures the library-wide instance; the display calls and clearCache all act on
        // it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        noCacheLoader = new com.android.volley.toolbox.ImageLoader(rq, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            // Size 1, and putBitmap never stores, so getBitmap always returns null and
            // noCacheLoader cannot serve a bitmap from cache.
            LruCache<String, Bitmap> lruCache = new LruCache<>(1);

            @Override
            public Bitmap getBitmap(String s) {
                return this.lruCache.get(s);
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {
            }
        });
    }

    /**
     * 清除图片
     */
    public void clearCache() {
        // Clears only the Universal Image Loader caches; the Volley image loader keeps no cached
        // bitmaps.
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
        }

    }

    /**
     * Created from the first context passed; contexts passed later are ignored.
     */
    public static NetRequestUtil instance(Context con) {
        if (item == null) {
            item = new NetRequestUtil(con);
        }
        return item;
    }
}
