/*
 * Shows an account screen titled 用户中心 with four tabs, handed to the parent activity class as
 * TabInfo entries that each pair an id constant, a label and a fragment class. The view with id
 * "black" closes the screen. The tab value passed back to the parent comes from the launching
 * intent.
 */
package com.telmerel.sdk.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmerel.sdk.fragment.ChangePwdFragment;
import com.telmerel.sdk.fragment.PerfectInfmFragment;
import com.telmerel.sdk.fragment.RetrievePwdFragment;
import com.telmerel.sdk.fragment.UserCenterFragment;
import com.telmerel.sdk.fragment.ui.AccountFragmentActivity;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.List;

public class AccountActivity extends AccountFragmentActivity {
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_THREE = 2;
    public static final int FRAGMENT_TWO = 1;
    /**
     * Holds the intent's "tab" extra, or FRAGMENT_TWO when the extra is absent; supplyTabs returns
     * it as is.
     */
    private int tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(new View.OnClickListener(

        ) {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(ResourceUtil.getId(this, "title"))).setText("用户中心");

        // Falls back to FRAGMENT_TWO when the launching intent carries no "tab" extra.
        tab=getIntent().getIntExtra("tab", FRAGMENT_TWO);
    }

	@Override
    protected int supplyTabs(List<TabInfo> tabList) {
		tabList.add(new TabInfo(FRAGMENT_THREE, 
				  "找回密码", RetrievePwdFragment.class));
		tabList.add(new TabInfo(FRAGMENT_ONE,
                "修改密码",ChangePwdFragment.class));
		 tabList.add(new TabInfo(FRAGMENT_TWO,
                "绑定手机", PerfectInfmFragment.class));
        tabList.add(new TabInfo(FRAGMENT_THREE,
                "用户中心", UserCenterFragment.class));
       
		return tab;
    }
    
}
