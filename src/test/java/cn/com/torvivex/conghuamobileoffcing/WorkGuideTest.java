/*
 * Tests the work-guide screens: paging, searching and refreshing the list, opening a guide from a
 * scanned code, showing a guide's applicant and materials, and approving, rejecting or closing a
 * guide. Each action's effect is checked on the server's stored Status: 4 after a pass, 5 after a
 * reject, 6 after closing. A detail is opened by tapping its row, and the intent that started it
 * is kept in a field. returnToList later feeds that intent back as the result, so the list reloads
 * and shows the new status. Private popups on the detail screen are read by reflection.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import cn.com.torvivex.conghuamobileoffcing.activity.ImgDetailActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkGuideActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkGuideDetailActivity;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.adapter.WorkGuideAdapter;
import cn.com.torvivex.xlistviewrefresh.view.XListView;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkGuideTest extends AppTest {

    /**
     * Set by openDetail and used by returnToList. receiveResult matches the result to the started
     * request by this intent, so it must be the one the list actually fired.
     */
    private Intent detailIntent;

    /** Logs in and opens the work-guide list through the main menu (Org11). */
    private WorkGuideActivity openList(String loginID) {
        WorkGuideActivity list = menu(loginID, "Org11");
        // Waits until the real adapter holds rows, not merely until any adapter is set.
        waitFor(() -> rows(list) instanceof WorkGuideAdapter && rows(list).getCount() > 0);
        return list;
    }

    private static ListAdapter rows(WorkGuideActivity list) {
        ListAdapter a = ((XListView) list.findViewById(R.id.lv_guide_list)).getAdapter();
        // The adapter is unwrapped only when XListView has wrapped it, so both forms give data-row
        // positions.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String rowText(WorkGuideActivity list, int i, int id) {
        View v = rows(list).getView(i, null, (ViewGroup) list.findViewById(R.id.lv_guide_list));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches linearly by guide ID so tests do not depend on row order. When the ID is absent, it
     * fails with an AssertionError naming that ID.
     */
    private static int indexOf(WorkGuideActivity list, String guideID) {
        WorkGuideAdapter a = (WorkGuideAdapter) rows(list);
        for (int i = 0; i < a.getCount(); i++) {
            if (guideID.equals(a.getItem(i).getID())) {
                return i;
            }
        }
        throw new AssertionError("no row " + guideID);
    }

    /** Taps the guide's row (position + 1 past the list header) and starts the detail it opens. */
    private WorkGuideDetailActivity openDetail(WorkGuideActivity list, String guideID) {
        XListView lv = (XListView) list.findViewById(R.id.lv_guide_list);
        lv.performItemClick(null, indexOf(list, guideID) + 1, 0);
        // The detail must be asked for the tapped guide's ID in intent_id.
        detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(guideID, detailIntent.getStringExtra("intent_id"));
        return loaded(start(detailIntent));
    }

    private static WorkGuideDetailActivity loaded(WorkGuideDetailActivity d) {
        // Two loads must both finish: the guide's title, and the common replies placed in the
        // input popup.
        waitFor(() -> text(d, R.id.tv_guideDetail_title).length() > 0
                && ((ViewGroup) popup(d, "inputPopup").getContentView().findViewById(R.id.ll_feedback_CommonReplyLayout)).getChildCount() > 0);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup(Activity a, String field) {
        try {
            // getDeclaredField looks only at the activity's own class, so the field must be
            // declared there and not in a superclass.
            Field f = a.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (PopupWindow) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static int icon(Activity a) {
        // The shadow reports the resource the drawable was created from, which identifies the
        // status icon without comparing bitmaps.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_guideDetail_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The detail returned RESULT_OK: hands it back to the list, which reloads after its refresh delay. */
    private void returnToList(WorkGuideActivity list, WorkGuideDetailActivity d, String guideID, String status) {
        // The detail finishes itself after a successful submit, and it must report RESULT_OK.
        waitFor(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, null);
        // The list reloads a second after the result arrives. The status text is then awaited on
        // the same guide's row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> status.equals(rowText(list, indexOf(list, guideID), R.id.tv_guideRow_status)));
    }

    private static void pause() {
        // the screens' NoDoubleClickListener ignores a second tap within a second
        try {
            // Sleeping slightly over one second lets the next tap get past that guard.
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void listPagesAndSearches() {
        WorkGuideActivity list = openList("cun01");
        XListView lv = (XListView) list.findViewById(R.id.lv_guide_list);
        assertEquals(10, rows(list).getCount());
        // The first row shows its appointment number and the pending status 待审核.
        assertEquals("预约号：2024031201", rowText(list, 0, R.id.tv_guideRow_number));
        assertEquals("待审核", rowText(list, 0, R.id.tv_guideRow_status));
        // Position 11 is the footer after the header and 10 rows. It loads a second page of 2, and
        // a further footer tap only shows the last-page toast.
        lv.performItemClick(null, 11, 0);
        waitFor(() -> rows(list).getCount() == 12);
        lv.performItemClick(null, 13, 0);
        waitForToast(list.getString(R.string.toast_lastpage));

        type(list, R.id.et_search_input, "低保");
        click(list, R.id.tv_search_action);
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("WG03", ((WorkGuideAdapter) rows(list)).getItem(0).getID());

        type(list, R.id.et_search_input, "没有这项");
        click(list, R.id.iv_search_action);
        waitFor(() -> rows(list) instanceof NoDataAdapter);

        // A term containing ' is rejected before any request, so the toast is checked at once
        // without waiting.
        type(list, R.id.et_search_input, "a'b");
        click(list, R.id.tv_search_action);
        assertEquals("搜索内容不能包含',<,>非法字符", ShadowToast.getTextOfLatestToast());

        // The refresh is delayed a second, then reloads the first 10 rows and empties the search
        // box.
        list.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> rows(list) instanceof WorkGuideAdapter && rows(list).getCount() == 10);
        assertEquals("", text(list, R.id.et_search_input));
    }

    @Test
    public void failedLoadMoreLeavesTheNextSearchItsOwnList() {
        WorkGuideActivity list = openList("cun01");
        // Every request now throws an IOException, so the footer tap fails with the timeout toast
        // and the progress dialog must close.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("unreachable");
        }).build());
        ((XListView) list.findViewById(R.id.lv_guide_list)).performItemClick(null, 11, 0);
        waitForToast(list.getString(R.string.toast_con_timeout));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With a working client restored, a search must show only its own single match. Nothing
        // from the failed page may carry over.
        OkHttpUtils.initClient(new OkHttpClient());
        type(list, R.id.et_search_input, "低保");
        click(list, R.id.tv_search_action);
        waitFor(() -> rows(list).getCount() == 1);
    }

    @Test
    public void refreshPendingWhenTheListClosesDoesNotRun() {
        login("cun01");
        ActivityController<WorkGuideActivity> c = Robolectric.buildActivity(WorkGuideActivity.class).setup();
        WorkGuideActivity list = c.get();
        waitFor(() -> rows(list).getCount() > 0);
        type(list, R.id.et_search_input, "低保");
        // The screen is destroyed inside the refresh's delay. The search text is still "低保"
        // afterwards, so the pending refresh never ran.
        list.onRefresh();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("低保", text(list, R.id.et_search_input));
    }

    @Test
    public void scannedCodeOpensItsDetail() {
        WorkGuideActivity list = openList("cun01");
        click(list, R.id.ll_tb_right);
        // Without camera permission the scan button only shows a toast and starts nothing.
        assertEquals("扫描二维码请先开启摄像头的权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Waits out the double-tap guard so the second tap on the same button counts.
        pause();
        click(list, R.id.ll_tb_right);
        Intent scan = shadowOf(list).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A result_type other than 1 is treated as a failed decode.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // A bare number is refused as the wrong kind of code, and nothing is opened.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "2024031201"));
        assertEquals("请扫描正确的预约号二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // A string holding "@" followed by an appointment number is accepted. The toast shows the
        // part after "@", and the guide's detail opens.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "fits@2024030607"));
        assertEquals("扫描预约号:2024030607", ShadowToast.getTextOfLatestToast());
        WorkGuideDetailActivity d = loaded(next(list));
        assertEquals("宅基地审批", text(d, R.id.tv_guideDetail_title));
        assertEquals("吴海", text(d, R.id.tv_guideDetail_userName));
        assertEquals(R.mipmap.verify_icon, icon(d));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_guideDetail_endBtn).getVisibility());
        // opened by qrCode, the guide's actions go to the ID the reply names (WorkPersonListID)
        click(d, R.id.ll_guideDetail_endBtn);
        popup(d, "closeCasePop").getContentView().findViewById(R.id.btn_confirm).performClick();
        waitForToast("提交成功");
        // Closing the guide opened by scan sets WG07's Status to 6.
        assertEquals(6, server.find("work_guides", "WG07").getIntValue("Status"));
    }

    @Test
    public void detailShowsApplicantAndMaterials() {
        WorkGuideDetailActivity d = openDetail(openList("cun01"), "WG01");
        assertEquals("李明华", text(d, R.id.tv_guideDetail_userName));
        assertEquals("男", text(d, R.id.tv_guideDetail_sex));
        assertEquals("已婚", text(d, R.id.tv_guideDetail_isMarriage));
        assertEquals("党员", text(d, R.id.tv_guideDetail_political));
        assertEquals("东岭村", text(d, R.id.tv_guideDetail_communityName));
        // A pending guide shows the pending icon and the approve buttons, and hides the close
        // button.
        assertEquals(R.mipmap.check_pending_icon, icon(d));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_guideDetail_approve_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_guideDetail_endBtn).getVisibility());

        // 身份证: 3 images in two rows of two; 户口簿: 1; 租房合同: none
        ViewGroup datas = (ViewGroup) d.findViewById(R.id.ll_guideDetail_datas);
        assertEquals(3, datas.getChildCount());
        ViewGroup idCard = (ViewGroup) datas.getChildAt(0).findViewById(R.id.ll_appointment_layout);
        assertEquals("身份证", ((TextView) datas.getChildAt(0).findViewById(R.id.tv_appointment_title)).getText().toString());
        assertEquals(2, idCard.getChildCount());
        // The first row of ID-card images has both slots visible. The second row, holding the
        // third image, hides its unused slot, and its first image keeps its URL in a view tag.
        assertEquals(View.VISIBLE, idCard.getChildAt(0).findViewById(R.id.ll_workGuide_layout2).getVisibility());
        assertEquals(View.INVISIBLE, idCard.getChildAt(1).findViewById(R.id.ll_workGuide_layout2).getVisibility());
        assertTrue(((String) idCard.getChildAt(1).findViewById(R.id.iv_workGuide_img1).getTag(R.id.tag_url)).endsWith("/Files/IG013.jpg"));
        ViewGroup none = (ViewGroup) datas.getChildAt(2).findViewById(R.id.ll_appointment_layout);
        // A material with no images hides even the first image slot.
        assertEquals(View.GONE, none.getChildAt(0).findViewById(R.id.ll_workGuide_layout1).getVisibility());

        // The second image of the first row opens the image viewer with that image's path.
        idCard.getChildAt(0).findViewById(R.id.iv_workGuide_img2).performClick();
        Intent img = shadowOf(d).getNextStartedActivity();
        assertEquals(ImgDetailActivity.class.getName(), img.getComponent().getClassName());
        assertTrue(img.getStringExtra("ImgPath").endsWith("/Files/IG012.jpg"));
    }

    @Test
    public void passWithCommonReply() {
        WorkGuideActivity list = openList("cun01");
        WorkGuideDetailActivity d = openDetail(list, "WG01");
        click(d, R.id.ll_infoDetail_pass);
        PopupWindow input = popup(d, "inputPopup");
        assertTrue(input.isShowing());
        ViewGroup replies = (ViewGroup) input.getContentView().findViewById(R.id.ll_feedback_CommonReplyLayout);
        // The pass popup offers three common replies. Checking one copies its text into the
        // opinion box.
        assertEquals(3, replies.getChildCount());
        ((CheckBox) replies.getChildAt(0)).setChecked(true);
        TextView opinion = (TextView) input.getContentView().findViewById(R.id.et_submit_detail);
        assertEquals("材料齐全，同意办理", opinion.getText().toString());
        ((CheckBox) replies.getChildAt(1)).setChecked(true);
        // The replies act as a single choice: checking the second unchecks the first.
        assertFalse(((CheckBox) replies.getChildAt(0)).isChecked());
        ((CheckBox) replies.getChildAt(0)).setChecked(true);
        // The pass button was tapped moments earlier, so the guard must be waited out before
        // submit.
        pause();
        input.getContentView().findViewById(R.id.btn_feedback_submit).performClick();
        waitForToast("提交成功");
        JSONObject g = server.find("work_guides", "WG01");
        // Passing stores Status 4 and the chosen reply as ApproveContent, and the list row then
        // reads 已通过.
        assertEquals(4, g.getIntValue("Status"));
        assertEquals("材料齐全，同意办理", g.getString("ApproveContent"));
        returnToList(list, d, "WG01", "已通过");

        d = openDetail(list, "WG01");
        assertEquals(R.mipmap.verify_icon, icon(d));
        // Once passed, the guide shows the verified icon and no approve buttons.
        assertEquals(View.GONE, d.findViewById(R.id.ll_guideDetail_approve_layout).getVisibility());
    }

    @Test
    public void rejectStoresTheReason() {
        WorkGuideActivity list = openList("cun01");
        WorkGuideDetailActivity d = openDetail(list, "WG03");
        click(d, R.id.ll_infoDetail_noPass);
        View input = popup(d, "inputPopup").getContentView();
        ((TextView) input.findViewById(R.id.et_submit_detail)).setText("缺少收入证明");
        pause();
        input.findViewById(R.id.btn_feedback_submit).performClick();
        waitForToast("提交成功");
        // Rejecting stores Status 5 with the typed reason, shows 未通过 in the list, and gives the
        // not-pass icon.
        assertEquals(5, server.find("work_guides", "WG03").getIntValue("Status"));
        assertEquals("缺少收入证明", server.find("work_guides", "WG03").getString("ApproveContent"));
        returnToList(list, d, "WG03", "未通过");
        assertEquals(R.mipmap.not_pass_icon, icon(openDetail(list, "WG03")));
    }

    @Test
    public void endVerifiedGuide() {
        WorkGuideActivity list = openList("cun01");
        WorkGuideDetailActivity d = openDetail(list, "WG02");
        assertEquals(R.mipmap.verify_icon, icon(d));
        // A verified guide shows the close button, which asks for confirmation in a separate
        // popup.
        click(d, R.id.ll_guideDetail_endBtn);
        PopupWindow end = popup(d, "closeCasePop");
        assertTrue(end.isShowing());
        end.getContentView().findViewById(R.id.btn_confirm).performClick();
        waitForToast("提交成功");
        // Closing stores Status 6, and the list row then reads 已办结.
        assertEquals(6, server.find("work_guides", "WG02").getIntValue("Status"));
        returnToList(list, d, "WG02", "已办结");
        d = openDetail(list, "WG02");
        assertEquals(R.mipmap.end_icon, icon(d));
        // A closed guide shows the end icon and no longer offers the close button.
        assertEquals(View.GONE, d.findViewById(R.id.ll_guideDetail_endBtn).getVisibility());
    }
}
