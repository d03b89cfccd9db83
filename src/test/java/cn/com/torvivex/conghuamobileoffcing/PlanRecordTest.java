package cn.com.torvivex.conghuamobileoffcing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.com.torvivex.conghuamobileoffcing.activity.CreateWorkPlanActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.EditWorkPlanActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.EditWorkRecordActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.ImgListDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkPlanActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkPlanDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkRecordActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkRecordDetailActivity_;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void planListPagesAndOpensDetailEditAndCreate() {
        WorkPlanActivity_ list = start(new Intent(RuntimeEnvironment.getApplication(), WorkPlanActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 10);
        assertEquals("法律援助", text(row(rv, 0), R.id.tv_workPlanInfo_content));
        assertEquals("2026-12-21", text(row(rv, 0), R.id.tv_workPlanInfo_time));
        row(rv, 10);
        waitFor(() -> rv.getAdapter().getItemCount() == 13); // 12 plans and the load-more row
        assertEquals("法律咨询", text(row(rv, 11), R.id.tv_workPlanInfo_content));

        row(rv, 0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(WorkPlanDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("P112", detail.getStringExtra("intent_id"));
        Activity d = start(detail);
        waitFor(() -> "东岭村广场".equals(text(d, R.id.tv_planDetail_workPlace)));
        assertTrue(((CheckBox) d.findViewById(R.id.cb_planDetail_timePeriod2)).isChecked());
        assertEquals(1, images(d, R.id.ll_planDetail_remarksLayout).size());

        row(rv, 1).findViewById(R.id.tv_plan_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditWorkPlanActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals("P111", edit.getStringExtra("intent_id"));
        click(list, R.id.toolbar_right_layout);
        assertEquals(CreateWorkPlanActivity_.class.getName(), next(list).getClass().getName());
    }

    @Test
    public void planCreatedWithPickedImageAndListReloaded() throws Exception {
        WorkPlanActivity_ list = start(new Intent(RuntimeEnvironment.getApplication(), WorkPlanActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        waitFor(() -> rv.getAdapter().getItemCount() > 10);
        click(list, R.id.toolbar_right_layout);
        Activity c = next(list);
        RecyclerView types = c.findViewById(R.id.et_editPlan_workPlanType);
        waitFor(() -> types.getAdapter().getItemCount() == 4);
        assertTrue(checkBox(c, R.id.et_editPlan_workArea, 0).isChecked()); // the only area, ticked by itself
        pickDate(c, R.id.tv_editPlan_workTime);
        type(c, R.id.et_editPlan_workPlace, "石桥村文化室");
        click(c, R.id.cb_editPlan_timePeriod1);
        checkBox(c, R.id.et_editPlan_workPlanType, 2).performClick();
        type(c, R.id.ll_editPlan_remarks, "带图片的计划");
        photo("a.jpg");

        images(c, R.id.ll_editPlan_remarksLayout).get(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(0);
        files.getAdapter().getView(0, null, files).performClick();
        root.getChildAt(2).performClick(); // 完成
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, visible(images(c, R.id.ll_editPlan_remarksLayout)));

        click(c, R.id.bt_planEdit_commit);
        waitFor(c::isFinishing);
        JSONObject plan = newest("plans");
        assertEquals("石桥村文化室", plan.getString("WorkPlace"));
        assertEquals("T03", plan.getString("WorkPlanType"));
        assertEquals("D010", plan.getString("WorkArea"));
        assertEquals(1, plan.getIntValue("TimePeriod"));
        assertEquals(1, imagesOf(plan.getString("ID")));
        waitFor(() -> "石桥村文化室".equals(text(row(rv, 0), R.id.tv_workPlanInfo_place)));

        Activity d = start(new Intent(RuntimeEnvironment.getApplication(), WorkPlanDetailActivity_.class)
                .putExtra("intent_id", plan.getString("ID")));
        waitFor(() -> images(d, R.id.ll_planDetail_remarksLayout).size() == 1);
    }

    @Test
    public void planFormRefusesEachMissingFieldInOrder() {
        Activity c = start(new Intent(RuntimeEnvironment.getApplication(), CreateWorkPlanActivity_.class));
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.et_editPlan_workArea)).getAdapter().getItemCount() == 1);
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
        checkBox(c, R.id.et_editPlan_workArea, 0).performClick();
        click(c, R.id.bt_planEdit_commit);
        waitForToast("请选择最少一个地区");
        settle();
        assertEquals(12, server.list("plans").size());
        assertFalse(c.isFinishing());
    }

    @Test
    public void planEditedDeletingStoredImageAndUploadingOnlyTheNewOne() throws Exception {
        Activity e = start(new Intent(RuntimeEnvironment.getApplication(), EditWorkPlanActivity_.class).putExtra("intent_id", "P112"));
        waitFor(() -> "东岭村广场".equals(((TextView) e.findViewById(R.id.et_editPlan_workPlace)).getText().toString()));
        assertEquals("2026-12-21", text(e, R.id.tv_editPlan_workTime));
        assertTrue(((CheckBox) e.findViewById(R.id.cb_editPlan_timePeriod2)).isChecked());
        assertTrue(checkBox(e, R.id.et_editPlan_workPlanType, 3).isChecked());
        assertEquals(2, visible(images(e, R.id.ll_editPlan_remarksLayout)));

        images(e, R.id.ll_editPlan_remarksLayout).get(0).performClick();
        Activity viewer = startParcelled(shadowOf(e).getNextStartedActivity());
        deleteInViewer(viewer);
        waitFor(() -> server.find("images", "IP112") == null);
        assertEquals(1, visible(images(e, R.id.ll_editPlan_remarksLayout)));

        images(e, R.id.ll_editPlan_remarksLayout).get(0).performClick();
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo("b.jpg")))));
        type(e, R.id.et_editPlan_workPlace, "东岭镇司法所");
        checkBox(e, R.id.et_editPlan_workPlanType, 0).performClick();
        click(e, R.id.bt_planEdit_commit);
        waitFor(e::isFinishing);
        JSONObject plan = server.find("plans", "P112");
        assertEquals("东岭镇司法所", plan.getString("WorkPlace"));
        assertEquals("T04,T01", plan.getString("WorkPlanType"));
        assertEquals(12, server.list("plans").size());
        assertEquals(1, imagesOf("P112"));
    }

    @Test
    public void planPublishedAsPublicRecord() {
        Activity d = start(new Intent(RuntimeEnvironment.getApplication(), WorkPlanDetailActivity_.class).putExtra("intent_id", "P111"));
        waitFor(() -> "东岭镇政府".equals(text(d, R.id.tv_planDetail_workPlace)));
        click(d, R.id.tv_planDetail_publish);
        press(DialogInterface.BUTTON_NEGATIVE); // 公开
        waitForToast("提交成功");
        assertTrue(d.isFinishing());
        JSONObject record = newest("records");
        assertEquals("U004", record.getString("LawyerID"));
        assertEquals("2026-12-20", record.getString("PlanWorkTime"));
        assertEquals("东岭镇政府", record.getString("WorkPlace"));
        assertEquals("T01,T03", record.getString("WorkPlanType"));
        assertEquals(1, record.getIntValue("IsPublic"));
    }

    @Test
    public void recordListOpensDetailThatPublishesAgain() {
        WorkRecordActivity_ list = start(new Intent(RuntimeEnvironment.getApplication(), WorkRecordActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals("法律援助", text(row(rv, 0), R.id.tv_workPlanInfo_content));
        row(rv, 0).performClick();
        Activity d0 = next(list);
        waitFor(() -> images(d0, R.id.ll_recordDetail_remarksLayout).size() == 1);

        row(rv, 1).performClick();
        Activity d = next(list);
        waitFor(() -> "东岭村广场".equals(text(d, R.id.tv_recordDetail_workPlace)));
        assertTrue(checkBox(d, R.id.et_recordDetail_workPlanType, 0).isChecked());
        click(d, R.id.btn_recordDetail_commit);
        press(DialogInterface.BUTTON_POSITIVE); // 不公开
        waitForToast("提交成功");
        JSONObject record = newest("records");
        assertEquals("T01,T03", record.getString("WorkPlanType"));
        assertEquals("2026-11-23", record.getString("PlanWorkTime"));
        assertEquals(0, record.getIntValue("IsPublic"));
    }

    @Test
    public void recordCreatedWithTodayImageAndListReloaded() throws Exception {
        WorkRecordActivity_ list = start(new Intent(RuntimeEnvironment.getApplication(), WorkRecordActivity_.class));
        RecyclerView rv = list.findViewById(R.id.rl_planRecord_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        click(list, R.id.toolbar_right_layout);
        Activity c = next(list);
        assertEquals(EditWorkRecordActivity_.class, c.getClass());
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        assertEquals(today, text(c, R.id.tv_editRecord_workTime));
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.et_editRecord_workPlanType)).getAdapter().getItemCount() == 4);
        type(c, R.id.et_editRecord_workPlace, "新塘村委会");
        checkBox(c, R.id.et_editRecord_workPlanType, 1).performClick();
        images(c, R.id.ll_workRecord_remarksLayout).get(0).performClick();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo("c.jpg")))));
        click(c, R.id.iv_editRecord_Commit);
        press(DialogInterface.BUTTON_NEGATIVE); // 公开
        waitFor(c::isFinishing);
        JSONObject record = newest("records");
        assertEquals(today, record.getString("PlanWorkTime"));
        assertEquals("T02", record.getString("WorkPlanType"));
        assertEquals("D010", record.getString("WorkArea"));
        assertEquals(1, record.getIntValue("IsPublic"));
        assertEquals(1, imagesOf(record.getString("ID")));
        waitFor(() -> rv.getAdapter().getItemCount() == 7 && "新塘村委会".equals(text(row(rv, 0), R.id.tv_workPlanInfo_place)));
    }

    @Test
    public void pickedImageDeletedInViewerIsGoneFromTheForm() throws Exception {
        Activity c = start(new Intent(RuntimeEnvironment.getApplication(), CreateWorkPlanActivity_.class));
        String a = photo("a.jpg");
        String b = photo("b.jpg");
        images(c, R.id.ll_editPlan_remarksLayout).get(0).performClick();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(a, b))));
        assertEquals(3, visible(images(c, R.id.ll_editPlan_remarksLayout)));

        images(c, R.id.ll_editPlan_remarksLayout).get(0).performClick();
        Activity viewer = startParcelled(shadowOf(c).getNextStartedActivity());
        deleteInViewer(viewer);
        assertFalse(viewer.isFinishing());
        assertEquals(2, visible(images(c, R.id.ll_editPlan_remarksLayout)));

        images(c, R.id.ll_editPlan_remarksLayout).get(0).performClick();
        Intent again = shadowOf(c).getNextStartedActivity();
        assertEquals(Arrays.asList(b), again.getSerializableExtra("imgPaths"));
    }

    // ------------------------------------------------------------------ helpers

    /** The row at pos, after laying the list out tall enough to bind every row (and the load-more row). */
    private static View row(RecyclerView rv, int pos) {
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

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The image slots the screen adds in rows under the given layout. */
    private static List<View> images(Activity a, int layoutId) {
        ViewGroup box = a.findViewById(layoutId);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) box.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                out.add(line.getChildAt(j));
            }
        }
        return out;
    }

    private static int visible(List<View> views) {
        int n = 0;
        for (View v : views) {
            n += v.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static void pickDate(Activity a, int id) {
        click(a, id);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest dialog (its click is handled on the main looper). */
    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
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
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return start(copy);
    }

    /** A small real image in external storage's DCIM folder, where the picker looks. */
    private static String photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.copy(new File("stubs/server/seed/images/sample1.jpg").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f.getAbsolutePath();
    }

    private static JSONObject newest(String key) {
        List<JSONObject> rows = server.list(key);
        return rows.get(rows.size() - 1);
    }

    private static int imagesOf(String dataKey) {
        int n = 0;
        for (JSONObject img : server.list("images")) {
            n += dataKey.equals(img.getString("DataKey")) ? 1 : 0;
        }
        return n;
    }
}
