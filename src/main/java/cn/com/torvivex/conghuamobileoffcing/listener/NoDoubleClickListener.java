/*
 * Click listener that forwards to onNoDoubleClick only when at least one second has passed since
 * the last accepted click on this same instance.
 */
package cn.com.torvivex.conghuamobileoffcing.listener;

import android.view.View;

/**
 * 防止重复点击的监听:距上次点击不足一秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Ignored clicks leave lastClickTime unchanged. Clicks at 1000, 1500 and 2000 ms fire at
        // 1000 and 2000, because 2000 − 1000 = 1000 passes the >= test.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
