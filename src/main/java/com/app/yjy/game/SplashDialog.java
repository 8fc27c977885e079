/*
 * Full-screen logo dialog whose image is chosen by orientation flag: "logo_l" when across is true,
 * "logo_p" otherwise.
 */
package com.app.yjy.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class SplashDialog extends Dialog {

	Context mContext;
	/**
	 * Stays false when the cancel-listener constructor is used, which selects the portrait logo.
	 */
	boolean across;

    public SplashDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
        mContext = context;
	}

	public SplashDialog(Context context, boolean across, int theme) {
        super(context, theme);
        mContext = context;
        this.across = across;
    }

    @Override
	public void show() {
    	LinearLayout llay = new LinearLayout(mContext);
		// The layout is given a fixed 1280 by 720 size; the window is stretched to full screen
		// after showing.
		llay.setLayoutParams(new ViewGroup.LayoutParams(1280, 720));
	    if (across) {
			// The drawable is looked up by name at run time, so the host app must ship a drawable
			// with this exact name.
			llay.setBackgroundResource(mContext.getResources().getIdentifier("logo_l", "drawable",
					mContext.getPackageName()));
		} else {
			llay.setBackgroundResource(mContext.getResources().getIdentifier("logo_p", "drawable",
					mContext.getPackageName()));
		}
		setContentView(llay);
        super.show();
        // The window attributes are changed after super.show, so the dialog fills the whole screen
        // in both directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
}
