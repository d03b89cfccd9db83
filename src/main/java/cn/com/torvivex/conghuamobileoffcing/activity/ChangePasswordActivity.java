/*
 * Changes the logged-in user's password. The confirm click checks that the new password and its
 * confirmation match, then sends the old and new passwords with MyConfig.userID as a GET query to
 * the ChangePassword endpoint. The screen closes only when the server reports success.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends AppCompatActivity {

    @ViewById(R.id.ed_lawyerInfo_password)
    EditText mOldPassword;
    @ViewById(R.id. ed_lawyerInfo_newPassword)
    EditText mNewPassword;
    @ViewById(R.id.ed_lawyerInfo_passwordConfirm)
    EditText mConfirm;

    /**
     * Nothing to set up here; the three fields are read only when confirm is clicked.
     */
    @AfterViews void init() {
    }
    @Click(R.id.iv_lawyerInfo_back)
    void finishPage() {
        finish();
    }
    @Click(R.id.tv_lawyerInfo_confirm)
    void changeLawyerInfo() {
        String password = mOldPassword.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String passwordConfirm = mConfirm.getText().toString();
        // Only the two new entries are compared here. The old password is not checked locally and
        // empty strings pass, so two empty fields that match still go to the server.
        if(!newPassword.equals(passwordConfirm)) {
            Toast.makeText(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            // Both passwords are URI-encoded so characters such as &, = or spaces stay inside
            // their own parameter; the user id is inserted as it is.
            String params = String.format("?id=%s&password=%s&newPassword=%s", MyConfig.userID, Uri.encode(password), Uri.encode(newPassword));
            String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/ChangePassword").concat(params);
            // the query carries the passwords, so only the endpoint is logged
            LogUtils.logi("path =" + Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/ChangePassword"));
            OkHttpUtils.get()
                    .url(path)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failure is only logged, and the user gets no message.
                            LogUtils.logi("onError " + e.toString());
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.logi("response " + response);
                            JSONObject object = JSONObject.parseObject(response);
                            Boolean isSuccess = object.getBoolean("IsSuccess");
                            String message = object.getString("Message");
                            // On success the server's Message is toasted before finish; a false
                            // IsSuccess keeps the screen open without showing it.
                            if(isSuccess) {
                                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });

        }


    }
}
