/*
 * Fragment base that keeps the host Activity from onAttach for use by subclasses.
 */
package cn.com.torvivex.conghuamobileoffcing.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment基类,onAttach时保存所在的Activity
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting fails if the context is not an Activity. mActivity is null before attach.
        mActivity = (Activity) context;
    }
}
