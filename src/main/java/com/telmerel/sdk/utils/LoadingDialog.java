/*
 * A spinner-style progress dialog with a default loading message; the text can be replaced, and
 * the whole window can be shown or hidden without dismissing the dialog.
 */
package com.telmerel.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage("数据载入中，请稍候！");
	}

	public void setLoadText(String s) {
		setMessage(s);
	}

	public void setVisibility(int visibility) {
		// Hides only the decor view, so the dialog stays showing and keeps its state while
		// invisible.
		getWindow().getDecorView().setVisibility(visibility);
	}
}
