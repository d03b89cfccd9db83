/*
 * Robolectric tests drive the lawyer's work plan and work record screens, then check the stub
 * server's `plans`, `records`, `images` and `work_types` collections. Before each test the lawyer
 * is logged in and the storage and camera permissions are granted. Failure tests replace
 * OkHttpUtils' global client with one whose interceptor throws IOException for matching paths.
 * Installing a plain `OkHttpClient` again ends those failures, and this has to happen before the
 * next commit is expected to succeed. The helpers force list layout so that rows bind, flatten the
 * image slot grid into a list, feed results back to the picker, and copy sample JPEGs into DCIM.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.com.torvivex.conghuamobileoffcing.activity.CreateWorkPlanActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.EditWorkPlanActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.EditWorkRecordActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.ImgListDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkPlanActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkPlanDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkRecordActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkRecordDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.adapter.RecordTypeAdapter;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkRecordTypeBean;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work plans and records of the lawyer lvshi01 (U004): lists, create, edit, detail, publish, images. */
public class PlanRecordTest extends AppTest {

    @Before
    public void lawyer() {
        login("lvshi01");
        // Grants are made on the shadow application, so the screens' permission checks pass
        // without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void planListPagesAndOpensDetailEditAndCreate() {
        WorkPlanActivity_ list = start(intent(WorkPlanActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        // More than 10 items means the first page has been drawn.
        waitFor(() -> rv.getAdapter().getItemCount() > 10);
        assertEquals("法律援助", text(row(rv, 0), R.id.tv_workPlanInfo_content).trim());
        // Laying out position 10, the load-more row, makes the list request page 2.
        row(rv, 10);
        waitFor(() -> rv.getAdapter().getItemCount() == 13); // 12 plans and the load-more row
        assertEquals("法律咨询", text(row(rv, 11), R.id.tv_workPlanInfo_content).trim());

        row(rv, 0).performClick();
        Activity d = next(list);
        waitFor(() -> "东岭村广场".equals(text(d, R.id.tv_planDetail_workPlace)));
        // The detail screen for row 0 shows its ticked time period and its two stored images.
        assertTrue(((CheckBox) d.findViewById(R.id.cb_planDetail_timePeriod2)).isChecked());
        assertEquals(2, images(d, R.id.ll_planDetail_remarksLayout).size());

        // Only the started intent is checked, for the edit screen and the id of row 1. The edit
        // screen itself is not launched.
        row(rv, 1).findViewById(R.id.tv_plan_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditWorkPlanActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals("P111", edit.getStringExtra("intent_id"));
        // The toolbar action on the list opens the create form.
        click(list, R.id.toolbar_right_layout);
        assertEquals(CreateWorkPlanActivity_.class, next(list).getClass());
    }

    @Test
    public void planCreatedWithPickedImageAndListReloaded() throws Exception {
        WorkPlanActivity_ list = start(intent(WorkPlanActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 10);
        click(list, R.id.toolbar_right_layout);
        Activity c = next(list);
        RecyclerView types = c.findViewById(R.id.et_editPlan_workPlanType);
        waitFor(() -> types.getAdapter().getItemCount() == 4);
        assertTrue(checkBox(c, R.id.et_editPlan_workArea, 0).isChecked()); // the only area, ticked by itself
        // The date dialog is confirmed with its preset value.
        pickDate(c, R.id.tv_editPlan_workTime);
        type(c, R.id.et_editPlan_workPlace, "石桥村文化室");
        click(c, R.id.cb_editPlan_timePeriod1);
        checkBox(c, R.id.et_editPlan_workPlanType, 2).performClick();
        type(c, R.id.ll_editPlan_remarks, "带图片的计划");
        // The photo is placed in DCIM before the picker is opened by `pickImage`.
        photo("a.jpg");

        tapFirstSlot(c, R.id.ll_editPlan_remarksLayout);
        pickImage(c);
        // Two visible slots are the picked image and the add slot.
        assertEquals(2L, visible(c, R.id.ll_editPlan_remarksLayout));

        click(c, R.id.bt_planEdit_commit);
        waitFor(c::isFinishing);
        JSONObject plan = newest("plans");
        assertEquals("石桥村文化室", plan.getString("WorkPlace"));
        // Type row 2 is stored as T03, and the area is the only one offered.
        assertEquals("T03", plan.getString("WorkPlanType"));
        assertEquals("D010", plan.getString("WorkArea"));
        // Exactly one image record carries the new plan's id as its `DataKey`.
        assertEquals(1L, imagesOf(plan.getString("ID")));
        // The list reloads and shows the new plan first.
        waitFor(() -> "石桥村文化室".equals(text(row(rv, 0), R.id.tv_workPlanInfo_place)));

        Activity d = start(intent(WorkPlanDetailActivity_.class, plan.getString("ID")));
        waitFor(() -> images(d, R.id.ll_planDetail_remarksLayout).size() == 1);
    }

    @Test
    public void planFormRefusesEachMissingFieldInOrder() {
        // The starting count proves later that no refused commit created a plan.
        int seedPlans = server.list("plans").size();
        Activity c = start(intent(CreateWorkPlanActivity_.class));
        // The single area row has loaded, so later submits are judged on the form fields alone.
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.et_editPlan_workArea)).getAdapter().getItemCount() == 1);
        // Each commit is refused with the first missing field, in this order: date, place, period,
        // type, area. Each refusal is cleared before the next commit.
        click(c, R.id.bt_planEdit_commit);
        waitForToast("请输入正确格式的日期");
        pickDate(c, R.id.tv_editPlan_workTime);
        click(c, R.id.bt_planEdit_commit);
        waitForToast("请输入地点");
        type(c, R.id.et_editPlan_workPlace, "东岭村委会");
        click(c, R.id.bt_planEdit_commit);
        waitForToast("请选择一个时间段");
        click(c, R.id.cb_editPlan_timePeriod0);
        click(c, R.id.bt_planEdit_commit);
        waitForToast("请选择最少一个范围");
        checkBox(c, R.id.et_editPlan_workPlanType, 0).performClick();
        // The only area was ticked automatically, so this click unticks it and produces the area
        // toast.
        checkBox(c, R.id.et_editPlan_workArea, 0).performClick();
        click(c, R.id.bt_planEdit_commit);
        waitForToast("请选择最少一个地区");
        // Settling lets any stray request finish before the plan count is compared.
        settle();
        assertEquals(seedPlans, server.list("plans").size());
        assertFalse(c.isFinishing());
    }

    @Test
    public void planEditedDeletingStoredImageAndUploadingOnlyTheNewOne() throws Exception {
        int seedPlans = server.list("plans").size();
        Activity e = start(intent(EditWorkPlanActivity_.class, "P112"));
        waitFor(() -> "东岭村广场".equals(text(e, R.id.et_editPlan_workPlace)));
        assertTrue(checkBox(e, R.id.et_editPlan_workPlanType, 3).isChecked());
        assertEquals(3L, visible(e, R.id.ll_editPlan_remarksLayout)); // IP112, IP112b and the add slot

        // Tapping an image slot starts the viewer instead of the picker. The viewer's delete
        // removes IP112 from the server immediately.
        tapFirstSlot(e, R.id.ll_editPlan_remarksLayout);
        deleteInViewer(startParcelled(shadowOf(e).getNextStartedActivity()));
        waitFor(() -> server.find("images", "IP112") == null);
        assertEquals(2L, visible(e, R.id.ll_editPlan_remarksLayout));

        // After the deletion the slots are IP112b and then the add slot, so index 1 opens the
        // picker.
        images(e, R.id.ll_editPlan_remarksLayout).get(1).performClick(); // the add slot after IP112b
        picked(e, photo("b.jpg"));
        type(e, R.id.et_editPlan_workPlace, "东岭镇司法所");
        // Ticking type row 0 (T01) while T04 is already ticked gives "T04,T01". The stored order
        // follows the order of ticking, not the list position.
        checkBox(e, R.id.et_editPlan_workPlanType, 0).performClick();
        click(e, R.id.bt_planEdit_commit);
        waitFor(e::isFinishing);
        JSONObject plan = server.find("plans", "P112");
        // The date was never picked, so the stored date stays unchanged.
        assertEquals("2026-12-21", plan.getString("PlanWorkTime"));
        assertEquals("东岭镇司法所", plan.getString("WorkPlace"));
        assertEquals("T04,T01", plan.getString("WorkPlanType"));
        // Editing updates P112 in place, and no plan row is added.
        assertEquals(seedPlans, server.list("plans").size());
        assertEquals(2L, imagesOf("P112")); // IP112b kept, not uploaded again, and b.jpg
        assertNotNull(server.find("images", "IP112b"));
    }

    @Test
    public void planPublishedAsPublicRecord() {
        Activity d = start(intent(WorkPlanDetailActivity_.class, "P111"));
        waitFor(() -> "东岭镇政府".equals(text(d, R.id.tv_planDetail_workPlace)));
        // Publishing copies the plan into a new record, and the dialog choice sets `IsPublic`.
        click(d, R.id.tv_planDetail_publish);
        press(DialogInterface.BUTTON_NEGATIVE); // 公开
        waitForToast("提交成功");
        assertTrue(d.isFinishing());
        JSONObject record = newest("records");
        assertEquals("2026-12-20", record.getString("PlanWorkTime"));
        assertEquals("东岭镇政府", record.getString("WorkPlace"));
        assertEquals("T01,T03", record.getString("WorkPlanType"));
        assertEquals(1, record.getIntValue("IsPublic"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes image files for real, as a device does
    public void planPublishedWithItsStoredImages() {
        Activity d = start(intent(WorkPlanDetailActivity_.class, "P112"));
        waitFor(() -> images(d, R.id.ll_planDetail_remarksLayout).size() == 2);
        click(d, R.id.tv_planDetail_publish);
        press(DialogInterface.BUTTON_POSITIVE); // 不公开
        waitFor(d::isFinishing);
        // Both stored images are attached again, to the new record's id.
        assertEquals(2L, imagesOf(newest("records").getString("ID")));
    }

    @Test
    public void recordListOpensDetailThatPublishesAgain() {
        WorkRecordActivity_ list = start(intent(WorkRecordActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals("法律援助", text(row(rv, 0), R.id.tv_workPlanInfo_content).trim());
        row(rv, 1).performClick();
        Activity d = next(list);
        waitFor(() -> "东岭村广场".equals(text(d, R.id.tv_recordDetail_workPlace)));
        // The record detail shows its stored type and area already ticked.
        assertTrue(checkBox(d, R.id.et_recordDetail_workPlanType, 0).isChecked());
        assertTrue(checkBox(d, R.id.et_recordDetail_workArea, 0).isChecked());
        // Committing a record from its detail publishes it again as a new record, here with
        // `IsPublic` set to 0.
        click(d, R.id.btn_recordDetail_commit);
        press(DialogInterface.BUTTON_POSITIVE); // 不公开
        waitForToast("提交成功");
        JSONObject record = newest("records");
        assertEquals("T01,T03", record.getString("WorkPlanType"));
        assertEquals("2026-11-23", record.getString("PlanWorkTime"));
        assertEquals("D010", record.getString("WorkArea"));
        assertEquals(0, record.getIntValue("IsPublic"));
    }

    @Test
    public void recordCreatedWithTodayImageAndListReloaded() throws Exception {
        WorkRecordActivity_ list = start(intent(WorkRecordActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        click(list, R.id.toolbar_right_layout);
        Activity c = next(list);
        Calendar now = Calendar.getInstance();
        // `Calendar.MONTH` is zero-based, hence the +1. Month and day are not zero-padded, so May
        // 7 gives "-5-7".
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        assertEquals(today, text(c, R.id.tv_editRecord_workTime));
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.et_editRecord_workPlanType)).getAdapter().getItemCount() == 4);
        type(c, R.id.et_editRecord_workPlace, "新塘村委会");
        // Type row 1 is stored as T02.
        checkBox(c, R.id.et_editRecord_workPlanType, 1).performClick();
        tapFirstSlot(c, R.id.ll_workRecord_remarksLayout);
        picked(c, photo("c.jpg"));
        click(c, R.id.iv_editRecord_Commit);
        press(DialogInterface.BUTTON_NEGATIVE); // 公开
        waitFor(c::isFinishing);
        JSONObject record = newest("records");
        assertEquals(today, record.getString("PlanWorkTime"));
        assertEquals("T02", record.getString("WorkPlanType"));
        assertEquals(1, record.getIntValue("IsPublic"));
        assertEquals(1L, imagesOf(record.getString("ID")));
        // The record list grows from 6 to 7 items, and the new record is first.
        waitFor(() -> rv.getAdapter().getItemCount() == 7 && "新塘村委会".equals(text(row(rv, 0), R.id.tv_workPlanInfo_place)));
    }

    @Test
    public void pickedImageDeletedInViewerIsGoneFromTheForm() throws Exception {
        Activity c = start(intent(CreateWorkPlanActivity_.class));
        String a = photo("a.jpg");
        String b = photo("b.jpg");
        tapFirstSlot(c, R.id.ll_editPlan_remarksLayout);
        // Two picked images plus the add slot make three visible slots.
        picked(c, a, b);
        assertEquals(3L, visible(c, R.id.ll_editPlan_remarksLayout));

        tapFirstSlot(c, R.id.ll_editPlan_remarksLayout);
        // The slot tap starts the viewer. Its intent is sent through a Parcel so the viewer works
        // on copies of the extras.
        Activity viewer = startParcelled(shadowOf(c).getNextStartedActivity());
        deleteInViewer(viewer);
        // The viewer stays open because one image is still left to show.
        assertFalse(viewer.isFinishing());
        assertEquals(2L, visible(c, R.id.ll_editPlan_remarksLayout));

        tapFirstSlot(c, R.id.ll_editPlan_remarksLayout);
        Intent again = shadowOf(c).getNextStartedActivity();
        // The next viewer intent lists only b, so the form dropped the path that was deleted in
        // the viewer.
        assertEquals(Arrays.asList(b), again.getSerializableExtra("imgPaths"));
    }

    @Test
    public void listsStopLoadingWhenARequestFails() throws Exception {
        WorkRecordActivity_ records = start(intent(WorkRecordActivity_.class));
        WorkPlanActivity_ plans = start(intent(WorkPlanActivity_.class));
        RecyclerView rv = plans.findViewById(R.id.rl_planRecord_list);
        // The plan list has 10 plans plus the load-more row. The record list has its 6 items.
        waitFor(() -> rv.getAdapter().getItemCount() == 11
                && ((RecyclerView) records.findViewById(R.id.rl_planRecord_list)).getAdapter().getItemCount() == 6);
        // Every request whose path contains "List" now fails, so both refreshes end and both
        // spinners stop.
        unreachable("List", 1);
        SwipeRefreshLayout planSpinner = swipe(plans);
        SwipeRefreshLayout recordSpinner = swipe(records);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> !planSpinner.isRefreshing() && !recordSpinner.isRefreshing());

        row(rv, 10); // the load-more row asks for page 2
        // A failed page-2 request turns the load-more row into a retry prompt.
        waitFor(() -> "加载失败，请点我重试".equals(((TextView) row(rv, 10)).getText().toString()));
        // With a plain client installed again, tapping the retry row loads page 2 and brings the
        // list to 13 items.
        OkHttpUtils.initClient(new OkHttpClient());
        row(rv, 10).performClick();
        row(rv, 10);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        assertEquals("法律咨询", text(row(rv, 11), R.id.tv_workPlanInfo_content).trim());

        // Without the user and lawyer records for U004, the server refuses the list, and the
        // refresh ends showing the server's message.
        server.remove("users", server.find("users", "U004"));
        server.remove("lawyers", server.find("lawyers", "U004"));
        SwipeRefreshLayout refused = swipe(plans);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> !refused.isRefreshing() && "律师不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void planCommitAndUploadFailuresLeaveTheFormToCommitAgain() throws Exception {
        Activity c = start(intent(CreateWorkPlanActivity_.class));
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.et_editPlan_workPlanType)).getAdapter().getItemCount() == 4);
        pickDate(c, R.id.tv_editPlan_workTime);
        type(c, R.id.et_editPlan_workPlace, "石桥村文化室");
        click(c, R.id.cb_editPlan_timePeriod1);
        checkBox(c, R.id.et_editPlan_workPlanType, 2).performClick();
        tapFirstSlot(c, R.id.ll_editPlan_remarksLayout);
        picked(c, photo("a.jpg"), photo("b.jpg"));
        // Two images are used, so the failing upload is the second one.
        commitThroughFailures(c, () -> click(c, R.id.bt_planEdit_commit), "plans", "T03", 2);
    }

    @Test
    public void recordCommitAndUploadFailuresLeaveTheFormToCommitAgain() throws Exception {
        // Started without `intent_id`, the record form opens empty.
        Activity c = start(intent(EditWorkRecordActivity_.class));
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.et_editRecord_workPlanType)).getAdapter().getItemCount() == 4);
        type(c, R.id.et_editRecord_workPlace, "新塘村委会");
        checkBox(c, R.id.et_editRecord_workPlanType, 1).performClick();
        tapFirstSlot(c, R.id.ll_workRecord_remarksLayout);
        picked(c, photo("a.jpg"), photo("b.jpg"));
        commitThroughFailures(c, () -> {
            click(c, R.id.iv_editRecord_Commit);
            press(DialogInterface.BUTTON_POSITIVE);
        }, "records", "T02", 2);
    }

    @Test
    public void recordDetailCommitAndUploadFailuresLeaveItToPublishAgain() {
        // R105 has one stored image, which becomes the upload that fails.
        Activity d = start(intent(WorkRecordDetailActivity_.class, "R105"));
        waitFor(() -> images(d, R.id.ll_recordDetail_remarksLayout).size() == 1);
        commitThroughFailures(d, () -> {
            click(d, R.id.btn_recordDetail_commit);
            press(DialogInterface.BUTTON_POSITIVE);
        }, "records", "T04", 1);
    }

    @Test
    public void recycledTypeRowShowsItsOwnState() {
        WorkRecordTypeBean ticked = new WorkRecordTypeBean();
        ticked.setID("T01");
        ticked.setIsSelect(1);
        // The first bean is ticked and the second bean keeps its default, unticked state.
        RecordTypeAdapter a = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<>(Arrays.asList(ticked, new WorkRecordTypeBean())), 1);
        // One holder is bound to both rows, in the way a recycled view is reused.
        BaseViewHolder row = a.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        a.bindViewHolder(row, 0);
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.cb_advice_type)).isChecked());
        // Binding row 1 into the same holder must clear the tick left by row 0.
        a.bindViewHolder(row, 1);
        assertFalse(((CheckBox) row.itemView.findViewById(R.id.cb_advice_type)).isChecked());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Commits the filled form (with n images) while the server can't be reached, while it refuses the
     * form's type, and while the n-th image upload fails; each time the dialog closes with a toast and the
     * form stays. The last commit then sends the images left to the row that the failed upload's commit
     * made, and makes no new row.
     */
    private static void commitThroughFailures(Activity form, Runnable commit, String key, String typeID, int n) {
        // Rows are counted first, so the final checks can prove that exactly one row was added
        // across all four commits.
        int rows = server.list(key).size();
        String timeout = form.getString(R.string.toast_con_timeout);
        // The first commit fails before reaching the server.
        unreachable("Commit", 1);
        commit.run();
        failed(timeout);
        JSONObject type = server.find("work_types", typeID);
        // Removing the form's type makes the server refuse the commit. The type is put back right
        // after.
        server.remove("work_types", type);
        // A new plain client removes the interceptor that `unreachable` installed.
        OkHttpUtils.initClient(new OkHttpClient());
        commit.run();
        failed("工作类别不存在");
        server.add("work_types", type);
        assertEquals(rows, server.list(key).size());

        // With n = 2, the commit succeeds and upload 1 is stored, then upload 2 fails. The row now
        // exists with n − 1 images.
        unreachable("UploadImages", n);
        commit.run();
        failed(timeout);
        assertEquals(n - 1, imagesOf(newest(key).getString("ID")));
        OkHttpUtils.initClient(new OkHttpClient());
        // The last commit adds no second row. It sends only the images that are still missing to
        // the row that already exists.
        commit.run();
        waitFor(form::isFinishing);
        assertEquals(rows + 1, server.list(key).size());
        assertEquals(n, imagesOf(newest(key).getString("ID")));
    }

    /** From the n-th request (counting from 1) whose path contains part, requests fail as when the server is unreachable. */
    private static void unreachable(String part, int n) {
        // The counter belongs to this installed client, so each `unreachable` call counts from
        // zero again.
        AtomicInteger seen = new AtomicInteger();
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            // The comparison is `>=`, so the n-th matching request and every later one fail.
            // Earlier matches and other paths go through.
            if (chain.request().url().encodedPath().contains(part) && seen.incrementAndGet() >= n) {
                throw new IOException("unreachable");
            }
            return chain.proceed(chain.request());
        }).build());
    }

    /** The request just started failed: its progress dialog is gone and the toast tells why. */
    private static void failed(String toast) {
        // The dialog is captured at once, before any later dialog can become the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing() && toast.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast keeps the next `failed` call from matching a stale toast with the
        // same text.
        ShadowToast.reset();
    }

    /** Pulls the screen's list down: its refresh listener runs as on a swipe. */
    private static SwipeRefreshLayout swipe(Activity a) throws Exception {
        SwipeRefreshLayout s = a.findViewById(R.id.sr_planRecord_list);
        // `setRefreshing` does not call the listener, so the private field is read and `onRefresh`
        // is called as a swipe would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        return s;
    }

    private static Intent intent(Class<?> screen, String... id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // `intent_id` is added only when an id is given. Ids after the first are ignored.
        return id.length == 0 ? i : i.putExtra("intent_id", id[0]);
    }

    /** The picker (opened by the last slot tapped) hands back these paths. */
    private static void picked(Activity a, String... paths) {
        // `getNextStartedActivityForResult` removes the picker's request. Answering with that same
        // intent gives the form the matching request code.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    /** The row at pos, the list laid out tall enough to bind every row and the load-more row. */
    private static View row(RecyclerView rv, int pos) {
        // Measuring and laying out at 1080×6000 makes every row and the load-more row bind.
        // Otherwise a far position has no holder, and the assert names it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, h);
        return h.itemView;
    }

    private static CheckBox checkBox(Activity a, int listId, int pos) {
        return row((RecyclerView) a.findViewById(listId), pos).findViewById(R.id.cb_advice_type);
    }

    private static String text(Object screenOrRow, int id) {
        // The id is searched in an Activity or in a row's View, whichever is passed.
        View v = screenOrRow instanceof Activity ? ((Activity) screenOrRow).findViewById(id) : ((View) screenOrRow).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The image slots the screen adds in rows of three under the given layout. */
    private static List<View> images(Activity a, int layoutId) {
        // Each child of the box is a row of slots, so two loops flatten them row by row. Index 0
        // is always the first slot.
        ViewGroup box = a.findViewById(layoutId);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            for (int j = 0; j < ((ViewGroup) box.getChildAt(i)).getChildCount(); j++) {
                out.add(((ViewGroup) box.getChildAt(i)).getChildAt(j));
            }
        }
        return out;
    }

    private static long visible(Activity a, int layoutId) {
        // Slots that are hidden but still present are left out of the count.
        return images(a, layoutId).stream().filter(v -> v.getVisibility() == View.VISIBLE).count();
    }

    private static void tapFirstSlot(Activity a, int layoutId) {
        images(a, layoutId).get(0).performClick();
    }

    private static void pickDate(Activity a, int id) {
        click(a, id);
        press(DialogInterface.BUTTON_POSITIVE); // 设定
    }

    /** Presses a button of the latest dialog (its click is handled on the main looper). */
    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "删除" in the viewer, confirmed. */
    private static void deleteInViewer(Activity viewer) {
        assertEquals(ImgListDetailActivity_.class, viewer.getClass());
        click(viewer, R.id.toolbar_right_layout);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Starts the screen with its extras copied through a Parcel, as between two screens on a device. */
    private static Activity startParcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The read position is reset to 0 after writing. Without that, reading would start at the
        // end of the parcel.
        p.setDataPosition(0);
        return start(Intent.CREATOR.createFromParcel(p));
    }

    /** A small real image in external storage's DCIM folder, where the picker looks. */
    private static String photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File f = new File(dir, name);
        // Every photo is a copy of the same sample file. `REPLACE_EXISTING` allows a name to be
        // used again.
        Files.copy(new File("stubs/server/seed/images/sample1.jpg").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f.getAbsolutePath();
    }

    private static JSONObject newest(String key) {
        List<JSONObject> rows = server.list(key);
        // The last element of the collection is taken as the row added most recently. An empty
        // collection throws.
        return rows.get(rows.size() - 1);
    }

    private static long imagesOf(String dataKey) {
        // Counts the image records whose `DataKey` equals the given plan or record id.
        return server.list("images").stream().filter(i -> dataKey.equals(i.getString("DataKey"))).count();
    }
}
