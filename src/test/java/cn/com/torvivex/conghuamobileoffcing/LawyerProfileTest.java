/*
 * Checks the lawyer's own profile screen, opened from the home screen, against the server's record
 * U004. Covered are the fields shown, uploading a new head image, editing one contact field,
 * changing the password, and text with URL-special characters. One test replaces the OkHttpUtils
 * client with an interceptor that answers every POST with a reply that has no success field.
 * Outcomes are checked both in the UI, through toasts, finishing screens and shown text, and in
 * the server's stored records.
 */
package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static cn.com.torvivex.conghuamobileoffcing.LegalServiceTest.openHome;
import static cn.com.torvivex.conghuamobileoffcing.LegalServiceTest.putImage;
import static cn.com.torvivex.conghuamobileoffcing.LegalServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The lawyer's profile: shown fields, head image, contact fields and password. */
public class LawyerProfileTest extends AppTest {

    private static Activity openProfile() {
        Activity home = openHome();
        // The profile opens from the home screen's user-info entry.
        click(home, R.id.ll_act_myuserinfo);
        Activity profile = next(home);
        // The name appearing marks the end of the profile load, so later reads see server data.
        waitFor(() -> "陈律师".equals(text(profile, R.id.tv_lawyerInfo_name)));
        return profile;
    }

    private static JSONObject lawyer() {
        // The record the assertions read back after each change.
        return server.find("lawyers", "U004");
    }

    @Test
    public void profileShowsTheLawyerAndTakesANewHeadImage() throws Exception {
        Activity profile = openProfile();
        assertEquals("男", text(profile, R.id.tv_lawyerInfo_sex));
        assertEquals("13800138000", text(profile, R.id.tv_lawyerInfo_phone));
        assertEquals("东岭法律服务所", text(profile, R.id.tv_lawyerInfo_unit));
        assertEquals("东岭镇人民路8号", text(profile, R.id.tv_lawyerInfo_address));
        assertEquals("chenls@example.com", text(profile, R.id.tv_lawyerInfo_email));

        putImage();
        click(profile, R.id.ll_changeUserImg);
        pickImage(profile);
        waitForToast("头像修改成功");
        String head = lawyer().getString("HeadImg");
        // A successful upload replaces the old image ID, and the new image record's DataKey points
        // back to the lawyer.
        assertNotEquals("LI101", head);
        assertEquals("U004", server.find("images", head).getString("DataKey"));
    }

    @Test
    public void headImageReplyWithoutSuccessFieldKeepsTheProfileOpen() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        // The interceptor answers every POST itself with HTTP 200 and JSON holding only a Message
        // field, while other requests reach the server as usual.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            if (!"POST".equals(chain.request().method())) {
                return chain.proceed(chain.request());
            }
            // The flag is set before the reply is built, so the wait below knows the upload
            // request was made.
            answered.set(true);
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"Message\":\"服务器错误\"}")).build();
        }).build());
        Activity profile = openProfile();
        putImage();
        click(profile, R.id.ll_changeUserImg);
        pickImage(profile);
        waitFor(answered::get);
        settle();
        // Without the success field the screen stays open and the stored head image is unchanged.
        assertFalse(profile.isFinishing());
        assertEquals("LI101", lawyer().getString("HeadImg"));
    }

    @Test
    public void contactFieldIsEditedAfterItsCheck() {
        Activity profile = openProfile();
        click(profile, R.id.rl_changeLawyerInfo_Phone);
        Activity edit = next(profile);
        assertEquals("电话", text(edit, R.id.tv_lawyerInfo_type1));
        assertEquals("新号码", text(edit, R.id.tv_lawyerInfo_type2));
        assertEquals("13800138000", text(edit, R.id.tv_lawyerInfo_change));
        // Ten digits fail the phone check with a toast and no request. The eleven digits below
        // pass.
        type(edit, R.id.et_lawyerInfo_change, "1391111222");
        click(edit, R.id.tv_lawyerInfo_confirm);
        assertEquals("请输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_lawyerInfo_change, "13911112222");
        click(edit, R.id.tv_lawyerInfo_confirm);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("13911112222", lawyer().getString("MobilePhone"));
        // Only the edited field is written, and the address stays as it was.
        assertEquals("东岭镇人民路8号", lawyer().getString("Address"));
        // The profile screen shows the new number once the edit screen closes.
        assertEquals("13911112222", text(profile, R.id.tv_lawyerInfo_phone));
    }

    @Test
    public void passwordIsChangedWhenBothNewOnesMatch() {
        Activity profile = openProfile();
        click(profile, R.id.rl_changeLawyerInfo_password);
        Activity change = next(profile);
        type(change, R.id.ed_lawyerInfo_password, "123456");
        type(change, R.id.ed_lawyerInfo_newPassword, "654321");
        // The confirmation differs from the new password in its last digit, so the mismatch toast
        // appears and nothing is sent.
        type(change, R.id.ed_lawyerInfo_passwordConfirm, "654322");
        click(change, R.id.tv_lawyerInfo_confirm);
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(change, R.id.ed_lawyerInfo_passwordConfirm, "654321");
        click(change, R.id.tv_lawyerInfo_confirm);
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("654321", server.find("users", "U004").getString("Password"));
    }

    @Test
    public void addressAndPasswordsWithUrlCharactersReachTheServerAsTyped() {
        Activity profile = openProfile();
        // The stored password holds & and #, so the old-password check succeeds only if those
        // characters arrive unchanged.
        server.find("users", "U004").put("Password", "12&34#5");
        click(profile, R.id.rl_changeLawyerInfo_address);
        Activity edit = next(profile);
        // &, #, + and space are separators or encoded spaces in URL-encoded data, so they arrive
        // intact only if each is escaped.
        type(edit, R.id.et_lawyerInfo_change, "人民路8号&9号#2 A+B");
        click(edit, R.id.tv_lawyerInfo_confirm);
        waitForToast("修改成功");
        assertEquals("人民路8号&9号#2 A+B", lawyer().getString("Address"));
        // Changing the address leaves the email untouched.
        assertEquals("chenls@example.com", lawyer().getString("Email"));

        click(profile, R.id.rl_changeLawyerInfo_password);
        Activity change = next(profile);
        type(change, R.id.ed_lawyerInfo_password, "12&34#5");
        type(change, R.id.ed_lawyerInfo_newPassword, "a+b c&d#e");
        type(change, R.id.ed_lawyerInfo_passwordConfirm, "a+b c&d#e");
        click(change, R.id.tv_lawyerInfo_confirm);
        waitForToast("密码修改成功");
        assertEquals("a+b c&d#e", server.find("users", "U004").getString("Password"));
    }
}
