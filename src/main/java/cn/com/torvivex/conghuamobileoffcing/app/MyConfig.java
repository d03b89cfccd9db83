/*
 * Keeps the logged-in user's session values (IDs, department level and name, menu bean) as mutable
 * public statics, beside constant keys for Intent extras and one broadcast action.
 */
package cn.com.torvivex.conghuamobileoffcing.app;

import cn.com.torvivex.conghuamobileoffcing.beans.MainPageBean;

public class MyConfig {
    /**
     * The three IDs start as empty strings, while userDeptName and userMenu start null and
     * userDeptLevel starts at 0.
     */
    public static String userID = "";
    public static String workID = "";
    public static String userDeptID = "";
    public static int userDeptLevel;
    public static String userDeptName;
    public static MainPageBean userMenu;

    /**
     * Not final, unlike the keys below, so any code can reassign it.
     */
    public static String IS_STATISTICS_FINISH="isFinish";

    public static final String BROADCAST_ACTION_NETWORKINFO = "cn.com.torvivex.broadcast.NETWORKINFO";//网络状态改变

    /** Intent属性，跳转详情页（数据类别ID） */
    public static final String INTENT_ID = "intent_id";
    /** Intent属性，跳转详情页（标头） */
    public static final String INTENT_TAG = "intent_tag";
    /** 答复状态 */
    public static final String REPLY_STATUS = "ReplyStatus";

    /** Intent属性，跳转详情页（二维码） */
    public static final String INTENT_QRCODE = "qrcode";

    /** Intent属性，跳转页面（工作人员ID） */
    public static final String INTENT_DEPARTMENT_ID = "department_ID";

    /** Intent属性，跳转页面（工作人员名字） */
    public static final String INTENT_DEPARTMENT_NAME = "department_name";

}
