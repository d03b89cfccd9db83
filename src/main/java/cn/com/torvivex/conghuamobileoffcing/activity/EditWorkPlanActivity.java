/*
 * Loads an existing work plan by ID from the server and shows it in an editable form: date, place,
 * one of three time periods, multi-select plan types and areas, remarks, and up to nine images.
 * init() builds the nine image slots and the two checkbox grids, then fetches the plan detail;
 * that response fills the form and seeds the selected-ID lists and mSelectImgList. Images picked
 * on the device are kept both in mSelectImgList, for display with an empty ID, and in
 * mUploadImgList, for upload. Images from the server carry a non-empty ID and are deleted on the
 * server as soon as a DeleteImgEvent removes them. Committing validates the form, posts the plan,
 * then uploads local images one per request, each started from the previous response via
 * nextImgPosition and the returned dataKey, and finally posts a RefreshListEvent and finishes.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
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
import cn.com.torvivex.conghuamobileoffcing.eventbus.DeleteImgEvent;
import cn.com.torvivex.conghuamobileoffcing.eventbus.RefreshListEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageLoader;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 编辑工作计划
 */

@EActivity(R.layout.activity_edit_plan)
public class EditWorkPlanActivity extends BaseAppComActivity implements View.OnClickListener {

    /**
     * Holds the plan date, set from the server response or the date picker; its text is sent
     * unchanged as workTime on commit.
     */
    @ViewById(R.id.tv_editPlan_workTime)
    TextView mWorkTime;

    /**
     * The three time-period boxes get tags "0", "1" and "2" in init(); the tag of the checked box
     * is sent as timePeriod, and MyCheckedChangeListener keeps at most one of them checked.
     */
    @ViewById(R.id.cb_editPlan_timePeriod0)
    CheckBox mTimePeriod0;
    @ViewById(R.id.cb_editPlan_timePeriod1)
    CheckBox mTimePeriod1;
    @ViewById(R.id.cb_editPlan_timePeriod2)
    CheckBox mTimePeriod2;

    @ViewById(R.id.et_editPlan_workPlace)
    EditText mWorkPlace;

    /**
     * Grid of plan-type checkboxes; the IDs of the checked items are mirrored in workPlanType.
     */
    @ViewById(R.id.et_editPlan_workPlanType)
    RecyclerView mList;
    @ViewById(R.id.et_editPlan_workArea)
    RecyclerView mWorkArea;

    /**
     * Injected from the "intent_id" extra; it is appended to the detail URL and sent as the "id"
     * form parameter on commit.
     */
    @Extra("intent_id")
    String mPlanID;

    /**
     * The checked time-period box, or null when none is checked; commit stops with a toast while
     * this is null.
     */
    private CheckBox mSelectTimePeriod;
    private RecordTypeAdapter typeAdapter;
    private RecordTypeAdapter areaAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onDeleteImg receives events only while
        // this activity exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Container that init() fills at runtime with three rows of image slots.
     */
    @ViewById(R.id.ll_editPlan_remarksLayout)
    LinearLayout mRemarksLayout;

    @ViewById(R.id.ll_editPlan_remarks)
    EditText mRemarks;

    /**
     * The row most recently created by init(); a new one is started for every third slot.
     */
    private LinearLayout mImgLayout;
    /**
     * The nine image slots in display order; an index here matches the slot's tag_img_pos tag and
     * the same index in mSelectImgList.
     */
    private List<ImageView> mImgViews;

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("工作计划");
        mImgViews = new ArrayList<>();
        // An existing list is kept and only a missing one is created, while the other lists are
        // always replaced.
        if (mSelectImgList == null) {
            mSelectImgList = new ArrayList<>();
        }
        mUploadImgList = new ArrayList<>();
        workPlanType = new ArrayList<>();
        workArea = new ArrayList<>();
        MyCheckedChangeListener listener = new MyCheckedChangeListener();
        mTimePeriod0.setTag("0");
        mTimePeriod0.setOnCheckedChangeListener(listener);
        mTimePeriod1.setTag("1");
        mTimePeriod1.setOnCheckedChangeListener(listener);
        mTimePeriod2.setTag("2");
        mTimePeriod2.setOnCheckedChangeListener(listener);
        DisplayMetrics metrics = CMOApplication.getMetrics();
        // Slot size is 70dp converted to pixels; for example, density 3 gives 210px squares with a
        // 30px left margin and 15px row padding.
        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams((int) (metrics.density * 70), (int) (metrics.density * 70));
        imgViewParams.setMargins((int) (10 * metrics.density), 0, 0, 0);
        // Builds a 3x3 grid: rows start at i = 0, 3 and 6, so slots 0-2, 3-5 and 6-8 share a row.
        // Only slot 0 is visible at first, as the add button; setImgToView reveals more slots
        // later.
        for (int i = 0; i < 9; i++) {
            if (i % 3 == 0) {
                mImgLayout = new LinearLayout(this);
                mImgLayout.setPadding(0, (int) (metrics.density * 5), 0, (int) (metrics.density * 5));
                mRemarksLayout.addView(mImgLayout);
            }
            ImageView img = new ImageView(this);
            img.setLayoutParams(imgViewParams);
            if (i == 0) {
                img.setImageResource(R.mipmap.add_img_btn);
            } else {
                img.setImageResource(R.mipmap.add_img_btn);
                img.setVisibility(View.GONE);
            }
            // onClick reads this position back to learn which slot was tapped.
            img.setTag(R.id.tag_img_pos, i);
            img.setOnClickListener(this);
            mImgViews.add(img);
            mImgLayout.addView(img);
        }
        typeAdapter = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<>(), 1);
        typeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The child view is the item's checkbox, its tag holds the type ID, and its state
                // after the click decides between adding and removing. The list already contains
                // the IDs that getWorkPlan seeded.
                CheckBox cb = (CheckBox) view;
                String planTypeID = (String) cb.getTag();
                if (cb.isChecked()) {
                    workPlanType.add(planTypeID);
                } else {
                    if (workPlanType.contains(planTypeID)) {
                        workPlanType.remove(planTypeID);
                    }
                }
            }
        });
        areaAdapter = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<>(), 1);
        areaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Same add-or-remove rule as the plan types, applied to workArea.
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
        // Both checkbox grids use two columns.
        mList.setLayoutManager(new GridLayoutManager(this, 2));
        mWorkArea.setAdapter(areaAdapter);
        mWorkArea.setLayoutManager(new GridLayoutManager(this, 2));
        // The dialog must exist before workPlanCommit or upLoadOtherImg call isShowing on it.
        initProgress();
        getWorkPlan();
    }

    private Dialog progressDialog;

    private void initProgress() {
        // Builds a cancelable loading dialog with a transparent window background; it is only
        // shown during commit and image upload.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据正在加载中，请稍候");
    }

    /**
     * 选择日期
     *
     * @param textView 将选择日期显示在此 textView
     */
    private void selectData(final TextView textView) {
        // The picker opens on today's date; no range limits are set.
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMouth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        /**
         * 第一个参数：上下文
         * 第二个参数：时间选择监听
         * 后三个参数：当前日期
         */
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, mYear, mMouth, mDay);
        /**
         * 点击选择事件
         */
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "设定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are read from the picker when the positive button is pressed, because the
                // dialog was built with a null date listener.
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Month is zero-based, so 1 is added. Values are not zero-padded and a trailing
                // space is kept; for example, year Y, month index 2 and day 5 give "Y-3-5 ", which
                // is later sent as workTime.
                String selectDateString = year + "-" + (month + 1) + "-" + day + " ";
                textView.setText(selectDateString);
                Toast.makeText(EditWorkPlanActivity.this, "你选择了" + year + "年" + (month + 1) + "月" + day + "日", Toast.LENGTH_SHORT).show();


            }
        });
        /**
         * 取消选择事件
         */
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only logs, so the text view keeps its previous value.
                LogUtils.logi("点击了取消");
            }
        });
        datePickerDialog.show();//显示日期选择框
    }


    /**
     * IDs of the checked plan types, in the order they were added; commit joins them with commas.
     */
    private List<String> workPlanType;

    /**
     * Fetches the plan-type catalogue and replaces typeAdapter's data with the "lstWorkPlanType"
     * array, but only when IsSuccess is true; otherwise nothing changes.
     */
    private void getWorkPlanTypes() {
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetWorkPlanType");
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError =" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response =" + response);
                        JSONObject object = JSONObject.parseObject(response);
                        Boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            String lstWorkRecordType = object.getString("lstWorkPlanType");
                            List<WorkRecordTypeBean> workRecordTypeBeen =
                                    JSONObject.parseArray(lstWorkRecordType, WorkRecordTypeBean.class);
                            typeAdapter.setNewData(workRecordTypeBeen);
                        }
                    }
                });
    }

    /**
     * IDs of the checked areas, joined with commas on commit, like workPlanType.
     */
    private List<String> workArea;

    /**
     * GETs the plan detail for mPlanID. On success it fills the text fields, checks the matching
     * time-period box, records the pre-selected type and area IDs, and appends the server images
     * to the slots.
     */
    private void getWorkPlan() {
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetWorkPlanDetailForOrgApp")
                .concat("?id=").concat(mPlanID);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError =" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response =" + response);
                WorkPlanDetailBean workPlanDetailBean = JSONObject.parseObject(response, WorkPlanDetailBean.class);
                if (workPlanDetailBean.getIsSuccess()) {
                    mWorkTime.setText(workPlanDetailBean.getPlanWorkTime());
                    mWorkPlace.setText(workPlanDetailBean.getWorkPlace());
                    mRemarks.setText(workPlanDetailBean.getRemarks());
                    // setChecked fires MyCheckedChangeListener, which already stores the box, so
                    // the following assignment stores the same value. A value outside 0-2 leaves
                    // no box checked, and commit will then ask the user to choose one.
                    int timePeriod = workPlanDetailBean.getTimePeriod();
                    switch (timePeriod) {
                        case 0:
                            mTimePeriod0.setChecked(true);
                            mSelectTimePeriod = mTimePeriod0;
                            break;
                        case 1:
                            mTimePeriod1.setChecked(true);
                            mSelectTimePeriod = mTimePeriod1;
                            break;
                        case 2:
                            mTimePeriod2.setChecked(true);
                            mSelectTimePeriod = mTimePeriod2;
                            break;

                    }
                    // Items with IsSelect == 1 must be added here because the child-click handlers
                    // only react to user clicks; without this, pre-selected types would not be
                    // submitted unless clicked again.
                    List<WorkRecordTypeBean> lstWorkPlanType = workPlanDetailBean.getLstWorkPlanType();
                    for (WorkRecordTypeBean workRecordTypeBean :
                            lstWorkPlanType) {
                        if (workRecordTypeBean.getIsSelect() == 1) {
                            workPlanType.add(workRecordTypeBean.getID());
                        }
                    }
                    typeAdapter.setNewData(lstWorkPlanType);

                    List<WorkRecordTypeBean> lstWorkArea = workPlanDetailBean.getLstWorkArea();
                    for (WorkRecordTypeBean workRecordTypeBean :
                            lstWorkArea) {
                        if (workRecordTypeBean.getIsSelect() == 1) {
                            workArea.add(workRecordTypeBean.getID());
                        }
                    }
                    areaAdapter.setNewData(lstWorkArea);
                    // Server images keep their non-empty ID and are not added to mUploadImgList,
                    // so they are never uploaded again; they are only deleted through deleteImg.
                    List<ImgBean> lstImage = workPlanDetailBean.getLstImage();
                    if (lstImage != null && !lstImage.isEmpty()) {
                        for (ImgBean imgBean :
                                lstImage) {
                            mSelectImgList.add(imgBean);
                        }
                        setImgToView();
                    }
                }
            }
        });
    }

    /**
     * The slot tapped last; onActivityResult compares it with mSelectImgList's size to choose
     * between appending and replacing. It is -1 until the first tap.
     */
    private int selectImgPosition = -1;

    @Override
    public void onClick(View view) {
        // A slot that holds an image (position < size) opens the viewer at that index with every
        // image string. Any other slot opens the picker for the remaining capacity; for example,
        // with 4 images, tapping slot 4 allows 9 - 4 = 5 picks.
        int position = (int) view.getTag(R.id.tag_img_pos);
        selectImgPosition = position;
        if (mSelectImgList.size() >= position + 1) {
            ArrayList<String> imgs = new ArrayList<>();
            for (ImgBean imgBean :
                    mSelectImgList) {
                imgs.add(imgBean.Image);
            }
            Intent intent = new Intent(this, ImgListDetailActivity_.class);
            intent.putExtra("imgPaths", imgs);
            intent.putExtra("imgType", 1);
            intent.putExtra("imgPosition", position);
            startActivity(intent);
        } else {
            selectImgCount = 9 - mSelectImgList.size();
            selectImg();
        }
    }

    /**
     * Keeps the time-period choice single. Checking box B while A is stored unchecks A, which
     * re-enters with b = false and clears the field, after which B is stored. Unchecking the
     * stored box leaves nothing selected.
     */
    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                if (mSelectTimePeriod != null) {
                    mSelectTimePeriod.setChecked(false);
                }
                mSelectTimePeriod = (CheckBox) compoundButton;
            } else {
                mSelectTimePeriod = null;
            }
        }
    }

    /**
     * Images shown in the slots, in slot order. Entries with an empty ID are local file paths
     * awaiting upload; the others came from the server.
     */
    ArrayList<ImgBean> mSelectImgList;

    /**
     * 显示图片
     */
    public void setImgToView() {
        // Every slot is first hidden and reset to the add icon. Image i is then drawn in slot i
        // and slot i + 1 is revealed as the add button; for example, 2 images show slots 0 and 1
        // filled and slot 2 as add. At i == 8 it returns because there is no tenth slot.
        for (ImageView imgView :
                mImgViews) {
            imgView.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.add_img_btn).into(imgView);
        }
        int size = mSelectImgList.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = mImgViews.get(i);
            ImgBean imgBean = mSelectImgList.get(i);
            // An empty ID marks a locally picked image, loaded as a File; server images are loaded
            // from the Image string directly.
            if ("".equals(imgBean.ID)) {
                Glide.with(this).load(new File(imgBean.Image)).into(imageView);
            } else {
                Glide.with(this).load(imgBean.Image).into(imageView);
            }
            imageView.setVisibility(View.VISIBLE);
            if (i == 8) return;
            mImgViews.get(i + 1).setVisibility(View.VISIBLE);
        }
        // With no images only slot 0 is visible, as the add button.
        if (size == 0) {
            ImageView imageView = mImgViews.get(0);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.add_img_btn).into(imageView);
        }
    }

    @Click(R.id.tv_editPlan_workTime)
    public void selectWorkTime() {
        selectData(mWorkTime);
    }

    @Click(R.id.bt_planEdit_commit)
    public void clickCommit() {
        workPlanCommit();
    }

    /**
     * One Toast is reused so that successive validation messages replace each other instead of
     * queuing.
     */
    private Toast toast;

    /**
     * 工作计划提交
     */
    private void workPlanCommit() {
        // Checks run in a fixed order and the first failure shows its message and returns. Only
        // emptiness is tested, not the date format named in the message.
        String workTime = mWorkTime.getText().toString();
        if (TextUtils.isEmpty(workTime)) {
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
        if (mSelectTimePeriod == null) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请选择一个时间段", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请选择一个时间段");
            }
            toast.show();
            return;
        }
        // The tag set in init(), "0", "1" or "2", is sent as timePeriod.
        String timePeriod = (String) mSelectTimePeriod.getTag();
        if (workPlanType.isEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请选择最少一个范围", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请选择最少一个范围");
            }
            toast.show();
            return;
        }
        if (workArea.isEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请选择最少一个地区", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请选择最少一个地区");
            }
            toast.show();
            return;
        }
        // Joins IDs with commas and drops the trailing one; for example, ["a","b"] becomes "a,b".
        // The emptiness checks above guarantee there is a character to delete.
        StringBuilder planTypes = new StringBuilder();
        for (String type :
                workPlanType) {
            planTypes.append(type).append(",");
        }
        planTypes.deleteCharAt(planTypes.length() - 1);
        StringBuilder areas = new StringBuilder();
        for (String area :
                workArea) {
            areas.append(area).append(",");
        }
        areas.deleteCharAt(areas.length() - 1);
        String remarks = mRemarks.getText().toString();
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The query string always carries empty or zero values; the plan data travel as form
        // parameters below.
        String send = String.format("?id=%s&senderID=%s&sender=%d&msgType=%d&content=%s", "", "", 0, 0, "");
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/WorkPlanCommit").concat(send);
        LogUtils.logi("path =" + path);
        LogUtils.logi("timePeriod =" + timePeriod);
        OkHttpUtils.post().url(path)
                .addParams("id", mPlanID)
                .addParams("userID", MyConfig.userID)
                .addParams("workTime", workTime)
                .addParams("workPlace", workPlace)
                .addParams("timePeriod", timePeriod)
                .addParams("workPlanType", planTypes.toString())
                .addParams("workArea", areas.toString())
                .addParams("remarks", remarks)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError" + e.toString());
                        progressDialog.dismiss();
                        Toast.makeText(EditWorkPlanActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response" + response);
                        JSONObject object = JSONObject.parseObject(response);
                        Boolean isSuccess = object.getBoolean("IsSuccess");
                        // Without local images the commit is complete and the activity closes.
                        // Otherwise the server's ReturnData becomes the dataKey that ties each
                        // uploaded image to this plan, and the upload chain starts at
                        // nextImgPosition.
                        if (isSuccess) {
                            if (mUploadImgList.isEmpty()) {
                                String message = object.getString("Message");
                                Toast.makeText(EditWorkPlanActivity.this, message, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new RefreshListEvent(Constants.PLAN_LIST_REFRESH_EVENT));
                                progressDialog.dismiss();
                                finish();
                            } else {
                                dataKey = object.getString("ReturnData");
                                upLoadOtherImg();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(EditWorkPlanActivity.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Uploads the single image at nextImgPosition and starts the next upload only from a
     * successful response, so requests run strictly one after another. For example, with 3 local
     * images, positions 0, 1 and 2 are sent; after the third success nextImgPosition is 3, equal
     * to the size, so the activity finishes. A failure shows the server message and stops the
     * chain.
     */
    private void upLoadOtherImg() {
        String imagesJsonParams = getImgString(nextImgPosition);
        LogUtils.logi("imagesJsonParams =" + imagesJsonParams);
        String path = Cmoapi.HOST_PORT.concat("/Api/System/UploadImages");
        LogUtils.logi("path =" + path);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // attachName and attachType are fixed values, and dataKey comes from the commit response.
        OkHttpUtils.post().url(path)
                .addParams("dataKey", dataKey)
                .addParams("attachName", "工作记录")
                .addParams("attachType", "workrecord")
                .addParams("images", imagesJsonParams)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError");
                        progressDialog.dismiss();
                        Toast.makeText(EditWorkPlanActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("添加图片成功,返回值:" + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        String message = jsonObject.getString("Message");
                        if (isSuccess) {
                            nextImgPosition++;
                            if (nextImgPosition < mUploadImgList.size()) {
                                LogUtils.logi("nextImgPosition =" + nextImgPosition);
                                LogUtils.logi("mImgPaths.size() =" + mSelectImgList.size());
                                upLoadOtherImg();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(EditWorkPlanActivity.this, message, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new RefreshListEvent(Constants.PLAN_LIST_REFRESH_EVENT));
                                finish();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(EditWorkPlanActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Local file paths queued for upload; the order of this list is the upload order.
     */
    ArrayList<String> mUploadImgList;
    private String dataKey;
    /**
     * Index of the next image to upload; it starts at 0 and only the upload callback advances it.
     */
    private int nextImgPosition;

    /**
     * Returns an empty string for an empty path. Otherwise it takes a scale from
     * ImageLoader.getScale with IMG_SIZE, encodes the image at that scale with ImageUtils, wraps it
     * in AppealImagesBean and serialises it to JSON.
     */
    private String getImgString(int position) {
        String imagesJsonParams = "";
        String imgPath = mUploadImgList.get(position);
        if (!"".equals(imgPath)) {
            int scale = ImageLoader.getInstance().getScale(imgPath, Constants.IMG_SIZE);
            String imgBinaryString = ImageUtils.getImgBinaryString(imgPath, scale);
            AppealImagesBean image = new AppealImagesBean(imgBinaryString);
            imagesJsonParams = JSON.toJSONString(image);
        }
        return imagesJsonParams;
    }

    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    public final int REQUEST_IMAGE = 10080;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the tapped slot equals the current size (the add button), every returned path is
        // appended and queued. When it is smaller, the image at that slot is replaced by the first
        // returned path, and that path is queued as well.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            int size = mSelectImgList.size();
            if (selectImgPosition == size) {
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
                for (String path :
                        stringArrayListExtra) {
                    mSelectImgList.add(new ImgBean("", path));
                }
                mUploadImgList.addAll(stringArrayListExtra);
            } else if (selectImgPosition < size) {
                String imgPath = data.getStringArrayListExtra("select_result").get(0);
                LogUtils.logi("imgPath =" + imgPath);
                mSelectImgList.remove(selectImgPosition);
                mSelectImgList.add(selectImgPosition, new ImgBean("", imgPath));
                mUploadImgList.add(imgPath);
            }
            setImgToView();
        }
    }


    /**
     * Set only by onRequestPermissionsResult; true when every requested permission was granted.
     */
    private boolean isReadGranted;
    private final int REQUEST_EXTERNAL_STORAGE = 20050;
    /**
     * Maximum picks passed to the picker, computed by onClick as nine minus the current image
     * count.
     */
    private int selectImgCount;

    /**
     * 动态获取权限
     */
    private void selectImg() {
        getPermission();
    }

    /**
     * 动态获取权限
     */
    private void getPermission() {
        // Both storage read and camera permission must already be granted before the picker opens
        // directly, limited to selectImgCount picks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.logi("已有权限");
            MultiImageSelector.create().count(selectImgCount).start(this, REQUEST_IMAGE);
        } else {
            LogUtils.logi("没有权限");
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // The outcome arrives in onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied result sends the user to the settings prompt; if all are granted, the picker
        // opens with the same count computed before the request.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            isReadGranted = true;
            for (int grantResult :
                    grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isReadGranted = false;
                    break;
                }
            }
            if (isReadGranted) {
                MultiImageSelector.create().count(selectImgCount).start(this, REQUEST_IMAGE);
            } else {
                //进入到手机设置界面
                openAppDetails();
            }
        }
    }

    /**
     * 打开系统设置，手动授权
     */
    private void openAppDetails() {
        // Explains why storage access is needed. The positive button opens this package's system
        // app-details page in a new task, without keeping it in history or recents; cancel only
        // closes the dialog.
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

    /**
     * Handles removal of the image at event.getPosition(), which must be a valid index in
     * mSelectImgList. A local image is only dropped from the upload queue; a server image is
     * deleted on the server right away, before any commit. The slots are then redrawn.
     */
    @Subscribe
    public void onDeleteImg(DeleteImgEvent event) {
        int position = event.getPosition();
        ImgBean imgBean = mSelectImgList.get(position);
        if (TextUtils.isEmpty(imgBean.ID)) {
            if (mUploadImgList.contains(imgBean.Image)) {
                mUploadImgList.remove(imgBean.Image);
            }
        } else {
            deleteImg(imgBean.ID);
        }
        mSelectImgList.remove(position);
        LogUtils.logi("mSelectImgList =" + mSelectImgList.toString());
        setImgToView();
    }

    /**
     * GETs the delete endpoint for the given image ID and only logs the response; the local list
     * is updated by the caller whatever the outcome.
     */
    private void deleteImg(String ID) {
        String path = Cmoapi.HOST_PORT
                .concat("/Api/System/DeletedImages")
                .concat("?id=")
                .concat(ID);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response =" + response);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
