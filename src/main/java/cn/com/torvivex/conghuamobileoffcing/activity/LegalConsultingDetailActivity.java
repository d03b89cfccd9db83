/*
 * Shows one legal consultation as a chat-style thread, lets the organization reply with text or a
 * single image, and lets it close the consultation by choosing a category and a finish reason.
 * After the views are bound, init sets up the toolbar, the input watcher and the progress dialog,
 * then calls getLegalForNet. That response handler rebuilds mLayout from the message list, and
 * when the status is 2 it adds read-only selector blocks and an optional evaluation block.
 * sendMessage posts a message, empties mLayout and reloads through getLegalForNet, so the thread
 * is rebuilt from the server response after each send. The selector checkboxes fill mAdviceTypeID
 * and mFinishReasonID, which finishLegalAdvice sends.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.AdviceTypeAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealImagesBean;
import cn.com.torvivex.conghuamobileoffcing.beans.LegalConsultingBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.eventbus.RefreshListEvent;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageLoader;
import cn.com.torvivex.conghuamobileoffcing.utils.ImageUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import io.techery.properratingbar.ProperRatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 法律咨询详情界面
 */
@EActivity(R.layout.activity_legal_detail)
public class LegalConsultingDetailActivity extends BaseAppComActivity {

    /**
     * Input that is hidden once a newly created consultation has loaded, in the isCreateConsulting
     * branch of getLegalForNet.
     */
    @ViewById(R.id.et_legal_createAdvice)
    EditText createAdvice;
    /**
     * Reply input; its TextWatcher shows the send button while it holds text and the image button
     * while it is empty.
     */
    @ViewById(R.id.et_legal_content)
    EditText mContent;
    /**
     * Scroll container that getLegalForNet scrolls to the bottom after layout passes.
     */
    @ViewById(R.id.sv_legal_content)
    ScrollView mScrollContent;
    /**
     * Holds every message bubble plus the type, reason and evaluation blocks; sendMessage empties
     * it before reloading.
     */
    @ViewById(R.id.ll_legal_detail)
    LinearLayout mLayout;
    @ViewById(R.id.tv_legal_submitBtn)
    TextView mSubmitBtn;
    @ViewById(R.id.iv_legal_submitImg)
    ImageView mSubmitImg;
    /**
     * Reply input row; it stays visible only when mIsPublic is 0 and the consultation status is
     * not 2.
     */
    @ViewById(R.id.ll_legal_replyLayout)
    LinearLayout mReplyLayout;

    /**
     * Screen density used to turn dp sizes into pixels, e.g. 5dp at density 2.0 becomes 10px.
     */
    private float density;
    private LayoutInflater mInflater;
    private LegalConsultingBean detailBean;
    /**
     * Advice types grouped by parent: key "parent" holds root entries, and every other key is a
     * ParentID that maps to its children.
     */
    private Map<String, List<LegalConsultingBean.LegalAdviceTypeBean>> mLegalAdviceTypes;
    /**
     * Currently checked advice-type box, root or child; it is shared so that only one type is
     * selected at a time.
     */
    private CheckBox mSelectAdviceType;
    /**
     * Currently checked finish-reason box, kept so that checking another box unchecks it.
     */
    private CheckBox mSelectFinishReason;
    //界面类型标记(0时可回复及结束咨询)
    @Extra("intent_tag")
    int mIsPublic = -1;
    /**
     * Consultation id, injected from the intent extra; a successful sendMessage replaces it with
     * the returned ReturnData.
     */
    @Extra("intent_id")
    String mLegalID;
    /**
     * Optional toolbar title; when it is empty, init uses a fixed default title.
     */
    @Extra("intent_title")
    String mTitle;
    //选择图片的请求码
    private final int REQUEST_IMAGE = 1501;
    //限制的图片的大小
    private final int IMG_SIZE = 550000;
    //图片路径
    private String mSelectImgPath = "";
    //是否是创建法律咨询
    private boolean isCreateConsulting = false;
    //服务状态
    private int mStatus = -1;
    //是否添加选择分类
    private boolean isAddFinishLayout = true;
    //咨询类型ID
    private String mAdviceTypeID = "";
    //结束原因ID
    private String mFinishReasonID = "";
    //是否结束咨询
    private boolean isFinishAdvice = false;
    private boolean canClick = true;
    //是否已添加滚动到底部的监听(只加一次)
    private boolean isScrollListenerAdded = false;
    /**
     * Loading dialog built at the end of init; sendMessage shows it and both callbacks dismiss it.
     */
    protected Dialog progressDialog;
    private String path;

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        if (TextUtils.isEmpty(mTitle)) {
            setToolBarTitle("法律服务");
        } else {
            setToolBarTitle(mTitle);
        }
        // Only mode 0 gets the close action, and it works in two steps: the first tap builds the
        // selectors, and later taps submit.
        if (mIsPublic == 0) {
            setRightImgAndText(R.mipmap.close_consulting_icon, "结束咨询");
            getRightImgView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // First tap: detailBean must already be loaded. isAddFinishLayout becomes
                    // false so the selector blocks are added only once, and the reply row is
                    // hidden while choosing.
                    if (detailBean != null && isAddFinishLayout) {
                        //如果是咨询中的话可以结束咨询
                        initLegalAdviceTypeLayout(detailBean.getLstLegalAdviceType());
                        // Both blocks are appended after the messages here because mIsPublic is 0.
                        initFinishReasonLayout(detailBean.getLstFinishReason());
                        isAddFinishLayout = false;
                        mReplyLayout.setVisibility(View.GONE);
                        // The same button now reads as a submit action; later taps take the
                        // branches below.
                        setRightImgAndText(R.mipmap.close_consulting_icon, "  提交  ");
                    } else if (!TextUtils.isEmpty(mAdviceTypeID) && !TextUtils.isEmpty(mFinishReasonID)) {
                        //点击提交按钮结束咨询
                        finishLegalAdvice();
                    } else {
                        Toast.makeText(LegalConsultingDetailActivity.this, "请选择咨询的分类及原因", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Read before any layout code uses density to convert dp values.
        density = CMOApplication.getMetrics().density;
        mInflater = LayoutInflater.from(this);
        // Toggles visibility on every edit. The checks skip redundant setVisibility calls when a
        // view is already in the wanted state.
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LogUtils.logi("afterTextChanged =" + charSequence + " start =" + start + " before =" + before + " count =" + count);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtils.logi("afterTextChanged =" + editable);
                // An empty text means only an image can be sent, so the image button replaces the
                // send button.
                if (TextUtils.isEmpty(editable)) {
                    if (mSubmitBtn.getVisibility() == View.VISIBLE) {
                        mSubmitBtn.setVisibility(View.GONE);
                    }
                    if (mSubmitImg.getVisibility() == View.GONE) {
                        mSubmitImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mSubmitBtn.getVisibility() == View.GONE) {
                        mSubmitBtn.setVisibility(View.VISIBLE);
                    }
                    if (mSubmitImg.getVisibility() == View.VISIBLE) {
                        mSubmitImg.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Starts loading at once. The response may come back before the dialog below exists, but
        // getLegalForNet never touches the dialog.
        getLegalForNet(mLegalID);
        LogUtils.logi("mIsPublic =" + mIsPublic);
        // Every mode other than 0 is view-only, so the reply row is removed from layout.
        if (mIsPublic != 0) {
            mReplyLayout.setVisibility(View.GONE);
        }
        // Transparent-window loading dialog with a fixed message. It is cancelable, so a back
        // press can hide it before the request returns.
        progressDialog = new Dialog(LegalConsultingDetailActivity.this,
                R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据正在加载中，请稍候");
    }

    //结束咨询
    private void finishLegalAdvice() {
        // Sends the consultation id, the current user and the chosen type and reason IDs as query
        // parameters. The caller only reaches this when both IDs are non-empty.
        String param = "?id=" + mLegalID + "&userID=" + MyConfig.userID + "&type=" + mAdviceTypeID + "&finishReason=" + mFinishReasonID;
        String url = Cmoapi.HOST_PORT + "/Api/LegalServices/FinishLegalAdvice" + param;
        LogUtils.logi("path =" + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError =" + e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.logi("response =" + s);
                // The server message is shown whether or not the request succeeds.
                JSONObject object = JSONObject.parseObject(s);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                String message = object.getString("Message");
                Toast.makeText(LegalConsultingDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                // On success, a refresh event tells list screens to reload, and this screen
                // closes.
                if (isSuccess) {
                    EventBus.getDefault().post(new RefreshListEvent(Constants.QUESTION_LIST_REFRESH_EVENT));
                    finish();
                }
            }
        });
    }

    //获取详细列表
    private void getLegalForNet(String ID) {
        // Requests the full detail of one consultation by id. Every successful response rebuilds
        // the thread and the status-dependent blocks.
        String param = "?id=" + ID;
        String url = Cmoapi.HOST_PORT + "/Api/LegalServices/GetLegalAdviceDetailForOrgApp" + param;
        LogUtils.logi("path =" + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError =" + e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.logi("response =" + s);
                // The bean is kept in detailBean so the close action can build selectors from it
                // later.
                detailBean = JSON.parseObject(s, LegalConsultingBean.class);
                // mStatus is set before the selector builders run because they read it to make
                // their checkboxes unclickable when it is 2.
                mStatus = detailBean.getStatus();
                List<LegalConsultingBean.LegalAdviceContentBean> lstLegalAdviceContent = detailBean.getLstLegalAdviceContent();
                // Appends one bubble per message in server order, after any views already in
                // mLayout.
                for (LegalConsultingBean.LegalAdviceContentBean contentBean : lstLegalAdviceContent) {
                    initContentLayout(contentBean);
                }
                //调整滚动条到最后
                if (mIsPublic != 2 && !isScrollListenerAdded) {
                    // The flag stops repeat loads from adding more listeners. The one listener
                    // stays attached and keeps working after each reload.
                    isScrollListenerAdded = true;
                    // The global layout listener fires after every layout pass, so newly added
                    // bubbles also end with the view scrolled to the bottom. Mode 2 skips this and
                    // keeps the top, where the evaluation and selector blocks sit.
                    mScrollContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Posting delays fullScroll until the current layout has finished, so
                            // the scroll uses the final content height.
                            mScrollContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollContent.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    });
                }
                // After the first message of a new consultation, this switches from the create
                // form to the normal thread view and clears the right-hand text.
                if (isCreateConsulting) {
                    if (createAdvice.getVisibility() == View.VISIBLE) {
                        createAdvice.setVisibility(View.GONE);
                    }
                    if (mReplyLayout.getVisibility() == View.GONE) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                    }
                    if (mScrollContent.getVisibility() == View.GONE) {
                        mScrollContent.setVisibility(View.VISIBLE);
                    }
                    setRightText("");
                    isCreateConsulting = false;
                }
                // Status 2 is treated as closed. The category and reason the server marked are
                // shown read-only, replying is hidden, and the close action is removed.
                if (mStatus == 2) {
                    //服务结束后不能继续咨询
                    initLegalAdviceTypeLayout(detailBean.getLstLegalAdviceType());
                    initFinishReasonLayout(detailBean.getLstFinishReason());
                    isAddFinishLayout = false;
                    mReplyLayout.setVisibility(View.GONE);
                    setRightLayoutGone();
                    // The listener is removed as well as the layout being hidden, so the close
                    // action cannot run on a closed consultation.
                    getRightImgView().setOnClickListener(null);
                    int evaluation = detailBean.getEvaluation();
                    // The rating block appears in mode 2 even with a score of 0; in other modes it
                    // appears only when there is a score.
                    if (mIsPublic == 2 || evaluation != 0) {
                        initEvaluation(evaluation);
                    }
                }
            }
        });
    }

    //按父级分组并添加咨询分类布局
    private void initLegalAdviceTypeLayout(List<LegalConsultingBean.LegalAdviceTypeBean> adviceTypeBeans) {
        // Two-level grouping. For A with no ParentID and B and C with ParentID set to A's ID, the
        // result is {"parent":[A], A.ID:[B,C]}. A becomes a checkbox and B and C form a grid under
        // it.
        mLegalAdviceTypes = new HashMap<>();
        mLegalAdviceTypes.put("parent", new ArrayList<LegalConsultingBean.LegalAdviceTypeBean>());
        for (LegalConsultingBean.LegalAdviceTypeBean bean : adviceTypeBeans) {
            if (!TextUtils.isEmpty(bean.ParentID)) {
                if (mLegalAdviceTypes.containsKey(bean.ParentID)) {
                    mLegalAdviceTypes.get(bean.ParentID).add(bean);
                } else {
                    ArrayList<LegalConsultingBean.LegalAdviceTypeBean> multiLevelBeen = new ArrayList<>();
                    multiLevelBeen.add(bean);
                    mLegalAdviceTypes.put(bean.ParentID, multiLevelBeen);
                }
            } else {
                // An empty ParentID marks a root entry, which gets its own checkbox.
                mLegalAdviceTypes.get("parent").add(bean);
            }
        }
        // Mode 2 puts this block at the top of mLayout, above the messages; other modes append it
        // after the messages.
        View inflate = getLayoutInflater().inflate(R.layout.legal_advice_type_layout, null);
        if (mIsPublic == 2) {
            mLayout.addView(inflate, 0);
        } else {
            mLayout.addView(inflate);
        }
        LinearLayout adviceTypeLayout = (LinearLayout) inflate.findViewById(R.id.ll_advicecType_layout);
        List<LegalConsultingBean.LegalAdviceTypeBean> parents = mLegalAdviceTypes.get("parent");
        // Each root gets a 1dp grey divider, its checkbox and, if it has children, a child grid.
        for (final LegalConsultingBean.LegalAdviceTypeBean parent : parents) {
            final CheckBox checkBox = new CheckBox(this);
            checkBox.setButtonDrawable(R.drawable.radio_btn);
            checkBox.setPadding((int) (5f * density), 0, 0, 0);
            checkBox.setText(parent.Name);
            checkBox.setTag(parent.ID);
            // For a closed consultation the boxes only display the saved choice.
            if (mStatus == 2) {
                checkBox.setClickable(false);
            }
            // The box is pre-checked before the listener is attached, so a server-marked selection
            // does not fill mAdviceTypeID or mSelectAdviceType.
            if (parent.IsSelect == 1) {
                checkBox.setChecked(true);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The previous box is unchecked before the new box is recorded. Unchecking
                    // runs that box's listener, which clears the shared fields, so the new
                    // assignment must come after it.
                    if (b) {
                        if (mSelectAdviceType != null) {
                            mSelectAdviceType.setChecked(false);
                        }
                        mSelectAdviceType = checkBox;
                        mAdviceTypeID = (String) checkBox.getTag();
                    } else {
                        mSelectAdviceType = null;
                        mAdviceTypeID = "";
                    }
                }
            });
            View line = new View(this);
            // Divider that is 1dp high with 5dp margins above and below, e.g. 2px high with 10px
            // margins at density 2.0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * density));
            layoutParams.setMargins(0, (int) (5 * density), 0, (int) (5 * density));
            line.setLayoutParams(layoutParams);
            line.setBackgroundColor(Color.parseColor("#D2D2D2"));
            adviceTypeLayout.addView(line);
            adviceTypeLayout.addView(checkBox);
            // Only roots look up their children here, so a child grid shows the entries whose
            // ParentID equals that root's ID.
            if (mLegalAdviceTypes.containsKey(parent.ID)) {
                RecyclerView recyclerView = initAdviceChildType(mLegalAdviceTypes.get(parent.ID));
                adviceTypeLayout.addView(recyclerView);
            }
        }
    }

    /**
     * Builds the grid of child types under one root, indented by 22dp. Its selection handler
     * writes the same shared fields as the root checkboxes, so the choice stays single across both
     * levels.
     */
    private RecyclerView initAdviceChildType(List<LegalConsultingBean.LegalAdviceTypeBean> legalAdviceTypeBeen) {
        RecyclerView childTypes = new RecyclerView(this);
        childTypes.setPadding((int) (22f * density), 0, 0, 0);
        AdviceTypeAdapter typeAdapter = new AdviceTypeAdapter(R.layout.item_advice_type, legalAdviceTypeBeen, mStatus);
        // The adapter reports taps on a child checkbox. The tapped box's tag is taken as the type
        // ID, and the previously checked box, root or child, is unchecked.
        typeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    if (mSelectAdviceType != null) {
                        mSelectAdviceType.setChecked(false);
                    }
                    mSelectAdviceType = cb;
                    mAdviceTypeID = (String) cb.getTag();
                } else {
                    mSelectAdviceType = null;
                    mAdviceTypeID = "";
                }
            }
        });
        childTypes.setAdapter(typeAdapter);
        // Three child types per row.
        childTypes.setLayoutManager(new GridLayoutManager(this, 3));
        return childTypes;
    }


    /**
     * Adds one checkbox per finish reason, with single selection tracked in mSelectFinishReason
     * and mFinishReasonID.
     */
    private void initFinishReasonLayout(final List<LegalConsultingBean.FinishReasonBean> finishReasonBeen) {
        View inflate = getLayoutInflater().inflate(R.layout.legal_finish_reason_layout, null);
        LinearLayout finishReason = (LinearLayout) inflate.findViewById(R.id.ll_finishReason_layout);
        // In mode 2 the type block was inserted at index 0, so index 1 puts the reasons right
        // after it and still above the messages.
        if (mIsPublic == 2) {
            mLayout.addView(inflate, 1);
        } else {
            mLayout.addView(inflate);
        }
        // Each reason gets a 5dp top margin. Its tag carries the ID that finishLegalAdvice sends.
        for (LegalConsultingBean.FinishReasonBean bean : finishReasonBeen) {
            final CheckBox checkBox = new CheckBox(this);
            checkBox.setButtonDrawable(R.drawable.radio_btn);
            checkBox.setPadding((int) (5f * density), 0, 0, 0);
            checkBox.setText(bean.Name);
            checkBox.setTag(bean.ID);
            if (mStatus == 2) {
                checkBox.setClickable(false);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) (5 * density), 0, 0);
            checkBox.setLayoutParams(layoutParams);
            // As with advice types, this pre-check comes before the listener, so it does not set
            // mFinishReasonID.
            if (bean.IsSelect == 1) {
                checkBox.setChecked(true);
            }
            // Same order as for advice types: clear the previous box first, then record the new
            // one.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (mSelectFinishReason != null) {
                            mSelectFinishReason.setChecked(false);
                        }
                        mFinishReasonID = (String) checkBox.getTag();
                        mSelectFinishReason = checkBox;
                    } else {
                        mSelectFinishReason = null;
                        mFinishReasonID = "";
                    }
                }
            });
            finishReason.addView(checkBox);
        }
    }

    //初始化评价的情况
    private void initEvaluation(int evaluation) {
        // Shows the score as text and as a rating bar that does not take clicks.
        View inflate = getLayoutInflater().inflate(R.layout.legal_evaluation, null);
        TextView score = (TextView) inflate.findViewById(R.id.tv_evaluate_score);
        ProperRatingBar ratingBar = (ProperRatingBar) inflate.findViewById(R.id.rb_evaluate);
        // The evaluation block goes first. In mode 2 the order becomes: type at 0, reasons at 1,
        // then the evaluation at 0, which gives evaluation, types, reasons, then the messages.
        mLayout.addView(inflate, 0);
        // The integer score gets ".0" added, e.g. 4 shows as "4.0".
        score.setText(evaluation + ".0");
        ratingBar.setRating(evaluation);
        ratingBar.setClickable(false);
    }

    //添加内容布局
    private void initContentLayout(LegalConsultingBean.LegalAdviceContentBean contentBean) {
        // Picks the bubble layout from the two codes. Sender 0 is the user and 1 the organization;
        // msgType 0 is text and 1 an image. Any other pair adds nothing.
        int sender = contentBean.getSender();
        int msgType = contentBean.getMsgType();
        if (sender == 0 && msgType == 0) {
            //用户发送文字
            LinearLayout inflate = (LinearLayout) mInflater.inflate(R.layout.legal_ask_text, mLayout, false);
            TextView askContent = (TextView) inflate.findViewById(R.id.tv_legalAsk_ask);
            String content = contentBean.getContent();
            // Text longer than 15 characters gets 15dp of left padding instead of the layout
            // default.
            if (content.length() > 15) {
                askContent.setPadding((int) (15f * density), (int) (5f * density), (int) (5f * density), (int) (5f * density));
            }
            askContent.setText(content);
            CircleImageView headImg = (CircleImageView) inflate.findViewById(R.id.iv_legalAsk_headImg);
            String headImgPath = contentBean.getHeadImg();
            if (!TextUtils.isEmpty(headImgPath)) {
                // Without a head image URL, a bundled default avatar is shown.
                Picasso.with(LegalConsultingDetailActivity.this).load(headImgPath).into(headImg);
            } else {
                Picasso.with(LegalConsultingDetailActivity.this).load(R.mipmap.talk_admin).into(headImg);
            }
            TextView userName = (TextView) inflate.findViewById(R.id.iv_legalAsk_name);
            userName.setText(contentBean.getUserName());
            mLayout.addView(inflate);
        } else if (sender == 0 && msgType == 1) {
            //用户发送图片
            LinearLayout appealImg = (LinearLayout) mInflater.inflate(R.layout.appeal_img, mLayout, false);
            // For images, the content field holds the image location. It goes to Picasso and to
            // the full-screen viewer.
            final String content = contentBean.getContent();
            mLayout.addView(appealImg);
            ImageView img = (ImageView) appealImg.findViewById(R.id.iv_appeal_img);
            // NoDoubleClickListener filters out repeated taps before opening the viewer with the
            // image location.
            img.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(LegalConsultingDetailActivity.this, ImgDetailActivity.class);
                    intent.putExtra("ImgPath", content);
                    startActivity(intent);
                }
            });
            LogUtils.logi("图片地址 =" + contentBean.getContent());
            if (!TextUtils.isEmpty(content)) {
                Picasso.with(LegalConsultingDetailActivity.this).load(content).into(img);
            }
            CircleImageView headImg = (CircleImageView) appealImg.findViewById(R.id.iv_legalAsk_headImg);
            String headImgPath = contentBean.getHeadImg();
            if (!TextUtils.isEmpty(headImgPath)) {
                Picasso.with(LegalConsultingDetailActivity.this).load(headImgPath).into(headImg);
            } else {
                Picasso.with(LegalConsultingDetailActivity.this).load(R.mipmap.talk_admin).into(headImg);
            }
            TextView userName = (TextView) appealImg.findViewById(R.id.iv_legalAsk_name);
            userName.setText(contentBean.getUserName());
        } else if (sender == 1 && msgType == 0) {
            //机构发送文字
            RelativeLayout feedbackText = (RelativeLayout) mInflater.inflate(R.layout.legal_feedback_text, mLayout, false);
            mLayout.addView(feedbackText);
            String content = contentBean.getContent();
            TextView answer = (TextView) feedbackText.findViewById(R.id.tv_legalFeedback_answer);
            answer.setText(content);
            CircleImageView headImg = (CircleImageView) feedbackText.findViewById(R.id.iv_legalFeedback_headImg);
            String headImgPath = contentBean.getHeadImg();
            if (!TextUtils.isEmpty(headImgPath)) {
                Picasso.with(LegalConsultingDetailActivity.this).load(headImgPath).into(headImg);
            } else {
                Picasso.with(LegalConsultingDetailActivity.this).load(R.mipmap.talk_admin).into(headImg);
            }
            TextView userName = (TextView) feedbackText.findViewById(R.id.tv_legalFeedback_name);
            userName.setText(contentBean.getUserName());
        } else if (sender == 1 && msgType == 1) {
            //机构发送图片
            RelativeLayout feedbackImg = (RelativeLayout) mInflater.inflate(R.layout.legal_feedback_img, mLayout, false);
            mLayout.addView(feedbackImg);
            ImageView img = (ImageView) feedbackImg.findViewById(R.id.iv_legalFeedback_img);
            LogUtils.logi("图片地址 =" + contentBean.getContent());
            final String content = contentBean.getContent();
            img.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(LegalConsultingDetailActivity.this, ImgDetailActivity.class);
                    intent.putExtra("ImgPath", content);
                    startActivity(intent);
                }
            });
            if (!TextUtils.isEmpty(content)) {
                Picasso.with(LegalConsultingDetailActivity.this).load(content).into(img);
            }
            CircleImageView headImg = (CircleImageView) feedbackImg.findViewById(R.id.iv_legalFeedback_headImg);
            String headImgPath = contentBean.getHeadImg();
            if (!TextUtils.isEmpty(headImgPath)) {
                Picasso.with(LegalConsultingDetailActivity.this).load(headImgPath).into(headImg);
            } else {
                Picasso.with(LegalConsultingDetailActivity.this).load(R.mipmap.talk_admin).into(headImg);
            }
            TextView userName = (TextView) feedbackImg.findViewById(R.id.tv_legalFeedback_name);
            userName.setText(contentBean.getUserName());
        }

    }

    //提交文字
    @Click(R.id.tv_legal_submitBtn)
    public void submitText() {
        // Text is checked before sending: empty and over-long input only show a toast.
        String textContent = mContent.getText().toString();
        if (TextUtils.isEmpty(textContent)) {
            Toast.makeText(LegalConsultingDetailActivity.this, "请输入要发送的内容", Toast.LENGTH_SHORT).show();
        } else if (textContent.length() > 200) {
            Toast.makeText(LegalConsultingDetailActivity.this, "发送的内容不能大于200字", Toast.LENGTH_SHORT).show();
        } else {
            sendMessage(textContent, "0");
        }
    }

    @Click(R.id.iv_legal_submitImg)
    public void selectImg() {
        // Opens the picker for a single image; the result arrives in onActivityResult with
        // REQUEST_IMAGE.
        MultiImageSelector.create(this)
                .count(1)
                .start(this, REQUEST_IMAGE);
    }

    //文字和图片消息共用一个发送接口
    private void sendMessage(final String content, final String msgType) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // The dialog covers the screen until a callback dismisses it.
        progressDialog.show();
        // The query carries empty id, senderID and content and zero sender and msgType. The values
        // for this message are added as form parameters below.
        String param = "?id=" + "" + "&senderID=" + "" + "&sender=" + 0 + "&msgType=" + 0 + "&content=" + "";
        String url = Cmoapi.HOST_PORT + "/Api/LegalServices/SendMessage" + param;
        LogUtils.logi("path =" + url);
        // Form body: the consultation id, the current user as senderID, sender "1", and the given
        // type and content. For type "1" the content is the JSON image payload built in
        // onActivityResult.
        OkHttpUtils.post().url(url).addParams("id", mLegalID).addParams("senderID", MyConfig.userID).addParams("sender", "1").addParams("msgType", msgType).addParams("content", content).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.logi("onError =" + e.toString());
                // A failed request only logs and dismisses the dialog; the typed text is kept.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.logi("onResponse =" + s);
                progressDialog.dismiss();
                JSONObject object = JSONObject.parseObject(s);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                // On success the returned ReturnData becomes the consultation id. Then the thread
                // is cleared and reloaded, so the new message comes from the server.
                if (isSuccess) {
                    mLegalID = object.getString("ReturnData");
                    // removeAllViews also drops any selector or evaluation blocks; getLegalForNet
                    // adds them back only if the status is 2.
                    mLayout.removeAllViews();
                    // Clearing the input fires the TextWatcher, which puts the image button back
                    // in place of the send button.
                    mContent.setText("");
                    getLegalForNet(mLegalID);
                } else {
                    String message = object.getString("Message");
                    Toast.makeText(LegalConsultingDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择并处理图片
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The picker returns its paths under "select_result". count(1) means only the first
            // entry is used.
            List<String> selectedList = data.getStringArrayListExtra("select_result");
            mSelectImgPath = selectedList.get(0);
            String ImagesJsonParams = "";
            // A scale factor is computed against IMG_SIZE, the image is encoded with it, wrapped
            // in AppealImagesBean and serialized to JSON as the message content.
            if (!"".equals(mSelectImgPath)) {
                //计算要压缩的大小
                int scale = ImageLoader.getInstance().getScale(mSelectImgPath, IMG_SIZE);
                String imgBinaryString = ImageUtils.getImgBinaryString(mSelectImgPath, scale);
                AppealImagesBean image = new AppealImagesBean(imgBinaryString);
                //设置post请求参数
                ImagesJsonParams = JSON.toJSONString(image);
                LogUtils.logi("计算图片大小完成");
            }
            // If the path is empty, the message is still sent, with an empty content string and
            // type "1".
            sendMessage(ImagesJsonParams, "1");
        }
    }

    /**
     * Writes the string's bytes in the platform default charset to a fixed external-storage path.
     * It creates the file if needed and, because the stream is opened without append, replaces any
     * earlier content.
     */
    public void WriteToFile1(String s) throws Exception {
        File file = new File("/storage/emulated/0/Image.txt");
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        byte[] bytes = s.getBytes();
        fos.write(bytes, 0, bytes.length);
        fos.close();
        LogUtils.logi("文件生成");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
