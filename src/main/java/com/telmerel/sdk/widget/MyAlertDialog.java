/*
 * A dialog built from layout_dialog, with a title, a message, left and right buttons, and a
 * progress area that can replace the message. Both buttons dismiss the dialog by default.
 * setOneButton and setTwoButton relabel them and swap in listeners. getAlertDialog picks between
 * the two modes. The window is centered, dims what lies behind it by half, and is non-cancelable,
 * so only a button can close it.
 */
package com.telmerel.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

/**
 * 根据主题设定的样式，实现自定义Dialog窗体
 */
public class MyAlertDialog extends Dialog {

    private Context mContext;
    private LayoutInflater inflater;
    private View layout;
    private TextView dialog_title;
    private TextView dialog_message;
    private Button leftButton;
    private Button rightButton;
    private WindowManager.LayoutParams lp;
    /**
     * These progress views are public so callers can update the bar and its text directly after
     * showProgress().
     */
    public LinearLayout lv_update_progress;
    public ProgressBar mProgress;
    public TextView mProgressText;

    public MyAlertDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "Dialog"));
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(ResourceUtil.getLayoutId(context, "layout_dialog"), null);
        dialog_title = (TextView) layout.findViewById(ResourceUtil.getId(context, "dialog_title"));
        dialog_message = (TextView) layout.findViewById(ResourceUtil.getId(context, "dialog_message"));
        leftButton = (Button) layout.findViewById(ResourceUtil.getId(context, "leftButton"));
        rightButton = (Button) layout.findViewById(ResourceUtil.getId(context, "rightButton"));
        lv_update_progress = (LinearLayout) layout.findViewById(ResourceUtil.getId(context, "lv_update_progress"));
        mProgress = (ProgressBar) layout.findViewById(ResourceUtil.getId(context, "update_progress"));
        mProgressText = (TextView) layout.findViewById(ResourceUtil.getId(context, "update_progress_text"));
        // The default listeners only dismiss. The setters replace them only with a non-null
        // listener, so passing null keeps the dismiss behavior.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(layout);
        // The attributes are read, changed and written back to the window. dimAmount 0.5 darkens
        // the content behind the dialog by half, and alpha 1.0 keeps the dialog fully opaque.
        lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        lp.alpha = 1.0f;
        this.getWindow().setAttributes(lp);
        this.setCancelable(false);
    }

    public void setDialogTitle(String title) {
        dialog_title.setText(title);
    }

    public void setDialogMessage(String message) {
        dialog_message.setText(message);
    }

    /**
     * The message is made INVISIBLE rather than GONE, so it keeps its space and the layout size
     * does not change when the progress area appears.
     */
    public void showProgress() {
        dialog_message.setVisibility(View.INVISIBLE);
        lv_update_progress.setVisibility(View.VISIBLE);
    }

    /**
     * Only the right button stays visible. Its text is always replaced, while its listener changes
     * only if one is given.
     */
    public void setOneButton(String btnTitle, android.view.View.OnClickListener onClickListener) {
        leftButton.setVisibility(View.GONE);
        if (onClickListener != null) {
            rightButton.setOnClickListener(onClickListener);
        }
        rightButton.setText(btnTitle);
    }

    /**
     * The left button is made visible again, so this also undoes an earlier setOneButton on the
     * same dialog.
     */
    public void setTwoButton(String leftTitle, String rightTitle, android.view.View.OnClickListener leftOnClickListener, android.view.View.OnClickListener rightOnClickListener) {
        leftButton.setVisibility(View.VISIBLE);
        if (leftOnClickListener != null) {
            leftButton.setOnClickListener(leftOnClickListener);
        }
        if (rightOnClickListener != null) {
            rightButton.setOnClickListener(rightOnClickListener);
        }
        leftButton.setText(leftTitle);
        rightButton.setText(rightTitle);
    }

    /**
     * 第二个按钮的标题和监听都有时显示两个按钮，否则只显示一个按钮
     */
    public final static MyAlertDialog getAlertDialog(Context context, String title, String msg, String btnTitle1, String btnTitle2,
            final android.view.View.OnClickListener onClickListener1, final android.view.View.OnClickListener onClickListener2) {
        MyAlertDialog alertDialog = new MyAlertDialog(context);
        alertDialog.setDialogTitle(title);
        alertDialog.setDialogMessage(msg);
        // Two buttons need both a non-empty btnTitle2 and a non-null onClickListener2. For
        // example, btnTitle2 "" with a listener still yields one button, titled btnTitle1, which
        // uses onClickListener1.
        if (!TextUtils.isEmpty(btnTitle2) && onClickListener2 != null) {
            alertDialog.setTwoButton(btnTitle1, btnTitle2, onClickListener1, onClickListener2);
        } else {
            alertDialog.setOneButton(btnTitle1, onClickListener1);
        }
        return alertDialog;
    }
}
