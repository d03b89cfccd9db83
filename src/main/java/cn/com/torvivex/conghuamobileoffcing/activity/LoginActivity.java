/*
 * Runs the login screen: saved credentials are read from preferences into two fields, the fields
 * and button are sized from screen metrics, and small clear buttons appear while a field holds
 * text. A tap on the login button posts a message to a main-thread handler, which runs login().
 * login() checks for empty input, sends both values as query parameters in an OkHttpUtils GET, and
 * shows a progress dialog until the callback runs. On success it saves the credentials, copies the
 * parsed user data into static MyConfig fields and replaces itself with MainActivity. A network
 * receiver stays registered from onCreate to onDestroy and is the target of the broadcast sent
 * when the request fails.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.MainPageBean;
import cn.com.torvivex.conghuamobileoffcing.broadcast.NetWorkReceiver;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.Pref_utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;

/**
 * Also acts as a checked-change listener: while a compound button reporting to it is checked, both
 * input fields are disabled.
 */
public class LoginActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {


    /**
     * One listener instance serves the login button and both clear buttons, and tells them apart
     * by view id.
     */
    private MyListener mListener;
    private Button mLogin_btn;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private NetWorkReceiver networkReceiver;

    //控件的适配用的比例参数
    private final double EDITTEXT_HEIGHT_SCALE = 0.07;
    /**
     * Fractions of the screen size; for example, a 1920 px tall screen gives edit fields of
     * (int)(1920 * 0.07) = 134 px.
     */
    private final double LOGIN_BTN_SCALE = 0.07;

    /**
     * Set in onCreate before initViews runs, because initViews reads this field.
     */
    private DisplayMetrics metrics;

    /**
     * These start with the saved values; login() overwrites them with the field text, and the
     * success callback saves whatever they hold then.
     */
    private String user_ID = ""; //用户名
    private String user_password = ""; //密码
    //保存的首选项key
    private final String PREKEY_USER_ID = "userId";
    /**
     * The same keys are used for reading in onCreate and for writing after a successful login, so
     * the two must match.
     */
    private final String PREKEY_PASSWORD = "password";
    /**
     * Built once in initViews; every branch of the request callback dismisses it again.
     */
    private Dialog progressDialog;

    private EditText userID;
    private EditText password;
    private String login_path;
    private FrameLayout cleanUserName;
    private FrameLayout cleanPassWord;

    /**
     * Any message runs login(), whatever its what value. The no-argument Handler binds to the
     * creating thread's looper, which here is the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            login();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        metrics = CMOApplication.getMetrics();
        // An empty string is the default when nothing is stored, and initViews hides the clear
        // buttons for empty values.
        user_ID = Pref_utils.getString(getApplicationContext(), PREKEY_USER_ID, "");
        user_password = Pref_utils.getString(getApplicationContext(), PREKEY_PASSWORD, "");

        mListener = new MyListener();

        initViews();
        networkReceiver = new NetWorkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(MyConfig.BROADCAST_ACTION_NETWORKINFO));


    }

    private void initViews() {
        // This local copy shadows the field and is used only for the button height below.
        DisplayMetrics metrics = CMOApplication.getMetrics();
        FrameLayout.LayoutParams btnParams = null;
        int editText_height = (int) (this.metrics.heightPixels * EDITTEXT_HEIGHT_SCALE);
        // A width of 0 with weight 1 lets the LinearLayout give the field all remaining horizontal
        // space.
        LinearLayout.LayoutParams EditTextParams = new LinearLayout.LayoutParams(0, editText_height);
        EditTextParams.weight = 1;
        userID = (EditText) findViewById(R.id.et_user);
        userID.setHint(R.string.user_name);
        userID.setSingleLine(true);
        userID.setLayoutParams(EditTextParams);
        userID.setText(user_ID);
        // The watcher is added after setText, so the restored text does not trigger it; the clear
        // buttons' visibility is set directly further down instead.
        userID.addTextChangedListener(userNameWatcher);
        password = (EditText) findViewById(R.id.et_password);
        password.setHint(R.string.password);
        password.setSingleLine(true);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setText(user_password);
        // The same params object was already given to userID, so this margin change is made on the
        // instance that both fields hold.
        EditTextParams.setMargins(0, 1, 0, 0);
        password.setLayoutParams(EditTextParams);
        password.addTextChangedListener(passWordWatcher);

        double btn_width_scale = 0.11159;
        // The button height follows screen width; a 1080 px wide screen gives (int)(1080 *
        // 0.11159) = 120 px.
        btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.widthPixels * btn_width_scale));
        mLogin_btn = (Button) findViewById(R.id.btn_login);
        mLogin_btn.setLayoutParams(btnParams);
        mLogin_btn.setOnClickListener(mListener);

        FrameLayout.LayoutParams btm_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (this.metrics.heightPixels * 0.07));

        btm_params.setMargins(0, (int) (0 * this.metrics.density), 0, 0);


        //editText中的清除文字按钮
        cleanUserName = (FrameLayout) findViewById(R.id.fl_login_clean_username);

        if ("".equals(user_ID)) {
            cleanUserName.setVisibility(View.INVISIBLE);
        } else {
            cleanUserName.setVisibility(View.VISIBLE);
        }

        cleanUserName.setOnClickListener(mListener);
        cleanPassWord = (FrameLayout) findViewById(R.id.fl_login_clean_password);

        if ("".equals(user_password)) {
            cleanPassWord.setVisibility(View.INVISIBLE);
        } else {
            cleanPassWord.setVisibility(View.VISIBLE);
        }
        cleanPassWord.setOnClickListener(mListener);


        //正在登录的对话框
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Back can close the dialog, but nothing cancels the request, so its callbacks still run
        // and dismiss it again.
        progressDialog.setCancelable(true);
        // A transparent window background leaves only the dialog layout visible.
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("登录中，请稍候");

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //选中后输入框设置为不可编辑
        if (isChecked) {
            userID.setEnabled(false);
            password.setEnabled(false);

        } else {
            userID.setEnabled(true);
            password.setEnabled(true);
        }
    }

    private void login() {
        // The fields are read at tap time, so edits made after the prefill are what gets sent and
        // later saved.
        user_ID = userID.getText().toString();
        user_password = password.getText().toString();

        // Both-empty is checked first so the user sees one combined message instead of only the
        // username one.
        if ("".equals(user_ID) && "".equals(user_password)) {
            Toast.makeText(this, R.string.toast_un_and_pw_null, Toast.LENGTH_SHORT).show();
        } else if ("".equals(user_ID)) {
            Toast.makeText(this, R.string.toast_username_null, Toast.LENGTH_SHORT).show();
        } else if ("".equals(user_password)) {
            Toast.makeText(this, R.string.toast_password_null, Toast.LENGTH_SHORT).show();
        } else {
            // Uri.encode percent-encodes the values so characters in them cannot break the query
            // string; "a b&c" becomes "a%20b%26c".
            String params = String.format(Cmoapi.USER_LOGIN_PARAMS, Uri.encode(user_ID), Uri.encode(user_password));
            String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/Login").concat(params);

            progressDialog.show();

            // Only the base path is logged, without the parameters that carry the credentials.
            LogUtils.logi("path =" + Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/Login"));
            OkHttpUtils
                    .get()//
                    .url(path)//
                    .build()//
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int i) {

                            LogUtils.logi("onError" + e.toString());
                            progressDialog.dismiss();
                            // Sends the same action the receiver registered in onCreate listens
                            // for.
                            sendBroadcast(new Intent(MyConfig.BROADCAST_ACTION_NETWORKINFO));

                        }

                        @Override
                        public void onResponse(String response, int i) {
                            LogUtils.logi("返回的信息" + response);
                            // The body is read generically for the "IsSuccess" flag and the
                            // "Message" text, and is parsed a second time into MainPageBean only
                            // on success.
                            JSONObject object = JSON.parseObject(response);
                            String message = object.getString("Message");
                            boolean isLogin = object.getBoolean("IsSuccess");
                            if (isLogin) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.toast_loginOK, Toast.LENGTH_SHORT).show();
                                // Credentials are saved only after the server reports success, so
                                // the next launch prefills the last accepted pair.
                                Pref_utils.putString(getApplicationContext(), PREKEY_USER_ID, user_ID);
                                Pref_utils.putString(getApplicationContext(), PREKEY_PASSWORD, user_password);
                                MainPageBean mainPageBean = JSON.parseObject(response, MainPageBean.class);
                                // The static MyConfig fields are filled before MainActivity
                                // starts, so the new screen can read them.
                                MyConfig.userMenu = mainPageBean;
                                MyConfig.userID = mainPageBean.getID();
                                MyConfig.userDeptName = mainPageBean.getDeptName();
                                MyConfig.userDeptLevel = mainPageBean.getDeptLevel();
                                MyConfig.userDeptID = mainPageBean.getDeptID();
                                MyConfig.workID = mainPageBean.getWorkID();
                                Intent toMainActivity = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(toMainActivity);
                                // Finishing removes the login screen, so Back from MainActivity
                                // does not return here.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                        }
                    });
        }
    }

    /**
     * Produces the 16-byte MD5 digest as 32 lowercase hex characters; getBytes() uses the platform
     * default charset.
     */
    public String getMd5FormString(String plaintext) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(plaintext.getBytes());// 使用指定的字节更新摘要
        byte[] digest = md5.digest();// 通过执行诸如填充之类的最终操作完成哈希计算。
        String ciphertext = toHexString(digest);
        return ciphertext;
    }

    /**
     * 将byte转为16进制
     *
     * @param data
     * @return String
     */
    public static String toHexString(byte[] data) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking turns the signed byte into 0 to 255; byte -1 becomes 255 and prints as "ff".
            int value = data[i] & 0xFF;
            // Pads one-digit values so every byte takes exactly two characters: 10 gives "0a", not
            // "a".
            if (value < 16) {
                // 如果是个位数的话，要在前面补零
                strbuf.append("0");
            }
            strbuf.append(Integer.toHexString(value));
        }
        return strbuf.toString();
    }

    private class MyListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    // A zero delay still queues the message, so login() runs on a later pass of
                    // the UI loop rather than inside the click handler.
                    mHandler.sendEmptyMessageDelayed(-1, 0);
                    break;
                case R.id.fl_login_clean_username:
                    if (userID != null) {
                        userID.setText("");
                    }
                    break;
                case R.id.fl_login_clean_password:
                    if (password != null) {
                        password.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private TextWatcher userNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //输入内容后显示清除按钮
            if (start > 0) {
                cleanUserName.setVisibility(View.VISIBLE);
            } else if (start == 0 && count == 1) {
                cleanUserName.setVisibility(View.VISIBLE);
            } else {
                cleanUserName.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher passWordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the same start and count rules as the username watcher, applied to the password
            // clear button.
            if (start > 0) {
                cleanPassWord.setVisibility(View.VISIBLE);
            } else if (start == 0 && count == 1) {
                cleanPassWord.setVisibility(View.VISIBLE);
            } else {
                cleanPassWord.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        unregisterReceiver(networkReceiver);
    }


}
