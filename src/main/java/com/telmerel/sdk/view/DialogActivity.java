/*
 * Asks the player whether to hide the float icon, in a dialog that only its two buttons can close.
 * Hiding records the closed state with Utils.setOpen and stops FxService. Cancelling calls
 * Manager.onResume, which FloatIconTest shows making the icon visible again. Either way the
 * activity finishes.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telmerel.sdk.Manager;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.Utils;

/**
 * 询问是否隐藏悬浮图标
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle("19SDK提示").setMessage("确定隐藏悬浮图标吗？")
				.setCancelable(false)
				.setPositiveButton("隐藏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.setOpen(DialogActivity.this, false);
						stopService(new Intent(DialogActivity.this, FxService.class));
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Manager.onResume();
						finish();
					}
				}).show();
	}
}
