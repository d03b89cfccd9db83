/*
 * Collects a work plan (date, place, one of three time periods, plan types, areas, remarks and up
 * to nine local images) and submits it to the server. init builds the image grid and the two
 * checkbox grids, restores the place and remarks from the last successful commit, and loads the
 * type and area choices. Checkbox callbacks keep workPlanType, workArea and mSelectTimePeriod in
 * step with the screen. workPlanCommit validates and posts the text fields; if images were picked,
 * the returned key drives upLoadOtherImg, which sends one image per request until all are sent.
 * Image picking runs through a permission check, the selector's activity result and EventBus
 * delete events, and each ends in setImgToView redrawing the grid from mSelectImgList.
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
 * 工作计划编辑Activity
 */
@EActivity(R.layout.activity_edit_plan)
public class CreateWorkPlanActivity extends BaseAppComActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 20050;
    @ViewById(R.id.tv_editPlan_workTime)
    TextView mWorkTime;
    @ViewById(R.id.et_editPlan_workPlace)
    EditText mWorkPlace;
    @ViewById(R.id.cb_editPlan_timePeriod0)
    CheckBox mTimePeriod0;
    @ViewById(R.id.cb_editPlan_timePeriod1)
    CheckBox mTimePeriod1;
    @ViewById(R.id.cb_editPlan_timePeriod2)
    CheckBox mTimePeriod2;
    @ViewById(R.id.ll_editPlan_remarks)
    EditText mRemarks;
    @ViewById(R.id.ll_editPlan_remarksLayout)
    LinearLayout mRemarksLayout;
    @ViewById(R.id.et_editPlan_workPlanType)
    RecyclerView mList;
    @ViewById(R.id.et_editPlan_workArea)
    RecyclerView mWorkArea;
    /**
     * IDs of the checked area boxes. The area adapter's listener fills it, and so does
     * getWorkPlanTypes when the server returns a single area. It is joined with commas on commit
     * and must not be empty.
     */
    private List<String> workArea;
    /**
     * The nine grid ImageViews in index order; view i shows entry i of mSelectImgList and carries
     * i in its tag_img_pos tag.
     */
    private List<ImageView> mImgViews;
    private boolean isReadGranted;
    /**
     * Local paths of the picked images, at most nine. It is the source for the grid, the detail
     * viewer and the upload chain.
     */
    ArrayList<String> mSelectImgList;
    /**
     * The row being filled while init builds the grid; every third image replaces it with a new
     * row.
     */
    private LinearLayout mImgLayout;
    /**
     * One Toast shared by the validation messages in workPlanCommit; its text is replaced on each
     * failed check.
     */
    private Toast toast;
    private Dialog progressDialog;
    /**
     * Key returned as ReturnData by a successful commit; every image upload sends it so each image
     * goes with that plan.
     */
    private String dataKey;
    /**
     * How many images the selector may return, set in onClick to nine minus those already picked.
     */
    private int selectImgCount;
    /**
     * Grid slot last clicked, -1 until the first click. onActivityResult compares it with the list
     * size to choose between appending and replacing.
     */
    private int selectImgPosition = -1;
    public final int REQUEST_IMAGE = 10080;
    /**
     * Preference keys for the place and remarks of the last successful commit. init reads them
     * back to prefill the form.
     */
    private final String PREKEY_PLAN_WORKPLACE="plan_workPlace";
    private final String PREKEY_PLAN_REMARKS="plan_remarks";
    /**
     * Index of the next image to upload; each new plan starts it at 0, and it advances only after a
     * successful upload response.
     */
    private int nextImgPosition = 0;
    private RecordTypeAdapter typeAdapter;
    private RecordTypeAdapter areaAdapter;
    /**
     * IDs of the checked plan-type boxes, kept in step by the type adapter's listener.
     */
    private List<String> workPlanType;
    /**
     * The time-period box that is currently checked, or null. MyCheckedChangeListener keeps at
     * most one checked, and its tag ("0", "1" or "2") is sent as timePeriod.
     */
    private CheckBox mSelectTimePeriod;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onDeleteImg receive DeleteImgEvent; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("工作计划");
        mImgViews = new ArrayList<>();
        // An existing list is kept rather than replaced.
        if (mSelectImgList == null) {
            mSelectImgList = new ArrayList<>();
        }
        workPlanType = new ArrayList<>();
        workArea = new ArrayList<>();
        // One listener is shared by all three period boxes; the tags set below are the values
        // later submitted as timePeriod.
        MyCheckedChangeListener listener = new MyCheckedChangeListener();
        mTimePeriod0.setTag("0");
        mTimePeriod0.setOnCheckedChangeListener(listener);
        mTimePeriod1.setTag("1");
        mTimePeriod1.setOnCheckedChangeListener(listener);
        mTimePeriod2.setTag("2");
        mTimePeriod2.setOnCheckedChangeListener(listener);
        //图片容器设置
        DisplayMetrics metrics = CMOApplication.getMetrics();
        // Each thumbnail is a 70dp square with a 10dp left gap, converted to pixels through the
        // screen density. At density 2.0 that is 140 px with a 20 px margin.
        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams((int) (70 * metrics.density), (int) (70 * metrics.density));
        imgViewParams.setMargins((int) (10 * metrics.density), 0, 0, 0);
        //动态添加9个图片控件，每行3个
        for (int i = 0; i < 9; i++) {
            // A new row starts at i = 0, 3 and 6, giving three rows of three; mImgLayout then
            // points at that row for its three images.
            if (i % 3 == 0) {
                mImgLayout = new LinearLayout(this);
                mImgLayout.setPadding(0, (int) (5 * metrics.density), 0, (int) (5 * metrics.density));
                mRemarksLayout.addView(mImgLayout);
            }
            ImageView img = new ImageView(this);
            img.setLayoutParams(imgViewParams);
            // Only the first slot is shown at start, as the add button. The others stay hidden
            // until setImgToView reveals them as images are picked.
            if (i == 0) {
                img.setImageResource(R.mipmap.add_img_btn);
            } else {
                img.setImageResource(R.mipmap.add_img_btn);
                img.setVisibility(View.GONE);
            }
            // onClick reads this slot index back to decide between viewing an image and picking
            // new ones.
            img.setTag(R.id.tag_img_pos, i);
            img.setOnClickListener(this);
            mImgViews.add(img);
            mImgLayout.addView(img);
        }
        typeAdapter = new RecordTypeAdapter(R.layout.item_advice_type,new ArrayList<>(),1);
        // The clicked child is the type CheckBox and its tag holds the type ID. The checked state
        // read here decides the update: checked adds the ID, unchecked removes it.
        typeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CheckBox cb = (CheckBox) view;
                String planTypeID=(String)cb.getTag();
                if(cb.isChecked()){
                    workPlanType.add(planTypeID);
                }else{
                    // remove with a String argument removes by value, dropping the first equal ID.
                    if(workPlanType.contains(planTypeID)){
                        workPlanType.remove(planTypeID);
                    }
                }
            }
        });
        areaAdapter = new RecordTypeAdapter(R.layout.item_advice_type,new ArrayList<>(),1);
        // Same add/remove bookkeeping as for plan types, applied to the area IDs in workArea.
        areaAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            CheckBox cb = (CheckBox) view;
            String areaID = (String) cb.getTag();
            if (cb.isChecked()) {
                workArea.add(areaID);
            } else {
                if (workArea.contains(areaID)) {
                    workArea.remove(areaID);
                }
            }
        });
        mList.setAdapter(typeAdapter);
        mList.setLayoutManager(new GridLayoutManager(this,2));
        mWorkArea.setAdapter(areaAdapter);
        mWorkArea.setLayoutManager(new GridLayoutManager(this, 2));
        initProgress();
        // Restores the place and remarks saved after the last successful commit; the fields stay
        // empty when nothing was saved.
        String workPlace=Pref_utils.getString(getApplicationContext(),PREKEY_PLAN_WORKPLACE,"");
        String remarks=Pref_utils.getString(getApplicationContext(),PREKEY_PLAN_REMARKS,"");
        mWorkPlace.setText(workPlace);
        mRemarks.setText(remarks);
        // Both choice grids start empty and are filled when this request answers.
        getWorkPlanTypes();
    }

    /**
     * Builds the loading dialog once; workPlanCommit and upLoadOtherImg show it only when it is
     * not already showing.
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
     * 选择日期
     */
    private void selectData(final TextView paramTextView) {
        // The picker opens on today's date. The listener is null and custom buttons are added, so
        // the text view changes only when the positive button is pressed.
        Calendar localCalendar = Calendar.getInstance();
        int mYear = localCalendar.get(Calendar.YEAR);
        int mMouth = localCalendar.get(Calendar.MONTH);
        int mDay = localCalendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, mYear, mMouth, mDay);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so 1 is added: month index 0 and day 5 become
                // "-1-5 " after the year, with a trailing space. The text is sent as workTime
                // unchanged.
                String selectDateString = year + "-" + (month + 1) + "-" + day + " ";
                paramTextView.setText(selectDateString);
                Toast.makeText(CreateWorkPlanActivity.this, "你选择了" + year + "年"
                        + (month + 1) + "月" + day + "日", Toast.LENGTH_SHORT).show();
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logi("点击了取消");

            }

        });
        datePickerDialog.show();
    }

    //获取工作计划类型
    private void getWorkPlanTypes(){
        // One response carries both the plan types and the work areas, requested for the current
        // user ID.
        String params="?lawyerID=".concat(MyConfig.userID);
        String path= Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetWorkPlanType").concat(params);
        LogUtils.logi("path ="+path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError ="+e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response ="+response);
                // The grids are filled only when IsSuccess is true; errors are only logged and
                // leave both grids empty.
                JSONObject object=JSONObject.parseObject(response);
                Boolean isSuccess=object.getBoolean("IsSuccess");
                if(isSuccess){
                    String lstWorkRecordType=object.getString("lstWorkPlanType");
                    List<WorkRecordTypeBean> workRecordTypeBeen=JSONObject.parseArray(lstWorkRecordType,WorkRecordTypeBean.class);
                    typeAdapter.setNewData(workRecordTypeBeen);

                    String lstWorkArea=object.getString("lstWorkArea");
                    List<WorkRecordTypeBean> lstWorkAreas=JSONObject.parseArray(lstWorkArea,WorkRecordTypeBean.class);
                    // With exactly one area, it is marked selected and its ID is added to workArea
                    // in advance, so the area check in workPlanCommit passes without a tap. With
                    // several areas, or none, the user must choose.
                    if (lstWorkAreas!=null&&lstWorkAreas.size()==1){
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
        // The tag set in init gives the slot index. A slot below the list size holds an image and
        // opens the detail viewer at that image. Any other slot is the add button, and the
        // selector is offered the free slots: with 3 images, clicking slot 3 allows 9 - 3 = 6
        // more.
        int position = (int) view.getTag(R.id.tag_img_pos);
        selectImgPosition = position;
        if (mSelectImgList.size() >= position + 1) {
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

    /**
     * Redraws the grid from mSelectImgList. All nine views are first hidden and reset to the add
     * icon. Each picked image is then shown, and the slot after it is made visible as the next add
     * button. With 2 images, slots 0 and 1 show images, slot 2 shows the add icon and the rest
     * stay hidden.
     */
    public void setImgToView() {
        for (ImageView imgView : mImgViews) {
            imgView.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.add_img_btn).into(imgView);
        }
        int size = mSelectImgList.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = mImgViews.get(i);
            Glide.with(this).load(new File(mSelectImgList.get(i))).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            // At the ninth image there is no following slot, so the method returns before reading
            // index 9.
            if (i == 8) {
                LogUtils.logi("i =" + i + "mImgViews =" + mImgViews.size());
                return;
            }
            mImgViews.get(i + 1).setVisibility(View.VISIBLE);
        }
        // With nothing picked the loop never runs, so slot 0 is shown again as the add button.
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

    //工作计划提交
    private void workPlanCommit() {
        // Checks run in the order date, place, time period, plan type, area. The first failure
        // shows a message and nothing is sent. The date is only checked for being non-empty.
        String workTime = mWorkTime.getText().toString();
        if (TextUtils.isEmpty(workTime)) {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), "请输入正确格式的日期", Toast.LENGTH_SHORT);
            } else {
                toast.setText("请输入正确格式的日期");
            }
            toast.show();
        } else {
            String workPlace = mWorkPlace.getText().toString();
            if (TextUtils.isEmpty(workPlace)) {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), "请输入地点", Toast.LENGTH_SHORT);
                } else {
                    toast.setText("请输入地点");
                }
                toast.show();
            } else {
                if(mSelectTimePeriod==null){
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "请选择一个时间段", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("请选择一个时间段");
                    }
                    toast.show();
                    return;
                }
                // The tag is "0", "1" or "2" as set in init.
                final String timePeriod = (String) mSelectTimePeriod.getTag();
                if(workPlanType.isEmpty()){
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "请选择最少一个范围", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("请选择最少一个范围");
                    }
                    toast.show();
                }else if(workArea.isEmpty()){
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "请选择最少一个地区", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("请选择最少一个地区");
                    }
                    toast.show();
                }else{
                    // Joins the IDs with commas and drops the final comma: ["3", "5"] gives "3,5,"
                    // and then "3,5". Both lists are non-empty at this point, so deleteCharAt
                    // always has a character to remove.
                    StringBuilder planTypes=new StringBuilder();
                    for(String type:workPlanType){
                        planTypes.append(type).append(",");
                    }
                    planTypes.deleteCharAt(planTypes.length()-1);
                    StringBuilder areas=new StringBuilder();
                    for(String area:workArea){
                        areas.append(area).append(",");
                    }
                    areas.deleteCharAt(areas.length()-1);
                    final String remarks = mRemarks.getText().toString();
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // 已提交成功而图片未传完时,只续传余下的图片,不再新建一条
                    if (dataKey != null && nextImgPosition < mSelectImgList.size()) {
                        upLoadOtherImg();
                        return;
                    }
                    // The query string is built only from constants; the plan itself travels in
                    // the form parameters below.
                    String params = String.format("?id=%s&senderID=%s&sender=%d&msgType=%d&content=%s","","",0,0,"");
                    String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/WorkPlanCommit").concat(params);
                    LogUtils.logi("path ="+path);
                    // The text fields are posted first. Images follow only after this succeeds,
                    // because each upload needs the ReturnData key.
                    OkHttpUtils.post().url(path)
                            .addParams("userID", MyConfig.userID)
                            .addParams("workTime",workTime)
                            .addParams("workPlace",workPlace)
                            .addParams("timePeriod",timePeriod)
                            .addParams("workPlanType",planTypes.toString())
                            .addParams("workArea",areas.toString())
                            .addParams("remarks",remarks)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.logi("onError"+e.toString());
                                    progressDialog.dismiss();
                                    Toast.makeText(CreateWorkPlanActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.logi("response"+response);
                                    JSONObject object=JSONObject.parseObject(response);
                                    Boolean isSuccess=object.getBoolean("IsSuccess");
                                    // The place and remarks are saved only on success, so init
                                    // prefills the next plan with them.
                                    if(isSuccess){
                                        Pref_utils.putString(getApplicationContext(),PREKEY_PLAN_WORKPLACE,workPlace);
                                        Pref_utils.putString(getApplicationContext(),PREKEY_PLAN_REMARKS,remarks);
                                        // Without images the commit is complete here. Otherwise
                                        // the key is stored and the upload chain begins at the
                                        // first image, for this new plan.
                                        if (mSelectImgList.isEmpty()) {
                                            //没有图片，只有文字
                                            String message=object.getString("Message");
                                            Toast.makeText(CreateWorkPlanActivity.this, message, Toast.LENGTH_SHORT).show();
                                            //发送更新列表的event
                                            EventBus.getDefault().post(new RefreshListEvent(Constants.PLAN_LIST_REFRESH_EVENT));
                                            progressDialog.dismiss();
                                            finish();
                                        } else {
                                            dataKey = object.getString("ReturnData");
                                            nextImgPosition = 0;
                                            //上传带有图片的
                                            upLoadOtherImg();
                                        }
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(CreateWorkPlanActivity.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Sends one image per request, the one at nextImgPosition. Each success advances the index and
     * calls this method again from the callback, so uploads run strictly one after another. After
     * the last one the dialog closes, RefreshListEvent is posted and the screen finishes. A
     * failure closes the dialog, shows the message and starts no further upload.
     */
    private void upLoadOtherImg() {
        String imagesJsonParams = getImgString(nextImgPosition);
        LogUtils.logi("imagesJsonParams =" + imagesJsonParams);
        String path = Cmoapi.HOST_PORT.concat("/Api/System/UploadImages");
        LogUtils.logi("path =" + path);
        //上传网络
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        OkHttpUtils
                .post()//
                .url(path)//
                .addParams("dataKey", dataKey)
                .addParams("attachName", "工作记录")
                .addParams("attachType", "workrecord")
                .addParams("images", imagesJsonParams)
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtils.logi("onError");
                        progressDialog.dismiss();
                        Toast.makeText(CreateWorkPlanActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        LogUtils.logi("添加图片成功,返回值:" + s);
                        JSONObject jsonObject = JSON.parseObject(s);
                        Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        String message = jsonObject.getString("Message");
                        if (isSuccess) {
                            nextImgPosition++;
                            // With 3 images, the successes move the index from 0 to 1, 2 and then
                            // 3; at 3 the else branch ends the chain.
                            if (nextImgPosition < mSelectImgList.size()) {
                                LogUtils.logi("nextImgPosition =" + nextImgPosition);
                                LogUtils.logi("mImgPaths.size() =" + mSelectImgList.size());
                                upLoadOtherImg();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(CreateWorkPlanActivity.this, message, Toast.LENGTH_SHORT).show();
                                //发送更新列表的event
                                EventBus.getDefault().post(new RefreshListEvent(Constants.PLAN_LIST_REFRESH_EVENT));
                                finish();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(CreateWorkPlanActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Reads the image at the given index and passes its path and IMG_SIZE to ImageLoader.getScale.
     * It encodes the image with ImageUtils at that scale, wraps the result in AppealImagesBean and
     * serializes it to JSON. An empty path yields an empty string, which is still sent as the
     * images parameter.
     */
    private String getImgString(int position) {
        String imagesJsonParams = "";
        String imgPath = mSelectImgList.get(position);
        if (!"".equals(imgPath)) {
            //压缩
            int scale = ImageLoader.getInstance().getScale(imgPath, Constants.IMG_SIZE);
            //压缩成字节流
            String imgBinaryString = ImageUtils.getImgBinaryString(imgPath, scale);
            AppealImagesBean image = new AppealImagesBean(imgBinaryString);
            //转成json
            imagesJsonParams = JSON.toJSONString(image);
        }
        return imagesJsonParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from the selector. When selectImgPosition equals the list size (the add
        // button was clicked), all returned paths are appended. When it is smaller, the path at
        // that slot is replaced by the first returned path. Any other result code, such as a
        // cancelled selector, leaves the list and the grid unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            int size = mSelectImgList.size();
            if (selectImgPosition == size) {
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
                mSelectImgList.addAll(stringArrayListExtra);
            } else if (selectImgPosition < size) {
                String imgPath = data.getStringArrayListExtra("select_result").get(0);
                LogUtils.logi("imgPath =" + imgPath);
                mSelectImgList.remove(selectImgPosition);
                mSelectImgList.add(selectImgPosition, imgPath);
            }
            setImgToView();
        }
    }

    private void selectImg() {
        getPermission();
    }

    private void getPermission() {
        // The selector opens directly only when both storage read and camera are already granted.
        // Otherwise both are requested together, and onRequestPermissionsResult opens the selector
        // if every grant succeeds.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.logi("已有权限");
            //已有权限,直接打开相册
            MultiImageSelector.create().count(selectImgCount).start(this, REQUEST_IMAGE);
        } else {
            LogUtils.logi("没有权限");
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isReadGranted ends true only if every entry is a grant. If grantResults is empty the
        // loop never runs and the selector opens. selectImgCount still holds the value set in
        // onClick before the request.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            isReadGranted = true;
            // 验证是否许可权限
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isReadGranted = false;
                    break;
                }
            }
            if (isReadGranted) {
                //打开相册
                MultiImageSelector.create().count(selectImgCount).start(this, REQUEST_IMAGE);
            } else {
                openAppDetails();//弹框告诉用户手动开启权限
            }
        }
    }

    /**
     * 打开 APP 的详情设置
     */
    private void openAppDetails() {
        // Shown when a requested permission was denied. The positive button opens this app's
        // system settings page, addressed by a package: URI built from getPackageName.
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
     * Removes the image the delete event refers to and redraws, so the grid closes the gap and the
     * add button moves back by one slot.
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
        // Matches the registration in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 用于控制checkBox只能选择其中一个的监听类
     */
    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Checking a box first unchecks the previous one. That nested callback runs with b false
         * and sets mSelectTimePeriod to null, and then the new box is stored. With box 0 checked,
         * checking box 1 unchecks 0, clears the field for a moment and then stores box 1.
         * Unchecking the current box leaves no period selected.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                if (mSelectTimePeriod != null) {
                    mSelectTimePeriod.setChecked(false);
                }
                mSelectTimePeriod = (CheckBox) compoundButton;
            } else {
                mSelectTimePeriod=null;
            }
        }
    }
}
