/*
 * Shows one registered app user's details from the server and lets a reviewer approve, reject,
 * disable or restore that user. onCreate reads the user id from the Intent, initViews binds the
 * views and builds two popups, and getDataFormNet loads the record. Its callback sets the status
 * icon and action buttons, fills the text fields through setDataToView, and builds a two-per-row
 * image grid for each data category with inflateImg. Buttons go through MyListener to a popup,
 * whose confirm or submit calls approveRegister. On success that either finishes with RESULT_OK or
 * reloads the page, and isApproved remembers a reload-type action so every later exit still
 * reports RESULT_OK.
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
import cn.com.torvivex.conghuamobileoffcing.beans.GuideImgBean;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkGuideDetailBean;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.view.SquareSimpleDraweeView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/*
 * 用户注册信息详情Activity
 */
public class RegisterDetailActivity extends BaseAppCompatActivity {


    //用户ID
    private String mUserID;

    //onActivityResult中检查的请求码
    private final int FINISH = 1400;

    /**
     * Views bound in initViews and filled by setDataToView each time a record arrives.
     */
    private TextView mTitle;
    private TextView mLoginName;
    private TextView mName;
    private TextView mSex;
    private TextView mBirthday;
    private TextView mAge;
    private TextView mIDnum;
    private ImageView mCardImg;
    private TextView mTelphone;
    private TextView mCommunity;
    private TextView mAddress;
    private TextView mWork;
    private TextView mHometown;
    private TextView mCountry;
    private TextView mEducation;
    private WebView mWebView;
    private TextView mInfoType;
    private TextView mCreateTime;
    private TextView mCreateName;
    private TextView mIntroduction;
    private TextView mRemarks;
    private TextView mCommunityName;
    private TextView mMarriage;
    private TextView mHouseholder;
    private TextView mPolitical;
    private TextView mPartyTime;
    private TextView mPartyStanding;

    /**
     * Cleared and rebuilt on every load, with one inflated category block per entry of the work
     * guide list.
     */
    private LinearLayout mGuideDetail; //用于填充图片分类布局
    private LinearLayout mLayout;

    private TextView mdraftOrgName;
    private TextView mTarget;
    private TextView mLimit;
    private TextView mEndDate;

    //审批状态图标
    private ImageView mIcon;

    //选择的审批意见的值
    private int mOperationType;

    /**
     * 对话框标题
     */
    private TextView mDialogTitle;

    //意见、建议输入框
    private EditText mSuggestion;

    //提交提议按钮、返回按钮(点击提交提议弹窗、点击返回按钮退出弹窗)
    private Button mSubmitBtn;
    private Button mBackBtn;

    // 设置布局参数（弹窗的宽度为屏幕宽度的0.85）
    private final double POPUP_WIDTH_SCALE = 0.85;

    //提交审核的弹窗
    private PopupWindow auditPopup;

    //批示信息弹窗
    private PopupWindow inputPopup;

    //标识是否已经审核，如已经审核，则在返回时设置RESULT_OK
    private boolean isApproved = false;

    /**
     * Shared inflater used for the category blocks and for every image row that inflateImg
     * creates.
     */
    private LayoutInflater inflater;
    /**
     * Each entry is a two-element list [first slot, second slot] for one image row, tagged with
     * its category id and row position. getDataFormNet searches it to find the row that image k
     * belongs to, and clears it on every load.
     */
    private List<List<ImgAndLayoutBean>> allImgAndLayouts;

    @Override
    protected int getLayoutId() {
        // The layout resource that BaseAppCompatActivity inflates before initViews runs.
        return R.layout.activity_regis_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //从Intent获取用户ID
        mUserID = getIntent().getStringExtra("intent_id");
        //取得LayoutInflater类实例化对象
        inflater = LayoutInflater.from(this);
        //图片集合
        allImgAndLayouts = new ArrayList<>();
        // layoutsPos must exist before getDataFormNet runs, because inflateImg reads and
        // increments it for every row it creates.
        layoutsPos = new HashMap<>();
        // initViews has to run first, because the network callback writes into the views and
        // popups it creates.
        initViews();
        getDataFormNet();
    }

    //控件集合
    private class ImgAndLayoutBean {
        /**
         * One image slot of a row. The two beans of the same row share DataCategoryID and
         * layoutPos, which is the row index within that category, counting from 0.
         */
        public ImageView img;
        public LinearLayout layout;
        public String DataCategoryID;
        private int layoutPos;
    }

    //为每一个category设置独自的position
    private Map<String, Integer> layoutsPos;

    private LinearLayout mApproveLayout;
    private LinearLayout mForbiddenBtn;
    private LinearLayout mEabledBtn;

    //初始化视图
    private void initViews() {

        // Used as the anchor view when either popup is shown centred with showAtLocation.
        mLayout = (LinearLayout) findViewById(R.id.ll_infoDetail_layout);

        //设置标题
        setToolBarTitle("用户信息");

        mGuideDetail = (LinearLayout) findViewById(R.id.ll_guideDetail_datas);
        //审批图标
        mIcon = (ImageView) findViewById(R.id.iv_guideDetail_icon);
        // 审核按钮布局
        mApproveLayout = (LinearLayout) findViewById(R.id.ll_guideDetail_approve_layout);
        // Only one of these two buttons, or neither, is made visible, depending on the status
        // returned by the server.
        mForbiddenBtn = (LinearLayout) findViewById(R.id.ll_guideDetail_forbiddenBtn);
        mEabledBtn = (LinearLayout) findViewById(R.id.ll_guideDetail_enabledBtn);

        mTitle = (TextView) findViewById(R.id.tv_guideDetail_title);
        mLoginName = (TextView) findViewById(R.id.tv_guideDetail_loginName);
        mName = (TextView) findViewById(R.id.tv_guideDetail_userName);
        mSex = (TextView) findViewById(R.id.tv_guideDetail_sex);
        mBirthday = (TextView) findViewById(R.id.tv_guideDetail_birthday);
        mAge = (TextView) findViewById(R.id.tv_guideDetail_age);
        mIDnum = (TextView) findViewById(R.id.tv_guideDetail_idNum);
        mCardImg = (ImageView) findViewById(R.id.iv_guideDetail_cardImg);
        mTelphone = (TextView) findViewById(R.id.tv_guideDetail_telphone);
        //社区名称
        mCommunityName = (TextView) findViewById(R.id.tv_guideDetail_communityName);
        //详情地址
        mAddress = (TextView) findViewById(R.id.tv_guideDetail_address);
        mWork = (TextView) findViewById(R.id.tv_guideDetail_work);
        //婚姻状况
        mMarriage = (TextView) findViewById(R.id.tv_guideDetail_isMarriage);
        //是否户主
        mHouseholder = (TextView) findViewById(R.id.tv_guideDetail_householder);
        mCountry = (TextView) findViewById(R.id.tv_guideDetail_country);
        //籍贯
        mHometown = (TextView) findViewById(R.id.tv_guideDetail_hometown);
        //政治面貌
        mPolitical = (TextView) findViewById(R.id.tv_guideDetail_political);
        mEducation = (TextView) findViewById(R.id.tv_guideDetail_education);
        //入党时间
        mPartyTime = (TextView) findViewById(R.id.tv_guideDetail_partyTime);
        //党员身份
        mPartyStanding = (TextView) findViewById(R.id.tv_guideDetail_partyStanding);
        mIntroduction = (TextView) findViewById(R.id.tv_guideDetail_introduction);
        mRemarks = (TextView) findViewById(R.id.tv_guideDetail_remarks);

        // A single listener serves the disable, restore, pass, reject, submit and back buttons,
        // and picks the action by view id.
        MyListener listener = new MyListener();
        mForbiddenBtn.setOnClickListener(listener);
        mEabledBtn.setOnClickListener(listener);

        // 创建提交审核的弹窗
        View popView = LayoutInflater.from(this).inflate(R.layout.audit_dialog, null);
        mDialogTitle = (TextView) popView.findViewById(R.id.tv_updata_dialog);
        // Initial text only. MyListener overwrites the title each time it opens this popup,
        // because approve, disable and restore all reuse it.
        mDialogTitle.setText("您确定通过审核?");
        // 创建PopupWindow对象
        auditPopup = new PopupWindow(popView, (int) (CMOApplication.getMetrics().widthPixels * POPUP_WIDTH_SCALE),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background drawable together with outside-touchable and focusable lets a touch
        // outside the popup, or the back key, dismiss it. Dismissal then runs the listener that
        // restores the window brightness.
        auditPopup.setBackgroundDrawable(new BitmapDrawable());
        auditPopup.setOutsideTouchable(true);
        auditPopup.setFocusable(true);
        auditPopup.setAnimationStyle(R.style.popwin_anim_style);
        // 当PopupWindow消失时,恢复其为原来的颜色
        auditPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundLight();
            }
        });
        //窗口内“取消”按钮
        popView.findViewById(R.id.btn_cancel).setOnClickListener(new NoDoubleClickListener() {
            // 关闭提交审核的弹窗
            @Override
            public void onNoDoubleClick(View v) {
                auditPopup.dismiss();
            }
        });
        //窗口内“确认”按钮
        popView.findViewById(R.id.btn_confirm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sends whichever operation the opening button stored in mOperationType (1, 3 or
                // 4), with an empty comment. Dismissing afterwards brings the window alpha back to
                // 1 through the dismiss listener.
                approveRegister(mOperationType, "");
                auditPopup.dismiss();
            }
        });


        // 创建用来输入批示信息的弹窗
        View inputPopView = LayoutInflater.from(this).inflate(R.layout.input_popup, null);
        // Same width rule as the audit popup: 0.85 of the screen width, so on a 1080-pixel-wide
        // screen it is (int) 918.0 = 918 pixels.
        inputPopup = new PopupWindow(inputPopView, (int) (CMOApplication.getMetrics().widthPixels * POPUP_WIDTH_SCALE),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        inputPopup.setBackgroundDrawable(new BitmapDrawable());
        inputPopup.setOutsideTouchable(true);
        inputPopup.setFocusable(true);
        inputPopup.setAnimationStyle(R.style.popwin_anim_style);
        //弹窗内，“提交提议按钮”
        mSubmitBtn = (Button) inputPopView.findViewById(R.id.btn_feedback_submit);
        // Both popup buttons share MyListener. Submit sends a rejection with the typed text, and
        // back just dismisses the popup.
        mSubmitBtn.setOnClickListener(listener);
        //弹窗内，“返回按钮”
        mBackBtn = (Button) inputPopView.findViewById(R.id.btn_feedback_back);
        mBackBtn.setOnClickListener(listener);
        //弹窗内，意见输入框
        mSuggestion = (EditText) inputPopView.findViewById(R.id.et_submit_detail);
        // 当PopupWindow消失时,恢复其为原来的颜色
        inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundLight();
            }
        });

        // The reject button opens the comment popup, while the pass button opens the confirmation
        // popup with mOperationType set to 1.
        findViewById(R.id.ll_infoDetail_noPass).setOnClickListener(listener);//不通过
        findViewById(R.id.ll_infoDetail_pass).setOnClickListener(listener);//通过

    }

    /**
     * 获取网络数据
     */
    public void getDataFormNet() {

        // With mUserID "42", for example, the request goes to HOST_PORT +
        // "/Api/User/OrgGetAppUserInfo?id=42".
        String mParmas = String.format("?id=%s", mUserID);
        String path = Cmoapi.HOST_PORT.concat("/Api/User/OrgGetAppUserInfo").concat(mParmas);

        LogUtils.logi("path =" + path);

        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {

                // Failures are only logged. The views keep whatever they showed before, which on
                // the first load means the empty layout.
                LogUtils.logi("onError" + e.toString());
            }

            @Override
            public void onResponse(String s, int j) {

                LogUtils.logi("s =" + s);
                // 将获取到的json字串转换为实体类
                WorkGuideDetailBean workGuideDetailBean = JSON.parseObject(s, WorkGuideDetailBean.class);

                // 根据数据的状态设置相应的图标
                int status = workGuideDetailBean.getStatus();
                // Status 0 shows the pending icon and the approve/reject layout. Status 1 shows
                // the not-passed icon and hides every action. Status 2 shows the certified icon
                // with the disable button, and status 3 shows the blocked icon with the restore
                // button. Any other value leaves the icon and buttons unchanged.
                if (status == 0) {
                    mIcon.setImageResource(R.mipmap.check_pending_icon);
                    // 显示审核按钮布局
                    mApproveLayout.setVisibility(View.VISIBLE);
                    mForbiddenBtn.setVisibility(View.GONE);
                    mEabledBtn.setVisibility(View.GONE);
                } else if (status == 1) {
                    mIcon.setImageResource(R.mipmap.not_pass_icon2);
                    // 隐藏审核按钮布局
                    mApproveLayout.setVisibility(View.GONE);
                    mForbiddenBtn.setVisibility(View.GONE);
                    mEabledBtn.setVisibility(View.GONE);
                } else if (status == 2) {
                    mIcon.setImageResource(R.mipmap.authenticated_icon);
                    // 隐藏审核按钮布局，显示禁用按钮
                    mApproveLayout.setVisibility(View.GONE);
                    mForbiddenBtn.setVisibility(View.VISIBLE);
                    mEabledBtn.setVisibility(View.GONE);
                } else if (status == 3) {
                    mIcon.setImageResource(R.mipmap.block_up_icon);
                    // 隐藏审核按钮布局，显示恢复按钮
                    mApproveLayout.setVisibility(View.GONE);
                    mForbiddenBtn.setVisibility(View.GONE);
                    mEabledBtn.setVisibility(View.VISIBLE);
                }

                // 填充相应的数据
                setDataToView(workGuideDetailBean);

                // 获取数据集合
                List<AppointmentDataBean> workGuideList = workGuideDetailBean.getWorkGuideList();
                // A missing list is treated as empty, so no category blocks are added.
                if (workGuideList == null)
                    workGuideList = new ArrayList<>();

                // Both the views and the row index are cleared, so that a reload after disable or
                // restore neither duplicates blocks nor matches rows left over from the previous
                // load.
                mGuideDetail.removeAllViews();
                allImgAndLayouts.clear();
                //根据数据集合的大小来创建对应个数的布局填充到mGuideDetail中
                for (int i = 0; i < workGuideList.size(); i++) {
                    AppointmentDataBean appointmentDataBean = workGuideList.get(i);

                    String dataCategoryID = appointmentDataBean.getDataCategoryID();
                    // Resets this category's row counter to -1, so the first inflateImg call for
                    // it yields row 0.
                    layoutsPos.put(dataCategoryID, -1);
                    View inflate = inflater.inflate(R.layout.item_appointment_date, null);
                    //标题
                    TextView tv_appointment_title = (TextView) inflate.findViewById(R.id.tv_appointment_title);
                    tv_appointment_title.setText(appointmentDataBean.getName());
                    //图片数据
                    List<GuideImgBean> imageList = appointmentDataBean.getImageList();

                    //得到用来填充子布局的层
                    LinearLayout appointmentLayout = (LinearLayout) inflate.findViewById(R.id.ll_appointment_layout);
                    appointmentLayout.setTag(R.id.tag_category_id, dataCategoryID);

                    //实例化myGuide
                    View item = inflateImg(dataCategoryID, appointmentLayout,imageList);

                    //将myGuide填充到appointmentLayout中
                    appointmentLayout.addView(item);

                    //如果imageList的长度为空
                    if (imageList.size() == 0)
                        item.findViewById(R.id.ll_workGuide_layout1).setVisibility(View.GONE);

                    // Image k goes to row k / 2, and to the first slot when k is even or the
                    // second when k is odd. With three images: k=0 fills row 0 slot 1 and reveals
                    // slot 2; k=1 fills row 0 slot 2 and creates row 1; k=2 fills row 1 slot 1,
                    // and because it is the last image, slot 2 of row 1 is never made visible
                    // here.
                    for (int k = 0; k < imageList.size(); k++) {

                        GuideImgBean guideImgBean = imageList.get(k);
                        //根据工作指南category_id和layoutPos检测每一个list，选中对应的list并进行填充
                        for (List<ImgAndLayoutBean> bean : new ArrayList<>(allImgAndLayouts)) {

                            ImgAndLayoutBean layoutBean = bean.get(0);
                            // Only the row whose category id matches and whose layoutPos equals k
                            // / 2 receives the image.
                            if (dataCategoryID.equals(layoutBean.DataCategoryID) && k / 2 == layoutBean.layoutPos) {
                                if (k % 2 == 0) {
                                    ImgAndLayoutBean imgAndLayoutBean = bean.get(0);
                                    // The URL is stored as a tag so that the click listener set in
                                    // inflateImg can open it in ImgDetailActivity.
                                    imgAndLayoutBean.img.setTag(R.id.tag_url, guideImgBean.getUrl());
                                    imgAndLayoutBean.img.setImageURI(Uri.parse(guideImgBean.getUrl()));
                                    //当前图片如果不是最后一张，就需要将相邻布局置为可见
                                    if (k + 1 != imageList.size())
                                        bean.get(1).layout.setVisibility(View.VISIBLE);
                                } else {
                                    // An odd k fills the second slot of its row, which completes
                                    // the row.
                                    ImgAndLayoutBean imgAndLayoutBean = bean.get(1);
                                    imgAndLayoutBean.img.setTag(R.id.tag_url, guideImgBean.getUrl());
                                    imgAndLayoutBean.img.setImageURI(Uri.parse(guideImgBean.getUrl()));
                                    //当前图片如果不是最后一张，就需要添加相邻布局
                                    if (k + 1 == imageList.size())
                                        continue;
                                    //实例化myGuide
                                    View view = inflateImg(dataCategoryID, appointmentLayout,imageList);

                                    //将myGuide填充到appointmentLayout中
                                    appointmentLayout.addView(view);
                                }
                            }
                        }
                    }
                    mGuideDetail.addView(inflate);
                }
            }
        });
    }


    //用来填充数据
    public void setDataToView(WorkGuideDetailBean guideDetailBean) {
        // Copies the bean's fields into the views. Coded fields are turned into display text, and
        // unknown codes leave the previous text in place.
        mTitle.setText(guideDetailBean.getWorkGuideTitle());
        mLoginName.setText(guideDetailBean.getAppLoginID());
        mName.setText(guideDetailBean.getName());
        // Sex code 1 shows "女", and every other value, including 0, shows "男".
        if (guideDetailBean.getSex() == 1){
            mSex.setText("女");
        }else{
            mSex.setText("男");
        }
        mBirthday.setText(guideDetailBean.getBirthday());
        mAge.setText(guideDetailBean.getAge());
        String idNum = guideDetailBean.getIDNum();
        //判断是否为空
        if (idNum == null)idNum = "";
        //idNum长度
        int length;
        //替换*
        StringBuilder idString = new StringBuilder(idNum);
        length = idString.length();
        // Keeps the first three and last three characters and replaces every character in between
        // with '*'. An 18-character id gets 12 stars at indexes 3 to 14. Ids of six or fewer
        // characters are shown unchanged.
        for (int i = 3; i < length - 3 ; i++) {
            idString.replace(i,i+1,"*");
        }
        mIDnum.setText(idString);
        String cardIamge = guideDetailBean.getCardIamge();
        // Picasso loads the card image asynchronously, and only when the server sent a URL.
        if (cardIamge != null){
            Uri uri = Uri.parse(cardIamge);
            Picasso.with(this).load(uri).into(mCardImg);
        }
        mTelphone.setText(guideDetailBean.getTelPhone());
        mCommunityName.setText(guideDetailBean.getCommunityName());
        mAddress.setText(guideDetailBean.getAddress());
        mWork.setText(guideDetailBean.getWork());
        //婚姻状况
        String IsMarriage = guideDetailBean.getIsMarriage();
        // Marriage codes: "1" married, "2" single, "3" divorced, "4" widowed. Null or any other
        // code leaves the text untouched.
        if (IsMarriage != null)
            if (IsMarriage.equals("2")){
                mMarriage.setText("未婚");
            }else if (IsMarriage.equals("1")){
                mMarriage.setText("已婚");
            }else if (IsMarriage.equals("3")){
                mMarriage.setText("离异");
            }else if (IsMarriage.equals("4")){
                mMarriage.setText("丧偶");
            }
        // "IsHouseholder": "'1'是户主 '0'是非户主"
        String IsHouseholder = guideDetailBean.getIsHouseholder();
        // Comparing against the literal first also handles a null value, which leaves the field
        // unchanged.
        if ("1".equals(IsHouseholder)){
            mHouseholder.setText("户主");
        }else if ("0".equals(IsHouseholder)){
            mHouseholder.setText("非户主");
        }
        mCountry.setText(guideDetailBean.getCountry());
        //籍贯
        mHometown.setText(guideDetailBean.getHometown());
        //政治面貌
        int Political = guideDetailBean.getPolitical();
        // Political codes 1, 2 and 3 map to the three labels. Any other value leaves the text
        // unchanged.
        if(Political == 1){
            mPolitical.setText("群众");
        }else if (Political == 2){
            mPolitical.setText("团员");
        }else if (Political == 3){
            mPolitical.setText("党员");
        }
        mEducation.setText(guideDetailBean.getEducation());
        mPartyTime.setText(guideDetailBean.getPartyTime());
        //党员身份
        mPartyStanding.setText(guideDetailBean.getPartyStanding());
        mIntroduction.setText(guideDetailBean.getIntroduction());
        mRemarks.setText(guideDetailBean.getRemarks());
    }

    /**
     * 用来循环填充Img
     * @param dataCategoryID    DataCategoryID
     * @param appointmentLayout    父布局，存放生成的子布局
     * @param imageList list
     * @return  生成的子布局，存放guide图片
     */
    private View inflateImg(String dataCategoryID, LinearLayout appointmentLayout, List<GuideImgBean> imageList) {
        //实例化myGuide
        LogUtils.logi("引入布局");
        // Each call builds one two-slot image row for the given category and registers both slots
        // in allImgAndLayouts. It also advances that category's row counter.
        View item = inflater.inflate(R.layout.item_work_guide, null);
        //当新建图片的时候position向后自增1
        LogUtils.logi("layoutsPos "+ layoutsPos);
        // dataCategoryID must already be in layoutsPos (getDataFormNet puts -1 there first),
        // because unboxing a missing entry throws. The pre-incremented value becomes this row's
        // position: 0, 1, 2, and so on.
        int position = layoutsPos.get(dataCategoryID);
        layoutsPos.put(dataCategoryID, ++position);

        //得到第一个父布局
        LinearLayout guideLayout1 = (LinearLayout) item.findViewById(R.id.ll_workGuide_layout1);
        guideLayout1.setTag(R.id.tag_category_id, dataCategoryID);
        //得到第一个图片
        final SquareSimpleDraweeView guideImg1 = (SquareSimpleDraweeView) item.findViewById(R.id.iv_workGuide_img1);
        // The row position is kept on the image view as well as in the bean that is stored below.
        guideImg1.setTag(R.id.tag_layout_pos, position);
        // The URL is read from the tag at click time, because the image is assigned only after
        // this row exists. A slot that was never filled passes a null "ImgPath".
        guideImg1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String url = (String) v.getTag(R.id.tag_url);
                Intent intent = new Intent(RegisterDetailActivity.this, ImgDetailActivity.class);
                intent.putExtra("ImgPath", url);
                startActivity(intent);
            }
        });
        ImgAndLayoutBean imgAndLayoutBean1 = new ImgAndLayoutBean();
        imgAndLayoutBean1.img = guideImg1;
        imgAndLayoutBean1.layout = guideLayout1;
        imgAndLayoutBean1.DataCategoryID = dataCategoryID;
        imgAndLayoutBean1.layoutPos = position;

        //得到第二个父布局
        LinearLayout guideLayout2 = (LinearLayout) item.findViewById(R.id.ll_workGuide_layout2);
        guideLayout2.setTag(R.id.tag_category_id, dataCategoryID);
        //得到第二个图片
        final SquareSimpleDraweeView guideImg2 = (SquareSimpleDraweeView) item.findViewById(R.id.iv_workGuide_img2);
        guideImg2.setTag(R.id.tag_layout_pos, position);
        //设置图片的点击监听
        guideImg2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String url = (String) v.getTag(R.id.tag_url);
                Intent intent = new Intent(RegisterDetailActivity.this, ImgDetailActivity.class);
                intent.putExtra("ImgPath", url);
                startActivity(intent);
            }
        });
        ImgAndLayoutBean imgAndLayoutBean2 = new ImgAndLayoutBean();
        imgAndLayoutBean2.img = guideImg2;
        imgAndLayoutBean2.layout = guideLayout2;
        imgAndLayoutBean2.DataCategoryID = dataCategoryID;
        imgAndLayoutBean2.layoutPos = position;
        //将两个封装的对象压入一个list集合内，这样每个list集合代表着有相同的Category和layoutPos
        List<ImgAndLayoutBean> selectImgs = new ArrayList<>();
        selectImgs.add(imgAndLayoutBean1);
        selectImgs.add(imgAndLayoutBean2);
        //再将每个list加入allImgAndLayouts集合
        allImgAndLayouts.add(selectImgs);
        return item;
    }

    /**
     * 用户注册审批
     *
     * @param type 1 通过 2 拒绝 3 禁用 4 恢复
     * @param content 提交意见
     */
    private void approveRegister(int type, String content) {
        // The comment is URL-encoded as UTF-8 so that Chinese text and spaces survive in the query
        // string. If the charset is unsupported, the raw text is sent.
        String encodedContent;
        try {
            encodedContent = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedContent = content;
        }
        // approveType is the type argument: 1 pass, 2 reject, 3 disable, 4 restore. UserID is the
        // logged-in reviewer from MyConfig, not the user being reviewed.
        String mParmas = String.format("?id=%s&approveType=%s&UserID=%s&content=%s", mUserID, type, MyConfig.userID, encodedContent);
        String path = Cmoapi.HOST_PORT.concat("/Api/User/ApproveAppUserByID").concat(mParmas);
        LogUtils.logi("path =" + path);
        // The response is expected to be a JSON object with an IsSuccess boolean and a Message
        // string.
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError" + e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.logi("s =" + s);
                JSONObject jsonObject = JSON.parseObject(s);
                Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                String message = jsonObject.getString("Message");
                //如果审核成功
                if (isSuccess) {
                    Toast.makeText(RegisterDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // 审核成功则返回上一个界面，禁用或恢复则刷新当前页面
                    if (mOperationType != 3 && mOperationType != 4){
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        // After disable or restore the page reloads to show the new status and
                        // buttons, and isApproved makes later exits report RESULT_OK.
                        getDataFormNet();
                        isApproved = true;
                    }
                } else {
                    // On failure the server's message is shown, and the popups and page stay as
                    // they are.
                    Toast.makeText(RegisterDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class MyListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {

                case R.id.ll_infoDetail_noPass:
                    // Opens the comment popup. mOperationType is not changed here, because submit
                    // sends type 2 directly.
                    inputPopup.showAtLocation(mLayout,Gravity.CENTER , 0, 0);
                    // 设置背景变暗
                    setBackgroundDark();
                    break;

                case R.id.ll_infoDetail_pass:
                    // Each of these three buttons stores its operation code and retitles the
                    // shared confirmation popup before showing it, so the confirm handler sends
                    // the right code.
                    mOperationType = 1;
                    mDialogTitle.setText("您确定通过审核?");
                    auditPopup.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
                    // 设置背景变暗
                    setBackgroundDark();
                    break;
                // Disable has code 3, so on success the page reloads instead of finishing.
                case R.id.ll_guideDetail_forbiddenBtn:      //禁用
                    mOperationType = 3;
                    mDialogTitle.setText("您确定要禁用本用户?");
                    auditPopup.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
                    // 设置背景变暗
                    setBackgroundDark();
                    break;
                case R.id.ll_guideDetail_enabledBtn:        //激活（恢复）
                    mOperationType = 4;
                    mDialogTitle.setText("您确定要恢复本用户?");
                    auditPopup.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
                    // 设置背景变暗
                    setBackgroundDark();
                    break;
                case R.id.btn_feedback_back:    //退出按钮,返回
                    inputPopup.dismiss();
                    break;
                // Sends the typed comment as a rejection. An empty comment is still sent.
                case R.id.btn_feedback_submit:  //提交意见
                    //获取输入的意见值
                    String content = mSuggestion.getText().toString();
                    //调用审批方法,2 ：拒绝
                    approveRegister(2, content);
                    break;
            }
        }
    }


    /**
     * 设置背景变暗
     */
    private void setBackgroundDark() {
        // Halves the window alpha while a popup is open. The popups' dismiss listeners undo this.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    /**
     * 当PopupWindow消失时,恢复为原来的颜色
     */
    private void setBackgroundLight() {
        // Sets the window alpha back to fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * 从请求码为FINISH的界面成功返回时关闭当前页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from a screen started with request code FINISH closes this page too,
        // passing RESULT_OK back only if a disable or restore has already succeeded.
        if(requestCode == FINISH && resultCode == RESULT_OK){
            //如果已经经过了审核，则设置RESULT_OK
            if (isApproved){
                setResult(RESULT_OK);
                finish();
            }else{
                finish();
            }
        }
    }
    /**
     * 按下返回键时调用
     */
    @Override
    public void onBackPressed() {
        // Back closes the page, passing RESULT_OK only if a disable or restore has succeeded, so
        // the caller knows to refresh.
        if(isApproved){
            setResult(RESULT_OK);
            finish();
        }else{
            finish();
        }
    }

    /**
     * 按下返回键时关闭页面，已审核时设置RESULT_OK
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled. Returning true consumes it, so the
        // base class does no further back handling for that key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(isApproved){
                setResult(RESULT_OK);
                finish();
            }else{
                finish();
            }
            return true;
        }
        // Every other key, and repeated back events, go to the default handling.
        return super.onKeyDown(keyCode,event);
    }
}
