/*
 * Drives the vote list, vote statistics, information-disclosure tabs and legal-column screens
 * against the test server and checks what they show and which screens they open. Lists are read
 * through their wrapped adapter, web-view screens through the last URL their web view loaded, and
 * department changes through a picker intent plus a posted SelectDeptEvent. Most tests wait on a
 * condition instead of a fixed delay, because replies arrive asynchronously. Where a screen delays
 * its refresh, the main looper is advanced by a second before checking.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import cn.com.torvivex.conghuamobileoffcing.activity.GetVoteListActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.GetVoteListActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.InfoPublicStatisticsActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.LegalColumnActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.SelectDepartTreeActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.VoteStatisticsActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WantToKnowActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WebViewActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.WebViewActivity2;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.beans.GreenChannelBean;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;
import cn.com.torvivex.conghuamobileoffcing.fragment.DecisionInfoFragment;
import cn.com.torvivex.conghuamobileoffcing.fragment.LegalServiceListFragment;
import cn.com.torvivex.conghuamobileoffcing.fragment.SocietyFragment;
import cn.com.torvivex.xlistviewrefresh.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Votes, information disclosure and the legal column. */
public class VotesInfoTest extends AppTest {

    /**
     * XListView wraps the list's adapter in a HeaderViewListAdapter. This unwraps it so that
     * counts and getView positions refer to data rows only, without the header and footer.
     */
    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Reads a TextView's text inside a row or a container view, so tests compare plain strings.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The URL the screen's web view was told to load, once it is loaded (null before). */
    private static String loaded(Activity a, int id) {
        // The shadow records the last URL handed to the web view, so a test can check query
        // parameters without rendering the page.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** Waits for the web view to load a new URL; returns it. */
    private static String waitForUrl(Activity a, int id, String previous) {
        // The web view keeps its last URL, so the check requires the URL to differ from the
        // previous one. With previous null, any first load counts.
        waitFor(() -> loaded(a, id) != null && !loaded(a, id).equals(previous));
        return loaded(a, id);
    }

    /**
     * Opening the department picker must carry the screen's current department in intent_id. The
     * choice itself is delivered by posting SelectDeptEvent, which the screen under test reacts to
     * as it would to a pick.
     */
    private static void pickDept(Activity a, String expectedCurrent, String id, String name) {
        click(a, R.id.toolbar_sublayout2);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectDepartTreeActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(expectedCurrent, picker.getStringExtra("intent_id"));
        EventBus.getDefault().post(new SelectDeptEvent(id, name));
    }

    /** Shows the tab and returns its fragment's list. */
    private static XListView tab(Activity a, int pagerId, int position) {
        // Selecting the page and settling lets the pager attach the fragment before its view is
        // read. Reading the view only works if getItem hands back the fragment the pager actually
        // shows.
        ViewPager pager = (ViewPager) a.findViewById(pagerId);
        pager.setCurrentItem(position);
        settle();
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return (XListView) f.getView().findViewById(R.id.lv_infoList);
    }

    @Test
    public void voteListOpensResult() {
        GetVoteListActivity_ list = menu("cun01", "Org03");
        XListView lv = (XListView) list.findViewById(R.id.lv_appeal_list);
        // A first page holds 10 rows, so waiting for 10 means the initial load has landed.
        waitFor(() -> rows(lv).getCount() == 10);
        View row = rows(lv).getView(0, null, lv);
        assertEquals("东岭村道路硬化方案表决", text(row, R.id.tv_vote_list_title));
        // The date cell joins the start and end dates with a hyphen.
        assertEquals("2024-03-01-2024-03-15", text(row, R.id.tv_vote_list_date));
        assertEquals("投票人数：5", text(row, R.id.tv_vote_list_count));
        assertEquals("已结束", text(row, R.id.tv_vote_status));
        assertEquals("进行中", text(rows(lv).getView(1, null, lv), R.id.tv_vote_status));

        // Position 0 is the list header, so position 1 taps the first data row.
        lv.performItemClick(null, 1, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity result = start(open);
        assertEquals("投票结果", result.getToolbarTitle().getText().toString());
        String url = waitForUrl(result, R.id.wv_web, null);
        // The result page is identified by the vote's id in the URL query.
        assertTrue(url, url.contains("id=VT101"));
    }

    @Test
    public void voteListSearchesRefreshesAndLoadsMore() {
        GetVoteListActivity_ list = menu("cun01", "Org03");
        XListView lv = (XListView) list.findViewById(R.id.lv_appeal_list);
        waitFor(() -> rows(lv).getCount() == 10);
        // With 10 rows, position 11 lies past the header and every row, on the footer. The jump to
        // 12 rows shows that this tap loads the next page.
        lv.performItemClick(null, 11, 0);
        waitFor(() -> rows(lv).getCount() == 12);
        // The list now has 12 rows, so position 13 is the footer again. A further page is not
        // expected, only the last-page toast.
        lv.performItemClick(null, 13, 0);
        waitForToast(list.getString(R.string.toast_lastpage));
        type(list, R.id.et_search_input, "广场");
        click(list, R.id.tv_search_action);
        // Searching narrows the list to the one vote whose title matches.
        waitFor(() -> rows(lv).getCount() == 1);
        assertEquals("村民广场选址投票", text(rows(lv).getView(0, null, lv), R.id.tv_vote_list_title));
        type(list, R.id.et_search_input, "没有这个");
        // The icon and the text label both start a search. A term with no match makes the list
        // swap in NoDataAdapter.
        click(list, R.id.iv_search_action);
        waitFor(() -> rows(lv) instanceof NoDataAdapter);

        ((GetVoteListActivity) list).onRefresh();
        // The refresh runs after a delay, so the looper is advanced a second before the reload is
        // awaited. The refresh also clears the search box.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> rows(lv).getCount() == 10 && !(rows(lv) instanceof NoDataAdapter));
        assertEquals("", text(list.findViewById(android.R.id.content), R.id.et_search_input));
    }

    @Test
    public void voteStatisticsForRangeAndDepartment() {
        VoteStatisticsActivity_ stats = menu("zhen01", "Org03");
        String url = waitForUrl(stats, R.id.wv_web, null);
        // By default the range starts on the first of the current month. For example, in March
        // 2024 the pattern gives "2024-03-", and the URL must hold "beginDate=2024-03-01&". The
        // trailing & pins the end of the parameter.
        String month = new SimpleDateFormat("yyyy-MM-").format(Calendar.getInstance().getTime());
        assertTrue(url, url.contains("beginDate=" + month + "01&"));

        ((CheckBox) stats.findViewById(R.id.cb_statistics_timePeriod3)).setChecked(true);
        url = waitForUrl(stats, R.id.wv_web, url);
        // The third period box selects the whole previous year. If the current year is 2024, the
        // URL must carry 2023-01-01 to 2023-12-31.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        assertTrue(url, url.contains("beginDate=" + lastYear + "-01-01&endDate=" + lastYear + "-12-31&"));

        // zhen01 starts on department D010. Picking D020 must reload the page with that department
        // and show its name in the toolbar subtitle.
        pickDept(stats, "D010", "D020", "西河镇");
        url = waitForUrl(stats, R.id.wv_web, url);
        assertTrue(url, url.contains("searchDeptID=D020"));
        assertEquals("西河镇", text(stats.getWindow().getDecorView(), R.id.toolbar_subtitle2));
    }

    @Test
    public void voteListDepartmentPickerAndStatisticsButton() {
        VoteStatisticsActivity_ stats = menu("zhen01", "Org03");
        // The first toolbar item on the statistics screen leads to the vote list.
        click(stats, R.id.toolbar_sublayout1);
        GetVoteListActivity_ list = next(stats);
        XListView lv = (XListView) list.findViewById(R.id.lv_appeal_list);
        waitFor(() -> rows(lv).getCount() == 10);
        pickDept(list, "D010", "D012", "石桥村");
        // After picking D012 the list reloads with only that village's single vote.
        waitFor(() -> rows(lv).getCount() == 1);
        assertEquals("石桥村桥梁维修方案表决", text(rows(lv).getView(0, null, lv), R.id.tv_vote_list_title));

        click(list, R.id.toolbar_right);
        Intent toStats = shadowOf(list).getNextStartedActivity();
        assertEquals(VoteStatisticsActivity_.class.getName(), toStats.getComponent().getClassName());
        // The statistics button hands the list's current department to the statistics screen. The
        // name travels as a CharSequence extra, hence String.valueOf.
        assertEquals("D012", toStats.getStringExtra("department_ID"));
        assertEquals("石桥村", String.valueOf(toStats.getCharSequenceExtra("department_name")));
    }

    @Test
    public void disclosureTabListsItsTypeAndOpensArticle() {
        WantToKnowActivity_ know = menu("cun01", "Org01");
        ViewPager pager = (ViewPager) know.findViewById(R.id.vp_info);
        // cun01 gets three disclosure tabs, the first titled 党务.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("党务", pager.getAdapter().getPageTitle(0));
        XListView society = tab(know, R.id.vp_info, 0);
        waitFor(() -> rows(society).getCount() == 3);
        View row = rows(society).getView(0, null, society);
        assertEquals("东岭村党支部主题党日活动", text(row, R.id.tv_info_title));
        assertEquals("阅读量:12", text(row, R.id.tv_info_read_count));

        // Position 1 is the first row under the header. The article screen takes the tab's title
        // as its intent_title, and its URL names the article.
        society.performItemClick(null, 1, 0);
        Intent open = shadowOf(know).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals("党务", open.getStringExtra("intent_title"));
        WebViewActivity2 article = start(open);
        String url = waitForUrl(article, R.id.pwv_webView2_content, null);
        assertTrue(url, url.contains("IP105"));

        XListView village = tab(know, R.id.vp_info, 2);
        // The third tab pages the same way as the vote list: 10 rows, then 12 after tapping the
        // footer.
        waitFor(() -> rows(village).getCount() == 10);
        village.performItemClick(null, 11, 0);
        waitFor(() -> rows(village).getCount() == 12);
    }

    @Test
    public void departmentChangeReloadsTabs() {
        InfoPublicStatisticsActivity_ stats = menu("zhen01", "Org01");
        click(stats, R.id.toolbar_right);
        WantToKnowActivity_ know = next(stats);
        ViewPager pager = (ViewPager) know.findViewById(R.id.vp_info);
        // zhen01 gets four tabs, the first titled 政务公开, one more than cun01 sees.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("政务公开", pager.getAdapter().getPageTitle(0));
        XListView decision = tab(know, R.id.vp_info, 0);
        XListView society = tab(know, R.id.vp_info, 1);
        // Both tabs have been shown before the department change, so both must reload on it.
        waitFor(() -> rows(decision).getCount() == 3 && rows(society).getCount() == 5);

        pickDept(know, "D010", "D012", "石桥村");
        // After the change, D012 has nothing on the first tab and two rows on the second.
        waitFor(() -> rows(decision) instanceof NoDataAdapter && rows(society).getCount() == 2);
        assertEquals("石桥村", text(know.getWindow().getDecorView(), R.id.toolbar_subtitle2));
        // The third tab is first shown after the change and must load D012's rows as well.
        XListView wealth = tab(know, R.id.vp_info, 2);
        waitFor(() -> rows(wealth).getCount() == 1);

        click(know, R.id.toolbar_sublayout1);
        Intent toStats = shadowOf(know).getNextStartedActivity();
        assertEquals(InfoPublicStatisticsActivity_.class.getName(), toStats.getComponent().getClassName());
        // Going back to statistics carries the department chosen on the tab screen.
        assertEquals("D012", toStats.getStringExtra("department_ID"));
    }

    @Test
    public void disclosureStatistics() {
        Activity stats = menu("zhen01", "Org01");
        String url = waitForUrl(stats, R.id.wv_web, null);
        // The statistics page opens on the user's own department, D010.
        assertTrue(url, url.contains("searchDeptID=D010"));

        pickDept(stats, "D010", "D020", "西河镇");
        url = waitForUrl(stats, R.id.wv_web, url);
        assertTrue(url, url.contains("searchDeptID=D020"));
    }

    @Test
    public void legalColumnTabListsAndOpensArticle() {
        LegalColumnActivity_ column = menu("lvshi01", "Org10");
        ViewPager pager = (ViewPager) column.findViewById(R.id.vp_lawyerInfo);
        assertEquals("法治宣传", pager.getAdapter().getPageTitle(0));
        assertEquals("人民调解", pager.getAdapter().getPageTitle(2));
        XListView publicity = tab(column, R.id.vp_lawyerInfo, 0);
        // The first legal tab lists two articles. The row shows the read count alone, the start of
        // the content, and a cover URL ending in the relative file path the reply gives.
        waitFor(() -> rows(publicity).getCount() == 2);
        View row = rows(publicity).getView(0, null, publicity);
        assertEquals("民法典婚姻家庭编解读", text(row, R.id.tv_info_title));
        assertEquals("40", text(row, R.id.tv_info_readRecordCount));
        assertTrue(text(row, R.id.tv_info_preContent).startsWith("结婚、离婚"));
        assertTrue(((GreenChannelBean) rows(publicity).getItem(0)).getCoverPhotoUrl().endsWith("/Files/IMVT1.jpg"));

        // Position 2 is the second article, which opens under the tab's title.
        publicity.performItemClick(null, 2, 0);
        Intent open = shadowOf(column).getNextStartedActivity();
        assertEquals("法治宣传", open.getStringExtra("intent_title"));
        WebViewActivity2 article = start(open);
        String url = waitForUrl(article, R.id.pwv_webView2_content, null);
        assertTrue(url, url.contains("IP127"));

        XListView aid = tab(column, R.id.vp_lawyerInfo, 1);
        waitFor(() -> rows(aid).getCount() == 1);
    }

    @Test
    public void voteListKeepsItsPageWhenALoadFailsAndDropsARefreshOnLeaving() {
        login("cun01");
        // The screen is built directly with department extras so that the test holds its
        // controller and can destroy it mid-refresh.
        ActivityController<GetVoteListActivity_> c = Robolectric.buildActivity(GetVoteListActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), GetVoteListActivity_.class)
                        .putExtra("department_ID", "D011").putExtra("department_name", "东岭村")).setup();
        GetVoteListActivity list = c.get();
        XListView lv = (XListView) list.findViewById(R.id.lv_appeal_list);
        waitFor(() -> rows(lv).getCount() == 10);
        // While offline, a failed load-more must show the timeout toast and close the progress
        // dialog.
        offline(() -> {
            list.onLoadMore();
            waitForToast(list.getString(R.string.toast_con_timeout));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // Back online, the same load-more yields 12 rows. The failed attempt therefore did not
        // advance the page counter.
        list.onLoadMore();
        waitFor(() -> rows(lv).getCount() == 12);

        type(list, R.id.et_search_input, "广场");
        list.onRefresh();
        // Destroying the screen inside the refresh's one-second delay must cancel the refresh. The
        // search text then stays "广场" instead of being cleared.
        c.pause().stop().destroy(); // within the refresh's second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("广场", text(list.findViewById(android.R.id.content), R.id.et_search_input));
    }

    @Test
    public void disclosureTabsComeBackAfterTheScreenIsRecreated() {
        InfoPublicStatisticsActivity_ stats = menu("zhen01", "Org01");
        click(stats, R.id.toolbar_right);
        ActivityController<WantToKnowActivity_> c = Robolectric.buildActivity(WantToKnowActivity_.class,
                shadowOf(stats).getNextStartedActivity()).setup();
        // Showing the tabs from last to first creates all four fragments and leaves the pager on
        // the first tab.
        for (int t = 3; t >= 0; t--) {
            tab(c.get(), R.id.vp_info, t);
        }
        pickDept(c.get(), "D010", "D012", "石桥村");
        // After recreation the chosen department must survive. The next picker intent therefore
        // has to carry D012, not D010.
        c.recreate();
        settle();
        WantToKnowActivity_ know = c.get();
        assertEquals("石桥村", text(know.getWindow().getDecorView(), R.id.toolbar_subtitle2));
        pickDept(know, "D012", "D010", "东岭镇");
        ((ViewPager) know.findViewById(R.id.vp_info)).setCurrentItem(1);   // also shows the 财务 tab, restored unshown
        settle();
        // With the pager on tab 1 and ViewPager's default of one page kept on each side, tabs 0, 1
        // and 2 are attached, giving three fragments.
        assertEquals(3, know.getSupportFragmentManager().getFragments().size());
        for (Fragment f : know.getSupportFragmentManager().getFragments()) {
            XListView list = (XListView) f.getView().findViewById(R.id.lv_infoList);
            // For D010, the society tab has 5 rows and the other two tabs have 3, matching the
            // counts seen before any department change.
            int n = f instanceof SocietyFragment ? 5 : 3;   // 东岭镇's rows on each tab
            waitFor(() -> rows(list).getCount() == n);
        }
        c.pause().stop().destroy();
    }

    @Test
    public void legalColumnRowDropsAnEarlierCoverAndAFailedReplyKeepsTheList() {
        LegalColumnActivity_ column = menu("lvshi01", "Org10");
        XListView publicity = tab(column, R.id.vp_lawyerInfo, 0);
        waitFor(() -> rows(publicity).getCount() == 2);
        View row = rows(publicity).getView(0, null, publicity);
        ImageView cover = (ImageView) row.findViewById(R.id.iv_info_img);
        // A drawable is set on the first row's cover, and then that row view is reused for the
        // second article, which has no cover. The adapter must clear the old picture instead of
        // leaving it on the recycled view.
        cover.setImageDrawable(new ColorDrawable(Color.RED));   // the first article's cover
        rows(publicity).getView(1, row, publicity);              // the second has none
        assertNull(cover.getDrawable());

        JSONObject me = server.find("users", "U004");
        // Removing the logged-in user makes the server refuse the list request.
        server.remove("users", me);   // the server refuses the list: 用户不存在
        ViewPager pager = (ViewPager) column.findViewById(R.id.vp_lawyerInfo);
        ((LegalServiceListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).onRefresh();
        // The fragment's refresh is delayed a second. After the exception toast, the list still
        // holds its two earlier rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitForToast(column.getString(R.string.toast_exception));
        assertEquals(2, rows(publicity).getCount());
    }

    @Test
    public void disclosureListsGoOnFromTheRightPageAfterFailedRequests() {
        // Eleven extra DecisionInfo and Wealth items for D011 make those two tabs need a second
        // page.
        for (String type : new String[]{"DecisionInfo", "Wealth"}) {
            for (int i = 0; i < 11; i++) {
                server.add("infos", new JSONObject().fluentPut("ID", type + i).fluentPut("DeptID", "D011").fluentPut("InfoType", type)
                        .fluentPut("Title", type + i).fluentPut("PublishDate", "2024-01-01 09:00:00").fluentPut("Content", "正文"));
            }
        }
        InfoPublicStatisticsActivity_ stats = menu("zhen01", "Org01");
        click(stats, R.id.toolbar_right);
        WantToKnowActivity_ know = next(stats);
        for (int t : new int[]{0, 2}) {
            XListView lv = tab(know, R.id.vp_info, t);
            waitFor(() -> rows(lv).getCount() == 10);
            // Every GetInfoPublicList request now fails, so the refresh and the footer tap that
            // follow both fail.
            failRequests(url -> url.contains("GetInfoPublicList"));
            ((XListView.IXListViewListener) ((FragmentPagerAdapter) ((ViewPager) know.findViewById(R.id.vp_info)).getAdapter()).getItem(t)).onRefresh();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            settle();
            lv.performItemClick(null, 11, 0);
            settle();
            // Requests succeed again. The next footer tap must bring 14 rows, the first page of 10
            // plus 4 from page two, so neither failure left the page counter off.
            failRequests(url -> false);
            lv.performItemClick(null, 11, 0);
            waitFor(() -> rows(lv).getCount() == 14);
        }
    }
}
