/*
 * Keeps one shared instance, created lazily with double-checked locking, and formats the current
 * clock time as 24-hour HH:mm (for example 09:05) with the SimpleDateFormat that instance holds.
 */
package cn.com.torvivex.conghuamobileoffcing.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 因为只是返回当前时间，所以即使是多个对象，也都是当前时间，所以建议封装成单例对象
 */
public class TimeUitls {

    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

    /**
     * volatile is what lets the double-checked locking in getTime publish a fully constructed
     * instance.
     */
    private static volatile TimeUitls Instance;

    private TimeUitls() {

    }

    /**
     * 双重检查创建单例
     *
     * @return
     */
    public static TimeUitls getTime() {

        if (Instance == null) {

            synchronized (TimeUitls.class) {

                if (Instance == null) {

                    Instance = new TimeUitls();
                }
            }
        }
        return Instance;
    }

    /**
     * 返回 格式化之后的时间字符串
     *
     * @return
     */
    public String getFormatTime() {

        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

}
