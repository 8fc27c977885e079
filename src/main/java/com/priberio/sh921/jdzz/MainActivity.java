/*
 * Demo screen that exercises the OneNineGame calls: each button triggers login, account switch,
 * role report, payment or exit, and every result is written to one TextView. The uid from a
 * successful login is the shared state. Logout clears it, and role report and payment are refused
 * while it is null. Pause and resume are forwarded to OneNineGame.
 */
package com.priberio.sh921.jdzz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.yjy.game.OneNineGame;
import com.onenine.game.lib.callback.OneNineGameCallback;
import com.onenine.game.lib.callback.OneNineGameExitCallback;
import com.onenine.game.lib.callback.OneNineGameLogoutListener;

/**
 * 示例游戏界面：演示游戏如何调用 OneNineGame
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private TextView content;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		content = (TextView) findViewById(R.id.content);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.change).setOnClickListener(this);
		findViewById(R.id.repInfo).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
		// The logout listener is the only place uid goes back to null.
		OneNineGame.onCreate(this, new OneNineGameLogoutListener() {
			@Override
			public void onLogoutSuccess() {
				uid = null;
				content.setText("已注销");
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Seconds since the epoch, used for both the role time and the level time in the report.
		long now = System.currentTimeMillis() / 1000;
		if (id == R.id.login) {
			OneNineGame.login(this, loginCallback);
		} else if (id == R.id.change) {
			OneNineGame.changeAccount(this, loginCallback);
		} else if (id == R.id.exit) {
			OneNineGame.exitGame(this, new OneNineGameExitCallback() {
				@Override
				public void exitGame() {
					finish();
				}
			});
		} else if (uid == null) {
			// Only repInfo and pay reach this check, because login, change and exit are tested
			// first; that order lets those three work before any login.
			content.setText("请先登录");
		} else if (id == R.id.repInfo) {
			OneNineGame.enterGame(this, uid, "1", "一区", "10001", "勇士", "1", "无", "示例游戏", "战士", "0", "0",
					OneNineGame.ENTERGAME, now, now);
			content.setText("已上报角色");
		} else if (id == R.id.pay) {
			// The order id uses the current millisecond, so two taps within the same millisecond
			// would produce the same id.
			OneNineGame.pay(this, uid, "order" + System.currentTimeMillis(), 600, "1", "60元宝", "元宝", "60", "0", 1,
					"无", "10001", "勇士", "1", "一区", "demo", "0", "示例游戏", new OneNineGameCallback() {
						@Override
						public void onOneNineGameSucess(String result) {
							content.setText("充值成功: " + result);
						}

						@Override
						public void onOneNineGameFailure() {
							content.setText("充值失败");
						}

						@Override
						public void onOneNineGameCancel() {
							content.setText("充值取消");
						}
					});
		}
	}

	/**
	 * Shared by login and changeAccount, so a successful switch overwrites uid with the new
	 * result. The field is initialized at construction, before onCreate or any click.
	 */
	private final OneNineGameCallback loginCallback = new OneNineGameCallback() {
		@Override
		public void onOneNineGameSucess(String result) {
			uid = result;
			content.setText("登录成功: " + result);
		}

		@Override
		public void onOneNineGameFailure() {
			content.setText("登录失败");
		}

		@Override
		public void onOneNineGameCancel() {
			content.setText("登录取消");
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		OneNineGame.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OneNineGame.onResume(this);
	}
}
