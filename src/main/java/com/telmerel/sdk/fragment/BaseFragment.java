/*
 * Gives subclass fragments the application context, saved on attach, and a single loading dialog
 * that is created on its first show and reused afterwards; cancelling only acts while that dialog
 * is showing.
 */
package com.telmerel.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.telmerel.sdk.utils.LoadingDialog;

public class BaseFragment extends Fragment {
    private LoadingDialog progressDialog;
    protected Context mContext;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext=activity.getApplicationContext();
    }
    /**
     * 显示加载dialog
     *
     * @param msg
     */
    public void loaddingDialogCreate(String msg) {
        if (progressDialog == null) {
            // Built from the hosting activity rather than from the stored application context.
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.setLoadText(msg);
        progressDialog.show();
    }

    /**
     * 取消加载dialog
     */
    public void loaddingDialogCancle() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
