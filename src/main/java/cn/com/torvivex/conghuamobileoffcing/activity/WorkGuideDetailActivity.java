/*
 * Shows one work-guide case fetched from the server and lets the user pass it, reject it or close
 * it, returning RESULT_OK to the caller when a submission succeeds. onCreate reads the case ID and
 * QR code from the intent, builds the views and three popups, then starts two independent GET
 * requests. One request fills the person fields, the status-dependent buttons and the per-category
 * image grids. The other fills the stock replies inside the opinion popup. Every approval action
 * goes through approveInfoPublic, which sends mGuideID, possibly replaced from the detail
 * response, with an action code of 1, 2 or 3 set by the button used. Each popup dims the window to
 * half alpha while open and restores it when dismissed.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppointmentDataBean;
import cn.com.torvivex.conghuamobileoffcing.beans.CommReplyInfoBean;
import cn.com.torvivex.conghuamobileoffcing.beans.GuideImgBean;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkGuideDetailBean;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.view.SquareSimpleDraweeView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 描述: 办事通详情
 */
public class WorkGuideDetailActivity extends BaseAppCompatActivity {
    private Button mBackBtn;
    private LinearLayout mLayout;
    /**
     * Case ID from the "intent_id" extra. It is set to "" when absent and, while still empty, is
     * replaced by the WorkPersonListID from the detail response.
     */
    private String mGuideID;
    private PopupWindow auditPopup;

    private SquareSimpleDraweeView mImg;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mName;
    private TextView mSex;
    private TextView mBirthday;
    private TextView mAge;
    private TextView mIDnum;
    private TextView mTelphone;
    private TextView mCommunityName;
    private TextView mAddress;
    private TextView mWork;
    private TextView mMarriage;
    private TextView mHouseholder;
    private TextView mCountry;
    private TextView mHometown;
    private TextView mPolitical;
    private TextView mEducation;
    private TextView mPartyTime;
    private TextView mPartyStanding;
    private TextView mIntroduction;
    private TextView mRemarks;

    private TextView mLimit;
    private TextView mTarget;
    private TextView mCreateTime;
    private TextView mEndDate;
    private TextView mCreateName;
    private TextView mCommunity;
    private TextView mInfoType;
    private TextView mdraftOrgName;
    private WebView mWebView;

    private LayoutInflater inflater;
    /**
     * Maps each data-category ID to the index of the last image row inflated for it. It is seeded
     * to -1 before the first row, so inflateImg's increment yields row 0.
     */
    private Map<String,Integer> layoutsPos;

    private String mQrcode;
    private LinearLayout mGuideDetail;
    private LinearLayout mApproveLayout;
    private LinearLayout mEndBtn;

    /**
     * Fraction of the screen width given to each popup; on a 1080-pixel-wide screen a popup is
     * (int)(1080 × 0.85) = 918 pixels wide.
     */
    private final double POPUP_WIDTH_SCALE = 0.85;
    /**
     * Action code sent by the opinion popup's submit button: the no-pass row sets it to 2 and the
     * pass row sets it to 1 just before opening the popup.
     */
    private int approveType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGuideID = getIntent().getStringExtra("intent_id");
        LogUtils.logi("办事通的ID是" + mGuideID);
        // An empty ID still lets the request go out, and the detail response then supplies the ID
        // that later approval calls need.
        if (mGuideID==null){
            mGuideID="";
        }
        // Forced to "" when missing because String.format would otherwise write the text "null"
        // into the qrCode query parameter.
        mQrcode = getIntent().getStringExtra("qrcode");
        if (mQrcode==null){
            mQrcode="";
        }

        inflater = LayoutInflater.from(this);
        // The list must exist before the detail callback calls inflateImg, which appends each new
        // row's slot pair to it.
        list = new ArrayList<>();
        layoutsPos = new HashMap<>();

        // Views and popups must exist before the requests start, since both callbacks write into
        // mIcon, mGuideDetail, mCommonLayout and the text fields.
        initViews();
        getDataFormNet();
        // The two requests run independently, so their callbacks may arrive in either order; each
        // one touches a separate set of views.
        getCommonReply();
    }

    private void initViews() {
        mLayout = (LinearLayout) findViewById(R.id.ll_infoDetail_layout);
        setToolBarTitle("村办直通车");

        mGuideDetail = (LinearLayout) findViewById(R.id.ll_guideDetail_datas);
        mIcon = (ImageView) findViewById(R.id.iv_guideDetail_icon);
        mApproveLayout = (LinearLayout) findViewById(R.id.ll_guideDetail_approve_layout);
        mEndBtn = (LinearLayout) findViewById(R.id.ll_guideDetail_endBtn);

        mTitle = (TextView) findViewById(R.id.tv_guideDetail_title);
        mName = (TextView) findViewById(R.id.tv_guideDetail_userName);
        mSex = (TextView) findViewById(R.id.tv_guideDetail_sex);
        mBirthday = (TextView) findViewById(R.id.tv_guideDetail_birthday);
        mAge = (TextView) findViewById(R.id.tv_guideDetail_age);
        mIDnum = (TextView) findViewById(R.id.tv_guideDetail_idNum);
        mTelphone = (TextView) findViewById(R.id.tv_guideDetail_telphone);
        mCommunityName = (TextView) findViewById(R.id.tv_guideDetail_communityName);
        mAddress = (TextView) findViewById(R.id.tv_guideDetail_address);
        mWork = (TextView) findViewById(R.id.tv_guideDetail_work);
        mMarriage = (TextView) findViewById(R.id.tv_guideDetail_isMarriage);
        mHouseholder = (TextView) findViewById(R.id.tv_guideDetail_householder);
        mCountry = (TextView) findViewById(R.id.tv_guideDetail_country);
        mHometown = (TextView) findViewById(R.id.tv_guideDetail_hometown);
        mPolitical = (TextView) findViewById(R.id.tv_guideDetail_political);
        mEducation = (TextView) findViewById(R.id.tv_guideDetail_education);
        mPartyTime = (TextView) findViewById(R.id.tv_guideDetail_partyTime);
        mPartyStanding = (TextView) findViewById(R.id.tv_guideDetail_partyStanding);
        mIntroduction = (TextView) findViewById(R.id.tv_guideDetail_introduction);
        mRemarks = (TextView) findViewById(R.id.tv_guideDetail_remarks);
        mImg = (SquareSimpleDraweeView) findViewById(R.id.iv_guideDetail_img);
        // One listener instance serves the end button, the submit and back buttons of the opinion
        // popup, and the pass and no-pass rows, dispatching on view ID.
        MyListener listener = new MyListener();
        mEndBtn.setOnClickListener(listener);


        //审核弹窗
        View popView = LayoutInflater.from(this).inflate(R.layout.audit_dialog, null);
        TextView tv = (TextView) popView.findViewById(R.id.tv_updata_dialog);
        tv.setText("您确定通过审核?");
        auditPopup = new PopupWindow(popView, (int) (CMOApplication.getMetrics().widthPixels * POPUP_WIDTH_SCALE), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background plus outside-touchable and focusable lets a touch outside the popup, or the
        // back key, dismiss it.
        auditPopup.setBackgroundDrawable(new BitmapDrawable());
        auditPopup.setOutsideTouchable(true);
        auditPopup.setFocusable(true);
        auditPopup.setAnimationStyle(R.style.popwin_anim_style);
        // Every dismissal path, including outside touches, ends here and restores full window
        // alpha, undoing setBackgroundDark.
        auditPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundLight();
            }
        });
        popView.findViewById(R.id.btn_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                auditPopup.dismiss();
            }
        });
        popView.findViewById(R.id.btn_confirm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                approveInfoPublic(1, "");
            }
        });

        //结束办事通流程弹窗
        View closeCaseView = LayoutInflater.from(this).inflate(R.layout.complete_dialog, null);
        closeCasePop = new PopupWindow(closeCaseView, (int) (CMOApplication.getMetrics().widthPixels * POPUP_WIDTH_SCALE), ViewGroup.LayoutParams.WRAP_CONTENT);
        closeCasePop.setBackgroundDrawable(new BitmapDrawable());
        closeCasePop.setOutsideTouchable(true);
        closeCasePop.setFocusable(true);
        closeCasePop.setAnimationStyle(R.style.popwin_anim_style);
        closeCasePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundLight();
            }
        });
        closeCaseView.findViewById(R.id.btn_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeCasePop.dismiss();
            }
        });
        closeCaseView.findViewById(R.id.btn_confirm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                approveInfoPublic(3, "");
            }
        });

        //审核意见输入弹窗
        View inputPopView = LayoutInflater.from(this).inflate(R.layout.input_popup, null);
        inputPopup = new PopupWindow(inputPopView, (int) (CMOApplication.getMetrics().widthPixels * POPUP_WIDTH_SCALE), ViewGroup.LayoutParams.WRAP_CONTENT);
        inputPopup.setBackgroundDrawable(new BitmapDrawable());
        inputPopup.setOutsideTouchable(true);
        inputPopup.setFocusable(true);
        inputPopup.setAnimationStyle(R.style.popwin_anim_style);
        mSubmitBtn = (Button) inputPopView.findViewById(R.id.btn_feedback_submit);
        mSubmitBtn.setOnClickListener(listener);
        mBackBtn = (Button) inputPopView.findViewById(R.id.btn_feedback_back);
        mBackBtn.setOnClickListener(listener);

        // Receives one checkbox per stock reply once getCommonReply returns; checking one copies
        // its text into mSuggestion.
        mCommonLayout = (LinearLayout) inputPopView.findViewById(R.id.ll_feedback_CommonReplyLayout);
        mSuggestion = (EditText) inputPopView.findViewById(R.id.et_submit_detail);

        inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundLight();
            }
        });

        // These two rows set approveType and then open the opinion popup.
        findViewById(R.id.ll_infoDetail_noPass).setOnClickListener(listener);
        findViewById(R.id.ll_infoDetail_pass).setOnClickListener(listener);
    }

    /**
     * 获取办事通详情
     */
    public void getDataFormNet() {
        // The values are inserted without URL encoding; mGuideID and mQrcode are "" rather than
        // null here because onCreate replaced missing extras.
        String mParmas = String.format("?userID=%s&id=%s&qrCode=%s", MyConfig.userID, mGuideID, mQrcode);
        String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/GetWorkGuideInfoByID").concat(mParmas);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError" + e.toString());
            }

            @Override
            public void onResponse(String s, int id) {
                LogUtils.logi("s =" + s);
                WorkGuideDetailBean workGuideDetailBean = JSON.parseObject(s, WorkGuideDetailBean.class);
                // Icons and buttons change only when EnableReply is 1. Otherwise, and for statuses
                // other than 2, 4, 5 and 6, they keep what the layout declares.
                int enableReply = workGuideDetailBean.getEnableReply();
                if (enableReply == 1) {
                    int status = workGuideDetailBean.getStatus();
                    // Status 2 shows the pass/no-pass row and hides the end button, and status 4
                    // shows only the end button. Statuses 5 and 6 hide both and differ only in
                    // icon.
                    if (status == 2) {
                        mIcon.setImageResource(R.mipmap.check_pending_icon);
                        mApproveLayout.setVisibility(View.VISIBLE);
                        mEndBtn.setVisibility(View.GONE);
                    } else if (status == 4) {
                        mIcon.setImageResource(R.mipmap.verify_icon);
                        mApproveLayout.setVisibility(View.GONE);
                        mEndBtn.setVisibility(View.VISIBLE);
                    } else if (status == 5) {
                        mIcon.setImageResource(R.mipmap.not_pass_icon);
                        mApproveLayout.setVisibility(View.GONE);
                        mEndBtn.setVisibility(View.GONE);
                    } else if (status == 6) {
                        mIcon.setImageResource(R.mipmap.end_icon);
                        mApproveLayout.setVisibility(View.GONE);
                        mEndBtn.setVisibility(View.GONE);
                    }
                }

                // When the screen was opened with only a QR code, the ID from the response is kept
                // so approveInfoPublic has one to send.
                if ("".equals(mGuideID)){
                    mGuideID = workGuideDetailBean.getWorkPersonListID();
                }

                setDataToView(workGuideDetailBean);
                List<AppointmentDataBean> workGuideList = workGuideDetailBean.getWorkGuideList();
                // A null list is treated as empty, so no category sections are added.
                if (workGuideList==null){
                    workGuideList = new ArrayList<>();
                }
                for (int i = 0; i < workGuideList.size(); i++) {
                    AppointmentDataBean appointmentDataBean = workGuideList.get(i);
                    String dataCategoryID = appointmentDataBean.getDataCategoryID();
                    // Resets this category's row counter to -1 so the inflateImg call below
                    // produces row 0.
                    layoutsPos.put(dataCategoryID, -1);
                    View inflate = inflater.inflate(R.layout.item_appointment_date, null);
                    TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_appointment_title);
                    tvTitle.setText(appointmentDataBean.getName());
                    List<GuideImgBean> imageList = appointmentDataBean.getImageList();
                    //把View添加到一个已经加的LinearLayout中
                    LinearLayout appointmentLayout = (LinearLayout) inflate.findViewById(R.id.ll_appointment_layout);
                    appointmentLayout.setTag(R.id.tag_category_id,dataCategoryID);
                    // Row 0 is always created and added, even when the category has no images.
                    View item = inflateImg(dataCategoryID,appointmentLayout,imageList);
                    appointmentLayout.addView(item);
                    // With no images, row 0's first slot is hidden and its second slot keeps its
                    // layout default.
                    if (imageList.size()==0){
                        item.findViewById(R.id.ll_workGuide_layout1).setVisibility(View.GONE);
                    }
                    // Image k goes to row k/2, slot k%2, and the inner loop scans rows of every
                    // category for the one with matching category and row index. With 3 images:
                    // k=0 fills row 0 slot 0 and shows slot 1, and k=1 fills row 0 slot 1 and, not
                    // being last, adds row 1. Then k=2 fills row 1 slot 0, and since it is last,
                    // row 1's right slot is never made visible.
                    for (int k = 0; k < imageList.size(); k++) {
                        GuideImgBean guideImgBean = imageList.get(k);
                        for (List<ImgAndLayoutBean> bean: list){
                            //逐个循环取出图片布局
                            ImgAndLayoutBean layoutBean = bean.get(0);
                            //根据图片的集合ID和循环k判断将图片存放到哪个View中，如果判断对了就将值赋给这个View，只有视图铺满了的时候才inflate一个新的view来addView
                            if (dataCategoryID.equals(layoutBean.DataCategoryID)&&k/2==layoutBean.layoutPos){
                                // Even k fills the left slot. The right slot is shown only when
                                // another image follows, so with an odd count the last row's right
                                // slot stays at its layout default.
                                if (k%2==0){
                                    ImgAndLayoutBean imgAndLayoutBean = bean.get(0);
                                    // The URL is kept in a tag as well as loaded, because the
                                    // click handler set in inflateImg reads tag_url to open
                                    // ImgDetailActivity.
                                    imgAndLayoutBean.img.setTag(R.id.tag_url,guideImgBean.getUrl());
                                    imgAndLayoutBean.img.setImageURI(Uri.parse(guideImgBean.getUrl()));
                                    if (k+1!=imageList.size()){
                                        bean.get(1).layout.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    ImgAndLayoutBean imgAndLayoutBean = bean.get(1);
                                    imgAndLayoutBean.img.setTag(R.id.tag_url,guideImgBean.getUrl());
                                    imgAndLayoutBean.img.setImageURI(Uri.parse(guideImgBean.getUrl()));
                                    // A new row is inflated only when the right slot is filled and
                                    // more images remain. For n ≥ 1 images this gives ceil(n/2)
                                    // rows; for example, 4 images add row 1 at k=1 and nothing at
                                    // k=3.
                                    if (k+1!=imageList.size()){
                                        //已经部署满了，则inflate一个新的View
                                        View viewNew2 = inflateImg(dataCategoryID,appointmentLayout,imageList);
                                        appointmentLayout.addView(viewNew2);
                                        // list was modified, stop iterating over it
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    //添加到总布局中
                    mGuideDetail.addView(inflate);
                }
            }
        });
    }

    /**
     * 设置数据
     *
     * @param guideDetailBean 要设置的数据
     */
    public void setDataToView(WorkGuideDetailBean guideDetailBean) {
        String personalPhoto = guideDetailBean.getPersonalPhoto();
        // The photo is loaded only for a non-null URL; otherwise the view keeps whatever it
        // already shows.
        if (personalPhoto!=null){
            Uri uri = Uri.parse(guideDetailBean.getPersonalPhoto());
            mImg.setImageURI(uri);
        }

        mTitle.setText(guideDetailBean.getWorkGuideTitle());
        mName.setText(guideDetailBean.getUserName());
        // Code 1 shows 女; any other value shows 男.
        if (guideDetailBean.getSex() == 1) {
            mSex.setText("女");
        } else {
            mSex.setText("男");
        }
        mBirthday.setText(guideDetailBean.getBirthday());
        mAge.setText(guideDetailBean.getAge());
        mIDnum.setText(guideDetailBean.getIDNum());
        mTelphone.setText(guideDetailBean.getTelPhone());
        mCommunityName.setText(guideDetailBean.getCommunityName());
        mAddress.setText(guideDetailBean.getAddress());
        mWork.setText(guideDetailBean.getWork());

        String isMarriage = guideDetailBean.getIsMarriage();
        // Only "0" and "1" are mapped; null or any other value leaves the marriage field as it
        // was.
        if (isMarriage!=null){
            if (isMarriage.equals("0")) {
                mMarriage.setText("未婚");
            } else if (isMarriage.equals("1")) {
                mMarriage.setText("已婚");
            }
        }

        mHouseholder.setText(guideDetailBean.getHouseholder());
        mCountry.setText(guideDetailBean.getCountry());
        mHometown.setText(guideDetailBean.getHometown());
        int political = guideDetailBean.getPolitical();
        // Codes 1 to 3 map to text; any other code leaves the field as it was.
        if (political == 1) {
            mPolitical.setText("群众");
        } else if (political == 2) {
            mPolitical.setText("团员");
        } else if (political == 3) {
            mPolitical.setText("党员");
        }
        mEducation.setText(guideDetailBean.getEducation());
        mPartyTime.setText(guideDetailBean.getPartyTime());
        mPartyStanding.setText(guideDetailBean.getPartyStanding());
        mIntroduction.setText(guideDetailBean.getIntroduction());
        mRemarks.setText(guideDetailBean.getRemarks());
    }

    private void getCommonReply() {
        String mParmas = String.format("?userID=%s&typeCode=%s", MyConfig.userID, "2");
        String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/GetCommonReply").concat(mParmas);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError" + e.toString());
            }

            @Override
            public void onResponse(String response, int i) {
                LogUtils.logi("response" + response);
                // Checkboxes are built only when IsSuccess is true; the reply array is read from
                // lstCommReplyInfo as a JSON string and then parsed into beans.
                JSONObject object = JSONObject.parseObject(response);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                if (isSuccess) {
                    String jsonArray = object.getString("lstCommReplyInfo");
                    List<CommReplyInfoBean> lstCommReplyInfo = JSONObject.parseArray(jsonArray, CommReplyInfoBean.class);
                    initCommReply(lstCommReplyInfo);
                }
            }
        });
    }

    private void initCommReply(List<CommReplyInfoBean> lstCommReplyInfo) {
        // Converts 5 dp of left padding to pixels, for example 10 px at density 2.0.
        float density = CMOApplication.getMetrics().density;
        for (final CommReplyInfoBean commReplyInfoBean : lstCommReplyInfo) {
            final CheckBox checkBox = new CheckBox(this);
            checkBox.setButtonDrawable(R.drawable.radio_btn);
            checkBox.setPadding((int) (5 * density), 0, 0, 0);
            checkBox.setText(commReplyInfoBean.Content);
            // Makes the checkboxes act as a single choice. With A checked, checking B calls
            // A.setChecked(false), whose listener runs first and clears mSelectReply and
            // mSuggestion. B's branch then stores B and writes B's text. Unchecking the current
            // box clears the opinion text.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (mSelectReply != null) {
                            mSelectReply.setChecked(false);
                        }
                        mSelectReply = checkBox;
                        mSuggestion.setText(commReplyInfoBean.Content);
                    } else {
                        mSelectReply = null;
                        mSuggestion.setText("");
                    }
                }
            });
            mCommonLayout.addView(checkBox);
        }
    }

    /**
     * The action code is 1 from either pass path, 2 from no-pass and 3 from close-case. Content is
     * URL-encoded as UTF-8. The catch branch would send it raw, but every Java platform must
     * support UTF-8.
     */
    private void approveInfoPublic(int type, String content) {
        String mParmas;
        try {
            // Arguments go into the format in the order case ID, user ID, action code, encoded
            // content.
            mParmas = String.format(Cmoapi.WORK_GUIDE_APPROVE_PARAMS, mGuideID, MyConfig.userID, type, URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            mParmas = String.format(Cmoapi.WORK_GUIDE_APPROVE_PARAMS, mGuideID, MyConfig.userID, type, content);
        }
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.WORK_GUIDE_APPROVE).concat(mParmas);
        LogUtils.logi("path =" + path);
        // The popups are not dismissed here. On success the caller gets RESULT_OK and this screen
        // finishes; on failure the server's Message is toasted and the open popup allows another
        // try.
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError" + e.toString());
            }

            @Override
            public void onResponse(String s, int id) {
                LogUtils.logi("s =" + s);
                JSONObject jsonObject = JSON.parseObject(s);
                Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                String message = jsonObject.getString("Message");
                if (isSuccess) {
                    Toast.makeText(WorkGuideDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(WorkGuideDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private PopupWindow closeCasePop;
    private PopupWindow inputPopup;
    private Button mSubmitBtn;
    /**
     * When true, leaving through the back key or onActivityResult reports RESULT_OK to the caller.
     */
    private boolean isApproved = false;
    private LinearLayout mCommonLayout;
    private CheckBox mSelectReply;
    private EditText mSuggestion;
    /**
     * Request code that onActivityResult checks before closing this screen.
     */
    private final int FINISH =1400;


    private class MyListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Dispatches by view ID; IDs without a case are ignored.
            switch (v.getId()) {
                case R.id.ll_guideDetail_endBtn:
                    // Each popup is shown centred over mLayout with the window dimmed; the popup's
                    // own dismiss listener undoes the dimming.
                    closeCasePop.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
                    setBackgroundDark();
                    break;
                case R.id.btn_feedback_back:
                    inputPopup.dismiss();
                    break;
                case R.id.btn_feedback_submit:
                    // The text is sent as it stands, possibly empty, possibly a stock reply copied
                    // in by a checkbox and then edited.
                    String content = mSuggestion.getText().toString();
                    approveInfoPublic(approveType, content);
                    break;
                case R.id.ll_infoDetail_noPass:
                    approveType = 2;
                    inputPopup.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
                    setBackgroundDark();
                    break;
                case R.id.ll_infoDetail_pass:
                    approveType = 1;
                    inputPopup.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
                    setBackgroundDark();
                    break;
            }
        }
    }

    /**
     * Halves the whole window's alpha so the open popup stands out; every popup's dismiss listener
     * calls setBackgroundLight to reverse it.
     */
    private void setBackgroundDark() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void setBackgroundLight() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1400 closes this screen, and RESULT_OK is forwarded
        // only when isApproved is set.
        if (requestCode==FINISH&&resultCode==RESULT_OK){
            if (isApproved) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // Both branches finish the screen; they differ only in whether RESULT_OK is set first.
        if (isApproved) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 返回键按下监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the first back key event itself and returns true so the default back handling is
        // skipped. Repeated events from a held key fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (isApproved) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 2个图片和布局的实体内部类封装
     */
    private class ImgAndLayoutBean{
        public ImageView img;
        public LinearLayout layout;
        /**
         * Category that owns this slot; together with layoutPos it is what getDataFormNet matches
         * an image index against.
         */
        public String DataCategoryID;
        /**
         * Row index within the category, equal to k/2 for each image k placed in this row.
         */
        private int layoutPos;
    }
    /**
     * Every row of every category as a two-element list, left slot then right slot; inflateImg
     * appends to it and getDataFormNet searches it.
     */
    private List<List<ImgAndLayoutBean>> list;

    /**
     * Inflates one two-slot row for the category after bumping its counter in layoutsPos. The
     * category must already be seeded there, because a missing key would unbox null. The caller
     * adds the returned view to the page.
     */
    private View inflateImg(String dataCategoryID,LinearLayout appointmentLayout ,List<GuideImgBean> imageList ){
        View item = inflater.inflate(R.layout.item_work_guide, null);
        int position = layoutsPos.get(dataCategoryID);
        position = position + 1;
        layoutsPos.put(dataCategoryID, position);
        LinearLayout guideLayout1 = (LinearLayout) item.findViewById(R.id.ll_workGuide_layout1);
        guideLayout1.setTag(R.id.tag_category_id, dataCategoryID);
        final SquareSimpleDraweeView guideImg1 = (SquareSimpleDraweeView) item.findViewById(R.id.iv_workGuide_img1);
        // Both slots of a row carry the same row index in tag_layout_pos.
        guideImg1.setTag(R.id.tag_layout_pos, position);
        guideImg1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the full-size viewer with the URL that getDataFormNet stored in tag_url
                // when it filled this slot.
                String url = (String) v.getTag(R.id.tag_url);
                Intent intent = new Intent(WorkGuideDetailActivity.this,ImgDetailActivity.class);
                intent.putExtra("ImgPath",url);
                startActivity(intent);
            }
        });
        ImgAndLayoutBean imgAndLayoutBean1 = new ImgAndLayoutBean();
        imgAndLayoutBean1.img = guideImg1;
        imgAndLayoutBean1.layout = guideLayout1;
        imgAndLayoutBean1.DataCategoryID = dataCategoryID;
        imgAndLayoutBean1.layoutPos = position;


        LinearLayout guideLayout2 = (LinearLayout) item.findViewById(R.id.ll_workGuide_layout2);
        guideLayout2.setTag(R.id.tag_category_id, dataCategoryID);
        final SquareSimpleDraweeView guideImg2 = (SquareSimpleDraweeView) item.findViewById(R.id.iv_workGuide_img2);
        guideImg2.setTag(R.id.tag_layout_pos, position);
        guideImg2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String url = (String) v.getTag(R.id.tag_url);
                Intent intent = new Intent(WorkGuideDetailActivity.this,ImgDetailActivity.class);
                intent.putExtra("ImgPath",url);
                startActivity(intent);
            }
        });
        ImgAndLayoutBean imgAndLayoutBean2 = new ImgAndLayoutBean();
        imgAndLayoutBean2.img = guideImg2;
        imgAndLayoutBean2.layout = guideLayout2;
        imgAndLayoutBean2.DataCategoryID = dataCategoryID;
        imgAndLayoutBean2.layoutPos = position;

        // The pair is registered at once, so the image loop in getDataFormNet can match the new
        // row by category and row index right after adding it.
        List<ImgAndLayoutBean> selectImgs = new ArrayList<>();
        selectImgs.add(imgAndLayoutBean1);
        selectImgs.add(imgAndLayoutBean2);

        list.add(selectImgs);

        return item;
    }

}
