/*
 * Loads one work record from the server by its ID and shows its time, place, remarks, type and
 * area checkboxes and images, then lets the user resubmit it as public or not public. The loaded
 * record and the checkbox listeners both feed the workPlanType and workArea ID lists, which the
 * commit joins into comma-separated form fields. Images live in mSelectImgList and are shown
 * through mImgViews by matching index; tapping a view opens a viewer or, past the last image, the
 * multi-image picker after a storage and camera permission check. After a commit returns a
 * dataKey, images upload one at a time through upLoadOtherImg, and nextImgPosition marks where a
 * later commit resumes.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.RecordTypeAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealImagesBean;
import cn.com.torvivex.conghuamobileoffcing.beans.ImgBean;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkRecordDetailBean;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkRecordTypeBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageLoader;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_record_detail)
public class WorkRecordDetailActivity extends BaseAppComActivity implements View.OnClickListener {
    /**
     * Toolbar title; when it is null or empty, init falls back to a fixed default title.
     */
    @Extra("intent_title")
    String mTitle;
    /**
     * Record ID appended as is to the detail request's query string.
     */
    @Extra("intent_id")
    String mRecordID;
    @ViewById(R.id.tv_recordDetail_workTime)
    TextView mWorkTime;
    @ViewById(R.id.tv_recordDetail_workPlace)
    TextView mWorkPlace;

    /**
     * Two-column grid of work type checkboxes, filled from the record's lstWorkRecordType.
     */
    @ViewById(R.id.et_recordDetail_workPlanType)
    RecyclerView mList;
    /**
     * Two-column grid of area checkboxes, filled from the record's lstWorkArea.
     */
    @ViewById(R.id.et_recordDetail_workArea)
    RecyclerView mWorkArea;
    @ViewById(R.id.tv_recordDetail_remarks)
    TextView mRemarks;
    /**
     * Vertical container that initImgView fills with rows of up to three image views.
     */
    @ViewById(R.id.ll_recordDetail_remarksLayout)
    LinearLayout mRemarksImgLayout;
    /**
     * Card holding remarks and images; it is hidden only when the record has an empty image list
     * and empty remarks.
     */
    @ViewById(R.id.cv_recordDetail_remarksLayout)
    CardView mRemarksLayout;
    /**
     * Row currently being filled by initImgView; a new row replaces it before every third image.
     */
    private LinearLayout mImgLayout;
    /**
     * Image views in creation order; a view's index here equals its tag_img_pos tag and the index
     * of its image in mSelectImgList.
     */
    private List<ImageView> mImgViews;
    /**
     * Image sources by position: server URLs from the loaded record, or local paths from the
     * picker. During upload, each URL is replaced by the path of its downloaded cache file.
     */
    ArrayList<String> mSelectImgList;
    /**
     * Number of images the picker may still return, set in onClick to 9 minus the current image
     * count.
     */
    private int selectImgCount;
    /**
     * IDs of checked work types, seeded from the record and changed by checkbox clicks; the commit
     * refuses to send when this is empty.
     */
    private List<String> workPlanType;
    /**
     * IDs of checked areas, seeded from the record and changed by checkbox clicks; it may be empty
     * at commit.
     */
    private List<String> workArea;

    private RecordTypeAdapter typeAdapter;
    private RecordTypeAdapter areaAdapter;
    private Toast toast;
    private Dialog progressDialog;
    /**
     * ReturnData of a successful commit; once set, a later commit skips re-posting the record and
     * resumes the image upload.
     */
    private String dataKey;

    /**
     * Request code that matches the permission request with its result.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 20050;
    private boolean isReadGranted;
    private DisplayMetrics metrics;
    /**
     * Index of the last tapped image view; onActivityResult uses it to append or replace. It is -1
     * until the first tap.
     */
    private int selectImgPosition = -1;
    public final int REQUEST_IMAGE = 10080;
    /**
     * Index of the next image to upload; it moves forward only on a successful upload and is reset
     * to 0 after each fresh commit.
     */
    private int nextImgPosition = 0;

    /**
     * The lists must be created before getWorkRecord runs, because its callback adds the
     * preselected IDs and image sources to them. The adapters must be attached before that
     * callback hands them their data.
     */
    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        if (TextUtils.isEmpty(mTitle)) {
            setToolBarTitle("工作记录");
        } else {
            setToolBarTitle(mTitle);
        }

        mImgViews = new ArrayList<>();
        // Keeps a list that already exists and creates one only when it is still null.
        if (mSelectImgList == null) {
            mSelectImgList = new ArrayList<>();
        }

        workPlanType = new ArrayList<>();
        workArea = new ArrayList<>();
        metrics = CMOApplication.getMetrics();

        typeAdapter = new RecordTypeAdapter(R.layout.item_advice_type,
                new ArrayList<WorkRecordTypeBean>(), 2);
        typeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked child is a CheckBox tagged with the item's ID; CheckBox toggles
                // itself before its click listener runs, so isChecked gives the new state.
                CheckBox cb = (CheckBox) view;
                String planTypeID = (String) cb.getTag();
                if (cb.isChecked()) {
                    workPlanType.add(planTypeID);
                } else {
                    // Guarded removal; remove(Object) drops only the first matching ID.
                    if (workPlanType.contains(planTypeID)) {
                        workPlanType.remove(planTypeID);
                    }
                }
            }
        });

        areaAdapter = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<WorkRecordTypeBean>(), 1);
        areaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CheckBox cb = (CheckBox) view;
                String areaID = (String) cb.getTag();
                if (cb.isChecked()) {
                    workArea.add(areaID);
                } else {
                    if (workArea.contains(areaID)) {
                        workArea.remove(areaID);
                    }
                }
            }
        });
        mList.setAdapter(typeAdapter);
        mList.setLayoutManager(new GridLayoutManager(this, 2));

        mWorkArea.setAdapter(areaAdapter);
        mWorkArea.setLayoutManager(new GridLayoutManager(this, 2));
        // The dialog is built before any request, because both the commit and the upload call show
        // on it.
        initProgress();
        getWorkRecord();
    }

    /**
     * Creates count square image views, 70 dp wide with a 10 dp left margin, in rows of three. For
     * example, count 5 starts rows at i = 0 and i = 3, giving rows of 3 and 2 views.
     */
    private void initImgView(int count) {
        // Converts dp to pixels; at density 2.0, 70 dp becomes 140 px.
        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams((int) (70 * metrics.density)
                , (int) (70 * metrics.density));
        imgViewParams.setMargins((int) (10 * metrics.density), 0, 0, 0);
        for (int i = 0; i < count; i++) {
            // three images per row
            if (i % 3 == 0) {
                mImgLayout = new LinearLayout(this);
                mImgLayout.setPadding(0, (int) (5 * metrics.density), 0, (int) (5 * metrics.density));
                mRemarksImgLayout.addView(mImgLayout);
            }

            ImageView img = new ImageView(this);
            img.setLayoutParams(imgViewParams);
            // Only the first view starts visible; setImgToView later reveals one view per image.
            if (i != 0) {
                img.setVisibility(View.GONE);
            }
            // The index stored here is what onClick reads back to find the tapped image.
            img.setTag(R.id.tag_img_pos, i);
            img.setOnClickListener(this);
            mImgViews.add(img);
            mImgLayout.addView(img);
        }
    }

    private void initProgress() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Back can dismiss the dialog while a request is still running.
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据正在加载中，请稍候");
    }

    /**
     * GETs the record; on an error it only logs, leaving the screen empty.
     */
    private void getWorkRecord() {
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetWorkRecordDetailForOrgApp").concat("?id=").concat(mRecordID);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError =" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response =" + response);
                WorkRecordDetailBean workRecordDetailBeam = JSONObject.parseObject(response, WorkRecordDetailBean.class);
                // When IsSuccess is false, nothing is filled in and the screen stays blank.
                if (workRecordDetailBeam.getIsSuccess()) {
                    mWorkTime.setText(workRecordDetailBeam.getPlanWorkTime());
                    mWorkPlace.setText(workRecordDetailBeam.getWorkPlace());
                    mRemarks.setText(workRecordDetailBeam.getRemarks());

                    List<WorkRecordTypeBean> workRecordTypeBeen = workRecordDetailBeam.getLstWorkRecordType();
                    //类别只读(状态2)，发布时提交记录中已选的类别
                    for (WorkRecordTypeBean workRecordTypeBean : workRecordTypeBeen) {
                        if (workRecordTypeBean.getIsSelect() == 1) {
                            workPlanType.add(workRecordTypeBean.getID());
                        }
                    }
                    // The adapter gets the full list, and the selected IDs are recorded before it
                    // does.
                    typeAdapter.setNewData(workRecordTypeBeen);

                    List<WorkRecordTypeBean> lstWorkArea = workRecordDetailBeam.getLstWorkArea();
                    //地区可改，已选的地区先记入workArea
                    for (WorkRecordTypeBean workRecordTypeBean : lstWorkArea) {
                        if (workRecordTypeBean.getIsSelect() == 1) {
                            workArea.add(workRecordTypeBean.getID());
                        }
                    }
                    areaAdapter.setNewData(lstWorkArea);

                    // Each image's Image field is appended to the shared list, after any sources
                    // it already holds.
                    List<ImgBean> lstImage = workRecordDetailBeam.getLstImage();
                    if (lstImage != null && !lstImage.isEmpty()) {
                        for (ImgBean imgBean : lstImage) {
                            mSelectImgList.add(imgBean.Image);
                        }

                        // One view is built per loaded image, so right after loading every view
                        // has an image at its index.
                        initImgView(mSelectImgList.size());
                        setImgToView();
                    }

                    // A null image list leaves the card visible; the card is hidden only for an
                    // empty list with empty remarks.
                    if (lstImage != null && lstImage.isEmpty() && TextUtils.isEmpty(workRecordDetailBeam.getRemarks())) {
                        mRemarksLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * For example, with 3 images, tapping position 2 opens the viewer at index 2, and tapping
     * position 3 opens the picker with 9 - 3 = 6 free slots.
     */
    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag(R.id.tag_img_pos);
        selectImgPosition = position;

        // True when an image exists at the tapped index.
        if (mSelectImgList.size() >= position + 1) {
            Intent intent = new Intent(this, ImgListDetailActivity_.class);
            intent.putExtra("imgPaths", mSelectImgList);
            intent.putExtra("imgType", 0);
            intent.putExtra("imgPosition", position);
            startActivity(intent);
        } else {
            selectImgCount = 9 - mSelectImgList.size();
            selectImg();
        }
    }

    /**
     * Hides every view and then shows one per image, loading each source with Glide. mImgViews
     * must hold at least as many views as there are images, and at least one when the list is
     * empty.
     */
    public void setImgToView() {
        for (ImageView imgView : mImgViews) {
            imgView.setVisibility(View.GONE);
        }

        int size = mSelectImgList.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = mImgViews.get(i);
            Glide.with(this).load(mSelectImgList.get(i)).into(imageView);
            imageView.setVisibility(View.VISIBLE);

            // Stops after the ninth image (index 8), so at most nine views are shown.
            if (i == 8) {
                LogUtils.logi("i =" + i + "mImgViews =" + mImgViews.size());
                return;
            }
        }

        // With no images, the first view stays visible as the tap target for picking images.
        if (size == 0) {
            ImageView imageView = mImgViews.get(0);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The positive button sends isPublic "0" and the negative button sends "1".
     */
    @Click(R.id.btn_recordDetail_commit)
    public void clickCommit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.legal_pop_view);
        builder.setPositiveButton("不公开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                workRecordsCommit("0");
            }
        });
        builder.setNegativeButton("公开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                workRecordsCommit("1");
            }
        });

        builder.show();
    }

    /**
     * Checks time, place and at least one type in that order, stopping at the first failure with a
     * toast. Only then does it post the record or resume an unfinished image upload.
     */
    private void workRecordsCommit(String isPublic) {
        LogUtils.logi("isPublic" + isPublic);
        String workTime = mWorkTime.getText().toString();
        if (TextUtils.isEmpty(workTime)) {
            // One Toast is reused, so a new message replaces the one on screen instead of queuing
            // behind it.
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请输入正确格式的日期", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请输入正确格式的日期");
            }
            toast.show();
            return;
        }
        String workPlace = mWorkPlace.getText().toString();
        if (TextUtils.isEmpty(workPlace)) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请输入地点", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请输入地点");
            }
            toast.show();
            return;
        }

        if (workPlanType.isEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请选择最少一个范围", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请选择最少一个范围");
            }
            toast.show();
            return;
        }

        // Joins the type IDs and drops the trailing comma; ["3","7"] gives "3,7," and then "3,7".
        // The earlier empty check ensures at least one character to delete.
        StringBuilder planTypes = new StringBuilder();
        for (String type : workPlanType) {
            planTypes.append(type).append(",");
        }
        planTypes.deleteCharAt(planTypes.length() - 1);

        String remarks = mRemarks.getText().toString();

        if (progressDialog.isShowing() == false) {
            progressDialog.show();
        }
        // 已提交成功而图片未传完时,只续传余下的图片,不再新建一条
        if (dataKey != null && nextImgPosition < mSelectImgList.size()) {
            upLoadOtherImg();
            return;
        }

        // The query string carries fixed values (empty id, senderID and content, msgType 0); the
        // record itself travels in the POST form fields.
        String params = String.format("?id=%s&senderID=%s&sender=0&msgType=%d&content=%s", "", "", 0, "");
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/WorkRecordsCommit").concat(params);
        LogUtils.logi("path =" + path);
        OkHttpUtils.post().url(path).addParams("userID", MyConfig.userID)
                .addParams("workTime", workTime)
                .addParams("workPlace", workPlace)
                .addParams("workPlanType", planTypes.toString())
                .addParams("workArea", TextUtils.join(",", workArea))
                .addParams("remarks", remarks)
                .addParams("isPublic", isPublic)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError" + e.toString());
                progressDialog.dismiss();
                Toast.makeText(WorkRecordDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response" + response);
                JSONObject object = JSONObject.parseObject(response);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                if (isSuccess) {
                    // Without images the activity finishes right away with the server message;
                    // only the image path sets RESULT_OK before finishing.
                    if (mSelectImgList.isEmpty()) {
                        String message = object.getString("Message");
                        Toast.makeText(WorkRecordDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    } else {
                        // The dataKey ties the following uploads to the saved record; counting
                        // restarts at the first image.
                        dataKey = object.getString("ReturnData");
                        nextImgPosition = 0;
                        upLoadOtherImg();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(WorkRecordDetailActivity.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // uploads the images one after another, starting at nextImgPosition
    private void upLoadOtherImg() {
        // Callers must keep nextImgPosition below the list size; both callers check this before
        // calling.
        final String imgUrl = mSelectImgList.get(nextImgPosition);
        if (imgUrl.startsWith("http")) {//已保存的网络图片先下载到缓存目录，再按本地图片上传
            // Downloads into the cache directory as publish_<index>.jpg, for example publish_2.jpg
            // for the third image, overwriting any earlier file of that name.
            OkHttpUtils.get().url(imgUrl).build().execute(new FileCallBack(getCacheDir().getAbsolutePath(),
                    "publish_" + nextImgPosition + ".jpg") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.logi("onError" + e.toString());
                    Toast.makeText(WorkRecordDetailActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                    // The chain stops here with nextImgPosition unchanged, so the next commit
                    // tries this image again.
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(File file, int id) {
                    // Storing the local path makes the recursive call take the upload branch, and
                    // a retry does not download again.
                    mSelectImgList.set(nextImgPosition, file.getAbsolutePath());
                    upLoadOtherImg();
                }
            });
            return;
        }
        // Encodes only the current image into the images JSON parameter.
        String imagesJsonParams = getImgString(nextImgPosition);
        LogUtils.logi("imagesJsonParams =" + imagesJsonParams);
        String path = Cmoapi.HOST_PORT.concat("/Api/System/UploadImages");
        LogUtils.logi("path =" + path);
        // Keeps the dialog up for the whole chain, including a resumed upload.
        if (progressDialog.isShowing() == false) {
            progressDialog.show();
        }

        OkHttpUtils.post().url(path)
                .addParams("dataKey", dataKey)
                .addParams("attachName", "工作记录")
                .addParams("attachType", "workrecord")
                .addParams("images", imagesJsonParams)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError");
                // nextImgPosition is not advanced, so committing again resends this same image
                // with the saved dataKey.
                progressDialog.dismiss();
                Toast.makeText(WorkRecordDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.logi("添加图片成功,返回值:" + s);
                JSONObject jsonObject = JSON.parseObject(s);
                Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                String message = jsonObject.getString("Message");
                if (isSuccess) {
                    // Advances only after the server reports success, then recurses until every
                    // image is sent.
                    nextImgPosition++;
                    if (nextImgPosition < mSelectImgList.size()) {
                        LogUtils.logi("nextImgPosition =" + nextImgPosition);
                        LogUtils.logi("mImgPaths.size() =" + mSelectImgList.size());
                        upLoadOtherImg();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(WorkRecordDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Reports success to the caller and closes once the last image is sent.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(WorkRecordDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns "" for an empty path; otherwise it reads the image at the scale ImageLoader computes
     * against Constants.IMG_SIZE, wraps the resulting string in AppealImagesBean and serializes it
     * with fastjson.
     */
    private String getImgString(int position) {
        String imagesJsonParams = "";
        String imgPath = mSelectImgList.get(position);

        if (!"".equals(imgPath)) {
            int scale = ImageLoader.getInstance().getScale(imgPath, Constants.IMG_SIZE);

            String imgBinaryString = ImageUtils.getImgBinaryString(imgPath, scale);
            AppealImagesBean image = new AppealImagesBean(imgBinaryString);
            imagesJsonParams = JSON.toJSONString(image);
        }

        return imagesJsonParams;
    }

    /**
     * A tap on the slot just past the last image appends every picked path; a tap on an existing
     * image replaces it with the first picked path. For example, with 3 images, position 3 appends
     * and position 1 replaces index 1. Any other position changes nothing before the views are
     * refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            int size = mSelectImgList.size();
            if (selectImgPosition == size) {
                // select_result is the extra in which MultiImageSelector returns the chosen paths.
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
                mSelectImgList.addAll(stringArrayListExtra);
            } else if (selectImgPosition < size) {
                String imgPath = data.getStringArrayListExtra("select_result").get(0);
                LogUtils.logi("imgPath =" + imgPath);
                // Removing and then inserting at the same index keeps the other images in their
                // places.
                mSelectImgList.remove(selectImgPosition);
                mSelectImgList.add(selectImgPosition, imgPath);
            }

            setImgToView();
        }
    }

    private void selectImg() {
        getPermission();
    }

    /**
     * Opens the picker, limited to selectImgCount images, only when both storage read and camera
     * are granted. Otherwise it requests both, and the picker opens from
     * onRequestPermissionsResult.
     */
    private void getPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.logi("已有权限");
            MultiImageSelector.create().count(selectImgCount).start(this, REQUEST_IMAGE);
        } else {
            LogUtils.logi("没有权限");
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Every returned grant result must be PERMISSION_GRANTED to open the picker; any denial leads
     * to the settings dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            isReadGranted = true;
            //循环判断是否授权
            for (int grant : grantResults) {
                //未授权
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isReadGranted = false;
                    break;
                }
            }

            if (isReadGranted) {
                MultiImageSelector.create().count(selectImgCount).start(this, REQUEST_IMAGE);
            } else {
                openAppDetails();
            }
        }
    }

    /**
     * The positive button opens this app's system details page in a new task, kept out of history
     * and recents; the negative button only closes the dialog.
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
}
