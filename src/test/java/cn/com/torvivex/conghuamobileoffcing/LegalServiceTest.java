/*
 * Robolectric tests drive the lawyer's legal consulting screens against the inherited stub
 * `server`, then read its JSON records back to check what the app stored. The static helpers open
 * the home list, find rows and texts, start the conversation screen for a question id, and place a
 * JPEG where the image picker can find it. Each test starts either from `openHome` or from `login`
 * followed by `detail`. Tests that change server data, such as a question's text or the lawyer
 * record, do so between screen actions so the next reload shows the change. The tall screen
 * qualifier on the class leaves room for many list rows.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import cn.com.torvivex.conghuamobileoffcing.activity.LegalConsultingDetailActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lawyer's legal consulting: home list, publish toggle, conversation and ending a consultation. */
@Config(qualifiers = "h3000dp")
public class LegalServiceTest extends AppTest {

    /** Logs in as the lawyer and opens 法律服务 from the menu. */
    static Activity openHome() {
        Activity home = menu("lvshi01", "Org08");
        // More than 10 items means the first load has arrived. Tests that need the second page
        // wait for exactly 13.
        waitFor(() -> list(home).getAdapter().getItemCount() > 10);
        return home;
    }

    static RecyclerView list(Activity home) {
        return (RecyclerView) home.findViewById(R.id.ll_legal_list);
    }

    /**
     * `findViewHolderForAdapterPosition` returns null for a position that has not been bound yet.
     * `settle` runs first so that pending layout and loads finish and `.itemView` does not throw.
     */
    static View row(Activity home, int position) {
        settle();
        return list(home).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view finds an id anywhere in the activity's window, including the
     * toolbar.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns the server's record for a question id. Tests edit it before a reload and read it
     * after an action to see what the app sent.
     */
    static JSONObject question(String id) {
        return server.find("legal_questions", id);
    }

    /**
     * Opens the conversation directly, without the home list. The question id goes under
     * `intent_id` and `intent_tag` is set to 0.
     */
    static Activity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LegalConsultingDetailActivity_.class);
        intent.putExtra("intent_id", id);
        intent.putExtra("intent_tag", 0);
        Activity detail = start(intent);
        // At least one child means the conversation has been loaded and drawn.
        waitFor(() -> bubbles(detail).getChildCount() > 0);
        return detail;
    }

    static ViewGroup bubbles(Activity detail) {
        // Holds one child per conversation entry. Tests address messages by child index: 0 is the
        // question, and later indexes are answers and images.
        return (ViewGroup) detail.findViewById(R.id.ll_legal_detail);
    }

    /** Grants the picker's permissions and puts a real JPEG into the DCIM folder. */
    static void putImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting on the shadow application lets permission checks pass without a system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // `REPLACE_EXISTING` stops `Files.copy` from throwing when photo.jpg is already there from
        // an earlier call.
        Files.copy(Paths.get("stubs/server/seed/images/sample2.jpg"), new File(dir, "photo.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void homeListShowsTheLawyerAndAllQuestionsWithBadges() throws Exception {
        Activity home = openHome();
        waitFor(() -> "陈律师".equals(text(home, R.id.tv_lgeal_userName)));
        // the first page and the second one, loaded at the list's end
        waitFor(() -> list(home).getAdapter().getItemCount() == 13);
        View first = row(home, 0);
        assertEquals("李秀英", text(first, R.id.tv_legalQuesting_name));
        assertEquals("东岭村三组", text(first, R.id.tv_legalQuesting_address));
        assertEquals("儿子不尽赡养义务，我能起诉他吗？", text(first, R.id.tv_legalQuesting_questing));
        assertEquals("2024-05-20 09:00:00", text(first, R.id.tv_legalQuesting_creatTime));
        // waiting time to the first reply: 2 h, none yet, 10 h, 30 h
        assertEquals("", text(first, R.id.tv_legalQuesting_overtime));
        assertEquals("72小时", text(row(home, 1), R.id.tv_legalQuesting_overtime));
        assertEquals("8小时", text(row(home, 2), R.id.tv_legalQuesting_overtime));
        assertEquals("24小时", text(row(home, 3), R.id.tv_legalQuesting_overtime));
        assertEquals("冯雪", text(row(home, 11), R.id.tv_legalQuesting_name));
        // Row 4 is the finished consultation LQ105 (see the publish test), so only that row shows
        // the publish button.
        assertEquals(View.INVISIBLE, row(home, 0).findViewById(R.id.tv_legalQuesting_isPublicBtn).getVisibility());
        assertEquals(View.VISIBLE, row(home, 4).findViewById(R.id.tv_legalQuesting_isPublicBtn).getVisibility());

        // pull to refresh reloads from the server after its delay
        question("LQ101").put("Question", "补充：儿子常年在外地。");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.sr_legal_list);
        // `setRefreshing` does not call the refresh listener, so the test reads the private
        // listener field and calls `onRefresh` the way a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(refresh.isRefreshing());
        // `idleFor` advances the paused main looper clock by 1.5 s, so runnables posted with that
        // delay get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("补充：儿子常年在外地。", text(row(home, 0), R.id.tv_legalQuesting_questing));

        click(home, R.id.tv_return_workplan);
        // `getNextStartedActivity` removes the intent it returns, so the second check sees only
        // the intent from the second click. Class names are matched by suffix.
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".WorkPlanActivity_"));
        click(home, R.id.tv_return_workrecord);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".WorkRecordActivity_"));
    }

    @Test
    public void publishToggleSetsIsPublicOfAFinishedConsultation() {
        Activity home = openHome();
        assertEquals("公开", text(row(home, 4), R.id.tv_legalQuesting_isPublicBtn).trim());
        // Tapping the button opens a confirmation dialog. The change is only made once the
        // positive button is pressed.
        row(home, 4).findViewById(R.id.tv_legalQuesting_isPublicBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("公开成功");
        assertEquals(1, question("LQ105").getIntValue("IsPublic"));
        assertEquals("取消公开", text(row(home, 4), R.id.tv_legalQuesting_isPublicBtn));

        // The same button now withdraws publication, and the server flag goes back to 0.
        row(home, 4).findViewById(R.id.tv_legalQuesting_isPublicBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("已取消公开");
        assertEquals(0, question("LQ105").getIntValue("IsPublic"));
    }

    @Test
    public void textAndImageRepliesAppearInTheConversation() throws Exception {
        Activity home = openHome();
        row(home, 0).performClick();
        Activity detail = next(home);
        // Four children are expected: the question, a text answer, an image from the asker and an
        // image answer. The ids asserted below distinguish them.
        waitFor(() -> bubbles(detail).getChildCount() == 4);
        assertEquals("儿子不尽赡养义务，我能起诉他吗？", text(bubbles(detail).getChildAt(0), R.id.tv_legalAsk_ask));
        assertNotNull(bubbles(detail).getChildAt(1).findViewById(R.id.tv_legalFeedback_answer));
        assertNotNull(bubbles(detail).getChildAt(2).findViewById(R.id.iv_appeal_img));
        assertNotNull(bubbles(detail).getChildAt(3).findViewById(R.id.iv_legalFeedback_img));

        type(detail, R.id.et_legal_content, "请带上户口本到所里面谈。");
        click(detail, R.id.tv_legal_submitBtn);
        waitFor(() -> bubbles(detail).getChildCount() == 5);
        View last = bubbles(detail).getChildAt(4);
        assertEquals("请带上户口本到所里面谈。", text(last, R.id.tv_legalFeedback_answer));
        assertEquals("陈律师", text(last, R.id.tv_legalFeedback_name));
        // A sent reply clears the input box.
        assertEquals("", text(detail, R.id.et_legal_content));

        putImage();
        click(detail, R.id.iv_legal_submitImg);
        pickImage(detail);
        waitFor(() -> bubbles(detail).getChildCount() == 6);
        assertNotNull(bubbles(detail).getChildAt(5).findViewById(R.id.iv_legalFeedback_img));
        // Index 5 is the sixth message, the image just sent. Its `Content` holds the id of the
        // image record, and that record is keyed to the question.
        JSONObject sent = question("LQ101").getJSONArray("Messages").getJSONObject(5);
        assertEquals(1, sent.getIntValue("MsgType"));
        JSONObject image = server.find("images", sent.getString("Content"));
        assertEquals("LQ101", image.getString("DataKey"));
    }

    @Test
    public void aTooLongReplyIsRefused() {
        login("lvshi01");
        Activity detail = detail("LQ102");
        // `new char[201]` holds 201 NUL characters. `replace` turns them into 201 copies of one
        // character, one over the 200 limit.
        type(detail, R.id.et_legal_content, new String(new char[201]).replace('\0', '字'));
        click(detail, R.id.tv_legal_submitBtn);
        assertEquals("发送的内容不能大于200字", ShadowToast.getTextOfLatestToast());
        // Settling first lets any request finish before the count, so the single stored message
        // proves that nothing was sent.
        settle();
        assertEquals(1, question("LQ102").getJSONArray("Messages").size());
    }

    @Test
    public void aFinishedConsultationShowsItsTypeReasonAndEvaluationReadOnly() {
        login("lvshi01");
        Activity detail = detail("LQ105");
        settle();
        // A finished consultation hides both the reply box and the toolbar action, which makes it
        // read-only.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_legal_replyLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.toolbar_right_smallText).getVisibility());
        assertTrue(((CheckBox) withText(bubbles(detail), "离婚纠纷")).isChecked());
        assertFalse(((CheckBox) withText(bubbles(detail), "婚姻家庭")).isChecked());
        assertTrue(((CheckBox) withText(bubbles(detail), "问题已解答")).isChecked());
        assertEquals("5.0", text(detail, R.id.tv_evaluate_score));
    }

    @Test
    public void endingNeedsATypeAndAReasonThenReloadsTheHomeList() {
        Activity home = openHome();
        // Row 1 is LQ102, which has one message and is still open.
        row(home, 1).performClick();
        Activity detail = next(home);
        waitFor(() -> bubbles(detail).getChildCount() == 1);
        View right = detail.findViewById(R.id.toolbar_right_layout);
        assertEquals("结束咨询", text(detail, R.id.toolbar_right_smallText));
        // The first press switches the screen to choosing a category and a reason, and the reply
        // box is hidden. A second press with only a category ticked is refused with a toast.
        right.performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_legal_replyLayout).getVisibility());
        settle();
        withText(bubbles(detail), "工伤").performClick();
        right.performClick();
        assertEquals("请选择咨询的分类及原因", ShadowToast.getTextOfLatestToast());
        withText(bubbles(detail), "问题已解答").performClick();
        right.performClick();
        waitForToast("咨询已结束");
        assertTrue(detail.isFinishing());
        JSONObject q = question("LQ102");
        // The ticked labels are stored as codes, and the status changes to 2.
        assertEquals(2, q.getIntValue("Status"));
        assertEquals("LT022", q.getString("AdviceType"));
        assertEquals("LR01", q.getString("FinishReason"));
        // The home list reloads, and row 1 now shows the publish button that only finished rows
        // have.
        waitFor(() -> View.VISIBLE == row(home, 1).findViewById(R.id.tv_legalQuesting_isPublicBtn).getVisibility());
    }

    @Test
    public void failedRefreshesStopTheSpinnerAndKeepTheList() throws Exception {
        Activity home = openHome();
        waitFor(() -> list(home).getAdapter().getItemCount() == 13);   // both pages
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.sr_legal_list);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(refresh);
        // Inside this block the refresh ends with the connection timeout toast, and the spinner
        // still stops.
        offline(() -> {
            pull.onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            waitFor(() -> !refresh.isRefreshing());
            assertEquals(home.getString(R.string.toast_con_timeout), ShadowToast.getTextOfLatestToast());
        });
        JSONObject me = server.find("lawyers", "U004");
        // Once the lawyer record is removed, the server refuses the list request. The 13 rows
        // already shown stay in place.
        server.remove("lawyers", me);   // the server refuses the list: 律师不存在
        pull.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(13, list(home).getAdapter().getItemCount());
    }
}
