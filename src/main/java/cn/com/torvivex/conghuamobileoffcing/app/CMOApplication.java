/*
 * Runs at process start to set up app-wide services. It caches the screen's display metrics in a
 * static field, builds one OkHttp client and hands it to OkHttpUtils, then initializes Fresco, the
 * ZXing scanner display and the Logger pretty-print adapter.
 */
package cn.com.torvivex.conghuamobileoffcing.app;

import android.app.Application;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CMOApplication extends Application {

    /**
     * Static, so any class can read the metrics without a Context; it stays null until onCreate
     * has run.
     */
    private static DisplayMetrics metrics;
    @Override
    public void onCreate() {
        super.onCreate();

        metrics = getResources().getDisplayMetrics();

        // Both timeouts are 10000 ms, which is 10 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        Fresco.initialize(this);

        OkHttpUtils.initClient(okHttpClient);

        ZXingLibrary.initDisplayOpinion(this);

        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .tag("===")
                .build();
        // Every Logger line gets the tag "===", and thread info is left out of each log box.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

    }

    /**
     * Returns null if called before onCreate.
     */
    public static DisplayMetrics getMetrics() {
        return metrics;
    }
}
