/*
 * Loads one work plan by ID from the server, shows it, and lets the user publish it as a work
 * record together with its images. init wires the views and adapters, then getWorkRecord fills the
 * text, the time-period checkbox, the category and area grids and mSelectImgList, from which the
 * thumbnails are built. Publishing goes through clickCommit to workRecordsCommit, which validates
 * and posts the form. On success the returned dataKey drives upLoadOtherImg, which uploads
 * mSelectImgList one entry at a time by nextImgPosition and downloads remote URLs to the cache
 * first. workPlanType, mSelectImgList, dataKey and nextImgPosition are shared across these
 * callbacks, so a partly finished upload resumes from nextImgPosition on the next publish.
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
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanDetailBean;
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

/**
 * 工作计划详情页面
 */
@EActivity(R.layout.activity_plan_detail)
public class WorkPlanDetailActivity extends BaseAppComActivity implements View.OnClickListener {

    @ViewById(R.id.tv_planDetail_workPlace)
    TextView mWorkPlace;//工作地点
    @ViewById(R.id.tv_planDetail_workTime)
    TextView mWorkTime;//计划时间
    @ViewById(R.id.tv_planDetail_remarks)
    TextView mRemarks;//备注
    /**
     * The three boxes show whether the loaded plan has time period 0, 1 or 2; init makes them
     * non-clickable so they only display.
     */
    @ViewById(R.id.cb_planDetail_timePeriod0)
    CheckBox mTimePeriod0;
    @ViewById(R.id.cb_planDetail_timePeriod1)
    CheckBox mTimePeriod1;
    @ViewById(R.id.cb_planDetail_timePeriod2)
    CheckBox mTimePeriod2;
    @ViewById(R.id.cv_planDetail_remarksLayout)
    CardView mRemarksLayout;//备注信息
    /**
     * Receives one horizontal row LinearLayout for every three thumbnails built in initImgView.
     */
    @ViewById(R.id.ll_planDetail_remarksLayout)
    LinearLayout mRemarksImgLayout;//备注图片

    @ViewById(R.id.et_planDetail_workPlanType)
    RecyclerView mList;//工作计划类别
    @ViewById(R.id.et_planDetail_workArea)
    RecyclerView mWorkArea;//工作区域
    /**
     * Checkbox clicks in typeAdapter edit workPlanType; areaAdapter gets no listener and only
     * displays the plan's areas.
     */
    private RecordTypeAdapter typeAdapter;
    private RecordTypeAdapter areaAdapter;
    /**
     * One Toast shared by the validation messages in workRecordsCommit, so a new message replaces
     * the current text instead of queuing another toast.
     */
    private Toast toast;
    /**
     * Built once in initProgress, shown while the commit and image uploads run, and dismissed on
     * any failure or when they finish.
     */
    private Dialog progressDialog;//进度条


    /**
     * Plan ID passed in by the caller and appended as the id query value of the detail request.
     */
    @Extra("intent_id")
    String mPlanID;//工作计划ID
    /**
     * Toolbar title; init falls back to a fixed default when it is empty.
     */
    @Extra("intent_title")
    String mTitle;

    /**
     * IDs of the chosen categories, sent comma-joined as workPlanType on commit; seeded from the
     * plan's preselected categories, then changed by checkbox clicks.
     */
    private List<String> workPlanType;//工作计划类别

    //上传图片

    private List<ImageView> mImgViews;

    /**
     * Holds server URLs from the loaded plan and local paths from the picker; upLoadOtherImg swaps
     * each URL for its downloaded cache path, so after an interrupted upload the earlier entries
     * are already local.
     */
    ArrayList<String> mSelectImgList;//图片地址 统一使用String
    /**
     * Request code for the storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_EXTERNAL_STORAGE= 20050;

    /**
     * Set in onRequestPermissionsResult; true only when no returned result was a denial.
     */
    private boolean isReadGranted;//读写权限，默认为false

    /**
     * The row currently being filled in initImgView; it is replaced by a fresh row every three
     * images.
     */
    private LinearLayout mImgLayout;

    /**
     * Application screen metrics; density turns the dp sizes in initImgView into pixels.
     */
    private DisplayMetrics metrics;
    /**
     * Index of the last tapped thumbnail; onActivityResult compares it with the list size to
     * choose between appending and replacing. Starting at -1 means a picker result before any tap
     * neither appends nor replaces.
     */
    private int selectImgPosition = -1;//选中图片的位置

    /**
     * Request code matched in onActivityResult for results from the image picker.
     */
    public final int REQUEST_IMAGE = 10080;

    /**
     * Upper limit of images the picker may return, set in onClick as nine minus the images already
     * held.
     */
    private int selectImgCount;//还可以选中的图片

    @AfterViews
    void init(){
        this.initToolbar((Toolbar) findViewById(R.id.toolbar));
        if (TextUtils.isEmpty(mTitle)) {
            this.setToolBarTitle("工作计划");
        }else{
            this.setToolBarTitle(mTitle);
        }
        mImgViews = new ArrayList<>();


        // Keeps a list that already exists; otherwise starts empty before the plan's images
        // arrive.
        if (null == mSelectImgList)
            mSelectImgList = new ArrayList<>();

        workPlanType = new ArrayList<>();

        metrics = CMOApplication.getMetrics();

        // Clicks are disabled so the period boxes only reflect the loaded plan.
        mTimePeriod0.setClickable(false);
        mTimePeriod1.setClickable(false);
        mTimePeriod2.setClickable(false);
        typeAdapter = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<WorkRecordTypeBean>(), 2);
        typeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The child view that fired is the item checkbox; its tag holds the category ID
                // string.
                CheckBox cb= (CheckBox) view;

                String planTypeID = (String) cb.getTag();
                // The box has already toggled when this runs, so checked means it was just
                // selected; unchecking removes the ID only if it is present.
                if(cb.isChecked()){
                    workPlanType.add(planTypeID);
                }else if(workPlanType.contains(planTypeID)){
                    workPlanType.remove(planTypeID);
                }
            }
        });

        // No click listener is attached, so area clicks never reach workPlanType or any other
        // state kept here.
        areaAdapter = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<WorkRecordTypeBean>(), 2);
        mList.setAdapter(typeAdapter);
        // Both grids lay items out two per row.
        mList.setLayoutManager(new GridLayoutManager(this,2));

        mWorkArea.setAdapter(areaAdapter);
        mWorkArea.setLayoutManager(new GridLayoutManager(this,2));

        // Builds the dialog for later reuse; getWorkRecord itself never shows it.
        initProgress();//进度条的加载
        //获取工作计划详情
        getWorkRecord();
    }

    //备注中图片的布局
    private void initImgView(int count) {

        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams((int) (70 * metrics.density), (int) (70 * metrics.density));//图片控件的宽、高
        imgViewParams.setMargins((int) (10 * metrics.density), 0, 0, 0);//图片的左边距

        // i % 3 is 0 at 0, 3 and 6, so a new row starts before every third image and mImgLayout
        // then points at it.
        for(int i=0;i<count;i++) {
            //新加图片添加在imgLayout下
            if (i % 3 == 0) {
                mImgLayout = new LinearLayout(this);
                mImgLayout.setPadding(0, (int) (5 * metrics.density), 0, (int) (5 * metrics.density));
                mRemarksImgLayout.addView(mImgLayout);
            }

            ImageView img = new ImageView(this);
            img.setLayoutParams(imgViewParams);//设置图片被加进的控件的宽、高
            if (i != 0)
                img.setVisibility(View.GONE);

            // onClick reads this position tag to tell which thumbnail was tapped; every view
            // shares this activity as its listener.
            img.setTag(R.id.tag_img_pos, i);
            img.setOnClickListener(this);

            mImgViews.add(img);
            mImgLayout.addView(img);
        }
    }

    //初始化加载进度条
    private void initProgress() {
        // Cancelable so a touch outside dismisses it; the window background is made transparent so
        // only the dialog layout's content shows.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);//点击其他区域进度条消失
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//使进度条背景透明
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据正在加载中，请稍候");
    }

    //从后台获取当前的工作计划详情数据
    private void getWorkRecord() {
        // GET whose only parameter is the plan ID; the callback runs after init returns, so the
        // views stay empty until the response arrives.
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetWorkPlanDetailForOrgApp").concat("?id=").concat(mPlanID);
        LogUtils.logi("path ="+path);
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    // A network failure is only logged; the page keeps its empty views and no
                    // message appears.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError ="+e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response ="+response);
                        // fastjson maps the response into WorkPlanDetailBean; when IsSuccess is
                        // false nothing on screen changes.
                        WorkPlanDetailBean workPlanDetailBean = JSONObject.parseObject(response, WorkPlanDetailBean.class);
                        if(workPlanDetailBean.getIsSuccess()){

                            mWorkTime.setText(workPlanDetailBean.getPlanWorkTime());
                            mWorkPlace.setText(workPlanDetailBean.getWorkPlace());
                            mRemarks.setText(workPlanDetailBean.getRemarks());

                            int timePeriod = workPlanDetailBean.getTimePeriod();

                            // Exactly one box is checked for 0, 1 or 2; any other value leaves all
                            // three unchecked.
                            switch (timePeriod){
                                case 0:
                                    mTimePeriod0.setChecked(true);
                                    break;
                                case 1:
                                    mTimePeriod1.setChecked(true);
                                    break;
                                case 2:
                                    mTimePeriod2.setChecked(true);
                                    break;
                            }

                            List<WorkRecordTypeBean> lstWorkPlanType = workPlanDetailBean.getLstWorkPlanType();
                            //类别只读(状态2)，发布时提交计划中已选的类别
                            for (WorkRecordTypeBean workRecordTypeBean : lstWorkPlanType) {
                                // IsSelect equal to 1 marks a category already chosen in the plan;
                                // seeding its ID into workPlanType means a commit without any
                                // clicks still sends these categories.
                                if (workRecordTypeBean.getIsSelect() == 1) {
                                    workPlanType.add(workRecordTypeBean.getID());
                                }
                            }
                            typeAdapter.setNewData(lstWorkPlanType);

                            List<WorkRecordTypeBean> lstWorkArea = workPlanDetailBean.getLstWorkArea();
                            // Areas are shown as returned; no selection is tracked for them.
                            areaAdapter.setNewData(lstWorkArea);

                            List<ImgBean> lstImage = workPlanDetailBean.getLstImage();
                            // Each image URL is appended, then one view per entry is built and
                            // loaded; with three URLs, initImgView(3) builds one row and
                            // setImgToView loads all three.
                            if(lstImage!=null&&!lstImage.isEmpty()){

                                for (ImgBean imgBean : lstImage) {
                                    mSelectImgList.add(imgBean.Image);
                                }

                                initImgView(mSelectImgList.size());
                                setImgToView();
                            }


                            //如果备注没有
                            if(lstImage!=null&&lstImage.isEmpty()&&TextUtils.isEmpty(workPlanDetailBean.getRemarks())){
                                // The card is hidden only when the image list is present but empty
                                // and the remarks text is empty; a missing list leaves it visible.
                                mRemarksLayout.setVisibility(View.GONE);
                            }
                        }


                    }
                });
    }

    /**
     * Tap handler shared by every thumbnail: a position within the list opens the full-size viewer
     * at that image, any later position opens the picker.
     */
    @Override
    public void onClick(View view) {
        // The tag was stored as an Integer in initImgView and is unboxed here.
        int pos = (int) view.getTag(R.id.tag_img_pos);
        // Saved before leaving so onActivityResult knows which slot the picked image belongs to.
        selectImgPosition = pos;

        //查看大图
        if (mSelectImgList.size() >= pos + 1) {
            // The viewer receives the whole path list and the start index, with image type 0.
            Intent intent = new Intent(this, ImgListDetailActivity_.class);
            intent.putExtra("imgPaths", mSelectImgList);
            intent.putExtra("imgType", 0);
            intent.putExtra("imgPosition",pos);
            startActivity(intent);
        } else {//选择图片

            // Nine images are allowed in total; with 4 already held the picker may return 5.
            selectImgCount = 9 - mSelectImgList.size();
            selectImg();
        }
    }


    /**
     * Hides every thumbnail, then loads each path with Glide into the view at the same index and
     * shows it, so it needs at least as many views as paths. At index 8, the ninth image, it
     * returns, so at most nine are shown and the empty-list branch is skipped.
     */
    public void setImgToView() {

        //首先保证图片显示区域的正常显示
        for(ImageView imgView:mImgViews){
            imgView.setVisibility(View.GONE);
        }

        int size = mSelectImgList.size();
            for (int i = 0; i < size; i++) {
                ImageView imageView = mImgViews.get(i);
                Glide.with(this)
                        .load(mSelectImgList.get(i))
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);

                if (i == 8) {
                    LogUtils.logi("i =" + i+"mImgViews ="+mImgViews.size());
                    return;
                }
            }

            //如果取证图片为空，要显示摄像头了


            if(size==0){
                // With no images the first view stays as the tap target; onClick sends a tap there
                // to the picker because a size of 0 is not at least 0 + 1.
                ImageView imageView = mImgViews.get(0);
                imageView.setVisibility(View.VISIBLE);
            }
    }


    //点击提交，选择是否公开
    @Click(R.id.tv_planDetail_publish)
    public void clickCommit() {
        // Custom-layout dialog: the positive button commits with isPublic "0" and the negative
        // with "1".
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

    //提交工作记录
    private void workRecordsCommit(String isPublic) {
        // Checks time, place and at least one category in that order, stopping at the first
        // failure with a toast, then either posts the form or resumes an unfinished image upload.
        LogUtils.logi("isPublic" + isPublic);

        //验证初始化
        String workTime = mWorkTime.getText().toString();
        // Time and place come from the read-only labels filled by getWorkRecord, so they are empty
        // only when the plan had none or the load did not fill them.
        if(TextUtils.isEmpty(workTime)){
            // Reuses the existing Toast when there is one, replacing its text.
            if (null == toast) {
                toast = Toast.makeText(this.getApplicationContext(), "请输入正确格式的日期", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请输入正确格式的日期");
            }
            toast.show();
            return;
        }

        String workPlace = mWorkPlace.getText().toString();
        if(TextUtils.isEmpty(workPlace)){
            if (null == toast) {
                toast = Toast.makeText(this.getApplicationContext(), "请输入地点", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请输入地点");
            }
            toast.show();
            return;
        }

        //至少选择一个工作计划类别
        if (workPlanType.isEmpty()) {
            if (null == toast) {
                toast = Toast.makeText(this.getApplicationContext(), "请选择最少一个范围", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请选择最少一个范围");
            }
            toast.show();
            return;
        }

        // Joins the IDs with commas and drops the trailing one: ["3","7"] becomes "3,7," and then
        // "3,7". The list is non-empty here, so the deletion always has a character to remove.
        StringBuilder planTypes = new StringBuilder();
        for(String type:workPlanType){
            planTypes.append(type).append(",");
        }
        planTypes.deleteCharAt(planTypes.length() - 1);

        // Remarks also come from the loaded plan's label.
        String remarks = mRemarks.getText().toString();//提交内容

        // Shown before either request path so the commit and upload callbacks can both dismiss it.
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // 已提交成功而图片未传完时,只续传余下的图片,不再新建一条
        if (dataKey != null && nextImgPosition < mSelectImgList.size()) {
            // After every image succeeds the activity finishes, so this branch only runs when an
            // upload failure left the page open with a record already created.
            upLoadOtherImg();
            return;
        }
        // The query values are fixed, giving "?id=&senderID=&sender=0&msgType=0&content="; the
        // real data travels in the form body below.
        String params = String.format("?id=%s&senderID=%s&sender=0&msgType=%d&content=%s", "", "", 0, "");
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/WorkRecordsCommit").concat(params);
        LogUtils.logi("path =" + path);

        // Form body: user ID from MyConfig, the validated time, place and joined categories, the
        // remarks and the public flag chosen in the dialog.
        OkHttpUtils.post()
                .url(path)
                .addParams("userID", MyConfig.userID)//设置用户编号
                .addParams("workTime", workTime)
                .addParams("workPlace", workPlace)
                .addParams("workPlanType", planTypes.toString())
                .addParams("remarks", remarks)
                .addParams("isPublic", isPublic)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError" + e.toString());
                        // Failure dismisses the dialog and shows a timeout message; dataKey keeps
                        // its earlier value, so the next publish posts the form again unless an
                        // earlier commit had succeeded.
                        progressDialog.dismiss();
                        Toast.makeText(WorkPlanDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response" + response);
                        // The response carries IsSuccess, Message and, for a created record,
                        // ReturnData.
                        JSONObject object = JSONObject.parseObject(response);
                        Boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            // With no images the work is done: show the server message and close
                            // without setting a result.
                            if (mSelectImgList.isEmpty()) {//只有文本信息
                                String message = object.getString("Message");
                                Toast.makeText(WorkPlanDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                finish();
                                return;
                            }
                            // ReturnData identifies the new record; each image upload sends it as
                            // dataKey so the server attaches the images to that record.
                            dataKey = object.getString("ReturnData");//获取返回的数据标识
                            // Resetting to 0 starts the upload chain at the first image.
                            nextImgPosition = 0;//从第一张开始上传

                            upLoadOtherImg();//上传照片

                            return;
                        }
                        // Server-side rejection: close the dialog and show the server message;
                        // nothing is retried automatically.
                        progressDialog.dismiss();
                        Toast.makeText(WorkPlanDetailActivity.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Null until a commit succeeds; once set with images still pending, workRecordsCommit skips
     * the form post and resumes uploads.
     */
    private String dataKey;//提交后返回的数据标识，用于上传图片

    /**
     * Index of the next image to upload; it advances only after the server confirms, so a failed
     * upload is retried from the same image.
     */
    private int nextImgPosition = 0;

    //还需要上传图片
    private void upLoadOtherImg() {
        // Uploads the image at nextImgPosition and calls itself from the success callback, so
        // images go one request at a time in list order. A remote URL is first saved to the cache
        // directory as publish_<index>.jpg, e.g. publish_2.jpg for the third image, and the entry
        // is swapped for that path before the call repeats on the local branch.
        final String imgUrl = mSelectImgList.get(nextImgPosition);
        if (imgUrl.startsWith("http")) {//已保存的网络图片先下载到缓存目录，再按本地图片上传
            OkHttpUtils.get().url(imgUrl).build().execute(new FileCallBack(getCacheDir().getAbsolutePath(),
                    "publish_" + nextImgPosition + ".jpg") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.logi("onError" + e.toString());
                    // A failed download stops the chain; nextImgPosition is unchanged, so the next
                    // publish starts with the same image.
                    Toast.makeText(WorkPlanDetailActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(File file, int id) {
                    // Replacing the URL in place makes the recursive call see a local path and
                    // upload it.
                    mSelectImgList.set(nextImgPosition, file.getAbsolutePath());
                    upLoadOtherImg();
                }
            });
            return;
        }

        // Encodes only this one image into the JSON images parameter.
        String imagesJsonParams = getImgString(nextImgPosition);
        LogUtils.logi("imagesJsonParams =" + imagesJsonParams);

        String path = Cmoapi.HOST_PORT.concat("/Api/System/UploadImages");
        LogUtils.logi("path =" + path);

        // The dialog may already be showing from the commit; the check avoids showing it twice.
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Posts with the record key and fixed attachment name and type strings.
        OkHttpUtils.post()
                .url(path)
                .addParams("dataKey", dataKey)
                .addParams("attachName","工作记录")
                .addParams("attachType","workrecord")
                .addParams("images", imagesJsonParams)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError");
                progressDialog.dismiss();
                Toast.makeText(WorkPlanDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {

                LogUtils.logi("添加图片成功,返回值:" + s);
                JSONObject jsonObject = JSON.parseObject(s);

                Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                String message = jsonObject.getString("Message");

                if(isSuccess){

                    // Advances only after a confirmed upload.
                    nextImgPosition++;

                    // With images left the chain continues; after the last one the activity
                    // reports RESULT_OK to its caller and closes.
                    if(nextImgPosition<mSelectImgList.size()){
                        LogUtils.logi("nextImgPosition ="+nextImgPosition);
                        LogUtils.logi("mImgPaths.size() ="+mSelectImgList.size());
                        upLoadOtherImg();
                    }else{
                        progressDialog.dismiss();

                        Toast.makeText(WorkPlanDetailActivity.this,message,Toast.LENGTH_SHORT).show();

                        setResult(RESULT_OK);
                        finish();
                    }



                }else{
                    // A rejected upload stops the chain at this index and shows the server
                    // message.
                    progressDialog.dismiss();
                    Toast.makeText(WorkPlanDetailActivity.this,message,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //选择图片拼接string
    private String getImgString(int position) {
        // Returns the JSON of an AppealImagesBean holding the image read from the path, downscaled
        // by the scale ImageLoader computes against Constants.IMG_SIZE; an empty path yields an
        // empty string.
        String imagesJsonParams = "";

        String imgPath = mSelectImgList.get(position);
        if(!"".equals(imgPath)) {
            //进行数据转换
            int scale = ImageLoader.getInstance().getScale(imgPath, Constants.IMG_SIZE);
            String imgBinaryString = ImageUtils.getImgBinaryString(imgPath, scale);

            AppealImagesBean image = new AppealImagesBean(imgBinaryString);
            imagesJsonParams = JSON.toJSONString(image);
        }

        return imagesJsonParams;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results with RESULT_OK are handled; a cancelled pick leaves the list
        // untouched.
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片后的回调处理
        if (requestCode == this.REQUEST_IMAGE && resultCode == RESULT_OK) {
            int size = mSelectImgList.size();
            //如果选择的图片为新增的图片，要进行图片的总数的数字的判断
            if (selectImgPosition == size) {
                // A tap on the slot just past the last image (position equal to size) appends
                // every picked path; with 3 images, position 3 and two picks, the list grows to
                // five.
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                mSelectImgList.addAll(stringArrayListExtra);
            } else if (selectImgPosition < size) {
                //如果只是图片地址的替换
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                // A tap on an existing image replaces it with the first picked path at the same
                // index, keeping the order.
                String imgPath = stringArrayListExtra.get(0);
                LogUtils.logi("imgPath =" + imgPath);
                mSelectImgList.remove(selectImgPosition);
                mSelectImgList.add(selectImgPosition, imgPath);
            }

            // Redraws the thumbnails from the updated list.
            setImgToView();

        }
    }

    private void selectImg() {
            // The picker is opened only through the permission check.
            getPermission();//获取权限

    }

    //获取权限,android 6.0以上 需要动态权限申请
    private void getPermission() {
        // Storage read and camera must both be granted for the picker to open directly with the
        // selectImgCount limit; otherwise both are requested and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //已有读取存储和相机权限
            LogUtils.logi("已有权限");
            MultiImageSelector.create()
                    .count(selectImgCount)
                    .start(WorkPlanDetailActivity.this, REQUEST_IMAGE);
        } else {
            // permission has not been granted.
            LogUtils.logi("没有权限");
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // The request code lets onRequestPermissionsResult recognise this request.
            ActivityCompat.requestPermissions(WorkPlanDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                    ,Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    //权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only this activity's request: the picker opens with the same limit when every
        // permission was granted, otherwise a dialog offers the settings page.
        if(requestCode==REQUEST_EXTERNAL_STORAGE) {

            isReadGranted = true;
            //判断请求的所有是否都赋权，如果拒绝一个boolean就为false
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isReadGranted = false;
                    break;
                }
            }

            if (isReadGranted) {
                //打开图片选择
                MultiImageSelector.create()
                        .count(selectImgCount)
                        .start(this, REQUEST_IMAGE);
            } else {
                // Permission Denied
                openAppDetails();//显示提示框
            }
        }
    }

    //拒绝权限后弹出的提示信息
    private void openAppDetails() {
        // Explains why the permission is needed and offers to open this app's system details page,
        // where permissions can be granted by hand; cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("选择本地图片需要使用存储权限，" +
                "请到 “应用信息 -> 权限” 中授予");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI selects this app's details page; the flags start it in a new
                // task, keep it out of the history stack and hide it from recents.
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
