/*
 * Hosts the account centre screens as fragments in one content container and picks each screen by
 * a text tag. The tag comes from the intent extra "fragmentTag" on create and from
 * onAccountMessage afterwards. showFragment maps each tag to a lazily built fragment and records
 * it on the back stack under that tag, and a back stack listener keeps the title in step with the
 * top entry. The title bar's left button and the hardware back key pop one screen, or finish the
 * activity once only the starting entry is left. SuspendWindowState.dismiss runs on create, and
 * AccountWindowManager.show may run on destroy.
 */
package com.melsavex.gamesdk.account.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavex.gamesdk.account.fragment.AccountAreaFragment;
import com.melsavex.gamesdk.account.fragment.AccountBindingFragment;
import com.melsavex.gamesdk.account.fragment.AccountHomeFragment;
import com.melsavex.gamesdk.account.fragment.AccountPayNoteFragment;
import com.melsavex.gamesdk.account.fragment.MyCircleFragment;
import com.melsavex.gamesdk.account.fragment.MyGiftFragment;
import com.melsavex.gamesdk.account.fragment.PayFragment;
import com.melsavex.gamesdk.account.fragment.WebFragment;
import com.melsavex.gamesdk.account.widget.window.AccountWindowManager;
import com.melsavex.gamesdk.account.widget.window.SuspendWindowState;
import com.melsavex.gamesdk.app.BaseActivity;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.guided.fragment.ForgetPasswordFragment;

/**
 * 用户中心
 */
public class AccountActivity extends BaseActivity {

	private ImageView leftButton;
	private TextView titleView;
	private FragmentManager fragmentManager;
	/**
	 * Starting tag, never empty after onCreate. The title falls back to it when one entry remains,
	 * and onDestroy compares it with the forget-password tag.
	 */
	private String fragmentTag;
	private AccountHomeFragment homeFragment;
	private AccountBindingFragment bindingFragment;
	private MyGiftFragment giftFragment;
	private MyCircleFragment circleFragment;
	private AccountPayNoteFragment payNoteFragment;
	private PayFragment payFragment;
	/**意见反馈*/
	private WebFragment webFragment;
	/** 选择国家和地区Fragment */
	private AccountAreaFragment areaFragment;
	/** 忘记密码 */
	private ForgetPasswordFragment forgetPasswordFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SuspendWindowState.dismiss(getApplicationContext());
		setContentView(ResourceUtils.getLayout(this, "activity_account"));
		titleView = findViewById(ResourceUtils.getId(this, "tv_title"));
		leftButton = findViewById(ResourceUtils.getId(this, "iv_left"));
		fragmentManager = getSupportFragmentManager();
		fragmentTag = getIntent().getStringExtra("fragmentTag");
		// A missing or empty extra opens the "我的游戏" screen.
		if (StringUtils.isEmpty(fragmentTag)) {
			fragmentTag = "我的游戏";
		}
		//根据传递Fragment标签显示相应界面
		showFragment(fragmentTag);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One entry means only the starting screen remains, and popping it would leave an
				// empty container, so the activity finishes instead.
				if (fragmentManager.getBackStackEntryCount() > 1) {
					fragmentManager.popBackStack();
				} else {
					finish();
				}
			}
		});
		fragmentManager
				.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						// Entry names are the tags passed to addToBackStack, so the title reads as
						// the tag of the screen on top.
						if (fragmentManager.getBackStackEntryCount() > 1) {
							String tag = fragmentManager.getBackStackEntryAt(
									fragmentManager.getBackStackEntryCount() - 1)
									.getName();
							titleView.setText(StringUtils.toStr(tag));
						} else {
							// With one or no entries the title returns to the starting tag and
							// hideProgress is called.
							titleView
									.setText(StringUtils.toStr(fragmentTag));
							hideProgress();
						}
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Each command is treated as a screen tag; one that matches no screen leaves the view
	 * unchanged.
	 */
	@Override
	protected final void onAccountMessage(String cmd) {
		showFragment(cmd);
	}

	@Override
	protected void onResume() {
		// Portrait is requested on every resume, before the superclass call.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	/**
	 * Each screen's fragment is created once per activity and then reused. Its first showing adds
	 * it and pushes one back stack entry named by the tag; later showings pop the screens above it
	 * and call show, with no new entry.
	 */
	private void showFragment(String tag) {
		final FragmentTransaction transaction;
		BaseFragment fragment = null;
		titleView.setVisibility(View.VISIBLE);
		if (StringUtils.isEqual(tag, "我的游戏")) {
			if (homeFragment == null) {
				homeFragment = new AccountHomeFragment();
			}
			fragment = homeFragment;
		} else if (StringUtils.isEqual(tag, "游戏充值")) {
			if (payFragment == null) {
				payFragment = new PayFragment();
			}
			// Pay arguments are rebuilt from this activity's intent on every showing; payType
			// defaults to false when the extra is absent.
			Bundle args = new Bundle();
			args.putBoolean("payType", getIntent().getBooleanExtra("payType", false));
			args.putSerializable("obj_payment", getIntent().getSerializableExtra("obj_payment"));
			args.putSerializable("obj_appPayment", getIntent().getSerializableExtra("obj_appPayment"));
			payFragment.setArguments(args);
			fragment = payFragment;
			// Only the pay screen sets the title here; the others get theirs from the back stack
			// listener or the starting tag.
			titleView.setText("游戏充值");
		} else if (StringUtils.isEqual(tag, "帐号绑定")) {
			if (bindingFragment == null) {
				bindingFragment = new AccountBindingFragment();
			}
			fragment = bindingFragment;
		} else if (StringUtils.isEqual(tag, "游戏礼包")) {
			if (giftFragment == null) {
				giftFragment = new MyGiftFragment();
			}
			fragment = giftFragment;
		} else if (StringUtils.isEqual(tag, "游戏圈子")) {
			if (circleFragment == null) {
				circleFragment = new MyCircleFragment();
			}
			fragment = circleFragment;
		} else if (StringUtils.isEqual(tag, "消费记录")) {
			if (payNoteFragment == null) {
				payNoteFragment = new AccountPayNoteFragment();
			}
			fragment = payNoteFragment;
		} else if (StringUtils.isEqual(tag, "忘记密码")) {
			if (forgetPasswordFragment == null) {
				forgetPasswordFragment = new ForgetPasswordFragment();
			}
			fragment = forgetPasswordFragment;
		} else if (StringUtils.isEqual(tag, "当前设备登录账号") ||StringUtils.isEqual(tag, "找回密码")) {
			// 这两个标签没有对应的界面
		} else if (StringUtils.isEqual(tag, "意见反馈")) {
			if (webFragment == null) {
				webFragment = new WebFragment();
			}
			fragment = webFragment;
		} else if (StringUtils.isEqual(tag, "选择国家和地区代码")) {
			if (areaFragment == null) {
				areaFragment = new AccountAreaFragment();
			}
			fragment = areaFragment;
		}
		// Unmatched tags, and the two tags above, end here without a transaction.
		if (fragment == null) {
			return;
		}
		// A non-empty "str_url_key" extra replaces the chosen fragment's arguments with a bundle
		// holding only that URL, and this includes the pay arguments set above.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("str_url_key"))) {
			Bundle args = new Bundle();
			args.putString("str_url_value", getIntent().getStringExtra("str_url_key"));
			fragment.setArguments(args);
		}
		transaction = fragmentManager.beginTransaction();
		if (!fragment.isAdded()) {
			transaction.add(ResourceUtils.getId(this, "fl_content"), fragment, tag);
			transaction.addToBackStack(tag);
		} else {
			// Pops every entry above the one named tag and keeps that entry. For example, with
			// [我的游戏, 游戏礼包, 消费记录], showing 游戏礼包 removes only 消费记录. The pop is queued ahead of the
			// show commit.
			fragmentManager.popBackStack(tag, 0);
			transaction.show(fragment);
		}
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with one or no entries finishes the activity; the superclass handler still runs
		// afterwards and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& fragmentManager.getBackStackEntryCount() <= 1) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// AccountWindowManager.show runs only for a user id above zero and when the first screen
		// opened was not "忘记密码".
		if (LoginCache.getUserId() > 0
				&& !fragmentTag.equals("忘记密码")) {
			AccountWindowManager.show(this);
		}
	}
}
