/*
 * Reacts only to the app-defined action cn.com.torvivex.broadcast.NETWORKINFO and ignores intents
 * with any other action. It reads the active network from ConnectivityManager and shows a short
 * toast when there is none. Otherwise it only logs whether the network is connected and, if so,
 * whether it is mobile or Wi-Fi.
 */
package cn.com.torvivex.conghuamobileoffcing.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

public class NetWorkReceiver extends BroadcastReceiver {
    /**
     * Captured at construction and used only for the toast, while the connectivity service is
     * fetched from the context passed to onReceive.
     */
    private Context broadcastContext;
    public NetWorkReceiver(Context context) {
        broadcastContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.com.torvivex.broadcast.NETWORKINFO".equals(intent.getAction())) {
            //获取系统服务
            ConnectivityManager manger = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manger.getActiveNetworkInfo();
            if (networkInfo==null) {
                Toast.makeText(broadcastContext, R.string.toast_nonetwork, Toast.LENGTH_SHORT).show();
            }else {
                //判断连接的网络是否可用
                if (networkInfo.isConnected()) {
                    LogUtils.logi("网络有链接");
                    // Connected types other than mobile and Wi-Fi match neither branch and log
                    // nothing beyond the line above.
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        LogUtils.logi("移动网络");
                    } else if (type == ConnectivityManager.TYPE_WIFI) {
                        LogUtils.logi("Wifi网络");
                    }

                } else {
                    LogUtils.logi("网络无链接");
                }
            }
        }
    }
}
