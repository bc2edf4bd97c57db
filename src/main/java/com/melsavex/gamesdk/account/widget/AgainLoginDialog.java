/*
 * A floating dialog that lets a user sign in again with a user name and password. Tapping the
 * login button runs a chain of requests. First comes a password login, whose token is cached. Then
 * a second login posts the device key list and saves the login history and config. Last, a
 * buyer-id request is sent, the progress overlay is hidden, the dialog is dismissed, the SDK
 * callback gets the result and the hosting AccountActivity is finished. Every click is handled by
 * one listener shape that branches on the view id, which it looks up by resource name.
 */
package com.melsavex.gamesdk.account.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.app.BaseDialog;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.util.CryptoUtils;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 再次登录对话框
 */
public final class AgainLoginDialog extends BaseDialog {

	/**
	 * May be null until getLayoutId or initViews replaces it with DeviceInfo.getContext(). Its
	 * toString() is passed as the first argument of the SdkHttpApi login calls.
	 */
	Context context;

	// 用户名和密码输入框
	private EditText userInput;
	EditText pwdInput;

	// delete view
	private ImageView userDelView;
	private ImageView pwdDelView;

	// 再次登录
	private Button againLoginButton;

	// 进度条
	private RelativeLayout progressView;
	// 外部布局,用来实现点击关闭本界面
	private LinearLayout againLoginLayout;
	// 子布局
	private LinearLayout childLoginLayout;

	public AgainLoginDialog(Context context) {
		super(context, ResourceUtils.getStyle(context, "dialogStyleFloating"));
		this.context = context;
	}

	@Override
	protected final void initViews() {
		// The same null fallback appears in getLayoutId, so either method can run first and still
		// resolve resource ids.
		if (this.context == null) {
			this.context = DeviceInfo.getContext();
		}

		this.userInput = findViewById(ResourceUtils.getId(this.context, "et_user_input"));
		this.pwdInput = findViewById(ResourceUtils.getId(this.context, "et_pwd_input"));

		this.userDelView = findViewById(ResourceUtils.getId(this.context, "iv_user_del"));
		this.pwdDelView = findViewById(ResourceUtils.getId(this.context, "iv_pwd_del"));

		this.againLoginButton = findViewById(ResourceUtils.getId(this.context, "btn_again_login"));

		this.againLoginLayout = findViewById(ResourceUtils.getId(this.context, "ll_again_login"));
		this.childLoginLayout = findViewById(ResourceUtils.getId(this.context, "ll_child_again_login"));
	}

	@Override
	protected final void initData() {
		// Each call makes a fresh listener, but all of them dispatch on the clicked view's id, so
		// they behave the same.
		this.userDelView.setOnClickListener(createClickListener());
		this.pwdDelView.setOnClickListener(createClickListener());
		this.againLoginButton.setOnClickListener(createClickListener());
		this.againLoginLayout.setOnClickListener(createClickListener());
		// The inner layout matches no branch in onClick, so a tap on it does nothing. Because it
		// has a listener, it is clickable and consumes the touch, which keeps taps inside the form
		// from reaching the outer layout's dismiss branch.
		this.childLoginLayout.setOnClickListener(createClickListener());
	}

	@Override
	protected final int getLayoutId() {
		if (this.context == null) {
			this.context = DeviceInfo.getContext();
		}
		return ResourceUtils.getLayout(this.context, "dialog_again_login");
	}

	/**
	 * 描述：返回一个OnClickListener对象.
	 * 
	 * @return the onClickListener
	 */
	private View.OnClickListener createClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				if (id == ResourceUtils.getId(AgainLoginDialog.this.context, "iv_user_del")) {
					AgainLoginDialog.this.userInput.setText("");
				} else if (id == ResourceUtils.getId(AgainLoginDialog.this.context, "iv_pwd_del")) {
					AgainLoginDialog.this.pwdInput.setText("");
				} else if (id == ResourceUtils.getId(AgainLoginDialog.this.context, "btn_again_login")) {

					// 输入不为空
					if (!StringUtils.isEmpty(AgainLoginDialog.this.userInput.getText().toString()) && !StringUtils.isEmpty(AgainLoginDialog.this.pwdInput.getText().toString())) {
						// Both fields must be non-empty per StringUtils.isEmpty before any request
						// is sent. Otherwise the str_input_null toast is shown.
						SdkHttpApi.loginWithPassword(AgainLoginDialog.this.userInput.getText().toString(), AgainLoginDialog.this.pwdInput.getText().toString(), AgainLoginDialog.this.context.toString(), new StringRequestCallbackListener<HashMap<String, String>>() {

							// 显示进度
							@Override
							public void onPreExecute() {
								AgainLoginDialog.this.showProgress();
								super.onPreExecute();
							}

							// 存储token数据
							@Override
							public void onAsyncPreSuccess(HashMap<String, String> returnData) {
								// The token is stored as scheme, a space, then parameter. For
								// example, scheme "Bearer" and parameter "abc" give "Bearer abc".
								// If either value is missing, nothing is cached.
								if (returnData != null && null != returnData.get("scheme") && null != returnData.get("parameter")) {
									LoginCache.saveLoginToken(returnData.get("scheme") + " " + returnData.get("parameter"));
								}
							}

							@Override
							public void onSuccess(HashMap<String, String> returnData) {

								// 获取登录信息
								if (returnData != null && null != returnData.get("scheme") && null != returnData.get("parameter")) {

									// The second login starts only when the token fields are
									// present. If they are missing, the else branch hides the
									// progress overlay and shows str_account_note_error.
									SdkHttpApi.login(AgainLoginDialog.this.context.toString(), new RequestCallbackListener<HashMap<String, String>>() {

										@Override
										public Map<String, Object> onAsyncPrePostParams() {
											// Adds the device key list to the posted parameters.
											// If building it throws, the request is cancelled and
											// null is returned instead of the map.
											Map<String, Object> params = super.onAsyncPrePostParams();
											try {
												params.put("keys", com.melsavex.gamesdk.core.util.DeviceInfo.buildDeviceKeyList());

											} catch (Exception e) {
												cancel();
												return null;
											}
											return params;
										}

										// 存储信息
										@Override
										public void onAsyncPreSuccess(HashMap<String, String> returnData) {

											if (returnData != null) {
												try {
													HistoryLoginUserEntity entity = new HistoryLoginUserEntity();
													if (null != returnData.get("userName")) {
														entity.setUserName(returnData.get("userName"));
													}
													// The password is read again from the input at
													// response time, encrypted to Base64 and written
													// both into the history entry and into returnData
													// under "password". That way saveLoginConfig stores
													// the encrypted form. If encryption throws, the
													// history entry is skipped, but the config is still
													// saved without a password.
													String password = CryptoUtils.encryptDesToBase64(StringUtils.toStr(AgainLoginDialog.this.pwdInput.getText().toString()), "password");
													entity.setPassword(password);
													LoginCache.saveLoginHistory(entity);
													returnData.put("password", password);

												} catch (Exception e) {
													e.printStackTrace();
												}
												LoginCache.saveLoginConfig(returnData);
											}
										}

										@Override
										public void onSuccess(HashMap<String, String> returnData) {

											// The buyer-id request is not awaited. Its result is
											// cached in the background step, and its custom errors
											// are ignored, so the dialog closes before it
											// completes.
											SdkHttpApi.getBuyerId(AgainLoginDialog.this.toString(), new StringRequestCallbackListener<String>() {

												@Override
												public void onAsyncPreSuccess(String returnData) {
													LoginCache.saveBuyerId(StringUtils.toStr(returnData));
												}

												@Override
												public void onCustomException(String resultCode, String resultMsg) {
												}

											});
											// 关闭进度
											AgainLoginDialog.this.hideProgress();
											// 关闭对话框
											AgainLoginDialog.this.dismiss();
											// 判断是是否设置了回调
											if (null != MHRGameSDK.defaultSDK().getMhrCallbackListener()) {
												MHRGameSDK.defaultSDK().getMhrCallbackListener().callback(MHRGameSDKStatusCode.LOGIN_SUCCESS, returnData.get("mhrId"));
											}
											// 关闭之前页面
											((AccountActivity) AgainLoginDialog.this.context).finish();
										}

										// 自定义错误处理
										@Override
										public void onCustomException(String resultCode, String resultMsg) {
											// 关闭进度
											AgainLoginDialog.this.hideProgress();
											ToastUtils.showToast(AgainLoginDialog.this.context, StringUtils.toStr(resultMsg));
										}

										@Override
										public void onFailure(HttpException error) {
											// 关闭进度
											AgainLoginDialog.this.hideProgress();
											// A null error hides the progress overlay without
											// showing a toast.
											if (error != null) {
												ToastUtils.showToast(AgainLoginDialog.this.context, StringUtils.toStr(error.getErrorMessage()));
											}
										}

									});
								} else {
									AgainLoginDialog.this.hideProgress();
									ToastUtils.showToast(AgainLoginDialog.this.context, ResourceUtils.getString(AgainLoginDialog.this.context, "str_account_note_error"));
								}
							}

							// 自定义错误处理
							@Override
							public void onCustomException(String resultCode, String resultMsg) {
								// 关闭进度条
								AgainLoginDialog.this.hideProgress();
								ToastUtils.showToast(AgainLoginDialog.this.context, StringUtils.toStr(resultMsg));

							}
						});
					} else {
						// 输入为空
						ToastUtils.showToast(AgainLoginDialog.this.context, ResourceUtils.getString(AgainLoginDialog.this.context, "str_input_null"));
					}

				} else if (id == ResourceUtils.getId(AgainLoginDialog.this.context, "ll_again_login")) {
					// A tap on the outer layout, outside the inner form, closes the dialog.
					AgainLoginDialog.this.dismiss();
				}
			}
		};
	}

	/**
	 * 描述：显示进度条.
	 * 
	 */
	public final void showProgress() {
		// The overlay is inflated once, on first use, and added over the content at full width and
		// height. Later calls only make the same view visible again.
		if (this.progressView == null) {
			this.progressView = (RelativeLayout) getLayoutInflater().inflate(ResourceUtils.getLayout(DeviceInfo.getContext(), "view_circular_progress"), null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			addContentView(this.progressView, params);
		} else {
			if (this.progressView.getVisibility() != View.VISIBLE) {
				this.progressView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 描述：隐藏进度条.
	 * 
	 */
	public final void hideProgress() {
		// The overlay is set to GONE rather than removed, so showProgress can reuse it.
		if (this.progressView != null && this.progressView.getVisibility() == View.VISIBLE) {
			this.progressView.setVisibility(View.GONE);
		}
	}
}
