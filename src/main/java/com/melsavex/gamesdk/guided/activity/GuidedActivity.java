/*
 * Shows a splash screen while the SDK initialization request runs, saves the settings that come
 * back, and then either logs in automatically with the cached account or opens the login dialog.
 * onCreate binds the views and starts SdkHttpApi.initSdk. That request's callbacks drive the rest
 * of the flow: onPreExecute starts the loading animation, onAsyncPreSuccess stores the
 * floating-window config, the phone verification flag and the API base URLs, and onOver picks
 * between auto-login and showGuidedDialog. The change-account button can cancel a pending
 * auto-login and fall back to the dialog. Screen orientation is applied again from GameConfig on
 * every resume.
 */
package com.melsavex.gamesdk.guided.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHROrientation;
import com.melsavex.gamesdk.account.login.LoginManager;
import com.melsavex.gamesdk.app.BaseActivity;
import com.melsavex.gamesdk.bean.InitializeSDKBean;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;
import com.melsavex.gamesdk.core.util.CryptoUtils;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.guided.widget.GuidedLoginDialog;

import java.util.HashMap;

//引导界面或登录弹窗
public class GuidedActivity extends BaseActivity {
	ImageView bgImage;
	private ImageView logoImage;
	ImageView loadingImage;
	AnimationDrawable loadingAnimation;
	RelativeLayout guidedLayout;
	LoginManager loginPresenter;
	RelativeLayout changeAccountLayout;
	TextView accountNameView;
	ImageView changeAccountButton;
	/**
	 * Passed as the tag argument to LoginManager.login for the auto-login attempt.
	 */
	String loginDialogTag = "LoginDialog";

	/**
	 * Account messages are ignored on this screen.
	 */
	@Override
	protected final void onAccountMessage(String message) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are looked up by resource name, so these strings must match
		// the names in the layout.
		setContentView(ResourceUtils.getLayout(this, "activity_guided"));
		bgImage = findViewById(ResourceUtils.getId(this, "iv_guided"));
		logoImage = findViewById(ResourceUtils.getId(this, "iv_guided_logo"));
		loadingImage = findViewById(ResourceUtils.getId(this, "iv_guided_loading"));
		guidedLayout = findViewById(ResourceUtils.getId(this, "rl_guided"));
		changeAccountLayout = findViewById(ResourceUtils.getId(this, "rl_change_account"));
		// The account bar stays hidden until onOver starts an auto-login.
		changeAccountLayout.setVisibility(RelativeLayout.GONE);
		accountNameView = findViewById(ResourceUtils.getId(this, "tv_account_name"));
		changeAccountButton = findViewById(ResourceUtils.getId(this, "iv_change_account"));
		SdkHttpApi.initSdk(this.toString(), new RequestCallbackListener<InitializeSDKBean>() {
			public final void onPreExecute() {
				// frame-by-frame loading animation
				loadingAnimation = new AnimationDrawable();
				// Loads the frames icon_guided_ing1 to icon_guided_ing4 and skips any that are
				// missing. With all four present, the animation loops every 3.2 seconds (4 × 800
				// ms).
				for (int i = 1; i <= 4; i++) {
					Drawable d = ResourceUtils.getDrawable(GuidedActivity.this, "icon_guided_ing" + i);
					if (d != null) {
						loadingAnimation.addFrame(d, 800);
					}
				}
				loadingAnimation.setOneShot(false);
				loadingImage.setBackgroundDrawable(loadingAnimation);
				// Starting the animation is posted to the view's queue, so it runs after the
				// current callback returns instead of inside it.
				loadingImage.post(new Runnable() {
					public final void run() {
						loadingAnimation.start();
					}
				});
				super.onPreExecute();
			}

			// Config is saved here from the response. onSuccess does nothing.
			public final void onAsyncPreSuccess(InitializeSDKBean bean) {
				if (bean != null) {
					String floatConfig = "";
					// When the bean has no floating-window data, an empty string is stored under
					// the pref key.
					if (!StringUtils.isEmpty(bean.getFloatingWindows())) {
						floatConfig = JSONObject.toJSONString(bean.getFloatingWindows());
					}
					StringPrefs.putString("str_float_window_config", StringUtils.toStr(floatConfig));
					AppPrefs.putInt("str_phone_code_verify", bean.getPhoneCodeVerify());
					// Each ApiUrls field is passed its current value as the fallback to toText.
					// These are static fields, so any new base URL applies to every later request
					// in the process.
					if (null != bean.getBaseurl()) {
						ApiUrls.userApiBackupUrl = StringUtils.toText(bean.getBaseurl().get("baseurl"), ApiUrls.userApiBackupUrl);
						ApiUrls.clubApiUrl = StringUtils.toText(bean.getBaseurl().get("clubBaseurl"), ApiUrls.clubApiUrl);
						ApiUrls.stsApiUrl = StringUtils.toText(bean.getBaseurl().get("stsBaseurl"), ApiUrls.stsApiUrl);
						ApiUrls.payApiUrl = StringUtils.toText(bean.getBaseurl().get("payBaseurl"), ApiUrls.payApiUrl);
						ApiUrls.gamePayApiUrl = StringUtils.toText(bean.getBaseurl().get("gamePayBaseurl"), ApiUrls.gamePayApiUrl);
					}
				}
			}

			public final void onSuccess(InitializeSDKBean bean) {
			}

			public final void onCustomException(String code, String message) {
				ToastUtils.showToast(GuidedActivity.this, StringUtils.toStr(message));
			}

			public final void onFailure(HttpException e) {
				if (e != null) {
					ToastUtils.showToast(GuidedActivity.this, StringUtils.toStr(e.getErrorMessage()));
				}
			}

			public final void onOver() {
				// Hides the loading layout and shows the game background, whatever the result of
				// the request.
				guidedLayout.setVisibility(RelativeLayout.GONE);
				bgImage.setBackgroundResource(ResourceUtils.getDrawableId(MHRGameSDK.defaultSDK().getContext(), "bg_game_guided"));
				// This stored flag decides between auto-login and the manual dialog.
				if (AppPrefs.getBoolean("bool_automatic_login_config")) {
					changeAccountLayout.setVisibility(RelativeLayout.VISIBLE);
					HashMap<String, String> cache = LoginCache.getLoginConfig();
					String userName = "";
					String psw = "";
					// The cached password is stored DES-encrypted in Base64 under the key string
					// "password". If decryption throws, psw stays empty and the login is still
					// attempted.
					if (cache != null) {
						if (null != cache.get("userName")) {
							userName = cache.get("userName");
							accountNameView.setText(userName + "  " + ResourceUtils.getString(GuidedActivity.this, "str_welcome_login"));
						}
						if (null != cache.get("password")) {
							try {
								psw = CryptoUtils.decryptDesFromBase64(cache.get("password"), "password");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The cached credentials are cleared before logging in. Their values are
					// already copied into userName and psw.
					LoginCache.clearLoginData();
					loginPresenter = new LoginManager();
					loginPresenter.enableMinDelay();
					loginPresenter.login(userName, psw, loginDialogTag, new LoginManager.LoginListener() {
						public final void onStart() {
							showProgress();
						}

						// A failed auto-login hides the account bar and falls back to the manual
						// login dialog.
						public final void onFailure(String message) {
							hideProgress();
							ToastUtils.showToast(GuidedActivity.this, StringUtils.toStr(message));
							changeAccountLayout.setVisibility(RelativeLayout.GONE);
							showGuidedDialog();
						}

						public final void onSuccess() {
							changeAccountLayout.setVisibility(RelativeLayout.GONE);
							hideProgress();
							// A successful login closes the guided screen.
							GuidedActivity.this.finish();
						}
					});
					// Switching account releases the pending login and turns the auto-login flag
					// off, so the next launch goes straight to the dialog. It then opens the
					// dialog.
					changeAccountButton.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View v) {
							loginPresenter.release();
							hideProgress();
							changeAccountLayout.setVisibility(RelativeLayout.GONE);
							AppPrefs.putBoolean("bool_automatic_login_config", false);
							showGuidedDialog();
						}
					});
				} else {
					showGuidedDialog();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any orientation other than PORTRAIT is treated as landscape.
		if (GameConfig.orientation == MHROrientation.PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Does nothing once the activity is finishing. The dialog is made non-cancelable, so the back
	 * key cannot dismiss it without logging in.
	 */
	final void showGuidedDialog() {
		if (isFinishing()) {
			return;
		}
		GuidedLoginDialog dialog = new GuidedLoginDialog(this);
		dialog.show();
		dialog.setCancelable(false);
	}
}
