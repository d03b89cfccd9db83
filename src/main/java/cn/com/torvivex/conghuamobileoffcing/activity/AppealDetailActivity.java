/*
 * Shows one appeal fetched by ID from the server: its title, text, attached images and its chain
 * of feedback entries. Each image and feedback entry is an inflated row appended to mLayout.
 * onCreate reads the appeal ID and reply status from the intent, initView binds the views and,
 * when replying is allowed, wires the reply box, then getAppealFormNet loads and renders the data.
 * A reply accepted by submitFeedback clears mLayout, reloads the appeal and sets isReply, so that
 * leaving the screen returns RESULT_OK to the caller. The shared progressDialog is shown before
 * each request and dismissed when a load or a failed submit finishes.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealDetailBean;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealImagesBean;
import cn.com.torvivex.conghuamobileoffcing.beans.FeedbackBean;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.xlistviewrefresh.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.Call;

public class AppealDetailActivity extends BaseListRefreshCompatActivity {
	/**
	 * Appeal ID read from the "intent_id" extra; it is used both to load the detail and as
	 * appealInfoID when posting a reply.
	 */
	private String deatil_id;
	/**
	 * Container that receives the inflated image and feedback rows; it is cleared before each
	 * reload so rows are not added twice.
	 */
	private LinearLayout mLayout;
	private TextView nextReplyer;
	private ScrollView mScrollContent;
	private int mSatisfaction;
	private final int SATISFACTION = 2001;
	private final int DISSATISFIED = 2002;
	private FrameLayout replyLayout;
	/**
	 * Read from the "ReplyStatus" extra, default -1; 1 shows the reply box, and 0 together with an
	 * org status of 1 reveals the next-replier line.
	 */
	private int replyStatus;
	private final int REQUEST_IMAGE = 1501;
	private final int IMG_SIZE = 550000;
	private final double POPUP_WIDTH_SCALE = 0.85;
	private String mSelectImgPath = "";
	private boolean canClick = true;
	/**
	 * Set after a reply is accepted; isRefreshList checks it to decide whether to report
	 * RESULT_OK.
	 */
	private boolean isReply;
	private LinearLayout mFeedbackLayout;
	/**
	 * Screen density used to convert dp paddings to pixels.
	 */
	private float density;
	private String path;
	private MyListener mListener;
	private TextView mAsk;
	private TextView mTitle;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logi("详情页面onCreate");
		// Both extras are read before initView, because initView uses replyStatus to decide
		// whether to show the reply box.
		deatil_id = getIntent().getStringExtra("intent_id");
		replyStatus = getIntent().getIntExtra("ReplyStatus", -1);
		density = CMOApplication.getMetrics().density;
		mInflater = LayoutInflater.from(this);

		mListener = new MyListener();
		initView();
        getAppealFormNet(deatil_id);

	}



	@Override
	protected int getLayoutId() {
		return R.layout.activity_appeal_detail;
	}

	private void initView(){
		mLayout = (LinearLayout) findViewById(R.id.ll_all_detail);
		mScrollContent = (ScrollView) findViewById(R.id.sv_appeal_content);
		mTitle = (TextView) findViewById(R.id.tv_appeal_detail_title);
		mAsk = (TextView) findViewById(R.id.tv_appeal_detail_ask);
		nextReplyer = (TextView) findViewById(R.id.tv_appeal_nextreplyer);

		//判断是否存在回复信息，根据回复信息配置布局
		if(replyStatus == 1){
			replyLayout = (FrameLayout) findViewById(R.id.fl_appeal_reply_layout);
			replyLayout.setVisibility(View.VISIBLE);
			final EditText replyView = (EditText) findViewById(R.id.et_appeal_reply);
			// Any editor action, such as the keyboard's done key, hides the keyboard and submits
			// the current text, an Enter key on its key-down only; returning true consumes the
			// action.
			replyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					LogUtils.logi("点击完成");
					String feedback = replyView.getText().toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					//隐藏键盘
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
					submitFeedback(feedback);
					return true;
				}
			});
		}
		getToolbarTitle().setText("我要说话");
		initListView(new XListView(this));
	}

	/**
	 * Posts the reply text as form parameters. On success it hides the reply box, clears mLayout
	 * and reloads the appeal, leaving progressDialog open for that reload; getAppealFormNet only
	 * shows the dialog when it is not already showing. On failure it dismisses the dialog and
	 * shows the server message.
	 */
	private void submitFeedback(String feedback){
		// The query string built here is only logged; the values actually sent travel in the POST
		// body below.
		String params = String.format("?userID=%s&appealInfoID=%s&content=%s",MyConfig.userID,deatil_id,"");
		String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/SubmitAppealFeedback").concat(params);
		LogUtils.logi("path ="+path);
		progressDialog.show();
		OkHttpUtils.post().url(path)
				.addParams("userID", MyConfig.userID)
				.addParams("appealInfoID", deatil_id)
				.addParams("content", feedback)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.logi("onError");
				progressDialog.dismiss();
				Toast.makeText(AppealDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response, int id) {
				JSONObject object = JSON.parseObject(response);
				Boolean isSuccess = object.getBoolean("IsSuccess");
				String message = object.getString("Message");
				// IsSuccess is unboxed here, so the response must contain that field.
				if(isSuccess)
				{
					Toast.makeText(AppealDetailActivity.this,message,Toast.LENGTH_SHORT).show();
					replyLayout.setVisibility(View.GONE);
					mLayout.removeAllViews();
					getAppealFormNet(deatil_id);
					isReply = true;
				}
				else{
					progressDialog.dismiss();
					Toast.makeText(AppealDetailActivity.this,message,Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		LogUtils.logi("onBackPressed");
		isRefreshList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled; auto-repeated events, with a repeat count
		// above 0, fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()== 0))
		{
			isRefreshList();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Finishes the screen, first setting RESULT_OK when a reply was submitted so the opener can
	 * refresh its list; otherwise the result keeps its default.
	 */
	private void isRefreshList() {
		if(isReply){
			setResult(RESULT_OK);
			finish();
		}
		else{
			finish();
		}
	}


	/**
	 * Loads the appeal with isRead=1 and fills the screen in this order: text fields, one
	 * tap-to-enlarge row per image, then one row per feedback entry when the status allows it. It
	 * then scrolls to the bottom and dismisses the dialog.
	 */
	private void getAppealFormNet(String deatil_ID) {
		String params = String.format("?id=%s&appUserID=%s&isRead=%s", deatil_ID,MyConfig.userID,"1");
		String path = Cmoapi.HOST_PORT.concat("/Api/AppealInfo/GetAppealInfoByID").concat(params);
		LogUtils.logi("path ="+path);

		if(!progressDialog.isShowing()){
			progressDialog.show();
		}

		OkHttpUtils.get().url(path).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.logi("onError");
				progressDialog.dismiss();
				Toast.makeText(AppealDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
			}


			@Override
			public void onResponse(String response, int id) {
				isStopLoad = false;
				AppealDetailBean detailBean = JSON.parseObject(response, AppealDetailBean.class);
				List<AppealImagesBean> images = detailBean.getImages();

				String ask = detailBean.getContent();
				// Content longer than 15 characters gets a wider left padding: with density 2.0,
				// 15dp becomes 30 px on the left and 5dp becomes 10 px on the other sides. Content
				// of 15 characters or fewer keeps the layout's own padding.
				if(ask.length() >15 ){
					mAsk.setPadding((int)(15*density),(int)(5*density),(int)(5*density),(int)(5*density));
				}
				mTitle.setText(detailBean.getTitle());
				mAsk.setText(detailBean.getContent());
				nextReplyer.setText("下一步的答复人："+detailBean.getFeedbackUsername());

				if(images.size()>0){
					for(int index = 0 ;index < images.size();index++){
						final AppealImagesBean imagesBean = images.get(index);
						// Inflated against mLayout with attachToRoot false, so the layout params
						// come from mLayout; the row is then added explicitly.
						LinearLayout appealImg = (LinearLayout) mInflater.inflate(R.layout.appeal_img,mLayout,false);
						mLayout.addView(appealImg);
						ImageView img = (ImageView) appealImg.findViewById(R.id.iv_appeal_img);
						// NoDoubleClickListener keeps rapid taps from opening the image viewer
						// twice. Each listener captures its own imagesBean, so the viewer gets
						// that image's path.
						img.setOnClickListener(new NoDoubleClickListener() {
							@Override
							public void onNoDoubleClick(View v) {
								Intent intent = new Intent(AppealDetailActivity.this,ImgDetailActivity.class);
								intent.putExtra("ImgPath",imagesBean.Image);
								startActivity(intent);
							}
						});
						LogUtils.logi("图片地址 ="+imagesBean.Image);
						Picasso.with(AppealDetailActivity.this).load(imagesBean.Image).into(img);
					}
				}
				List <FeedbackBean> feedbackContent = detailBean.getFeedbackContent();
				int status = detailBean.getStatus();
				// Status 3 always renders the feedback list; status 4 renders it only when it has
				// entries; any other status shows no feedback rows.
				if(3 == status||(4 == status&&feedbackContent.size()!=0)) {
					for(int i = 0;i <feedbackContent.size();i++){
						FeedbackBean feedback = feedbackContent.get(i);
						LinearLayout feedbackLayout = (LinearLayout) mInflater.inflate(R.layout.feedback_layout,mLayout,false);
						initFeedbackLayout(feedbackLayout,deatil_ID,feedback);
						mLayout.addView(feedbackLayout);
					}

				}
				// After layout, the scroll view is moved to the bottom so the newest feedback and
				// the reply box are in view. The scroll is posted so that it runs after the layout
				// pass.
				mScrollContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mScrollContent.post(new Runnable() {
							@Override
							public void run() {
								mScrollContent.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				});
				if(replyStatus == 0 && detailBean.getOrgStatus() ==1) {
					nextReplyer.setVisibility(View.VISIBLE);
				}

				progressDialog.dismiss();

			}

		});
		isStopLoad = true;
	}

	/**
	 * Fills one feedback row: the answer text and replier name are always set. An evaluate value
	 * of "0" shows the suggestion text and, if there are any, only the first suggestion image. A
	 * value of "1" shows the evaluate area. Null or any other value shows neither.
	 */
	private void initFeedbackLayout(LinearLayout feedbackLayout, String deatil_id, FeedbackBean feedback) {
		TextView answer = (TextView) feedbackLayout.findViewById(R.id.tv_appeal_detail_answer);
		TextView replyer1 = (TextView) feedbackLayout.findViewById(R.id.tv_appeal_answer_name1);
		LinearLayout evaluate = (LinearLayout) feedbackLayout.findViewById(R.id.ll_evaluate);
		LinearLayout suggestionLayout = (LinearLayout) feedbackLayout.findViewById(R.id.ll_appeal_detail_suggestion);
		TextView userSuggestion = (TextView) feedbackLayout.findViewById(R.id.tv_appeal_detail_suggestion);
		String evaluate1 = feedback.getEvaluate();
		String suggestion = feedback.getSuggestion();
		answer.setText(feedback.getFeedback());
		replyer1.setText(feedback.getFeedbackName());
		if(evaluate1!=null){
			if("0".equals(evaluate1)){
				suggestionLayout.setVisibility(View.VISIBLE);
				userSuggestion.setText(suggestion);
				List<String> images = feedback.getImages();
				if(images.size()>0){
					LinearLayout suggestionImg = (LinearLayout) feedbackLayout.findViewById(R.id.ll_appeal_detail_suggestion_img);
					ImageView image = (ImageView) feedbackLayout.findViewById(R.id.iv_appeal_suggestion_img);
					suggestionImg.setVisibility(View.VISIBLE);
					// Each entry of the images list is a JSON string that is parsed into an
					// AppealImagesBean to get the image URL.
					AppealImagesBean imagesBean = JSON.parseObject(images.get(0),AppealImagesBean.class);
					Picasso.with(this).load(imagesBean.Image).into(image);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
				}

			}
			else if("1".equals(evaluate1)){
				evaluate.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending messages with what code STOP_LOADING from the shared mHandler, so none is
		// delivered after the activity is gone.
		mHandler.removeMessages(STOP_LOADING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Overwrites a fixed text file on external storage with the given string, encoded in the
	 * platform default charset; the file is created first if it does not exist.
	 */
	public void WriteToFile1(String detail) throws Exception {
		File file =new File("/storage/emulated/0/"+"Image"+".txt");
		if(!file.exists()){
			file.createNewFile();
		}
		// 获取FileOutputStream对象
		FileOutputStream fos = new FileOutputStream(file);
		byte bytes[] = detail.getBytes();
		int b = bytes.length;
		fos.write(bytes, 0, b);
		fos.close();
		LogUtils.logi("文件生成");
	}
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()){

			}
		}
	}

}
