/*
 * Robolectric tests of the appeal and work-item screens. They drive the real activities through
 * AppTest's helpers against the in-process server: logging in, opening a menu entry, waiting for
 * list pages, replying, and then checking both what the screens show and what the server stored.
 * Private helpers read rows through the list's header-view wrapper, gather all text under a view,
 * read the last URL the statistics WebView loaded, and pick dates in the latest DatePickerDialog.
 * Lists are shown to load 10 rows first, and a failed load, a refresh or leaving a screen is shown
 * not to lose a page or the typed search.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import cn.com.torvivex.conghuamobileoffcing.activity.AppealDetailActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.AppealStatisticsActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.DoWorkDetailActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.GetAppealActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.GetDoWorkActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.ImgDetailActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.SelectDepartTreeActivity;
import cn.com.torvivex.conghuamobileoffcing.adapter.AppealListAdapter;
import cn.com.torvivex.conghuamobileoffcing.adapter.AppealTypeAdapter;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;
import cn.com.torvivex.xlistviewrefresh.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Appeals and work items: lists, detail and reply, statistics. */
public class AppealTest extends AppTest {

    /**
     * With login cun01, the appeal list shows 10 rows and then 3 more. A further load-more only
     * shows the last-page toast. A search replaces the list with its 3 matches, and a refresh
     * clears the search box and returns to the first 10 rows.
     */
    @Test
    public void appealListPagesThenSearchStartsFromPageOne() {
        GetAppealActivity_ a = (GetAppealActivity_) menu("cun01", "Org02");
        // With this login the second toolbar item is hidden; the zhen01 test below clicks it to
        // choose a department.
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_sublayout2).getVisibility());
        waitFor(() -> count(a) == 10);
        assertEquals("东岭村路灯不亮", rows(a).getItem(0).getTitle());
        // Rows 0, 2 and 3 carry three different status texts, joined here with spaces so that one
        // comparison checks all three.
        assertEquals("未答复 已答复 已结束", badge(a, 0) + " " + badge(a, 2) + " " + badge(a, 3));

        a.onLoadMore();
        waitFor(() -> count(a) == 13);
        assertEquals("夜间照明不足", rows(a).getItem(12).getTitle());
        a.onLoadMore();
        // With all 13 rows loaded, the next page is empty, so the screen reports the last page
        // instead of adding rows.
        waitForToast(a.getString(R.string.toast_lastpage));

        type(a, R.id.et_search_input, "路灯");
        click(a, R.id.tv_search_action);
        waitFor(() -> count(a) == 3);
        assertEquals("路灯维修进度查询", rows(a).getItem(2).getTitle());

        a.onRefresh();
        // The refresh takes effect only after a delay of up to one second, so the looper clock is
        // advanced before waiting for the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(a) == 10);
        assertEquals("", ((EditText) a.findViewById(R.id.et_search_input)).getText().toString());

        // The statistics entry passes the appeal type tag and the list's department ID, and it
        // finishes the list screen.
        click(a, R.id.toolbar_subtitle1);
        Intent stat = shadowOf(a).getNextStartedActivity();
        assertEquals(AppealStatisticsActivity_.class.getName(), stat.getComponent().getClassName());
        assertEquals("appeal_type", stat.getStringExtra("intent_tag"));
        assertEquals("D011", stat.getStringExtra("department_ID"));
        assertTrue(a.isFinishing());
    }

    /**
     * Opened from the statistics screen, the work-item list loads 10 and then 15 rows. Posting a
     * SelectDeptEvent for D012 reloads from page one with that department's 3 rows and shows its
     * name in the toolbar.
     */
    @Test
    public void doWorkListFromStatisticsNewDepartmentStartsFromPageOne() {
        Activity stat = menu("zhen01", "Org04");
        click(stat, R.id.tv_statistics_top_right_button);
        GetDoWorkActivity_ a = (GetDoWorkActivity_) next(stat);
        waitFor(() -> count(a) == 10);
        a.onLoadMore();
        waitFor(() -> count(a) == 15);

        click(a, R.id.toolbar_sublayout2);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectDepartTreeActivity.class.getName(), pick.getComponent().getClassName());
        // The department tree is opened on the list's current department.
        assertEquals("D010", pick.getStringExtra("intent_id"));
        EventBus.getDefault().post(new SelectDeptEvent("D012", "石桥村"));
        waitFor(() -> count(a) == 3);
        assertEquals("石桥村户籍证明", rows(a).getItem(0).getTitle());
        assertEquals("石桥村", ((TextView) a.findViewById(R.id.toolbar_subtitle2)).getText().toString());
    }

    @Test
    public void appealReplyIsStoredShownAndListRefreshed() {
        GetAppealActivity_ a = (GetAppealActivity_) menu("cun01", "Org02");
        waitFor(() -> count(a) == 10);
        ((ListView) a.findViewById(R.id.lv_appeal_list)).performItemClick(null, 1, 0);
        // Position 1 in the click above is the first data row, because position 0 is the XListView
        // header. The detail is started for a result so that the list can reload afterwards.
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("AP01", opened.intent.getStringExtra("intent_id"));
        AppealDetailActivity d = start(opened.intent);
        waitFor(() -> "东岭村路灯不亮".equals(((TextView) d.findViewById(R.id.tv_appeal_detail_title)).getText().toString()));
        ViewGroup detail = (ViewGroup) d.findViewById(R.id.ll_all_detail);
        // Before the reply, the detail holds 2 blocks; the first carries the appeal image, which
        // opens the image viewer on the server file path.
        assertEquals(2, detail.getChildCount());
        detail.getChildAt(0).findViewById(R.id.iv_appeal_img).performClick();
        Intent img = shadowOf(d).getNextStartedActivity();
        assertEquals(ImgDetailActivity.class.getName(), img.getComponent().getClassName());
        assertTrue(img.getStringExtra("ImgPath").endsWith("/Files/IAP01.jpg"));

        reply(d, "已报修，三天内修好");
        waitForToast("答复成功");
        // The new reply appears in the detail prefixed by the replying account's display text, and
        // the reply box is then hidden.
        waitFor(() -> allText(detail).contains("东岭村管理员已报修，三天内修好"));
        assertEquals(View.GONE, d.findViewById(R.id.fl_appeal_reply_layout).getVisibility());
        JSONObject stored = server.find("appeals", "AP01");
        assertEquals(3, stored.getIntValue("Status"));
        assertEquals("已报修，三天内修好", stored.getJSONArray("Feedbacks").getJSONObject(0).getString("Feedback"));

        d.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // Robolectric does not pass a result back by itself, so the list receives RESULT_OK here.
        // The reload that follows again waits out the refresh delay.
        shadowOf(a).receiveResult(opened.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(a).getItem(0).getStatus() == 3);
    }

    /**
     * A work-item detail first shows one block without the earlier feedback. After a reply it
     * shows 3 blocks containing the earlier feedback, a follow-up and the new reply. The image of
     * the second block opens on its server file, and the server stores status 3.
     */
    @Test
    public void doWorkReplyShowsEarlierFeedback() {
        Activity a = menu("cun01", "Org04");
        waitFor(() -> count(a) == 10);
        ((ListView) a.findViewById(R.id.lv_appeal_list)).performItemClick(null, 1, 0);
        // The item is started from the intent the list sent for a result, again for the first data
        // row at position 1.
        DoWorkDetailActivity d = start(shadowOf(a).getNextStartedActivityForResult().intent);
        ViewGroup detail = (ViewGroup) d.findViewById(R.id.ll_all_detail);
        waitFor(() -> detail.getChildCount() == 1);
        assertFalse(allText(detail).contains("请补充户口本复印件"));

        reply(d, "材料齐全，明天来取");
        waitForToast("答复成功");
        // Waiting for 3 blocks rather than for the toast alone makes sure the detail has reloaded
        // after the reply.
        waitFor(() -> detail.getChildCount() == 3);
        String shown = allText(detail);
        assertTrue(shown, shown.contains("请补充户口本复印件。") && shown.contains("需要的材料请一次说清楚")
                && shown.contains("材料齐全，明天来取"));
        detail.getChildAt(1).findViewById(R.id.iv_appeal_suggestion_img).performClick();
        assertTrue(shadowOf(d).getNextStartedActivity().getStringExtra("ImgPath").endsWith("/Files/IDW02.jpg"));
        assertEquals(3, server.find("doworks", "DW01").getIntValue("Status"));
    }

    /**
     * With login qu01, drives the statistics WebView query through its controls: the type popup,
     * the previous-year period, the start and end dates, and a department. Each change is checked
     * through the parameters of the last URL loaded. An end date earlier than the start is refused
     * with a toast and changes neither the shown date nor the URL.
     */
    @Test
    public void statisticsForTypePeriodAndDepartmentAndRefusedRange() {
        Activity s = menu("qu01", "Org02");
        // The first load is let finish so that later URL checks see only the changes made by the
        // test.
        waitFor(() -> url(s).contains("/Pages/AppealStatistics?"));
        settle();

        click(s, R.id.ll_statistics_type);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = (RecyclerView) pop.getContentView().findViewById(R.id.rv_appealType_list);
        AppealTypeAdapter types = (AppealTypeAdapter) rv.getAdapter();
        // 5 types load into the popup, with an all-types entry first; position 2 is picked below.
        waitFor(() -> types.getItemCount() == 5);
        assertEquals("全部", types.getItem(0).getTitle());
        // The popup's RecyclerView gets no layout pass in the test, so it is measured and laid out
        // by hand before findViewHolderForAdapterPosition can return row 2.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 1500);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("照明设施", ((TextView) s.findViewById(R.id.tv_statistics_type)).getText().toString());
        waitFor(() -> url(s).contains("typeID=AT12&"));

        click(s, R.id.cb_statistics_timePeriod3);
        // The preset period covers the whole previous calendar year. It is computed from the
        // current year, so the test does not depend on when it runs. Its dates are zero-padded,
        // unlike the dates picked below.
        int last = Calendar.getInstance().get(Calendar.YEAR) - 1;
        waitFor(() -> url(s).contains("beginDate=" + last + "-01-01&endDate=" + last + "-12-31&"));

        // A date picked in the dialog shows a confirmation toast. It reaches the URL without zero
        // padding and followed by an encoded space, matching the shown text, which ends in a
        // space.
        pickDate(s, R.id.tv_statistics_startDate, 2025, 1, 1);
        assertEquals("你选择了2025年1月1日", ShadowToast.getTextOfLatestToast());
        waitFor(() -> url(s).contains("beginDate=2025-1-1%20&"));
        pickDate(s, R.id.tv_statistics_endDate, 2026, 12, 31);
        waitFor(() -> url(s).contains("endDate=2026-12-31%20&"));
        // The department event updates the toolbar immediately and is sent as searchDeptID after
        // the type and both dates.
        EventBus.getDefault().post(new SelectDeptEvent("D011", "东岭村"));
        assertEquals("东岭村", ((TextView) s.findViewById(R.id.toolbar_subtitle2)).getText().toString());
        waitFor(() -> url(s).contains("typeID=AT12&beginDate=2025-1-1%20&endDate=2026-12-31%20&searchDeptID=D011"));

        // Pending loads are let finish first, so the URL captured below is final and a later
        // change can only come from the refused pick.
        settle();
        String before = url(s);
        pickDate(s, R.id.tv_statistics_endDate, 2024, 12, 31);
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        assertEquals("2026-12-31 ", ((TextView) s.findViewById(R.id.tv_statistics_endDate)).getText().toString());
        settle();
        assertEquals(before, url(s));
        // The new start date lies before the end date still shown, so it is accepted, which also
        // shows that the refusal above left the stored end date unchanged.
        pickDate(s, R.id.tv_statistics_startDate, 2025, 6, 1); // before the end date shown
        assertEquals("你选择了2025年6月1日", ShadowToast.getTextOfLatestToast());
        waitFor(() -> url(s).contains("beginDate=2025-6-1%20&endDate=2026-12-31%20&"));
    }

    /**
     * ListView wraps its adapter to add the XListView header and footer, so the wrapper is removed
     * to reach the screen's own adapter.
     */
    private static ListAdapter list(Activity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_appeal_list)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Returns -1 while the wrapped adapter is not yet an AppealListAdapter, so a wait on a row
     * count keeps polling instead of failing on a cast.
     */
    private static int count(Activity a) {
        return list(a) instanceof AppealListAdapter ? list(a).getCount() : -1;
    }

    private static AppealListAdapter rows(Activity a) {
        return (AppealListAdapter) list(a);
    }

    private static String badge(Activity a, int i) {
        // A null convertView makes the adapter build a fresh row, so its status text can be read
        // without the list being laid out.
        View row = rows(a).getView(i, null, (ListView) a.findViewById(R.id.lv_appeal_list));
        return ((TextView) row.findViewById(R.id.tv_appeal_status)).getText().toString();
    }

    /** Types the reply and presses the keyboard's action key as the layout sets it. */
    private static void reply(Activity d, String text) {
        EditText et = (EditText) d.findViewById(R.id.et_appeal_reply);
        et.setText(text);
        shadowOf(d).setCurrentFocus(et);
        // Masking with IME_MASK_ACTION removes the flag bits and leaves only the action code,
        // which is passed to the field's editor action handling.
        et.onEditorAction(et.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    /**
     * A TextView gives its text, and a ViewGroup gives all its descendants' texts in child order
     * with no separator. Any other view gives an empty string.
     */
    private static String allText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(allText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /**
     * An empty string before the first load lets contains checks inside waitFor return false
     * instead of throwing.
     */
    private static String url(Activity s) {
        String u = shadowOf((WebView) s.findViewById(R.id.wv_web)).getLastLoadedUrl();
        return u == null ? "" : u;
    }

    private static void pickDate(Activity s, int id, int year, int month, int day) {
        click(s, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the month number 12 used in the tests becomes 11
        // here.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that the toast and any reload triggered by the confirmation
        // happen before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For both list screens: a load-more while the server is down shows the timeout toast and
     * closes the loading dialog. The next load-more still adds the second page. A screen destroyed
     * before its delayed refresh runs keeps the typed search text.
     */
    @Test
    public void listsKeepTheirPageWhenALoadFailsAndDropARefreshOnLeaving() {
        login("zhen01");
        for (Class<? extends Activity> cls : Arrays.asList(GetAppealActivity_.class, GetDoWorkActivity_.class)) {
            ShadowToast.reset();
            // Built directly with a department ID and name, without the menu, so the same steps
            // run on both list classes.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                    .putExtra("department_ID", "D010").putExtra("department_name", "东岭镇")).setup();
            Activity a = c.get();
            XListView.IXListViewListener lv = (XListView.IXListViewListener) a;
            waitFor(() -> count(a) == 10);
            offline(() -> {
                lv.onLoadMore();
                waitForToast(a.getString(R.string.toast_con_timeout));
                // After the failure the loading dialog must be closed, not left showing.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            });
            lv.onLoadMore();
            // The failed load did not advance the page, so this load brings the second page: 10 +
            // 5 = 15 rows.
            waitFor(() -> count(a) == 15);

            type(a, R.id.et_search_input, "路灯");
            lv.onRefresh();
            // Destroyed within the refresh delay; idling a full second afterwards would run any
            // refresh still pending.
            c.pause().stop().destroy(); // within the refresh's second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("路灯", ((EditText) a.findViewById(R.id.et_search_input)).getText().toString());
        }
    }

    /**
     * Each detail screen, opened while the server is down, shows the timeout toast and closes its
     * dialog, both when loading and when a reply is sent.
     */
    @Test
    public void detailsStopLoadingWhenTheServerIsDown() {
        login("cun01");
        for (String id : new String[]{"AP01", "DW01"}) {
            offline(() -> {
                ShadowToast.reset();
                Activity d = start(detail(id));
                waitForToast(d.getString(R.string.toast_con_timeout));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                ShadowToast.reset();
                reply(d, "已报修");
                waitForToast(d.getString(R.string.toast_con_timeout));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            });
        }
    }

    /**
     * On both detail screens, Enter sends a key down and a key up. The reply must go out only
     * once, so exactly one toast may appear.
     */
    @Test
    public void enterKeySendsAReplyOnce() {
        login("cun01");
        for (String id : new String[]{"AP01", "DW01"}) {
            Activity d = start(detail(id));
            waitFor(() -> ((TextView) d.findViewById(R.id.tv_appeal_detail_title)).length() > 0);
            ShadowToast.reset();
            EditText et = (EditText) d.findViewById(R.id.et_appeal_reply);
            et.setText("材料齐全");
            shadowOf(d).setCurrentFocus(et);
            // Both halves of the key press are dispatched, so a handler acting on either half
            // would send twice.
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            waitFor(() -> ShadowToast.showedToast("答复成功"));
            settle();
            // Settling first gives a possible second send time to show its toast before the count
            // is taken.
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    /** The detail of an appeal (AP..) or a work item (DW..) awaiting a reply. */
    private static Intent detail(String id) {
        // Chooses the detail screen by ID prefix and passes ReplyStatus 1, which the tests above
        // use for items that show a reply box.
        Class<?> cls = id.startsWith("AP") ? AppealDetailActivity.class : DoWorkDetailActivity.class;
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("intent_id", id).putExtra("ReplyStatus", 1);
    }
}
