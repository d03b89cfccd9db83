/*
 * Drives the registration review screens against the test server: the paged list with its search
 * and refresh, the detail screen's pass, reject, disable and restore actions, the full-screen
 * image viewer, the statistics web page and the department tree picker. Each test reaches a screen
 * through the menu helper or by starting an Intent itself. It then waits on view state with
 * waitFor and checks both the UI and the server record the action changed. Popup buttons are
 * reached through the latest PopupWindow the application shadow recorded. pause spaces out two
 * clicks that the app would otherwise drop as a repeated click.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.com.torvivex.conghuamobileoffcing.activity.RegistStatisticsActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.RegisterActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.RegisterDetailActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.SelectDepartTreeActivity;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.treelist.SimpleTreeRecyclerAdapter;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registered users: list, review, statistics, department picker, image view. */
public class RegistrationsTest extends AppTest {

    /**
     * The list wraps its adapter in a HeaderViewListAdapter for the header and footer rows, so the
     * real adapter is unwrapped here. It is a NoDataAdapter when a search finds nothing, which is
     * why callers test its type as well as its count.
     */
    private static ListAdapter rows(Activity list) {
        ListView lv = list.findViewById(R.id.lv_guide_list);
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /**
     * Reads Status straight from the server record as a string, so assertions see what the app
     * submitted rather than what the screen shows.
     */
    private static String status(String id) {
        return server.find("registrations", id).getString("Status");
    }

    /**
     * Opens the detail screen for one registration id and returns only once the user name view has
     * text, that is, once the detail response has filled the screen.
     */
    private static RegisterDetailActivity detail(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterDetailActivity.class).putExtra("intent_id", id);
        RegisterDetailActivity d = start(i);
        waitFor(() -> ((TextView) d.findViewById(R.id.tv_guideDetail_userName)).length() > 0);
        return d;
    }

    /** Clicks a button of the popup window shown last. */
    private static void popup(int id) {
        // Only the most recent popup is reachable, so call this right after the click that opens
        // the wanted popup; the assert fails at once if that popup has already closed.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(id).performClick();
    }

    /**
     * Sleeps just past the one second window so the next click on the same listener is taken.
     */
    private static void pause() {
        try {
            Thread.sleep(1100); // the buttons ignore a second click within a second
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void listPagesToTheLastPage() {
        // The first page holds ten rows; twelve registrations are visible to this village, so the
        // second load adds two and a third finds none.
        RegisterActivity list = menu("cun01", "Org07");
        waitFor(() -> rows(list).getCount() == 10);
        ListView lv = list.findViewById(R.id.lv_guide_list);
        View row = rows(list).getView(0, null, lv);
        assertEquals("李春华", ((TextView) row.findViewById(R.id.tv_regis_title)).getText().toString());
        assertEquals("身份证号:440************000", ((TextView) row.findViewById(R.id.tv_regis_IDnum)).getText().toString());
        assertEquals("待审核", ((TextView) row.findViewById(R.id.tv_regis_status)).getText().toString());
        assertEquals("东岭村-第一村民小组", ((TextView) row.findViewById(R.id.tv_regis_dept)).getText().toString());

        // Position 0 is the header, so ten rows sit at positions 1 to 10 and the footer at 11;
        // after twelve rows the footer moves to 13.
        lv.performItemClick(null, 11, 0); // past the last row: the footer
        waitFor(() -> rows(list).getCount() == 12);
        // This third page request returns nothing, so the app shows the last-page toast and keeps
        // the twelve rows.
        lv.performItemClick(null, 13, 0);
        waitForToast(list.getString(R.string.toast_lastpage));
        assertEquals(12, rows(list).getCount());

        click(list, R.id.toolbar_sublayout1); // 统计
        Intent stats = shadowOf(list).getNextStartedActivity();
        assertEquals(RegistStatisticsActivity_.class.getName(), stats.getComponent().getClassName());
        // The statistics screen receives the user's own department, D011 for cun01, and the list
        // finishes so the two screens replace each other rather than stack.
        assertEquals("D011", stats.getStringExtra("department_ID"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchRefusesBadCharactersAndShowsNoData() {
        RegisterActivity list = menu("cun01", "Org07");
        waitFor(() -> rows(list).getCount() == 10);
        // A name search narrows the list to the single matching row.
        type(list, R.id.et_search_input, "王建");
        click(list, R.id.tv_search_action);
        waitFor(() -> rows(list).getCount() == 1);

        // Input containing a quote is rejected with a toast naming the forbidden characters.
        type(list, R.id.et_search_input, "王'");
        click(list, R.id.tv_search_action);
        waitForToast("搜索内容不能包含',<,>非法字符");

        type(list, R.id.et_search_input, "马东升"); // in another village
        click(list, R.id.tv_search_action);
        // An empty result swaps in a NoDataAdapter rather than an adapter with zero rows.
        waitFor(() -> rows(list) instanceof NoDataAdapter);

        list.onRefresh(); // pull to refresh drops the search
        // The refresh runs after a delay, so the main looper is moved on a second before waiting
        // for the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(list).getCount() == 10);
        // Refresh clears the search box as well as reloading the unfiltered first page.
        assertEquals("", ((TextView) list.findViewById(R.id.et_search_input)).getText().toString());
    }

    @Test
    public void passReturnsToARefreshedList() {
        RegisterActivity list = menu("cun01", "Org07");
        waitFor(() -> rows(list).getCount() == 10);
        ((ListView) list.findViewById(R.id.lv_guide_list)).performItemClick(null, 1, 0);
        // Position 1 is the first data row behind the header. The list starts the detail for a
        // result, and the test launches that same intent itself.
        Intent sent = shadowOf(list).getNextStartedActivityForResult().intent;
        RegisterDetailActivity d = start(sent);
        // The approve layout is shown once the detail has loaded for this pending registration.
        waitFor(() -> d.findViewById(R.id.ll_guideDetail_approve_layout).getVisibility() == View.VISIBLE);
        click(d, R.id.ll_infoDetail_pass);
        popup(R.id.btn_confirm);
        waitForToast("提交成功");
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // Passing stores Status 2, which the list shows as 已验证.
        assertEquals("2", status("AU001"));

        // Returning RESULT_OK to the list makes it refresh; the looper is moved past the refresh
        // delay before the first row's status is checked.
        shadowOf(list).receiveResult(sent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView lv = list.findViewById(R.id.lv_guide_list);
        waitFor(() -> "已验证".equals(((TextView) rows(list).getView(0, null, lv).findViewById(R.id.tv_regis_status)).getText().toString()));
    }

    @Test
    public void rejectStoresTheReason() {
        login("cun01");
        RegisterDetailActivity d = detail("AU002");
        click(d, R.id.ll_infoDetail_noPass);
        pause(); // the popup's submit shares this listener
        ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.et_submit_detail)).setText("身份证照片 不清晰");
        popup(R.id.btn_feedback_submit);
        waitForToast("提交成功");
        assertTrue(d.isFinishing());
        JSONObject u = server.find("registrations", "AU002");
        // Rejecting stores Status 1 with the typed reason in ApproveContent.
        assertEquals(1, u.getIntValue("Status"));
        assertEquals("身份证照片 不清晰", u.getString("ApproveContent"));
    }

    @Test
    public void disableThenRestoreReloadsWithImagesOnce() {
        login("cun01");
        RegisterDetailActivity d = detail("AU007");
        ViewGroup datas = d.findViewById(R.id.ll_guideDetail_datas);
        assertEquals(2, datas.getChildCount()); // 身份证 (2 images), 户口簿 (3 images)

        // Disabling stores Status 3 and swaps the disable button for the restore button, while the
        // two attachment sections are not duplicated.
        click(d, R.id.ll_guideDetail_forbiddenBtn);
        popup(R.id.btn_confirm);
        waitFor(() -> d.findViewById(R.id.ll_guideDetail_enabledBtn).getVisibility() == View.VISIBLE);
        assertEquals("3", status("AU007"));
        assertEquals(2, datas.getChildCount());

        // The restore click follows the disable click within a second and would be ignored without
        // this pause.
        pause();
        click(d, R.id.ll_guideDetail_enabledBtn);
        popup(R.id.btn_confirm);
        waitFor(() -> d.findViewById(R.id.ll_guideDetail_forbiddenBtn).getVisibility() == View.VISIBLE);
        assertEquals("2", status("AU007"));
        assertEquals(2, datas.getChildCount());
        // Checks the second section's image container after two reloads, so images appended again
        // on each reload would fail here.
        assertEquals(2, ((ViewGroup) datas.getChildAt(1).findViewById(R.id.ll_appointment_layout)).getChildCount());

        d.onBackPressed();
        // Leaving after a change returns RESULT_OK, which is the result that makes the list
        // refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    @Test
    public void tappedImageOpensFullScreen() {
        login("cun01");
        RegisterDetailActivity d = detail("AU001");
        click(d, R.id.iv_workGuide_img1);
        Activity img = next(d);
        // The viewer receives the tapped image's path in the ImgPath extra and loads it into the
        // PhotoView.
        assertTrue(img.getIntent().getStringExtra("ImgPath").endsWith("/Files/IAU01.jpg"));
        assertEquals("查看图片", ((TextView) img.findViewById(R.id.toolbar_title)).getText().toString());
        waitFor(() -> ((PhotoView) img.findViewById(R.id.pv_img)).getDrawable() != null);
    }

    @Test
    public void statisticsFollowTheChosenDepartment() {
        // For the district user qu01 the Org07 entry opens the statistics screen, whose web page
        // first loads for the user's own department, D001.
        Activity stats = menu("qu01", "Org07");
        WebView web = stats.findViewById(R.id.wv_web);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("searchDeptID=D001"));

        // The picker starts from the current department; ticking row 1 and confirming finishes it,
        // and the statistics page reloads with searchDeptID=D010.
        SelectDepartTreeActivity picker = start(new Intent(stats, SelectDepartTreeActivity.class).putExtra("intent_id", "D001"));
        tick(picker, 1); // 东岭镇
        click(picker, R.id.toolbar_right_layout);
        assertTrue(picker.isFinishing());
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("searchDeptID=D010"));

        click(stats, R.id.toolbar_sublayout1); // 列表
        Intent list = shadowOf(stats).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), list.getComponent().getClassName());
        // The list receives the department chosen in the picker, not the user's own, and the
        // statistics screen finishes.
        assertEquals("D010", list.getStringExtra("department_ID"));
        assertTrue(stats.isFinishing());
    }

    @Test
    public void pickerTicksTheCurrentDepartmentAndNeedsAChoice() {
        login("cun01");
        // Adds a department whose id is a prefix of D011, so the preselection must match the id
        // whole; a containment match could tick D01 instead.
        server.add("departments", new JSONObject().fluentPut("ID", "D01").fluentPut("ParentID", "D001")
                .fluentPut("Name", "东片区").fluentPut("Level", 1).fluentPut("WorkID", "W001")); // "D011" contains "D01"
        SelectDepartTreeActivity picker = start(new Intent(RuntimeEnvironment.getApplication(), SelectDepartTreeActivity.class)
                .putExtra("intent_id", "D011"));
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.rl_type_select)).getAdapter() != null);
        SimpleTreeRecyclerAdapter adapter = (SimpleTreeRecyclerAdapter) ((RecyclerView) picker.findViewById(R.id.rl_type_select)).getAdapter();
        // The node matching the intent_id D011 starts out selected.
        assertEquals("D011", adapter.getSeletcNode().getId());
        tick(picker, 2); // unticks 东岭村
        // Unticking the only selected node leaves no selection, so confirming shows a toast and
        // keeps the picker open.
        assertNull(adapter.getSeletcNode());
        click(picker, R.id.toolbar_right_layout);
        waitForToast("请选择一个地点");
        assertFalse(picker.isFinishing());
    }

    /** Clicks the check box of the tree row at this position (all rows are open). */
    private static void tick(Activity picker, int position) {
        // Waits for the tree's adapter, since the department list arrives after the screen starts.
        RecyclerView tree = picker.findViewById(R.id.rl_type_select);
        waitFor(() -> tree.getAdapter() != null);
        // Robolectric runs no layout pass on its own, so the tree is measured and laid out at a
        // fixed 480 by 2000; without this, findViewHolderForAdapterPosition returns null.
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 2000);
        tree.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_treeNode_select).performClick();
    }

    @Test
    public void listKeepsItsPageWhenALoadFailsAndDropsARefreshOnLeaving() {
        login("cun01");
        // Built through a controller so the test can pause, stop and destroy the list itself at
        // the end.
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class, null).setup();
        RegisterActivity list = c.get();
        waitFor(() -> rows(list).getCount() == 10);
        JSONObject me = server.find("users", "U003");
        server.remove("users", me); // the server refuses the next page: 用户不存在
        list.onLoadMore();
        // A server refusal shows the general error toast.
        waitForToast(list.getString(R.string.toast_exception));
        server.add("users", me);
        // Offline, the load fails with the timeout toast and must not leave a loading dialog
        // showing.
        offline(() -> {
            list.onLoadMore();
            waitForToast(list.getString(R.string.toast_con_timeout));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // Back online, the next load still fetches page two and the count reaches 12, so neither
        // failure moved the page on.
        list.onLoadMore();
        waitFor(() -> rows(list).getCount() == 12);

        type(list, R.id.et_search_input, "王建");
        list.onRefresh();
        c.pause().stop().destroy(); // within the refresh's second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refresh was still pending when the screen was destroyed and never ran, so the search
        // text it would have cleared is still there.
        assertEquals("王建", ((TextView) list.findViewById(R.id.et_search_input)).getText().toString());
    }
}
