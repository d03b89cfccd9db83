/*
 * Base activity that builds a cancelable loading dialog in onCreate, with a transparent window
 * background and the loading text set from resources. Subclasses show and dismiss the dialog
 * around their work.
 */
package cn.com.torvivex.xlistviewrefresh;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.activity.BaseAppCompatActivity;

/**
 * <p>带有加载进度对话框的Activity</p>
 * <p>onCreate中创建progressDialog,子类直接show()/dismiss()即可</p>
 */
public class BaseProgressActiviy extends BaseAppCompatActivity {

	protected Dialog progressDialog;

	/**
	 * 本类没有自己的布局,由子类给出
	 */
	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog exists only after this onCreate has run, so a subclass can use it only after
		// its own call to super.onCreate.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(true);
		// The transparent window background leaves only the drawing of the dialog layout itself
		// visible.
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(R.string.pg_dialog_title);
	}
}
