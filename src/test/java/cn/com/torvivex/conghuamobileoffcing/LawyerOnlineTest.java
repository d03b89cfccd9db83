/*
 * Drives the lawyer-online screens through the app's test base against a running server and checks
 * their lists, the screens their rows open, and the statistics page. The helpers find a tab's
 * RecyclerView through the ViewPager's adapter and read its data rows from the BaseQuickAdapter.
 * They lay the list out tall enough that every row is bound, then tap the first row and read the
 * Intent Robolectric recorded. The statistics test checks the WebView's last loaded URL after
 * dates, the type tab and a department change. The last test takes the network away and checks
 * that every list's SwipeRefreshLayout stops refreshing.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.torvivex.conghuamobileoffcing.activity.LawyerInfoActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.LawyerOnlineActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.LegalConsultingDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.LegalStatisticsActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.SelectDepartTreeActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkPlanDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkRecordDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.beans.LawyerOnlineBean;
import cn.com.torvivex.conghuamobileoffcing.beans.LegalQuestionInfoBean;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanInfo;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lawyer online: the four tabs, search, one lawyer's tabs, the statistics. */
public class LawyerOnlineTest extends AppTest {

    /**
     * The pager id depends on the screen: LawyerInfoActivity_ uses its own pager, and every other
     * activity uses the online pager.
     */
    private static RecyclerView list(Activity a, int tab) {
        ViewPager pager = (ViewPager) a.findViewById(a instanceof LawyerInfoActivity_ ? R.id.vp_lawyerInfo : R.id.vp_lawyerOnline);
        pager.setCurrentItem(tab);
        // This relies on getItem returning the fragment already attached to the pager. A fresh
        // instance would have no view, and getView() would return null.
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return (RecyclerView) f.getView().findViewById(R.id.rl_lawyerOnline_list);
    }

    /** The data rows the list shows (not the load-more or empty row). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(RecyclerView rv) {
        // The loop stops at the first row whose view type is not 0. Only the leading run of type-0
        // rows counts, which leaves out the trailing load-more or empty row.
        com.chad.library.adapter.base.BaseQuickAdapter<T, ?> ad = (com.chad.library.adapter.base.BaseQuickAdapter<T, ?>) rv.getAdapter();
        List<T> out = new ArrayList<T>();
        for (int i = 0; i < ad.getItemCount() && ad.getItemViewType(i) == 0; i++) {
            out.add(ad.getItem(i));
        }
        return out;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<String>();
        for (Object o : rows(rv)) {
            // The cast holds only for the online screen's four tabs. The lawyer-info tabs hold
            // other beans and are read through rows() directly.
            out.add(((LawyerOnlineBean) o).getName());
        }
        return out;
    }

    /** Lays the list out tall enough to show every row (a shown load-more row asks for the next page); its first row. */
    private static View showAll(RecyclerView rv) {
        // The list is 480 by 8000 pixels, enough for every loaded row and the trailing load-more
        // row to be bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        // Returns null when no row is laid out, so tapFirst needs at least one row.
        return rv.getChildAt(0);
    }

    /** Taps the list's first row and returns the screen it starts. */
    private static Intent tapFirst(Activity a, RecyclerView rv) {
        showAll(rv).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue and returns null if
        // nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The detail screens are identified by the component class name and the "intent_id" extra.
     */
    private static void assertOpens(Intent i, Class<?> cls, String id) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getStringExtra("intent_id"));
    }

    @Test
    public void eachTabListsTheRowsOfTheUsersAreaAndOpensThem() {
        Activity a = menu("zhen01", "Org09");
        // The zhen01 login is expected to land on LawyerOnlineActivity_.
        assertTrue(a instanceof LawyerOnlineActivity_);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_lawyerOnline_tabs);
        assertEquals("工作记录", tabs.getTabAt(3).getText());
        // Every one of the four tabs is loaded and checked, not only the first.
        for (int t = 0; t < 4; t++) {
            RecyclerView rv = list(a, t);
            waitFor(() -> !rows(rv).isEmpty());
            assertFalse(names(rv).contains("陈刚"));   // 西河镇 is not in zhen01's area
        }
        assertTrue(names(list(a, 0)).containsAll(java.util.Arrays.asList("王明", "李芳")));

        // The bean is read before the tap so its ID and name can be compared with the extras of
        // the intent that is started.
        LawyerOnlineBean lawyer = (LawyerOnlineBean) rows(list(a, 0)).get(0);
        Intent i = tapFirst(a, list(a, 0));
        assertOpens(i, LawyerInfoActivity_.class, lawyer.getLawyerID());
        assertEquals(lawyer.getName(), i.getStringExtra("intent_title"));

        LawyerOnlineBean q = (LawyerOnlineBean) rows(list(a, 1)).get(0);
        i = tapFirst(a, list(a, 1));
        assertOpens(i, LegalConsultingDetailActivity_.class, q.getDataID());
        // Consultations opened from this list carry intent_tag 2.
        assertEquals(2, i.getIntExtra("intent_tag", -1));
        assertOpens(tapFirst(a, list(a, 2)), WorkPlanDetailActivity_.class, ((LawyerOnlineBean) rows(list(a, 2)).get(0)).getDataID());
        assertOpens(tapFirst(a, list(a, 3)), WorkRecordDetailActivity_.class, ((LawyerOnlineBean) rows(list(a, 3)).get(0)).getDataID());
    }

    @Test
    public void searchNarrowsEveryTabAndPagesLoadOnDemand() {
        Activity a = menu("zhen01", "Org09");
        RecyclerView consults = list(a, 1);
        // The consultations tab first holds one page of 10 rows.
        waitFor(() -> rows(consults).size() == 10);
        type(a, R.id.et_search_input, "陈刚");   // 西河镇 is not in zhen01's area
        click(a, R.id.ll_serch_icon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // each tab reloads after 500 ms
        // Only the trailing status row is left, so the adapter holds exactly one item.
        waitFor(() -> rows(consults).isEmpty() && consults.getAdapter().getItemCount() == 1);
        // The row laid out first is the end-of-list row, and its first child holds the all-loaded
        // text.
        assertEquals("已经全部加载完毕", ((TextView) ((android.view.ViewGroup) showAll(consults)).getChildAt(0)).getText().toString());

        EditText input = (EditText) a.findViewById(R.id.et_search_input);
        input.setText("王明");
        // The keyboard's search action starts the same reload as the search icon.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Expected rows per tab after the search: 1 lawyer, a first page of 10 consultations, 2
        // plans and 2 records.
        int[] expected = {1, 10, 2, 2};
        for (int t = 0; t < 4; t++) {
            RecyclerView rv = list(a, t);
            int n = expected[t];
            waitFor(() -> rows(rv).size() == n && names(rv).stream().allMatch("王明"::equals));
        }
        // 12 consultations: the second page when the end is shown, then no more requests
        showAll(consults);
        waitFor(() -> rows(consults).size() == 12);
        showAll(consults);
        // Letting pending work finish shows that no third request added rows.
        settle();
        assertEquals(12, rows(consults).size());
    }

    @Test
    public void aLawyersTabsListItsConsultationsPlansAndRecords() {
        // The lawyer screen reads its ID and toolbar title from the "intent_id" and "intent_title"
        // extras.
        Intent sent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LawyerInfoActivity_.class)
                .putExtra("intent_id", "LO01").putExtra("intent_title", "王明");
        BaseAppComActivity a = start(sent);
        assertEquals("王明", a.getToolbarTitle().getText().toString());
        RecyclerView consults = list(a, 0);
        waitFor(() -> rows(consults).size() == 10);
        showAll(consults);
        waitFor(() -> rows(consults).size() == 12);
        // These rows are LegalQuestionInfoBean, not LawyerOnlineBean, so names() cannot be used
        // here.
        LegalQuestionInfoBean q = (LegalQuestionInfoBean) rows(consults).get(0);
        assertTrue(q.getID().startsWith("LOQ"));
        Intent i = tapFirst(a, consults);
        assertOpens(i, LegalConsultingDetailActivity_.class, q.getID());
        assertEquals("王明", i.getStringExtra("intent_title"));

        RecyclerView plans = list(a, 1);
        waitFor(() -> rows(plans).size() == 2);
        i = tapFirst(a, plans);
        // Plans and records both hold WorkPlanInfo rows and are matched on its public ID field.
        assertOpens(i, WorkPlanDetailActivity_.class, ((WorkPlanInfo) rows(plans).get(0)).ID);
        assertEquals("王明", i.getStringExtra("intent_title"));
        RecyclerView records = list(a, 2);
        waitFor(() -> rows(records).size() == 2);
        i = tapFirst(a, records);
        assertOpens(i, WorkRecordDetailActivity_.class, ((WorkPlanInfo) rows(records).get(0)).ID);
        assertEquals("王明", i.getStringExtra("intent_title"));
    }

    /**
     * month0 is zero-based as DatePicker expects, and the positive button commits the chosen date.
     */
    private static void pickDate(Activity a, int id, int year, int month0, int day) {
        click(a, id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.getDatePicker().updateDate(year, month0, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void statisticsCountByTypeDepartmentAndDatesAndLeadToTheList() {
        Activity a = menu("qu01", "Org09");
        assertTrue(a instanceof LegalStatisticsActivity_);
        // The page has loaded at least once before a date is changed, so the next URL is caused by
        // the date.
        waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl() != null);
        settle();
        pickDate(a, R.id.tv_statistics_startDate, 2023, 4, 10);
        // month0 4 appears as month 5 with no zero padding, and the begin value ends with an
        // encoded space before the next parameter.
        waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("beginDate=2023-5-10%20&"));
        pickDate(a, R.id.tv_statistics_endDate, 2023, 4, 31);
        // String.valueOf turns a null URL into "null" instead of throwing inside the wait.
        waitFor(() -> String.valueOf(shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl()).contains("endDate=2023-5-31"));

        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_legal_tabs);
        tabs.getTabAt(1).select();
        // Tab index 1 becomes type=1 in the URL.
        waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("type=1"));

        click(a, R.id.tv_toolbar_seldept);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectDepartTreeActivity.class.getName(), pick.getComponent().getClassName());
        // The department picker is started with the current department's ID.
        assertEquals("D001", pick.getStringExtra("intent_id"));
        // Posting on the default EventBus stands in for the picker's result, so the statistics
        // screen must be registered as a subscriber.
        EventBus.getDefault().post(new SelectDeptEvent("D012", "石桥村"));   // what the picker posts
        waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("deptID=D012"));
        tabs.getTabAt(0).select();
        // Switching back to tab 0 keeps the department and both dates, in the order type, deptID,
        // beginDate, endDate.
        waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("type=0&deptID=D012&beginDate=2023-5-10%20&endDate=2023-5-31"));

        click(a, R.id.tv_toolbar_statisticslist);
        // The list button finishes the statistics screen before the online list is opened.
        assertTrue(a.isFinishing());
        BaseAppComActivity online = next(a);
        assertTrue(online instanceof LawyerOnlineActivity_);
        online.getRightImgView().performClick();   // 统计: back to statistics of the same department
        assertTrue(online.isFinishing());
        Activity again = next(online);
        // The reopened statistics screen keeps the department name in its second subtitle.
        assertEquals("石桥村", ((TextView) again.findViewById(R.id.toolbar_subtitle2)).getText().toString());
        waitFor(() -> String.valueOf(shadowOf((WebView) again.findViewById(R.id.wv_web)).getLastLoadedUrl()).contains("deptID=D012"));
        EventBus.getDefault().post(new SelectDeptEvent("D999", "无"));   // the server refuses: the page stays
        // Pending work is allowed to finish first, so a late reload would show up in the assertion
        // below.
        settle();
        assertTrue(shadowOf((WebView) again.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("deptID=D012"));
    }

    @Test
    public void listsStopRefreshingWhenARequestFails() throws Exception {
        // All four tabs finish their first load, so the failure that follows hits a reload and not
        // the first fetch.
        Activity a = menu("zhen01", "Org09");
        for (int t = 0; t < 4; t++) {
            RecyclerView rv = list(a, t);
            waitFor(() -> !rows(rv).isEmpty());
        }
        offline(() -> {
            click(a, R.id.ll_serch_icon);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (int t = 0; t < 4; t++) {
                // Each list's parent is its SwipeRefreshLayout, and that spinner must stop even
                // though the request fails.
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) list(a, t).getParent();
                waitFor(() -> !refresh.isRefreshing());
            }
        });

        Activity lawyer = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LawyerInfoActivity_.class)
                .putExtra("intent_id", "LO01").putExtra("intent_title", "王明"));
        // The listener is private, so it is read by reflection and called directly in place of a
        // pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The lawyer screen has three tabs: consultations, plans and records.
        for (int t = 0; t < 3; t++) {
            RecyclerView rv = list(lawyer, t);
            // The wait covers every fragment the manager holds, not only tab t, before going
            // offline.
            for (Fragment f : ((LawyerInfoActivity_) lawyer).getSupportFragmentManager().getFragments()) {
                RecyclerView shown = (RecyclerView) f.getView().findViewById(R.id.rl_lawyerOnline_list);
                waitFor(() -> !rows(shown).isEmpty());   // the neighbour tab's load is not cut off below
            }
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
            SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(refresh);
            offline(() -> {
                pull.onRefresh();
                // The looper is advanced 1500 ms so any delayed reload starts before the wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                waitFor(() -> !refresh.isRefreshing());
            });
        }
    }
}
