/*
 * Gives subclass activities a toolbar with a custom title view and optional left and right icons
 * and texts, all found by fixed view ids. A subclass calls initToolbar once its layout is set, so
 * the views can be found and the Toolbar installed as the support action bar. onStart then adds a
 * back arrow that calls onBackPressed, unless isShowBacking returns false. The setters make a view
 * visible and fill it, setRightLayoutGone hides them again, and each does nothing when its view is
 * missing from the layout.
 */
package cn.com.torvivex.conghuamobileoffcing.commom;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.activity.BaseListRefreshCompatActivity;

public abstract class BaseAppComActivity extends AppCompatActivity{
	private static final String TAG = BaseListRefreshCompatActivity.class
			.getSimpleName();
	private Toolbar mToolbar;
	private TextView mToolbarTitle;
	private ImageView mRightImg;
	private ImageView mLeftImg;
	private TextView mRightText;
	private FrameLayout mRightLayout;
	private ImageView mRightSmallIcon;
	private TextView mRightSmallText;
	/**
	 * 初始化
	 * @param tb
	 */
	protected void initToolbar(Toolbar tb){
		// Each lookup yields null when the current layout lacks that id, which is why every setter
		// below checks its view first.
		mToolbar = tb;
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		mRightImg = (ImageView) findViewById(R.id.toolbar_right_img);
		mLeftImg = (ImageView) findViewById(R.id.toolbar_left_img);
		mRightText = (TextView) findViewById(R.id.toolbar_right_text);
		mRightSmallIcon = (ImageView) findViewById(R.id.toolbar_right_smallIcon);
		mRightSmallText = (TextView) findViewById(R.id.toolbar_right_smallText);
		mRightLayout = (FrameLayout) findViewById(R.id.toolbar_right_layout);
		if (mToolbar!=null){
			setSupportActionBar(mToolbar);
		}
		// Copies the activity title into the custom view and turns off the action bar's own title
		// so it is not shown twice. This needs an action bar, so pass a real toolbar or use a
		// theme that provides one.
		if (mToolbarTitle!=null){
			mToolbarTitle.setText(getTitle());
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so showBack sets the navigation listener again each time. It is
		// skipped when the layout has no R.id.toolbar view or the subclass opts out.
		if (getToolbar()==null || !isShowBacking()){
			return;
		}
		showBack();
	}

	public TextView getToolbarTitle(){
		return mToolbarTitle;
	}

	/**
	 * 设置Toolbar的Title,兼容toolbar.setTitle()
	 * @param title String
	 */
	public void setToolBarTitle(CharSequence title) {
		// Without the custom title view, it falls back to the Toolbar's own title and reinstalls
		// the Toolbar as the action bar. getToolbar() must then find R.id.toolbar.
		if (mToolbarTitle != null) {
			mToolbarTitle.setText(title);
		} else {
			getToolbar().setTitle(title);
			setSupportActionBar(getToolbar());
		}
	}

	/**
	 * 设置Toolbar的Title,兼容toolbar.setTitle()
	 * @param resid int
	 */
	public void setToolBarTitle(int resid) {
		if (mToolbarTitle != null) {
			mToolbarTitle.setText(resid);
		} else {
			getToolbar().setTitle(resid);
			setSupportActionBar(getToolbar());
		}
	}

	public ImageView getLeftImgView(){
		return mLeftImg;
	}

	/**
	 * Returns the right-side FrameLayout container rather than the right ImageView.
	 */
	public FrameLayout getRightImgView(){
		return mRightLayout;
	}
	/**
	 * 修改toolbar左侧图标
	 * @param resID
	 */
	public void setLeftImg(int resID){
		if (mLeftImg!= null){
			mLeftImg.setVisibility(View.VISIBLE);
			mLeftImg.setImageResource(resID);
		}
	}

	/**
	 * 修改toolbar右侧图标
	 * @param resID
	 */
	public void setRightImg(int resID){
		if (mRightImg!= null){
			mRightImg.setVisibility(View.VISIBLE);
			mRightImg.setImageResource(resID);
		}
	}

	/**
	 * 设置toolbar 右侧文字
	 * @param text
	 */
	public void setRightText(String text) {
		if (mRightText!= null){
			mRightText.setVisibility(View.VISIBLE);
			mRightText.setText(text);
		}
	}

	/**
	 * 设置toolbar 右侧文字
	 * @param resID
	 */
	public void setRightText(int resID) {
		if (mRightText!= null){
			mRightText.setVisibility(View.VISIBLE);
			mRightText.setText(resID);
		}
	}

	/**
	 * 设置toolbar 右侧图片 + 文字
	 * @param resID
	 */
	public void setRightImgAndText(int resID, String text) {
		if (mRightSmallIcon != null && mRightSmallText != null){
			mRightSmallIcon.setVisibility(View.VISIBLE);
			mRightSmallIcon.setImageResource(resID);
			mRightSmallText.setVisibility(View.VISIBLE);
			mRightSmallText.setText(text);
		}
	}

	/**
	 * toolbar 右侧图标和文字全部隐藏
	 */
	public void setRightLayoutGone(){
		// Only views currently VISIBLE are set to GONE, so INVISIBLE ones stay INVISIBLE. mLeftImg
		// and the mRightLayout container itself are left as they are.
		if (mRightSmallIcon != null && mRightSmallIcon.getVisibility() == View.VISIBLE)
			mRightSmallIcon.setVisibility(View.GONE);
		if (mRightSmallText != null && mRightSmallText.getVisibility() == View.VISIBLE)
			mRightSmallText.setVisibility(View.GONE);
		if (mRightText != null && mRightText.getVisibility() == View.VISIBLE)
			mRightText.setVisibility(View.GONE);
		if (mRightImg != null && mRightImg.getVisibility() == View.VISIBLE)
			mRightImg.setVisibility(View.GONE);
	}

	/**
	 * Looks the view up again on every call instead of returning mToolbar, so it reflects
	 * R.id.toolbar in the current layout even if initToolbar received a different Toolbar.
	 */
	public Toolbar getToolbar(){
		return (Toolbar) findViewById(R.id.toolbar);
	}

	/**
	 * 展示back按钮，点击时执行返回
	 */
	protected void showBack() {
		// Throws when there is no action bar, for example when initToolbar was never given a
		// toolbar; the message tells subclasses to call initToolbar first.
		if (getSupportActionBar() == null) {
			throw new IllegalStateException("继承BaseAppCompatActivity后请先调用initToolbar方法对ToolBar进行初始化");
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 是否显示返回按钮，默认是显示的
	 * @return true 显示,false 隐藏
	 */
	protected boolean isShowBacking(){
		// Subclasses return false to skip the back arrow that onStart would add.
		return true;
	}
}
