/*
 * Collects a work record (date, place, plan types, areas, remarks and up to nine local photos) and
 * posts it to the LegalServices API. init builds the photo grid, fills today's date and the last
 * place and remarks saved in preferences, then getWorkRecord loads the checkbox options into two
 * RecordTypeAdapters. The checkbox listeners, onActivityResult and the EventBus delete handler
 * keep workPlanType, workArea and mSelectImgList current, and setImgToView redraws the grid from
 * mSelectImgList. On commit the record is posted first, and the dataKey it returns is then used to
 * upload the photos one request at a time, chained through upLoadOtherImg.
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
import cn.com.torvivex.conghuamobileoffcing.beans.WorkRecordTypeBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.eventbus.DeleteImgEvent;
import cn.com.torvivex.conghuamobileoffcing.eventbus.RefreshListEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageLoader;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.Pref_utils;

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
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen that builds, validates and submits one work record, then uploads its photos in sequence.
 */
@EActivity(R.layout.activity_edit_record)
public class EditWorkRecordActivity extends BaseAppComActivity implements View.OnClickListener {
    @ViewById(R.id.ll_workRecord_remarksLayout)
    LinearLayout mRemarksLayout;
    @ViewById(R.id.ll_workRecord_remarks)
    EditText mRemarks;
    @ViewById(R.id.et_editRecord_workPlace)
    EditText mWorkPlace;
    @ViewById(R.id.et_editRecord_workPlanType)
    RecyclerView mList;
    @ViewById(R.id.et_editRecord_workArea)
    RecyclerView mWorkArea;
    @ViewById(R.id.tv_editRecord_workTime)
    TextView mWorkTime;
    /**
     * Lists the plan-type options; each checkbox tag is an ID that its listener adds to or removes
     * from workPlanType.
     */
    private RecordTypeAdapter typeAdapter;
    /**
     * Lists the area options, which feed workArea the same way.
     */
    private RecordTypeAdapter areaAdapter;
    /**
     * Holds whichever row of three photo slots init is filling; after init it refers to the last
     * row.
     */
    private LinearLayout mImgLayout;
    private Dialog progressDialog;
    /**
     * The nine photo slots in grid order; index i matches index i of mSelectImgList when a photo
     * is present.
     */
    private List<ImageView> mImgViews;
    private Toast toast;
    /**
     * IDs of the checked plan types, joined with commas on commit.
     */
    private List<String> workPlanType;
    /**
     * IDs of the checked areas; getWorkRecord may pre-fill it when the server offers exactly one
     * area.
     */
    private List<String> workArea;
    private boolean isReadGranted;
    /**
     * Request code for the storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 20050;
    /**
     * Slot index of the last tapped photo slot; -1 until a slot is tapped, and read in
     * onActivityResult to choose between appending and replacing.
     */
    private int selectImgPosition = -1;
    /**
     * How many more photos the picker may return, set in onClick as 9 minus the photos already
     * chosen.
     */
    private int selectImgCount;
    /**
     * Request code for the image picker result, checked in onActivityResult.
     */
    public final int REQUEST_IMAGE = 10080;
    private final String PREKEY_RECORD_WORKPLACE = "record_workPlace";
    private final String PREKEY_RECORD_REMARKS = "record_remarks";
    /**
     * Index in mSelectImgList of the next photo to upload; each new record starts it at 0 and
     * upLoadOtherImg advances it after each successful request.
     */
    private int nextImgPosition = 0;
    /**
     * Local file paths of the chosen photos, in slot order.
     */
    ArrayList<String> mSelectImgList;
    /**
     * Key returned by the commit call (ReturnData) and sent with every photo upload.
     */
    private String dataKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so DeleteImgEvent posted from
        // another screen still reaches onDeleteImg while this one is in the background.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs after the annotated views are bound, so the mRemarksLayout, mList and other view fields
     * are non-null here.
     */
    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);
        setToolBarTitle("工作记录");
        mImgViews = new ArrayList<>();
        // Keeps a list that already exists and creates one only when the field is still null.
        if (mSelectImgList == null){
            mSelectImgList = new ArrayList<>();
        }
        workPlanType = new ArrayList<>();
        workArea = new ArrayList<>();
        DisplayMetrics metrics = CMOApplication.getMetrics();
        // Each slot is a 70dp square with a 10dp left margin, converted to pixels with the screen
        // density.
        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams((int) (70 * metrics.density), (int) (70 * metrics.density));
        imgViewParams.setMargins((int) (10 * metrics.density), 0, 0, 0);
        // Builds nine slots in rows of three: i = 0, 3 and 6 start a new horizontal row, so slots
        // 0–2, 3–5 and 6–8 share rows.
        for (int i = 0; i < 9; i++) {
            if (i % 3 == 0) {
                mImgLayout = new LinearLayout(this);
                mImgLayout.setPadding(0, (int) (5 * metrics.density), 0, (int) (5 * metrics.density));
                mRemarksLayout.addView(mImgLayout);
            }
            ImageView img = new ImageView(this);
            img.setLayoutParams(imgViewParams);
            // Both branches show the add button image; only slot 0 is visible at first, and
            // setImgToView reveals the rest as photos are added.
            if (i == 0) {
                img.setImageResource(R.mipmap.add_img_btn);
            } else {
                img.setImageResource(R.mipmap.add_img_btn);
                img.setVisibility(View.GONE);
            }
            // The slot index stored in the tag is how onClick tells which slot was tapped.
            img.setTag(R.id.tag_img_pos,i);
            img.setOnClickListener(this);
            mImgViews.add(img);
            mImgLayout.addView(img);
        }
        typeAdapter = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<>(), 1);
        typeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked child is the item's checkbox, and its tag carries the type ID;
                // checking adds the ID and unchecking removes it if present.
                CheckBox cb = (CheckBox) view;
                String planTypeID = (String) cb.getTag();
                if (cb.isChecked()) {
                    workPlanType.add(planTypeID);
                } else if (workPlanType.contains(planTypeID)) {
                    workPlanType.remove(planTypeID);
                }
            }
        });
        areaAdapter = new RecordTypeAdapter(R.layout.item_advice_type, new ArrayList<>(), 1);
        areaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CheckBox cb = (CheckBox) view;
                String areaID = (String) cb.getTag();
                if (cb.isChecked()) {
                    workArea.add(areaID);
                } else if (workArea.contains(areaID)) {
                    workArea.remove(areaID);
                }
            }
        });
        mList.setAdapter(typeAdapter);
        mList.setLayoutManager(new GridLayoutManager(this, 2));
        mWorkArea.setAdapter(areaAdapter);
        mWorkArea.setLayoutManager(new GridLayoutManager(this, 2));
        // Defaults the work time to today as year-month-day; MONTH is 0-based, so 1 is added, and
        // nothing is zero-padded, so March 5 shows the month as 3 and the day as 5.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateStr = year + "-" + month + "-" + day;
        mWorkTime.setText(dateStr);
        initProgress();
        // Restores the place and remarks saved after the last successful commit, with an empty
        // string when none were saved.
        String workPlace = Pref_utils.getString(getApplicationContext(), PREKEY_RECORD_WORKPLACE, "");
        String remarks = Pref_utils.getString(getApplicationContext(), PREKEY_RECORD_REMARKS, "");
        mWorkPlace.setText(workPlace);
        mRemarks.setText(remarks);
        // Loads the checkbox options last, after both adapters are attached.
        getWorkRecord();
    }

    /**
     * Builds the loading dialog shown during commit and photo uploads; the back key can cancel it
     * because it is cancelable.
     */
    private void initProgress() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据正在加载中，请稍候");
    }

    /**
     * Shows a date picker that starts on today and, on confirm, writes the picked date into the
     * given TextView as year-month-day.
     */
    private void selectData(final TextView paramTextView) {
        Calendar localCalendar = Calendar.getInstance();
        int mYear = localCalendar.get(Calendar.YEAR);
        int mMouth = localCalendar.get(Calendar.MONTH);
        int mDay = localCalendar.get(Calendar.DAY_OF_MONTH);

        // No date-set listener is passed; the positive button below reads the picker directly
        // instead.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, mYear, mMouth, mDay);

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // getMonth is 0-based, hence +1; this text ends with a space, which is sent as
                // part of workTime on commit.
                String selectDateString = year + "-" + (month + 1) + "-" + day + " ";
                paramTextView.setText(selectDateString);
                Toast.makeText(EditWorkRecordActivity.this, "你选择了" + year + "年" + (month + 1) + "月" + day + "日", Toast.LENGTH_SHORT).show();
            }
        });

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logi("点击了取消");
            }
        });
        datePickerDialog.show();
    }

    /**
     * Fetches the plan-type and area options for MyConfig.userID and fills both adapters; a
     * network error is only logged, leaving the lists empty.
     */
    private void getWorkRecord() {
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetWorkRecordType").concat("?lawyerID=").concat(MyConfig.userID);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError =" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response =" + response);
                JSONObject object = JSONObject.parseObject(response);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                // Nothing is filled when IsSuccess is false.
                if (isSuccess) {
                    String lstWorkRecordType = object.getString("lstWorkRecordType");
                    List<WorkRecordTypeBean> workRecordTypeBeen = JSONObject.parseArray(lstWorkRecordType, WorkRecordTypeBean.class);
                    typeAdapter.setNewData(workRecordTypeBeen);
                    String lstWorkArea = object.getString("lstWorkArea");
                    List<WorkRecordTypeBean> lstWorkAreas = JSONObject.parseArray(lstWorkArea, WorkRecordTypeBean.class);
                    // When exactly one area exists it is marked selected and its ID is added to
                    // workArea, so the area check on commit passes without a tap; with two or more
                    // areas none is preselected.
                    if (lstWorkAreas != null && lstWorkAreas.size() == 1) {
                        WorkRecordTypeBean workRecordTypeBean = lstWorkAreas.get(0);
                        workRecordTypeBean.setIsSelect(1);
                        workArea.add(workRecordTypeBean.getID());
                    }
                    areaAdapter.setNewData(lstWorkAreas);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag(R.id.tag_img_pos);
        selectImgPosition = position;
        // A slot below the list size holds a photo, so the full list and the tapped index go to
        // the image detail screen. Otherwise the tapped slot is the add button, and the picker may
        // return the remaining capacity: with 3 photos chosen it allows 9 - 3 = 6.
        if (mSelectImgList.size() >= position + 1) {
            //点击的是已选择的图片
            Intent intent = new Intent(this, ImgListDetailActivity_.class);
            intent.putExtra("imgPaths", mSelectImgList);
            intent.putExtra("imgType", 1);
            intent.putExtra("imgPosition", position);
            startActivity(intent);
        } else {
            selectImgCount = 9 - mSelectImgList.size();
            selectImg();
        }
    }

    //展示图片
    public void setImgToView() {
        // Resets every slot to a hidden add button before redrawing from mSelectImgList.
        for (ImageView imgView : mImgViews) {
            imgView.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.add_img_btn).into(imgView);
        }
        int size = mSelectImgList.size();
        // Each photo fills its slot and reveals the following slot as the add button. With 2
        // photos, slots 0 and 1 show them and slot 2 shows the add button; at i == 8 the method
        // returns because there is no tenth slot.
        for (int i = 0; i < size; i++) {
            ImageView imageView = mImgViews.get(i);
            Glide.with(this).load(new File(mSelectImgList.get(i))).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            if (i == 8) {
                LogUtils.logi("i =" + i + "mImgViews =" + mImgViews.size());
                return;
            }
            mImgViews.get(i + 1).setVisibility(View.VISIBLE);
        }
        // With no photos the loop does nothing, so slot 0 is shown again as the add button.
        if (size == 0) {
            ImageView imageView = mImgViews.get(0);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.add_img_btn).into(imageView);
        }
    }

    @Click(R.id.tv_editRecord_workTime)
    public void selectWorkTime() {
        selectData(mWorkTime);
    }

    /**
     * Asks whether the record is public before submitting: the positive button sends isPublic "0"
     * and the negative button sends "1".
     */
    @Click(R.id.iv_editRecord_Commit)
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
     * Validates the form, posts the record, and on success either finishes or starts the photo
     * upload chain.
     */
    private void workRecordsCommit(final String isPublic) {
        LogUtils.logi("isPublic" + isPublic);
        // The checks run in order (date, place, plan type, area) and stop at the first failure.
        final String workTime = mWorkTime.getText().toString();
        if (TextUtils.isEmpty(workTime)) {
            // One Toast is reused, so each new message replaces the text on screen instead of
            // adding another toast.
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请输入正确格式的日期", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请输入正确格式的日期");
            }
            toast.show();
            return;
        }
        final String workPlace = mWorkPlace.getText().toString();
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
        if (workArea.isEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请选择最少一个地区", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请选择最少一个地区");
            }
            toast.show();
            return;
        }
        // Joins the IDs as "a,b," and then drops the trailing comma to give "a,b"; the emptiness
        // checks above guarantee at least one comma to drop.
        StringBuilder planTypes = new StringBuilder();
        for (String type : workPlanType) {
            planTypes.append(type).append(",");
        }
        planTypes.deleteCharAt(planTypes.length() - 1);
        StringBuilder areas = new StringBuilder();
        for (String area : workArea) {
            areas.append(area).append(",");
        }
        areas.deleteCharAt(areas.length() - 1);
        final String remarks = mRemarks.getText().toString();
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // 已提交成功而图片未传完时,只续传余下的图片,不再新建一条
        if (dataKey != null && nextImgPosition < mSelectImgList.size()) {
            upLoadOtherImg();
            return;
        }
        // The query string carries fixed values; the record fields are sent as form parameters
        // below.
        String params = String.format("?id=%s&senderID=%s&sender=0&msgType=%d&content=%s", "", "", 0, "");
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/WorkRecordsCommit").concat(params);
        LogUtils.logi("path =" + path);
        OkHttpUtils.post().url(path)
                .addParams("userID", MyConfig.userID)
                .addParams("workTime", workTime)
                .addParams("workPlace", workPlace)
                .addParams("workPlanType", planTypes.toString())
                .addParams("workArea", areas.toString())
                .addParams("remarks", remarks)
                .addParams("isPublic", isPublic)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError" + e.toString());
                progressDialog.dismiss();
                Toast.makeText(EditWorkRecordActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response" + response);
                JSONObject object = JSONObject.parseObject(response);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                // Place and remarks are saved to preferences only after a successful commit, so
                // the next record starts with them filled in.
                if (isSuccess) {
                    //提交成功
                    Pref_utils.putString(getApplicationContext(), PREKEY_RECORD_WORKPLACE, workPlace);
                    Pref_utils.putString(getApplicationContext(), PREKEY_RECORD_REMARKS, remarks);
                    // Without photos the work is done: the server's message is shown, a
                    // RefreshListEvent(RECORD_LIST_REFRESH_EVENT) is posted to subscribers, and the
                    // screen closes.
                    if (mSelectImgList.isEmpty()) {
                        String message = object.getString("Message");
                        Toast.makeText(EditWorkRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshListEvent(Constants.RECORD_LIST_REFRESH_EVENT));
                        progressDialog.dismiss();
                        finish();
                    } else {
                        // With photos, the ReturnData key links each upload to this record,
                        // starting from the first photo.
                        dataKey = object.getString("ReturnData");
                        nextImgPosition = 0;
                        upLoadOtherImg();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(EditWorkRecordActivity.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //上传图片
    private void upLoadOtherImg() {
        String imagesJsonParams = getImgString(nextImgPosition);
        LogUtils.logi("imagesJsonParams =" + imagesJsonParams);
        String path = Cmoapi.HOST_PORT.concat("/Api/System/UploadImages");
        LogUtils.logi("path =" + path);
        // The dialog stays up across the whole chain and is dismissed after the last photo
        // succeeds or when an upload fails.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        OkHttpUtils.post().url(path).addParams("dataKey", dataKey).addParams("attachName", "工作记录").addParams("attachType", "workrecord").addParams("images", imagesJsonParams).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError");
                progressDialog.dismiss();
                Toast.makeText(EditWorkRecordActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.logi("添加图片成功,返回值:" + s);
                JSONObject jsonObject = JSON.parseObject(s);
                Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                String message = jsonObject.getString("Message");
                if (isSuccess) {
                    // After success it moves to the next index; with 3 photos the requests run for
                    // indexes 0, 1 and 2, and only the third success shows the message, posts
                    // RefreshListEvent and finishes.
                    nextImgPosition += 1;
                    if (nextImgPosition < mSelectImgList.size()) {
                        LogUtils.logi("nextImgPosition =" + nextImgPosition);
                        LogUtils.logi("mImgPaths.size() =" + mSelectImgList.size());
                        upLoadOtherImg();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(EditWorkRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshListEvent(Constants.RECORD_LIST_REFRESH_EVENT));
                        finish();
                    }
                } else {
                    // A failed upload shows the server message and ends the chain; nextImgPosition
                    // keeps the index of the failed photo until the next commit.
                    progressDialog.dismiss();
                    Toast.makeText(EditWorkRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Turns the photo at the given index into the JSON sent as the images parameter: a scale
     * factor is chosen from ImageLoader for the file, the image is read as a binary string at that
     * scale and wrapped in an AppealImagesBean. An empty path gives an empty string.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result is handled; a cancelled pick changes nothing.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            int size = mSelectImgList.size();
            // A tap on the add slot (index equal to the list size) appends every picked path. A
            // smaller index replaces that one entry with the first picked path.
            if (selectImgPosition == size) {
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
                mSelectImgList.addAll(stringArrayListExtra);
            } else if (selectImgPosition < size) {
                String imgPath = data.getStringArrayListExtra("select_result").get(0);
                LogUtils.logi("imgPath =" + imgPath);
                mSelectImgList.remove(selectImgPosition);
                mSelectImgList.add(selectImgPosition, imgPath);
            }
            // Redraws the grid in either case so the slots match the list.
            setImgToView();
        }
    }

    private void selectImg() {
        getPermission();
    }

    /**
     * The picker needs both storage read and camera permission. If both are already granted it
     * opens at once; otherwise both are requested, and onRequestPermissionsResult opens the picker
     * later.
     */
    private void getPermission() {
        int storagePermission = ContextCompat.checkSelfPermission(EditWorkRecordActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(EditWorkRecordActivity.this, Manifest.permission.CAMERA);
        if (storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
            LogUtils.logi("已有权限");
            MultiImageSelector.create()
                    .count(selectImgCount)
                    .start(this, REQUEST_IMAGE);
        } else {
            LogUtils.logi("没有权限");
            ActivityCompat.shouldShowRequestPermissionRationale(EditWorkRecordActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(EditWorkRecordActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            isReadGranted = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isReadGranted = false;
                    break;
                }
            }
            if (isReadGranted) {
                MultiImageSelector.create()
                        .count(selectImgCount)
                        .start(this, REQUEST_IMAGE);
            } else {
                openAppDetails();
            }
            return;
        }
    }

    /**
     * Explains why storage access is needed and, on confirm, opens this app's system settings page
     * in a new task that is kept out of history and recents.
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

    /**
     * Removes the photo at the position carried by the event from the detail screen and redraws
     * the grid so the later photos shift down one slot.
     */
    @Subscribe
    public void onDeleteImg(DeleteImgEvent event) {
        mSelectImgList.remove(event.getPosition());
        LogUtils.logi("mSelectImgList =" + mSelectImgList.toString());
        setImgToView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
