/*
 * Shows the signed-in lawyer's profile and lets the user change the head image or open an editor
 * for one field at a time. On start it fetches the profile for MyConfig.userID with a GET and
 * fills the text views. A new head image goes through a permission check, then the image selector,
 * then an encoded upload; the view shows the local file only after the server reports success.
 * Field edits send the values now on screen to ChangeLawyerInfoActivity_ as a sticky event, and
 * changes come back as a ChangeLawyerInfoEvent, so the activity stays registered with EventBus
 * from onCreate until onDestroy.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealImagesBean;
import cn.com.torvivex.conghuamobileoffcing.beans.LawyerPersonInfoBean;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.eventbus.ChangeLawyerInfoEvent;
import cn.com.torvivex.conghuamobileoffcing.eventbus.InitLawyerPersonInfoEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageLoader;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_lawyer_infodata)
public class LawyerInfoDataActivity extends AppCompatActivity {
    @ViewById(R.id.ci_legal_userImg)
    CircleImageView mUserImg;
    @ViewById(R.id.tv_lawyerInfo_name)
    TextView mName;
    @ViewById(R.id.tv_lawyerInfo_sex)
    TextView mSex;
    @ViewById(R.id.tv_lawyerInfo_phone)
    TextView mPhone;
    @ViewById(R.id.tv_lawyerInfo_unit)
    TextView mUnit;
    @ViewById(R.id.tv_lawyerInfo_address)
    TextView mAddress;
    @ViewById(R.id.tv_lawyerInfo_email)
    TextView mEmail;
    /**
     * Written only in onRequestPermissionsResult, and true there only when every returned result
     * is a grant.
     */
    private boolean isReadGranted;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; other
     * codes are ignored there.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 20050;
    /**
     * Request code passed to the image selector and matched in onActivityResult.
     */
    public final int REQUEST_IMAGE = 10080;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before the views are bound, lets refreshLawyerInfo receive
        // ChangeLawyerInfoEvent while a child editor is in front; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init() {
        // Runs only after the annotated views are injected, so the response callback can write to
        // them.
        getLawyerInfo();
    }

    /**
     * 获取律师个人信息
     */
    private void getLawyerInfo() {
        // The user id goes into the query string as it is, with no encoding.
        String params = String.format("?userID=%s", MyConfig.userID);
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetLawyerPersonInfo").concat(params);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response " + response);
                        // The whole response body maps straight onto LawyerPersonInfoBean, so the
                        // server's field names must match the bean's properties.
                        LawyerPersonInfoBean lawyerPersonInfoBean = JSONObject.parseObject(response, LawyerPersonInfoBean.class);
                        String headImg = lawyerPersonInfoBean.getHeadImg();
                        // When the head image is null or empty, the image view keeps its layout
                        // default.
                        if (!TextUtils.isEmpty(headImg)) {
                            Picasso.with(LawyerInfoDataActivity.this).load(headImg).into(mUserImg);
                        }
                        mName.setText(lawyerPersonInfoBean.getName());
                        // Only the value 1 shows 男; every other value, for example 0 or 2, shows
                        // 女.
                        if (lawyerPersonInfoBean.getSex() == 1) {
                            mSex.setText("男");
                        } else {
                            mSex.setText("女");
                        }
                        mPhone.setText(lawyerPersonInfoBean.getMobilePhone());
                        mUnit.setText(lawyerPersonInfoBean.getOffice());
                        mAddress.setText(lawyerPersonInfoBean.getAddress());
                        mEmail.setText(lawyerPersonInfoBean.getEmail());
                    }
                });
    }

    /**
     * Tapping this row starts the permission check that comes before image selection.
     */
    @Click(R.id.ll_changeUserImg)
    void ChangeHeadImg() {
        selectImg();
    }

    @Click(R.id.iv_myAppeal_back)
    void finishPage() {
        finish();
    }

    /**
     * All four field rows open the same editor page; the key string tells it which field to edit.
     */
    @Click(R.id.rl_changeLawyerInfo_Phone)
    void changePhone() {
        toChangeLawyerInfoPage("phone");
    }

    @Click(R.id.rl_changeLawyerInfo_unit)
    void changeUnit() {
        toChangeLawyerInfoPage("unit");
    }

    @Click(R.id.rl_changeLawyerInfo_address)
    void changeAddress() {
        toChangeLawyerInfoPage("address");
    }

    @Click(R.id.rl_changeLawyerInfo_email)
    void changeEmail() {
        toChangeLawyerInfoPage("email");
    }

    /**
     * The password editor gets no sticky profile event, unlike the other field editors.
     */
    @Click(R.id.rl_changeLawyerInfo_password)
    void changePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity_.class);
        startActivity(intent);
    }

    private void selectImg() {
        getPermission();
    }

    private void getPermission() {
        // Both storage and camera must already be granted to go straight to the selector; if
        // either is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) { // 已有权限
            LogUtils.logi("已有权限");
            //第三方get照片
            MultiImageSelector.create().count(1).start(this, REQUEST_IMAGE);
        } else {
            LogUtils.logi("没有权限");
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // The user's answer comes back in onRequestPermissionsResult under
            // REQUEST_EXTERNAL_STORAGE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            isReadGranted = true;
            // A single denial is enough to fail. For example, storage granted but camera denied
            // gives false and leads to openAppDetails.
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isReadGranted = false;
                    break;
                }
            }
            if (isReadGranted) {
                //第三方get照片
                MultiImageSelector.create().count(1).start(this, REQUEST_IMAGE);
            } else {
                openAppDetails();
            }
        }
    }

    /**
     * Sends the user to the system settings page for this app, because a denied permission can
     * only be granted again there; the cancel button just closes the dialog.
     */
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("选择本地图片需要使用存储权限，请到 “应用信息 -> 权限” 中授予");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI with this app's package name opens the details page of this
                // app, not the general settings list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取返回的图片列表
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The selector returns its chosen paths under "select_result"; count(1) allows one
            // pick, so the first entry is the chosen image.
            List<String> path = data.getStringArrayListExtra("select_result");
            final String imgPath = path.get(0);
            changeHeadImg(imgPath);
        }
    }

    /**
     * 更换头像
     */
    private void changeHeadImg(final String imgPath) {
        // The scale comes from ImageLoader for this file. ImageUtils then encodes the image at
        // that scale into a string, which is wrapped in AppealImagesBean and sent as JSON in the
        // headImg form field, next to the user id.
        int scale = ImageLoader.getInstance().getScale(imgPath, Constants.IMG_SIZE);
        final String imgBinaryString = ImageUtils.getImgBinaryString(imgPath, scale);
        AppealImagesBean image = new AppealImagesBean(imgBinaryString);
        String ImagesJsonParams = JSON.toJSONString(image);
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/ChangeLawyerInfo");
        LogUtils.logi("path =" + imgBinaryString);
        OkHttpUtils.post()
                .url(path)
                .addParams("id", MyConfig.userID)
                .addParams("headImg", ImagesJsonParams)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response " + response);
                        JSONObject object = JSONObject.parseObject(response);
                        Boolean isSuccess = object.getBoolean("IsSuccess");
                        String message = object.getString("Message");
                        // Only a successful reply shows the server message and swaps the image; a
                        // failed reply or a network error is only logged.
                        if (Boolean.TRUE.equals(isSuccess)) {
                            Toast.makeText(LawyerInfoDataActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The new image is loaded from the local file that was just uploaded,
                            // not read back from the server.
                            Glide.with(LawyerInfoDataActivity.this).load(new File(imgPath)).into(mUserImg);
                        }
                    }
                });
    }

    /**
     * The type is the key of the field to edit: "phone", "unit", "address" or "email".
     */
    private void toChangeLawyerInfoPage(String type) {
        // Posted sticky so the editor can still receive it when it subscribes after starting. The
        // bean is built from the text now on screen, so it includes changes already applied by
        // refreshLawyerInfo.
        EventBus.getDefault().postSticky(new InitLawyerPersonInfoEvent(new LawyerPersonInfoBean(mPhone.getText().toString(), mEmail.getText().toString(),
                mUnit.getText().toString(), mAddress.getText().toString())));
        Intent intent = new Intent(this, ChangeLawyerInfoActivity_.class);
        intent.putExtra("intent_type", type);
        startActivity(intent);
    }

    /**
     * 刷新律师个人信息界面显示内容
     */
    @Subscribe
    public void refreshLawyerInfo(ChangeLawyerInfoEvent event) {
        // Only phone, unit, address and email are refreshed; name, sex and head image are left as
        // they are.
        LawyerPersonInfoBean lawyerPersonInfoBean = event.lawyerPersonInfoBean;
        mPhone.setText(lawyerPersonInfoBean.getMobilePhone());
        mUnit.setText(lawyerPersonInfoBean.getOffice());
        mAddress.setText(lawyerPersonInfoBean.getAddress());
        mEmail.setText(lawyerPersonInfoBean.getEmail());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
