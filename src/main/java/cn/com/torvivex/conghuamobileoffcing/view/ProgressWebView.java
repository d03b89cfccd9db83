/*
 * A WebView that holds its own thin horizontal progress bar spanning its width and updates that
 * bar from the page-load progress the WebView reports. Each constructor calls addProgressBar, so
 * the bar exists and the chrome client that drives it is installed no matter how the view is
 * inflated. The client reads the outer progressBar field directly.
 */
package cn.com.torvivex.conghuamobileoffcing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.torvivex.conghuamobileoffcing.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        addProgressBar(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addProgressBar(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addProgressBar(context);
    }

    private void addProgressBar(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height is 3 dp converted to pixels and truncated, so at a density of 2.0 the bar is
        // (int)(3*2.0)=6 px tall.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) (3 * metrics.density));
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_horizontal));
        progressBar.setLayoutParams(lp);
        addView(progressBar);
        // A WebView has one chrome client, so replacing this one later from outside stops the bar
        // from updating.
        setWebChromeClient(new MyWebCromeClient());
    }

    private class MyWebCromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a new load after a
            // finished one brings the bar back.
            if(newProgress == 100){
                progressBar.setVisibility(GONE);
            }else{
                if(progressBar.getVisibility()==GONE){
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
