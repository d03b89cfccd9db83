/*
 * Lets the user edit one field of a lawyer profile (phone, unit, address or email, chosen by the
 * intent_type extra) and save it to the server. The profile bean arrives as a sticky
 * InitLawyerPersonInfoEvent, which is delivered when onCreate registers with EventBus, so such an
 * event must already have been posted before this screen starts. init fills the labels and the
 * current value from that bean. The confirm click checks the length, writes the new value into the
 * same bean, sends every field in one GET request, and on success posts ChangeLawyerInfoEvent with
 * the bean and closes.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.LawyerPersonInfoBean;
import cn.com.torvivex.conghuamobileoffcing.eventbus.ChangeLawyerInfoEvent;
import cn.com.torvivex.conghuamobileoffcing.eventbus.InitLawyerPersonInfoEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_change_lawyerinfo)
public class ChangeLawyerInfoActivity extends AppCompatActivity {

    @ViewById(R.id.tv_lawyerInfo_change)
    TextView mOriginInfo;
    @Extra("intent_content")
    String mContent;
    @ViewById(R.id.et_lawyerInfo_change)
    EditText mChangeInfo;
    @ViewById(R.id.tv_lawyerInfo_type1)
    TextView mType1;
    @ViewById(R.id.tv_lawyerInfo_type2)
    TextView mType2;
    @Extra("intent_type")
    String mType;
    /**
     * Set only by initLawyerPersonInfo, and it is the very object carried by the event, so
     * changeLawyerInfo edits that shared bean in place.
     */
    private LawyerPersonInfoBean personInfoBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here runs before AndroidAnnotations binds the layout and calls init, and a
        // sticky event is handed over during register, so personInfoBean is already set when init
        // reads it.
        EventBus.getDefault().register(this);
    }
    @AfterViews void init() {
        // mContent is shown first, but each of the four known types overwrites it with the bean's
        // value; only an unrecognised mType leaves it on screen.
        mOriginInfo.setText(mContent);
        if("phone".equals(mType)) {
            mType1.setText("电话");
            mType2.setText("新号码");
            mOriginInfo.setText(personInfoBean.getMobilePhone());
            // Switches the phone input to the numeric keyboard, in line with the 11-character
            // check in changeLawyerInfo.
            mChangeInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if("unit".equals(mType)) {
            mType1.setText("单位");
            mType2.setText("新单位");
            mOriginInfo.setText(personInfoBean.getOffice());
        } else if("address".equals(mType)) {
            mType1.setText("地址");
            mType2.setText("新地址");
            mOriginInfo.setText(personInfoBean.getAddress());
        } else if("email".equals(mType)) {
            mType1.setText("邮箱");
            mType2.setText("新邮箱");
            mOriginInfo.setText(personInfoBean.getEmail());
        }
    }
    @Click(R.id.iv_lawyerInfo_back)
    void finishPage() {
        finish();
    }
    /**
     * Limits per type: a phone number must be exactly 11 characters (for example, 10 digits shows
     * a toast and returns with no request), a unit at most 50, an address and an email at most
     * 100. An accepted value goes into the bean before the request is sent, whatever the server
     * later answers. An unknown mType skips validation and resends the current values.
     */
    @Click(R.id.tv_lawyerInfo_confirm)
    void changeLawyerInfo() {
        String changeContent = mChangeInfo.getText().toString();
        if("phone".equals(mType)) {
            if(changeContent.length()!=11) {
                Toast.makeText(this, "请输入正确格式的手机号码", Toast.LENGTH_SHORT).show();
                return;
            } else{
                personInfoBean.setMobilePhone(changeContent);
            }

        } else if("unit".equals(mType)) {
            if(changeContent.length()>50) {
                Toast.makeText(this, "单位不能大于100字",Toast.LENGTH_SHORT).show();
                return;
            } else{
                personInfoBean.setOffice(changeContent);
            }
        } else if("address".equals(mType)) {
            if(changeContent.length()>100) {
                Toast.makeText(this, "地址长度不能大于100字",Toast.LENGTH_SHORT).show();
                return;
            } else{
                personInfoBean.setAddress(changeContent);
            }
        } else if("email".equals(mType)) {
            if(changeContent.length()>100){
                Toast.makeText(this, "邮箱不能大于100字",Toast.LENGTH_SHORT).show();
                return;
            } else{
                personInfoBean.setEmail(changeContent);
            }
        }
        LogUtils.logi("email =" + personInfoBean.getEmail());
        // All five profile fields are sent on every change, not just the edited one. Each text
        // value is URI-encoded so spaces, & or Chinese characters stay inside their own parameter,
        // while MyConfig.userID is inserted as it is.
        String params = String.format("?id=%s&mobilePhone=%s&office=%s&address=%s&email=%s", MyConfig.userID,Uri.encode(personInfoBean.getMobilePhone()),
        Uri.encode(personInfoBean.getOffice()),Uri.encode(personInfoBean.getAddress()),Uri.encode(personInfoBean.getEmail()));
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/ChangeLawyerInfo").concat(params);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is only logged; the screen stays open and no toast is
                        // shown.
                        LogUtils.logi("onError " + e.toString());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response " + response);
                        JSONObject object = JSONObject.parseObject(response);
                        Boolean isSuccess = object.getBoolean("IsSuccess");
                        String message = object.getString("Message");
                        // When IsSuccess is false the screen stays open and the server's Message
                        // is not shown.
                        if(isSuccess) {
                            Toast.makeText(ChangeLawyerInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Subscribers receive the same bean object, which now holds the new
                            // value.
                            EventBus.getDefault().post(new ChangeLawyerInfoEvent(personInfoBean));
                            finish();
                        }
                    }
                });

    }
    /**
     * Because it is sticky, an event posted before this activity registered is still delivered at
     * register time.
     */
    @Subscribe(sticky = true)
    public void initLawyerPersonInfo(InitLawyerPersonInfoEvent event) {
        personInfoBean = event.lawyerPersonInfoBean;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }
}
