/*
 * Covers sign-in, the main menu and the update flow against the test server. Login tests type into
 * LoginActivity and check the toasts, the stored credentials and the MyConfig fields filled on
 * success. Menu tests collect the menu rows tagged with their code strings. They compare one
 * joined string of codes, titles and badge counts, or of the screen each row starts with its
 * sorted extras, so a single assertion covers the whole menu. Update tests change the server's
 * version entry, then follow the popup through the permission request, the download notification
 * and the check of the downloaded file.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import cn.com.torvivex.conghuamobileoffcing.activity.LoginActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.MainActivity;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.utils.NotificationUtil;
import cn.com.torvivex.conghuamobileoffcing.utils.Pref_utils;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, the main menu with its badges and routing, log out and the update check. */
public class StartTest extends AppTest {

    /**
     * Launches a login screen, fills both fields and taps login; returns the screen so callers can
     * check whether it finished and what it started.
     */
    private static LoginActivity tryLogin(String user, String password) {
        LoginActivity a = launch(LoginActivity.class, null);
        type(a, R.id.et_user, user);
        type(a, R.id.et_password, password);
        click(a, R.id.btn_login);
        return a;
    }

    @Test
    public void loginWithEachOutcome() {
        Context app = RuntimeEnvironment.getApplication();
        // Empty fields are caught in this order, each with its own toast: both empty, name empty,
        // password empty.
        tryLogin("", "");
        waitForToast(app.getString(R.string.toast_un_and_pw_null));
        tryLogin("", "123456");
        waitForToast(app.getString(R.string.toast_username_null));
        tryLogin("qu01", "");
        waitForToast(app.getString(R.string.toast_password_null));
        // A wrong password shows the server's message, keeps the screen open, starts nothing and
        // stores no userId.
        LoginActivity wrong = tryLogin("qu01", "654321");
        waitForToast("密码错误");
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", Pref_utils.getString(app, "userId", ""));

        LoginActivity ok = tryLogin("qu01", "123456");
        waitFor(ok::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        // Success fills MyConfig with the user's id, department, name, level and work id; qu01
        // belongs to D001 at level 0 and has eight menu permissions.
        assertEquals("U001 D001 示范区 0 W001", MyConfig.userID + " " + MyConfig.userDeptID + " " + MyConfig.userDeptName
                + " " + MyConfig.userDeptLevel + " " + MyConfig.workID);
        assertEquals(8, MyConfig.userMenu.getPermissions().size());
        // A new login screen comes prefilled with the last successful name and password.
        LoginActivity again = launch(LoginActivity.class, null);
        assertEquals("qu01", ((EditText) again.findViewById(R.id.et_user)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void loginSendsNameAndPasswordAsTyped() {
        // Credentials containing &, #, + and a space must reach the server unchanged, so login
        // succeeds only if they are sent encoded.
        JSONObject user = server.find("users", "U001");
        user.put("LoginID", "qu&01");
        user.put("Password", "12&3#4+5 6");
        LoginActivity a = tryLogin("qu&01", "12&3#4+5 6");
        waitFor(a::isFinishing);
        assertEquals("U001", MyConfig.userID);
    }

    @Test
    public void loginWithoutNetworkTellsTheUser() {
        // Every request fails with an IOException and the shadow reports no active network, so
        // login takes its no-network path.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("unreachable");
        }).build());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        type(c.get(), R.id.et_user, "qu01");
        type(c.get(), R.id.et_password, "123456");
        click(c.get(), R.id.btn_login);
        waitForToast(app.getString(R.string.toast_nonetwork));
        assertFalse(c.get().isFinishing());
        Intent broadcast = new Intent(MyConfig.BROADCAST_ACTION_NETWORKINFO);
        // The screen holds one receiver for the network broadcast while alive and must drop it
        // when destroyed.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(broadcast).size());
        c.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(broadcast).isEmpty());
    }

    @Test
    public void menuRowsFromPermissionsWithBadges() {
        // Clears every table that feeds a badge, so the only counts are the rows added below.
        for (String key : new String[]{"appeals", "doworks", "registrations", "work_guides", "legal_questions"}) {
            server.state().getJSONArray(key).clear();
        }
        // Three D011 appeals with status 1 count; the status 3 appeal and the D021 one do not, so
        // the Org02 badge shows 3. The registration with status 0 gives Org07 a badge of 1.
        for (int i = 0; i < 3; i++) {
            server.add("appeals", row("D011", 1));
        }
        server.add("appeals", row("D011", 3));
        server.add("appeals", row("D021", 1));
        server.add("registrations", row("D011", 0));
        Intent toMain = shadowOf(login("cun01")).getNextStartedActivity();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        LinearLayout menu = (LinearLayout) c.get().findViewById(R.id.ll_menu_layout);
        // Badge counts arrive after the menu is built, so the test waits for the appeal badge
        // before reading the rows.
        waitFor(() -> badge(menu, "Org02").getVisibility() == View.VISIBLE);
        List<String> rows = new ArrayList<>();
        for (View row : rows(menu)) {
            ImageView icon = (ImageView) row.findViewById(R.id.iv_main_icon);
            String code = (String) row.getTag();
            // Each row's icon must come from the mipmap named by its code in lower case, for
            // example org02 for Org02.
            assertEquals(code, c.get().getResources().getIdentifier(code.toLowerCase(), "mipmap", c.get().getPackageName()),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            View b = badge(menu, code);
            rows.add(code + " " + text(row, R.id.tv_main_title) + " " + text(row, R.id.tv_main_descriptive)
                    + (b.getVisibility() == View.VISIBLE ? " (" + text(b, R.id.tv_remind_count) + ")" : ""));
        }
        // cun01 has no Org08 row; only Org02 and Org07 carry a badge.
        assertEquals("[Org01 信息公开 政务、党务、财务、村务公开, Org02 群众诉求 答复群众反映的问题 (3), Org03 民主投票 查看投票及结果, "
                + "Org04 为民办事 办理群众申请的事项, Org05 村务议事 村务议题的讨论, Org06 党员之家 党员学习与活动, "
                + "Org07 注册审核 审核群众的注册信息 (1), Org09 律师在线 律师的咨询、计划和工作记录, "
                + "Org10 法治专栏 法治宣传、法律援助、人民调解, Org11 办事指南 预约办事的审核与办结]", rows.toString());

        // counts are asked again on each return to the menu: a count that fell to 0 hides its badge
        server.state().getJSONArray("appeals").clear();
        // Pause then resume stands for returning to the menu.
        c.pause().resume();
        waitFor(() -> badge(menu, "Org02").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, badge(menu, "Org07").getVisibility());
    }

    @Test
    public void eachMenuCodeOpensItsScreenByLevel() {
        // Shared routes for district and town users: %1$s is the department extras, %2$s the bare
        // department id and %3$s the Org09 screen, which differs by level.
        String upper = "Org01 InfoPublicStatisticsActivity_ %1$s|Org02 AppealStatisticsActivity_ %1$s intent_tag=appeal_type"
                + "|Org03 VoteStatisticsActivity_ %1$s|Org04 AppealStatisticsActivity_ %1$s intent_tag=dowork_type"
                + "|Org07 RegistStatisticsActivity_ department_ID=%2$s|Org09 %3$s|Org10 LegalColumnActivity_|Org11 WorkGuideActivity";
        assertRoutes("qu01", String.format(upper, "department_ID=D001 department_name=示范区", "D001", "LegalStatisticsActivity_"));
        assertRoutes("zhen01", String.format(upper, "department_ID=D010 department_name=东岭镇", "D010", "LawyerOnlineActivity_"));
        String d = " department_ID=D011 department_name=东岭村";
        // A village user gets list screens instead of statistics, and Org05 and Org06 start
        // nothing, shown as -.
        assertRoutes("cun01", "Org01 WantToKnowActivity_" + d + "|Org02 GetAppealActivity_" + d + "|Org03 GetVoteListActivity_" + d
                + "|Org04 GetDoWorkActivity_" + d + "|Org05 -|Org06 -|Org07 RegisterActivity|Org09 LawyerOnlineActivity_"
                + "|Org10 LegalColumnActivity_|Org11 WorkGuideActivity");
        // The lawyer account has only these two entries.
        assertRoutes("lvshi01", "Org08 LegalServiceActivity_|Org10 LegalColumnActivity_");
    }

    @Test
    public void logOutReturnsToLogin() {
        // The left toolbar button logs out: the main screen finishes and login starts.
        MainActivity main = next(login("zhen01"));
        click(main, R.id.ll_tb_left);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatePopupOnlyForANewerVersion() {
        JSONObject latest = server.state().getJSONObject("versions").getJSONObject("AndroidOrg");
        // VersionCode 1 is not newer, so no update popup is made.
        latest.put("VersionCode", 1);
        next(login("qu01"));
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // VersionCode 2 is newer, so the popup appears after login.
        latest.put("VersionCode", 2);
        next(login("qu01"));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void updateAsksForWriteStorageBeforeDownloading() {
        // Only read access is granted, so the update must ask for write access and post no
        // download notification 1001.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = next(login("qu01"));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Tapped twice because on mobile data the first tap only shows the data-use warning.
        pop.findViewById(R.id.btn_updata).performClick();
        pop.findViewById(R.id.btn_updata).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1001));
    }

    @Test
    public void downloadProgressGoesToTheNotificationOfItsId() {
        Context app = RuntimeEnvironment.getApplication();
        // Progress for id 1 must land on notification 1, which keeps its own file name in the
        // ticker instead of b.apk's.
        NotificationUtil util = new NotificationUtil(app);
        util.showNotification("a.apk", 1);
        util.showNotification("b.apk", 2);
        util.updateNotification(1, 50);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("a.apk开始下载", shadowOf(nm).getNotification(1).tickerText.toString());
    }

    @Test
    public void updateDownloadsAndRefusesAFileNotSignedAsThisApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        next(login("qu01"));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // not on wifi (the default network here is mobile): the first tap warns of the data use, the second downloads
        pop.findViewById(R.id.btn_updata).performClick();
        assertTrue(text(pop, R.id.tv_updata_dialog).startsWith("您现在不是使用wifi状态"));
        pop.findViewById(R.id.btn_updata).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The second tap starts the download under notification 1001.
        assertNotNull(shadowOf(nm).getNotification(1001));
        // The downloaded file fails the check, so the app shows this toast, deletes the file and
        // clears its notifications.
        waitForToast("更新包校验失败，请稍后重试");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "rlOrg/download/从化移动办公.apk").exists());
        assertEquals(0, shadowOf(nm).size());
    }

    private static void assertRoutes(String loginID, String expected) {
        // Logs in, taps each menu row in order and records the screen it starts. Each started
        // intent is also launched, to check that the target screen accepts its extras and stays
        // open.
        MainActivity main = next(login(loginID));
        List<String> routes = new ArrayList<>();
        for (View row : rows((LinearLayout) main.findViewById(R.id.ll_menu_layout))) {
            row.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            routes.add(row.getTag() + " " + describe(intent));
            // Rows that start nothing are recorded as - and are not launched.
            if (intent != null) {
                assertFalse(start(intent).isFinishing());
            }
        }
        // The login id is the failure message, so a mismatch names the account.
        assertEquals(loginID, expected, String.join("|", routes));
    }

    /** The started screen's class and its extras, sorted by name; "-" when nothing was started. */
    private static String describe(Intent intent) {
        if (intent == null) {
            return "-";
        }
        String name = intent.getComponent().getClassName();
        // Keeps only the simple class name; the TreeSet sorts extras by key, giving a stable
        // string to compare.
        StringBuilder s = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            s.append(' ').append(key).append('=').append(extras.get(key));
        }
        return s.toString();
    }

    private static List<View> rows(LinearLayout menu) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Menu rows carry their code as a String tag, and other children are skipped.
            if (menu.getChildAt(i).getTag() instanceof String) {
                rows.add(menu.getChildAt(i));
            }
        }
        return rows;
    }

    private static View badge(LinearLayout menu, String code) {
        // Finds the row by its code tag and returns its badge frame.
        return menu.findViewWithTag(code).findViewById(R.id.fl_remind_layout);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JSONObject row(String deptID, int status) {
        JSONObject o = new JSONObject();
        // A fresh id with prefix T; only the department and status matter to the badge counts.
        o.put("ID", server.newId("T"));
        o.put("DeptID", deptID);
        o.put("Status", status);
        return o;
    }
}
